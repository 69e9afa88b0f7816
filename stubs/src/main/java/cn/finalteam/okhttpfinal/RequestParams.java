/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's calls. Holds the form fields of one request and hands them on to OkHttp 3 as a form body,
 * or as a multipart body when a file is put.
 */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final HttpCycleContext httpCycleContext;
    private final Map<String, String> textParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    /**
     * A null value is sent as "" (the token is null before login).
     */
    public void put(String key, String value) {
        textParams.put(key, value == null ? "" : value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public String getHttpTaskKey() {
        return httpCycleContext == null ? null : httpCycleContext.getHttpTaskKey();
    }

    public RequestBody getRequestBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            builder.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse(type), file));
        }
        return builder.build();
    }
}
