package com.lanrivan.medco.API.Classes;

/**
 * One navigation drawer row. Icon is the name of a drawable resource.
 */
public class NavDrawerItem {
    private String title;
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
