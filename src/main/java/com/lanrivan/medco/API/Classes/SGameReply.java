/*
 * Plain data holder for a game reply: id, message, start flag, code and site type.
 */
package com.lanrivan.medco.API.Classes;

public class SGameReply {
    public String GameId;
    public String Message;
    public Boolean ShouldStartGame;
    public int GameCode;
    public String SiteType;
}
