package com.lansavo.app.beans;

import java.io.Serializable;

/** Base of the self-check's JSON beans (fastjson reads them through their getters and setters). */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
