/*
 * Plain data holder for a redeemable item. getStationType maps ProductType 0 to Station and any
 * other value, such as 1 or -1, to Store.
 */
package com.lanrivan.medco.API.Classes;

public class SRedeem  {
    public String RedeemId;
    public String Title;
    public String Description;
    public String PhotoUrl;
    public String SecondaryPhotoUrl;
    public int ProductType;
    public boolean IsFavorite;
    public String Mission;

    public SStationType getStationType() {
        return ProductType == 0 ? SStationType.Station : SStationType.Store;
    }


}
