/*
 * A manufacturer's id and name, with a customer id.
 */
package com.welsazo.spansetau.models;

public class Manuf {
    public Integer Manuf_ID;
    public String Manuf;
    public Integer Customer_Id;
}
