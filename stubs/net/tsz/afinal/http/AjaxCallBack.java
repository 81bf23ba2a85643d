// Stand-in for afinal 0.5.x (net.tsz.afinal.http.AjaxCallBack): the callback FinalHttp reports a
// request's result to, on the main thread. T is String for get() and File for download().
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** The request finished; t is the body (get) or the written file (download). */
    public void onSuccess(T t) {
    }

    /**
     * The request failed: t is the cause, errorNo the HTTP status (0 when no response arrived) and
     * strMsg a short description.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
