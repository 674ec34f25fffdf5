/*
 * Shows the details of one card payment passed in the intent extra "data", and closes when the
 * button is pressed.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SCardPayment;

public class PaymentHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymenthistory);

        // The extra is put by PaymentHistoryFragment when a history row is tapped, and it must be
        // an SCardPayment.
        final SCardPayment data = (SCardPayment) getIntent().getSerializableExtra("data");

        TextView txtDescription  = findViewById(R.id.txtDescription);
        Button btnClose  = findViewById(R.id.btnClose);

        // Builds three labelled lines, "Invoice Number: ...", "Amount: ..." and "Date: ...", each
        // ending in a newline.
        String description = "";
        description = description + "Invoice Number: " + data.InvoiceNumber + "\n";
        description = description + "Amount: " + data.Amount + "\n";
        description = description + "Date: " + data.CreatedOn + "\n";

        txtDescription.setText(description);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() returns to the screen that started this activity.
                finish();
            }
        });
    }
}
