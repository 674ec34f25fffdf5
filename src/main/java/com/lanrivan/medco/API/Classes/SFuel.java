/*
 * Plain data holder pairing a fuel name with an integer price.
 */
package com.lanrivan.medco.API.Classes;

public class SFuel {
    public String Name;
    public int Price;
}
