/*
 * On every token refresh, reads the current Firebase instance-ID token and sends it with a device
 * identifier to the app's server through HttpManager. When no identifier is stored yet,
 * Build.SERIAL is registered with putPhoneInfo and saved; later refreshes send the saved value
 * with updatePhoneInfo.
 */
package com.norsadex.sleep.free.service;

import android.os.Build;
import android.util.Log;

import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.http.HttpManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * token已建立或者更新时都会触发.
     */

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        HttpManager  httpManager = new HttpManager();
        // The server reply is ignored.
        httpManager.setGetdata(new HttpManager.Getdata() {
            @Override
            public void Success(String data) {

            }
        });
        String imei = CustomSharedPreferences.newInstance(MyFirebaseInstanceIDService.this).getImei();
        if(imei==null){
            String serial = Build.SERIAL;
            httpManager.putPhoneInfo(serial,refreshedToken);
            // Saved after putPhoneInfo returns, regardless of the reply, so the next refresh takes
            // the update branch.
            CustomSharedPreferences.newInstance(MyFirebaseInstanceIDService.this).putImei(serial);
        }else {
            httpManager.updatePhoneInfo(imei,refreshedToken);
        }
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }

}
