/*
 * A statement question category's id and display name.
 */
package com.welsazo.spansetau.models;

public class Statement_Question_Category {
    public Integer Question_Category_ID;
    public String Question_Category_Name;
}
