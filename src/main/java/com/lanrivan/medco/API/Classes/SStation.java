/*
 * Plain data holder for a station or store, with contact data, double coordinates and a list of
 * services. getStationType turns StationType 0 into Station and any other value into Store.
 * toString returns Name, so anything that prints the object shows the name.
 */
package com.lanrivan.medco.API.Classes;

import java.util.ArrayList;

public class SStation {
    public String Name;
    public String Description;
    public String Location;
    public String Email;
    public String Phone;
    public double Lat;
    public double Lon;
    public String StationId;

    // 0 Station, 1 Store
    public int StationType;

    public  ArrayList<String> Services;

    public SStationType getStationType() {
        return StationType == 0 ? SStationType.Station : SStationType.Store;
    }

    @Override
    public String toString() {
        return Name;
    }
}
