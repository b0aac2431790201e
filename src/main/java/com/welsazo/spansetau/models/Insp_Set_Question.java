/*
 * A question of an inspection set, with its position and expired flag.
 */
package com.welsazo.spansetau.models;

public class Insp_Set_Question {
    public Integer Insp_Set_Question_ID;
    public Integer Insp_Set_ID;
    public String Question;
    public Integer Position;
    public Boolean Expired = false;
}
