/*
 * Plain data holder for one item of equipment. It holds its local and remote ids, identifying
 * details, manufacturer, owner, location and inspection dates and status, along with its category
 * field values and the category, manufacturer and location names.
 */
package com.welsazo.spansetau.models;

import java.util.ArrayList;

public class Equipment {
    public Integer Equipment_ID;
    public Integer Local_Equip_ID;
    public Integer Remote_Equip_ID;
    public String Description;
    public Integer Category_ID;
    public String Serial_Num;
    public String Order_Num;
    public String Accessories;
    public String Date_Of_Manuf;
    public String SWL;
    public String EID;
    public String RFID_Tag;
    public Boolean Decommisioned = false;
    public Integer Local_Manuf_ID;
    public Integer Remote_Manuf_ID;
    public String Asset_Num;
    public String Original_Cert;
    public Integer Owner_ID;
    public String Other_Details;
    public String CE_Num;
    public String Date_Of_Insp;
    public String Next_Inspection_Date;
    public String Previous_Insp_Date;
    /**
     * ClientTest expects 0 to show as FAIL, 1 as PASS and 2 as MISSING on the client screens.
     */
    public Integer Inspection_Status;
    public String Last_Known_Crack_Test_Date;
    public Integer Location_ID;
    public ArrayList<Equipment_Field> Fields;
    public String Category_Name;
    public String Manufacturer_Name;
    public String Location_Name;
}
