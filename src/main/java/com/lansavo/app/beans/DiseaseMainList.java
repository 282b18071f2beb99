/*
 * Carries the disease-detail answer as nested JSON beans. The outer object holds only the
 * response. The response holds the disease itself as a DiseaseMain, plus three separate text
 * fields for its intro, its symptoms and its diagnosis.
 */
package com.lansavo.app.beans;

/**
 * 疾病详情 answer: response holds the disease and its intro, symptom and diagnosis texts.
 */
public class DiseaseMainList extends BaseBean {

    private static final long serialVersionUID = 1L;

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Static, so it can be built without an outer instance, as a reader that creates beans through
     * a no-argument constructor needs; it extends BaseBean so it stays Serializable along with its
     * parent.
     */
    public static class ResponseBean extends BaseBean {

        private static final long serialVersionUID = 1L;

        private DiseaseMain diseaseDetail;
        /**
         * The three texts are plain strings kept as received, separate from the diseaseDetail
         * object.
         */
        private String diseaseIntro;
        private String diseaseSymptom;
        private String diseaseDiagnosis;

        public DiseaseMain getDiseaseDetail() {
            return diseaseDetail;
        }

        public void setDiseaseDetail(DiseaseMain diseaseDetail) {
            this.diseaseDetail = diseaseDetail;
        }

        public String getDiseaseIntro() {
            return diseaseIntro;
        }

        public void setDiseaseIntro(String diseaseIntro) {
            this.diseaseIntro = diseaseIntro;
        }

        public String getDiseaseSymptom() {
            return diseaseSymptom;
        }

        public void setDiseaseSymptom(String diseaseSymptom) {
            this.diseaseSymptom = diseaseSymptom;
        }

        public String getDiseaseDiagnosis() {
            return diseaseDiagnosis;
        }

        public void setDiseaseDiagnosis(String diseaseDiagnosis) {
            this.diseaseDiagnosis = diseaseDiagnosis;
        }
    }
}
