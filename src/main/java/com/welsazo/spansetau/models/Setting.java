/*
 * A named setting with its text value, built empty or from both.
 */
package com.welsazo.spansetau.models;

public class Setting {
    public String Setting;
    public String Value;

    public Setting() {
    }

    public Setting(String setting, String value) {
        Setting = setting;
        Value = value;
    }
}
