/*
 * Plain data holder for app settings: a list of home page media, social links, share text, share
 * URL and extra info.
 */
package com.lanrivan.medco.API.Classes;

import java.util.ArrayList;

public class SConfig {
    public ArrayList<SMedia> HomePageUrl;
    public String FacebookUrl;
    public String TwitterUrl;
    public String InstagramUrl;
    public String YouTubeUrl;
    public String ShareText;
    public String ShareUrl;
    public String MoreInfo;
}
