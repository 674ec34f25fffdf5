// Stand-in for the Facebook SDK in this project (not the real library): a plain button, usable
// from XML layouts, whose tap signs in as the stand-in's one account at once and hands the
// registered callback a LoginResult carrying AccessToken.STAND_IN_TOKEN.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(AccessToken.STAND_IN_TOKEN)));
                }
            }
        });
    }

    /** The stand-in's account grants every permission, so the requested ones are not kept. */
    public void setReadPermissions(List<String> permissions) {
    }

    /** The tap reports straight to the callback, so the manager is not needed here. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
