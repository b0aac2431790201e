/*
 * Plain data holder for a company record: its ids, account number, address lines, county,
 * postcode, phone, fax, e-mail, a contact's details and an app password.
 */
package com.welsazo.spansetau.models;

public class Company {
    public Integer CompanyID;
    public String CompanyName;
    public String Acc_Num;
    public String Address_1;
    public String Address_2;
    public String Address_3;
    public String Address_4;
    public String County;
    public String Postcode;
    public String Telephone;
    public String Fax;
    public String Email;
    public String Contact_Name;
    public String Contact_Telephone;
    public String Contact_Email;
    public String Client_PDA_App_Pwd;
    public String Company_GUID;
}
