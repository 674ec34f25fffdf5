/*
 * Serializable record of one special offer, with its title, description and media list.
 */
package com.lanrivan.medco.API.Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class SDeals implements Serializable {
    public String SpecialOfferId;
    public String Title;
    public String Description;
    public ArrayList<SMedia> Media;
}
