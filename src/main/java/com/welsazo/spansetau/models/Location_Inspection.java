/*
 * A job at a location, with its job number, colour, notes, and completed and deleted flags.
 */
package com.welsazo.spansetau.models;

public class Location_Inspection {
    public Integer Location_Inspection_ID;
    public Integer Location_ID;
    public Boolean Completed = false;
    public Boolean Deleted = false;
    public String Job_Number;
    public Integer Colour_ID;
    public String Notes;
}
