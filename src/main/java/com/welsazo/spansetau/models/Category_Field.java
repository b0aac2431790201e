package com.welsazo.spansetau.models;

import java.util.ArrayList;

public class Category_Field {
    public Integer Category_Field_ID;
    public String Field_Name;
    public Boolean Required = false;
    public Boolean Expired = false;
    public Integer Category_ID;
    /** The value entered for an item of this category. */
    public String Field_Value;

    /** The entered values as the field rows of an item. */
    public static ArrayList<Equipment_Field> ToEquipmentFields(ArrayList<Category_Field> fields) {
        ArrayList<Equipment_Field> result = new ArrayList<Equipment_Field>();
        for (Category_Field cf : fields) {
            Equipment_Field f = new Equipment_Field();
            f.Category_Field_ID = cf.Category_Field_ID;
            f.Field_Value = cf.Field_Value;
            result.add(f);
        }
        return result;
    }
}
