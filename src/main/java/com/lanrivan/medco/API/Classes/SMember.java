/*
 * Plain data holder for a member: token, names, contact details, a birth date with a flag saying
 * whether it is set, gender, a station-manager flag, photo and group.
 */
package com.lanrivan.medco.API.Classes;

import java.util.Date;

public class SMember {
    public String MemberToken;
    public String FirstName;
    public String LastName;
    public String Email;
    public String Phone;
    public Date BirthDate;
    public boolean IsBirthdaySet;
    public String Gender;
    public boolean IsStationManager;
    public String ProfileImageUrl;
    public SGroup Group;
}
