/*
 * Links one item of equipment to a job by both local and remote ids, with completed, failed and
 * missing flags.
 */
package com.welsazo.spansetau.models;

public class Location_Inspection_Equip {
    public Integer Local_Locaation_Inspection_Equip_ID;
    /** Remote id of the link. */
    public Integer Location_Inspection_Equip_ID;
    public Integer Location_Inspection_ID;
    public Integer Local_Equip_ID;
    /** Remote equipment id. */
    public Integer Equipment_ID;
    public Boolean Completed = false;
    public Boolean Has_Failed = false;
    public Boolean Missing = false;
}
