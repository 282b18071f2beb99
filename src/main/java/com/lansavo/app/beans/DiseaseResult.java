/*
 * Groups one diagnosis response: possible diseases, related symptoms and recommended departments.
 * SelectDiseaseSecondActivity reads sList to build its checkbox rows.
 */
package com.lansavo.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 疾病结果列表
 */
public class DiseaseResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<DiseasePossible> dList; // 可能的疾病集合
    /**
     * Each item becomes one secondary-symptom row with a name and an ID.
     */
    private ArrayList<DiseaseSecondItem> sList; // 症状集合
    private ArrayList<String> relatedDept; // 推荐挂号科室，允许多个科室

    public ArrayList<DiseasePossible> getdList() {
        return dList;
    }

    public void setDList(ArrayList<DiseasePossible> dList) {
        this.dList = dList;
    }

    public ArrayList<DiseaseSecondItem> getsList() {
        return sList;
    }

    public void setSList(ArrayList<DiseaseSecondItem> sList) {
        this.sList = sList;
    }

    public ArrayList<String> getRelatedDept() {
        return relatedDept;
    }

    public void setRelatedDept(ArrayList<String> relatedDept) {
        this.relatedDept = relatedDept;
    }


}
