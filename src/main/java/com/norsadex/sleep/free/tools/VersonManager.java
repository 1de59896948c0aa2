/*
 * Each call to setHaveNewVerson stores the listener and at once sends an asynchronous GET to
 * baseurl + "newestVersion". The JSON reply supplies packageName and versonName. The listener runs
 * only if compare finds the name newer than the installed versionName and it differs from the
 * skipped version kept in CustomSharedPreferences. Network errors, bad HTTP status, bad JSON and
 * unparsable version parts are all only logged, so the listener hears nothing in those cases.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the app's server for the newest published version and reports it, on OkHttp's thread,
 * only when it is newer than the installed one and not the one the user skipped.
 */
public class VersonManager {
    /**
     * The clock.server.url system property overrides the built-in default. The value must end with
     * a slash, since paths are appended by plain string concatenation.
     */
    String baseurl = System.getProperty("clock.server.url", "http://203.0.113.10:8080/clockNotification/");
    Context context;
    HaveNewVerson haveNewVerson;

    public VersonManager(Context context) {
        this.context = context;
    }

    public void setHaveNewVerson(HaveNewVerson haveNewVerson) {
        this.haveNewVerson = haveNewVerson;
        // Setting the listener is what sends the request, so every call sends another one, each
        // with a newly built OkHttpClient.
        Request request = new Request.Builder().url(baseurl + "newestVersion").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VersonManager", "check failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an exception so it follows the same logging
                    // path as every other failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    String packageName = json.getString("packageName");
                    String versonName = json.getString("versonName");
                    String installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    // Example: server "1.10", installed "1.9", skipped "1.10". Here compare
                    // returns 1, yet no callback runs, because that version was skipped.
                    if (compare(versonName, installed) > 0
                            && !versonName.equals(CustomSharedPreferences.newInstance(context).getVersonName())) {
                        VersonManager.this.haveNewVerson.haveNewVerson(packageName, versonName);
                    }
                } catch (Exception e) {
                    Log.e("VersonManager", "check failed", e);
                } finally {
                    // Runs on success and on every exception, releasing the connection either way.
                    response.close();
                }
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers: "1.10" is newer than "1.9".
     */
    static int compare(String a, String b) {
        // trim drops outer spaces. A part that is not a plain number, such as "2-beta", makes
        // parseInt throw, and the caller logs it.
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // Missing parts count as 0, so "1.2" and "1.2.0" are equal: at i = 2 both x and y are
            // 0, and the loop ends returning 0.
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public interface HaveNewVerson {
        void haveNewVerson(String packageName, String versonName);
    }
}
