/*
 * Names a description within a category, with an archived flag.
 */
package com.welsazo.spansetau.models;

public class Description {
    public Integer Description_ID;
    public Integer Category_ID;
    public String Name;
    public Boolean Archived = false;
}
