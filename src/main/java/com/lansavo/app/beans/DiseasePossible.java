package com.lansavo.app.beans;

/**
 * 可能的疾病: id, name and score (0..1, how well the chosen symptoms match)
 */
public class DiseasePossible extends DiseaseItemBean {

    private static final long serialVersionUID = 1L;

    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
