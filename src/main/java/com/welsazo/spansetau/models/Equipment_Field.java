/*
 * The value one item holds for one category field.
 */
package com.welsazo.spansetau.models;

public class Equipment_Field {
    public Integer Equipment_Field_ID;
    public Integer Category_Field_ID;
    public String Field_Value;
}
