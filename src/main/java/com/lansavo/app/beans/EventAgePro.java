package com.lansavo.app.beans;

/** The age and profession choice; DiseaseSelectPartActivity keeps one as its param (unused). */
public class EventAgePro {
}
