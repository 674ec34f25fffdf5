package com.lanrivan.medco.zxing;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's QR scanner. It reads "SCAN_MODE" and answers the scanned text as "SCAN_RESULT".
 */
public class MyCaptureActivity extends CaptureActivity {
}
