/*
 * Holds one disease's details: cure rate, typical cost, medicare flag, lab test types, two
 * identifiers, Chinese alias, name, intro link, symptom names, affected groups and several string
 * flags. It extends BaseBean and has only plain getters and setters with no validation or
 * conversion.
 */
package com.lansavo.app.beans;

import java.util.ArrayList;

/**
 * 症状主要疾病
 */
public class DiseaseMain extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text rather than a number, so callers must parse it themselves before doing any
     * arithmetic.
     */
    private String curerate; //治愈率
    private String generally_cost; //花费
    private String is_medicare;
    /**
     * Each entry pairs a lab type name with its numeric id.
     */
    private ArrayList<LabType> lab_type; //检查类型
    /**
     * This is a string identifier, separate from the numeric id below. Setting one does not affect
     * the other.
     */
    private String disease_info_id;
    private int id;
    private String alias_cn;
    private String name;
    private String intro_url;
    /**
     * The getter hands back this same list, so changes made through it alter this bean.
     */
    private ArrayList<String> symptom;
    private String mutiple_crowd;
    private String is_guide;
    private String is_relate_article;
    private String is_interest;

    public String getIs_relate_article() {
        return is_relate_article;
    }

    public void setIs_relate_article(String is_relate_article) {
        this.is_relate_article = is_relate_article;
    }

    public String getIs_interest() {
        return is_interest;
    }

    public void setIs_interest(String is_interest) {
        this.is_interest = is_interest;
    }


    /**
     * Reads 0 when the id has never been set.
     */
    public int getId() {
        return id;
    }

    public String getDisease_info_id() {
        return disease_info_id;
    }

    public void setDisease_info_id(String disease_info_id) {
        this.disease_info_id = disease_info_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlias_cn() {
        return alias_cn;
    }


    public void setAlias_cn(String alias_cn) {
        this.alias_cn = alias_cn;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getIntro_url() {
        return intro_url;
    }

    public void setIntro_url(String intro_url) {
        this.intro_url = intro_url;
    }

    public ArrayList<String> getSymptom() {
        return symptom;
    }

    public void setSymptom(ArrayList<String> symptom) {
        this.symptom = symptom;
    }

    public String getMutiple_crowd() {
        return mutiple_crowd;
    }

    public void setMutiple_crowd(String mutiple_crowd) {
        this.mutiple_crowd = mutiple_crowd;
    }

    public String getCurerate() {
        return curerate;
    }

    public void setCurerate(String curerate) {
        this.curerate = curerate;
    }

    public String getGenerally_cost() {
        return generally_cost;
    }

    public void setGenerally_cost(String generally_cost) {
        this.generally_cost = generally_cost;
    }

    public String getIs_medicare() {
        return is_medicare;
    }

    public void setIs_medicare(String is_medicare) {
        this.is_medicare = is_medicare;
    }

    public ArrayList<LabType> getLab_type() {
        return lab_type;
    }

    public void setLab_type(ArrayList<LabType> lab_type) {
        this.lab_type = lab_type;
    }

    public String getIs_guide() {
        return is_guide;
    }

    public void setIs_guide(String is_guide) {
        this.is_guide = is_guide;
    }
}
