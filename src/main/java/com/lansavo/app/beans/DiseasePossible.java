package com.lansavo.app.beans;

/**
 * 可能的疾病: id, name and score (0..1, how well the chosen symptoms match)
 */
public class DiseasePossible extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private double score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
