/*
 * Pairs a total point count with its list of SHistoryItem entries.
 */
package com.lanrivan.medco.API.Classes;

import java.util.ArrayList;

public class SLoyaltyStatus {
    public int TotalPoints;
    public ArrayList<SHistoryItem> History;
}
