/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's calls. Keeps the OkHttp 3 calls sent under each task key, so a screen can cancel its own
 * calls when it goes away.
 */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    private final Map<String, List<Call>> tasks = new HashMap<>();

    private HttpTaskHandler() {
    }

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the call under the key; a call with a null key is not kept.
     */
    public synchronized void addTask(String key, Call call) {
        if (key == null) {
            return;
        }
        List<Call> calls = tasks.get(key);
        if (calls == null) {
            calls = new ArrayList<>();
            tasks.put(key, calls);
        }
        calls.add(call);
    }

    /**
     * Cancels every call kept under the key and forgets them.
     */
    public synchronized void removeTask(String key) {
        List<Call> calls = tasks.remove(key);
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            call.cancel();
        }
    }
}
