/*
 * A lab or screening type with a display name and a numeric id, held in lists by DiseaseMain.
 */
package com.lansavo.app.beans;

/**
 * 筛查类型
 */
public class LabType extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String lab_type_name;
    private int id;

    public String getLab_type_name() {
        return lab_type_name;
    }

    public void setLab_type_name(String lab_type_name) {
        this.lab_type_name = lab_type_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
