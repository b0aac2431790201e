/*
 * Assigns a PDA user to a location inspection, with an expired flag.
 */
package com.welsazo.spansetau.models;

public class Location_Inspection_User {
    public Integer Location_Inspection_Users_ID;
    public Integer Location_Inspection_ID;
    public Integer PDA_User_ID;
    public Boolean Expired = false;
}
