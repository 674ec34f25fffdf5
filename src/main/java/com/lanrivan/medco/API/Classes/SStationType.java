/*
 * Two kinds of site, Station and Store, as returned by getStationType in SStation and SRedeem.
 */
package com.lanrivan.medco.API.Classes;

public enum SStationType {
    Station,
    Store
}
