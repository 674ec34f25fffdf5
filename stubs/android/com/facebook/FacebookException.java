// Stand-in for the Facebook SDK in this project (not the real library): the error type that
// FacebookCallback.onError receives.
package com.facebook;

public class FacebookException extends RuntimeException {
}
