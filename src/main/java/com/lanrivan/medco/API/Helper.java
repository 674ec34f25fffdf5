package com.lanrivan.medco.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.lanrivan.medco.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Small shared tools: a key-value store kept across runs, distances, a URL probe and unit
 * conversion.
 */
public final class Helper {
    private static final String STORE_NAME = "MedcoStore";

    private Helper() {
    }

    public static void storeInfo(String key, String value) {
        getStore().edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public static String getFromStore(String key) {
        return getStore().getString(key, null);
    }

    private static SharedPreferences getStore() {
        return MyApplication.getAppContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Great-circle distance by the haversine formula, on a sphere of radius 6371 km.
     */
    public static double getDistanceFromLatLonInKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * True only when the URL answers 200. Any error, a malformed URL included, gives false. The
     * caller waits for the answer.
     */
    public static boolean urlDataExists(final String url) {
        try {
            return RestClient.await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod("HEAD");
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    } finally {
                        connection.disconnect();
                    }
                }
            });
        } catch (Exception ex) {
            return false;
        }
    }

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
