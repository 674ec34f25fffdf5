package com.lanrivan.medco.API;

/**
 * Receives the answer of an asynchronous call, or a choice the user made.
 */
public interface ICallBack<T> {
    void callback(T data);
}
