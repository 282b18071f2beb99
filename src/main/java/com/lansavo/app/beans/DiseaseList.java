/*
 * JSON answer for a body part's symptom list: a status string and the list of symptoms (an id and
 * a name each), both filled through setters.
 */
package com.lansavo.app.beans;

import java.util.ArrayList;

/**
 * 部位症状列表: status ("Ok") and results
 */
public class DiseaseList extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String status;
    private ArrayList<DiseaseItemBean> results;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<DiseaseItemBean> getResults() {
        return results;
    }

    public void setResults(ArrayList<DiseaseItemBean> results) {
        this.results = results;
    }
}
