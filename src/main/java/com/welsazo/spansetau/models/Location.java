/*
 * Plain data holder for a company's location: its address, phone, fax, contact, region,
 * sub-region, team, notes and a colour on/off flag.
 */
package com.welsazo.spansetau.models;

public class Location {
    public Integer Location_ID;
    public Integer Company_ID;
    public String Name;
    public String Acc_Num;
    public String Address_1;
    public String Address_2;
    public String Address_3;
    public String Address_4;
    public String County;
    public String Postcode;
    public String Telephone;
    public String Fax;
    public String Contact_Name;
    public String Contact_Tel;
    public Boolean Colour_On_Off;
    public String Region;
    public String Sub_Region;
    public String Team;
    public String Notes;
}
