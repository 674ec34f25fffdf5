/*
 * Five view modes, each carrying a label string equal to its own constant name and read back
 * through getString.
 */
package com.lanrivan.medco.API.Classes;

public enum eViewMode {
Register("Register"),
    Update("Update"),
    Locate("Locate"),
    Choose("Choose"),
    Search("Search");


    private String value;

    private eViewMode(String value) {
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

}
