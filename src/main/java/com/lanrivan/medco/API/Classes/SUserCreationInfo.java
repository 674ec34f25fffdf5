/*
 * Plain data holder for a user-creation reply: member id, message and user token.
 */
package com.lanrivan.medco.API.Classes;

public class SUserCreationInfo{
    public String MemberId;
    public String Message;
    public String UserToken;
}
