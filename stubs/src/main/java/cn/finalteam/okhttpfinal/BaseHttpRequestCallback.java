/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's calls. The answer to one HttpRequest.post, delivered on the main thread.
 */
package cn.finalteam.okhttpfinal;

/**
 * Unlike the library's generic callback, this stub gives the body only as a String.
 */
public abstract class BaseHttpRequestCallback {

    /**
     * The body of a 2xx answer.
     */
    public abstract void onSuccess(String body);

    /**
     * The HTTP status of a non-2xx answer, or -1 when no answer came.
     */
    public abstract void onFailure(int errorCode, String msg);
}
