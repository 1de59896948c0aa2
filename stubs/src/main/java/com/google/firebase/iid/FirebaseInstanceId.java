// Stand-in for Firebase Instance ID: a random token made once per install and kept in SharedPreferences; no network.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    // Set by FirebaseInstanceIdService.onCreate; until then there is no token, as getToken() may answer.
    static Context context;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).commit();
        }
        return token;
    }
}
