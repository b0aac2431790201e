/*
 * Links a statement to one of its question categories.
 */
package com.welsazo.spansetau.models;

public class Statement_Set {
    public Integer Statement_Set_ID;
    public Integer Statement_ID;
    public Integer Statement_Questions_Category_ID;
}
