package com.welsazo.spansetau.models;

import com.welsazo.spansetau.models.view.QuestionView;

import java.util.ArrayList;

public class Inspection {
    public Integer Inspection_ID;
    public Integer Local_Equip_ID;
    /** Remote equipment id, filled by DB_Inspections.GetForSync. */
    public Integer Equipment_ID;
    public String PDA_StartTime;
    public String PDA_FinishTime;
    public Integer PDA_User_ID;
    public Integer Location_Inspection_ID;
    public Integer Local_Location_Inspection_Equip_ID;
    public Integer Location_Inspection_Equip_ID;
    public Boolean Safe_For_Use = false;
    public Boolean Missing = false;
    public String Next_Inspection_Date;
    public Integer Purpose_ID;
    public Boolean First_Examination = false;
    public Boolean Become_Danger_To_Persons = false;
    public Boolean Installed_Correctly = false;
    public Boolean Immediate_To_Persons = false;
    public String Repair;
    public String Repair_Date;
    public String Particulars;
    public String Identification;
    // DB_Inspections.Add unboxes it through Integer.valueOf, so it must not be null.
    public Integer Colour_ID = 0;
    public Boolean Scrapped = false;
    public String Method_GUID;
    public String Risk_GUID;
    /** Set by step 3 of an inspection. */
    public Boolean Has_Defects = false;
    /** The questions as answered in step 2 (only used while inspecting). */
    public ArrayList<QuestionView> Questions;
    public ArrayList<Answered_Question> Answered_Questions = new ArrayList<Answered_Question>();
}
