package com.welsazo.spansetau.models.view;

/**
 * An open job (location inspection) of the logged-in user, as listed by DB_Location_Inspections.GetList.
 */
public class Job {
    public Integer Location_Inspection_ID;
    public String Company_Name;
    public String Location_Name;
    public String Job_Number;
    public String Address1;
    public String Postcode;
    public Integer Colour_ID;
    public Boolean Colour_On_Off = false;
    public Integer Location_ID;
    public Integer Company_ID;
    public String Notes;
}
