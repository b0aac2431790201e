/*
 * Plain data holder pairing a colour id with its name.
 */
package com.welsazo.spansetau.models;

public class Colour {
    public Integer Colour_ID;
    public String Colour_Name;
}
