/*
 * Plain data holder for a reply: a message text and a validity flag.
 */
package com.lanrivan.medco.API.Classes;

public class SResponseMessage {
    public String Message;
    public boolean IsValid;
}
