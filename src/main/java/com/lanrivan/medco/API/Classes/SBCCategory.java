/*
 * Plain data holder for a category: its id, display name and photo URL.
 */
package com.lanrivan.medco.API.Classes;

public class SBCCategory {

    public String CategoryId;
    public String Name;
    public String PhotoUrl;

}
