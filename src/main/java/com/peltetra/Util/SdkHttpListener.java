package com.peltetra.Util;

/**
 * The answer of one post to the SDK server, given on the main thread.
 */
public interface SdkHttpListener {
    void onResponse(String response);

    /** The server could not be reached, or it did not answer 200. */
    void onError();
}
