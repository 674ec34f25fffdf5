/*
 * Plain data holder for contact details: address, coordinates as floats, phone, email and five
 * separate call numbers.
 */
package com.lanrivan.medco.API.Classes;

public class SContactUs {
    public String Address;
    public float Lat;
    public float Lon;
    public String Phone;
    public String Email;
    public String Call4Diesel;
    public String Call4Tankeh;
    public String Call4Oil;
    public String Call4Wash;
    public String Call4Ice;
}
