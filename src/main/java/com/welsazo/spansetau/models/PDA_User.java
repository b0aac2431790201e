/*
 * A user of the handheld app, with PIN, name, flags and user type.
 */
package com.welsazo.spansetau.models;

public class PDA_User {
    public Integer PDA_User_ID;
    public String Firstname;
    public String Lastname;
    public String Android_PIN;
    public Boolean Expired = false;
    public Boolean Admin_User = false;
    public Integer Customer_ID;
    public Integer PDA_User_Type_ID;

    public String GetName() {
        return Firstname + " " + Lastname;
    }

    /** User type 2 is an inspector. */
    public boolean Is_Inspector() {
        // The null check comes first, because comparing a null Integer with 2 would unbox it and
        // throw.
        return PDA_User_Type_ID != null && PDA_User_Type_ID == 2;
    }
}
