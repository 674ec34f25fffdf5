/*
 * Plain data holder for a ticket: id, number, station name and a win flag kept as text.
 */
package com.lanrivan.medco.API.Classes;

public class SHavolineTicket {
    public String HavolineTicketId;
    public String TicketNumber;
    public String StationName;
    public String IsWon;
}
