/*
 * Plain data holder for a group: id, texts, photo, a linked SRedeem record, and nullable Boolean
 * flags for donation, default, joining and activity.
 */
package com.lanrivan.medco.API.Classes;

public class SGroup {
    public String GroupId;
    public String Description;
    public String Benefits;
    public String NGOName;
    public SRedeem NGO;
    public Boolean AutoDonate;
    public Boolean IsDefault;
    public Boolean AutoJoin;
    public String RequiredDocumentsText;
    public String PhotoUrl;
    public Boolean IsActive;

}
