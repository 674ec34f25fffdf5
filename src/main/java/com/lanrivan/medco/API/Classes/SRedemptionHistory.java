/*
 * Plain data holder for one redemption: its station, the redeemed item, the member name and the
 * amount.
 */
package com.lanrivan.medco.API.Classes;

public class SRedemptionHistory {
    public String RedemptionHistoryId;
    public SStation Station;
    public SRedeem Redeem;
    public String MemberFullName;
    public int Amount;

}
