package com.welsazo.spansetau.models;

import java.util.ArrayList;

/**
 * A job's method statement or risk assessment (RAMS), stored by DB_Inspection_Answered_Statements.
 */
public class RAMS {
    /** Identifies the statement; made when it is first stored. */
    public String GUID;
    public Integer Location_Inspection_ID;
    /** 1 method statement, 2 risk assessment. */
    public Integer Statement_ID;
    public String Client_Name = "";
    public Boolean Question_Hazard = false;
    public Boolean Question_Improved = false;
    public Boolean Question_Tidy = false;
    public Boolean Question_Lessons = false;
    /** Its questions, each with its Answer. */
    public ArrayList<Inspection_Statements_Question> Answers = new ArrayList<Inspection_Statements_Question>();
}
