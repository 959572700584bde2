package com.alveno.location.xunjimap.utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An OkhttpUtil request's callback: onParseResponse runs on the network thread, onFailure and onResponse on the main thread.
 */
public abstract class CallBackUtil {

    public abstract void onFailure(Call call, Exception e);

    public abstract Object onParseResponse(Call call, Response response);

    public abstract void onResponse(Object response);
}
