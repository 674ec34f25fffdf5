// Stand-in for the Facebook SDK in this project (not the real library): the outcome of a
// sign-in started by LoginButton.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
