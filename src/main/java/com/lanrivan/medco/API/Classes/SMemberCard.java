/*
 * Plain data holder for a saved card: its type, expiry, display number and id.
 */
package com.lanrivan.medco.API.Classes;

public class SMemberCard {
    public String CardType;
    public String ExpiryDate;
    public String CardNumberDisplay;
    public String MemberCardId;
}
