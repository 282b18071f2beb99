package com.lansavo.app.beans;

/**
 * A body part in the part list: its name and its id (parentid).
 */
public class LabTypeOne {

    private String name;
    private String parentid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
