package com.welsazo.spansetau.models;

public class Category {
    public Integer Category_ID;
    public String Category_Name;
    public Integer Insp_Time_Period;
    public Integer Report_Type_ID;
    // False when no row was found (DB_Categories.Get returns an unfilled Category).
    public Boolean Crack_Test = false;
    public Integer Crack_Test_Interval;
    public Integer Master_Category_Id;
    public Boolean Expired = false;
}
