package com.welsazo.spansetau.models;

public class Inspection_Statements_Question {
    public Integer Question_ID;
    public String Item;
    public Integer Number;
    public String Question_Category_Name;
    public Integer Question_Type_ID;
    /** The answer given in a RAMS; null while unanswered. */
    public String Answer;
}
