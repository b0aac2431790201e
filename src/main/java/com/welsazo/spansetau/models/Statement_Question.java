/*
 * A numbered question item of a statement, with its category and type.
 */
package com.welsazo.spansetau.models;

public class Statement_Question {
    public Integer Question_ID;
    public Integer Number;
    public String Item;
    public Integer Question_Category_ID;
    public Integer Question_Type_ID;
}
