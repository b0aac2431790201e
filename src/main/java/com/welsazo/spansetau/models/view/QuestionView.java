package com.welsazo.spansetau.models.view;

/**
 * A question of an inspection set with the answer given in step 2.
 */
public class QuestionView {
    public Integer Insp_Set_Question_ID;
    public String Question;
    public Integer Position;
    /** Null until answered; 0 is a failed answer, which needs a comment. */
    public Integer Response_ID;
    public String Comment_Text;
}
