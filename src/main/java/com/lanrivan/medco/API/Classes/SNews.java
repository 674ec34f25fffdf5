/*
 * Serializable record of one news item, with its title, description and media list.
 */
package com.lanrivan.medco.API.Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class SNews implements Serializable {
    public String NewsId;
    public String Title;
    public String Description;
    public ArrayList<SMedia> Media;
}
