/*
 * Serializable holder for a single photo URL, used in the media lists of SDeals, SNews and
 * SConfig.
 */
package com.lanrivan.medco.API.Classes;

import java.io.Serializable;

public class SMedia implements Serializable {
    public String PhotoUrl;


}
