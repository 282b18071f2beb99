/*
 * Self-check result answer: a status string and a single DiseaseResult object that holds the
 * results, not a list as in DiseaseList.
 */
package com.lansavo.app.beans;

/**
 * 自查结果: status ("Ok") and results
 */
public class DiseaseResultList extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String status;
    private DiseaseResult results;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DiseaseResult getResults() {
        return results;
    }

    public void setResults(DiseaseResult results) {
        this.results = results;
    }
}
