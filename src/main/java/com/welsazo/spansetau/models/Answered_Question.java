/*
 * The response and comments given to one inspection set question.
 */
package com.welsazo.spansetau.models;

public class Answered_Question {
    public Integer Insp_Set_Question_ID;
    public Integer Position;
    public Integer Response_ID;
    public String Comments;
}
