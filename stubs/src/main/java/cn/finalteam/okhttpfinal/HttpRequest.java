/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's calls (HttpUtil's one POST). Hands on to OkHttp 3: the call is kept under the params' task
 * key and its answer is delivered on the main thread, never after the call was cancelled.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void post(String url, RequestParams params, final BaseHttpRequestCallback callback) {
        Request request = new Request.Builder().url(url).post(params.getRequestBody()).build();
        Call call = CLIENT.newCall(request);
        HttpTaskHandler.getInstance().addTask(params.getHttpTaskKey(), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, false, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, callback, true, response.code(), body);
                    } else {
                        deliver(call, callback, false, response.code(), response.message());
                    }
                } catch (IOException e) {
                    deliver(call, callback, false, -1, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Call call, final BaseHttpRequestCallback callback,
                                final boolean success, final int code, final String text) {
        if (call.isCanceled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(code, text);
                }
            }
        });
    }
}
