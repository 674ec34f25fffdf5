/*
 * Plain data holder for one history entry: status code, points, title and creation time.
 */
package com.lanrivan.medco.API.Classes;

public class SHistoryItem {
    public int Status;
    public int Points;
    public String Title;
    public String CreatedOn;

}
