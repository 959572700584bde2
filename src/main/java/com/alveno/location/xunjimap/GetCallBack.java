/*
 * Callback pair reporting either a string result or the exception that ended the operation.
 */
package com.alveno.location.xunjimap;

public interface GetCallBack {
    void onSuccess(String data);

    void onError(Exception error);
}
