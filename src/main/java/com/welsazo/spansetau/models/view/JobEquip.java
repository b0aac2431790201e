package com.welsazo.spansetau.models.view;

/**
 * An item of a job still to inspect, as listed by DB_Location_Inspections.GetEquip.
 */
public class JobEquip {
    public Integer Local_Location_Inspection_Equip_ID;
    public Integer Location_Inspection_ID;
    public Integer Local_Equip_ID;
    public Integer Remote_Equip_ID;
    public String Description;
    public String Serial_Num;
    public String Asset_Num;
    public String Category_Name;
    public Boolean Decommisioned = false;
    public String SWL;
    public Integer Insp_Time_Period;
    public Integer Category_ID;
    public Boolean Has_Failed = false;
    public String Last_Known_Crack_Test_Date;
    public Integer Report_Type_ID;
    public Integer Master_Category_Id;
    public String RFID;
    /** Selected in mark (not presented) mode. */
    public Boolean Selected = false;
}
