package com.lanrivan.medco.API;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * An activity that asks for runtime permissions and answers through callbacks.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 1;

    private ICallBack<String> granted;
    private ICallBack<String> denied;

    /**
     * Calls granted at once when every permission is already given. Otherwise it asks for the
     * missing ones, showing the message first where Android says a rationale is due, and calls
     * granted when all are given, denied otherwise.
     */
    public void RequestPermission(String message, String[] permissions, ICallBack<String> granted, ICallBack<String> denied) {
        this.granted = granted;
        this.denied = denied;

        final ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }

        if (missing.isEmpty()) {
            granted.callback(null);
        } else if (showRationale) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestMissing(missing);
                        }
                    })
                    .show();
        } else {
            requestMissing(missing);
        }
    }

    private void requestMissing(ArrayList<String> missing) {
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST)
            return;

        // An empty result means the request was cancelled, which counts as a denial.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults)
            allGranted &= result == PackageManager.PERMISSION_GRANTED;

        if (allGranted)
            granted.callback(null);
        else
            denied.callback(null);
    }
}
