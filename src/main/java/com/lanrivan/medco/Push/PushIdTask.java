package com.lanrivan.medco.Push;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanrivan.medco.API.ICallBack;

/**
 * Gets the push registration id off the main thread and hands it to the callback on it. A failed
 * registration hands "" so that start-up is not held.
 */
public class PushIdTask extends AsyncTask<Context, Void, String> {

    private ICallBack<String> callBack;

    public PushIdTask(ICallBack<String> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(Context... params) {
        try {
            Context context = params[0];
            return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String registrationId) {
        callBack.callback(registrationId);
    }
}
