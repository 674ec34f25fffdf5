/*
 * Plain data holder for one post: the poster's contact details and photo, its category, station,
 * location, details, active flag and rating.
 */
package com.lanrivan.medco.API.Classes;

public class SBCPost {
    public String PostId;
    public String CategoryId;
    public boolean IsActive;
    public String Phone;
    public String MemberName;
    public String MemberImageUrl;
    public String LocationName;
    public String Lat;
    public String Lon;
    public String Details;
    public String StationName;
    public float Rating;
    public String RatingCount;
}
