/*
 * Plain data holder for a customer's id, name, address lines, phone and GUID.
 */
package com.welsazo.spansetau.models;

public class Customer {
    public Integer Customer_ID;
    public String Customer_Name;
    public String Address_1;
    public String Address_2;
    public String Address_3;
    public String Address_4;
    public String Postcode;
    public String Telephone;
    public String Customer_GUID;
}
