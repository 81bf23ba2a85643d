package com.tdpanda.npclib.www.util;

/**
 * Answer of one {@link HttpMannanger} request, delivered on the main thread.
 * Each argument's toString() is what the callers read: the response body on success, a message otherwise.
 */
public interface HttpCallBack {

    /** The server answered with a 2xx status; the argument is the response body as a String. */
    void onBackListenerSuceesse(Object result);

    /** The server answered, but with an error status; the argument is a message naming the status. */
    void onBackListenerFailer(Object result);

    /** No network, or the request could not reach the server / read its answer; the argument is a message. */
    void onBackListenerSafeNetError(Object result);
}
