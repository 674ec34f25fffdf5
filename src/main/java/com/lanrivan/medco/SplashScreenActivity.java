/*
 * Shows a local HTML loading page while asking for storage, phone, camera and fine location
 * permissions. The first callback given to RequestPermission initializes Controller, and only when
 * that calls back opens MainActivity and closes the splash. The second callback just closes the
 * splash. Here MainActivity is started only after Controller.initializeController has called back.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.API.PermissionActivity;

public class SplashScreenActivity extends PermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        WebView wb = findViewById(R.id.loader);
        wb.loadUrl("file:///android_asset/loading.htm");
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);
        // Returning true for ACTION_MOVE consumes drags, so the loading page cannot be scrolled;
        // taps and other events still reach the WebView.
        wb.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        RequestPermission("The application needs this permission to run property.",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new ICallBack<String>() {
                    @Override
                    public void callback(String obj) {
                        Controller.initializeController(getBaseContext(), new ICallBack<Controller>() {
                            @Override
                            public void callback(Controller obj) {
                                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                // finish removes the splash from the back stack, so back from
                                // MainActivity does not return here.
                                finish();
                            }
                        });
                    }
                },
                new ICallBack<String>() {
                    @Override
                    public void callback(String obj) {
                        // Nothing is initialized on this path; the activity closes and no other
                        // screen opens from here.
                        finish();
                    }
                });
    }
}
