/*
 * Serializable record of one card payment: receipt date, invoice number, amount and creation time.
 */
package com.lanrivan.medco.API.Classes;

import java.io.Serializable;

public class SCardPayment implements Serializable {
    public String ReceiptDate;
    public String InvoiceNumber;
    public String Amount;
    public String CreatedOn;
}
