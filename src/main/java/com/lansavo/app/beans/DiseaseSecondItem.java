/*
 * A secondary symptom; adds nothing to DiseaseItemBean's id and name.
 */
package com.lansavo.app.beans;

/**
 * 次要症状 (id, name)
 */
public class DiseaseSecondItem extends DiseaseItemBean {

    private static final long serialVersionUID = 1L;
}
