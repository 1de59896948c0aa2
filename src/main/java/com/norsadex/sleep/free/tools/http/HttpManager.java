/*
 * Sends four requests to the clock server through the Interface service: registering a phone,
 * updating its info, saving an alarm and deleting one. Each method builds the service from
 * RetrofitUnitl with the shared base URL and logging client. It runs the request on the io
 * scheduler and hands the response body to the single Getdata listener on the Android main thread.
 * Failures are only logged, so the listener hears about successes alone. setGetdata must be called
 * before any response arrives.
 */
package com.norsadex.sleep.free.tools.http;

import android.util.Log;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpManager {
    /**
     * The URL comes from the system property "clock.server.url", with a fixed address as the
     * fallback. Retrofit needs a base URL ending in "/" so that relative paths such as
     * "insertPhone" resolve under clockNotification/.
     */
    String baseurl = System.getProperty("clock.server.url", "http://203.0.113.10:8080/clockNotification/");
    /**
     * One client is shared by every request from this object, so each call passes through
     * LoggingInterceptor.
     */
    OkHttpClient client=new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor()).build();

    //    注册新手机
    public void putPhoneInfo(String appClientId,String registerKey){
        // Sends the client id and register key as query parameters to insertPhone.
        Observable<String> observable = RetrofitUnitl.getInstance(baseurl,client)
                .setCreate(Interface.class)
                .putPhoneInfo(appClientId,registerKey);
        // subscribeOn(io) keeps the network call off the main thread. observeOn(mainThread)
        // delivers onNext there, so the listener may touch views.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only logged, and getdata is not called, so a caller waiting
                        // on Success never hears of the failure.
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onNext(final String s) {
                        Log.e("qq", s);
                        // getdata is used without a null check, so setGetdata must already have
                        // run or this throws NullPointerException on the main thread.
                        getdata.Success(s);
                    }
                });
    }
    //    手机信息以及片转换刷新处理
    public void updatePhoneInfo(String appClientId,String registerKey){
        Observable<String> observable = RetrofitUnitl.getInstance(baseurl,client)
                .setCreate(Interface.class)
                .updatePhoneInfo(appClientId,registerKey);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onNext(final String s) {
                        Log.e("qq", s);
                        getdata.Success(s);
                    }
                });
    }
    //    保存修改添加闹钟
    public void clockInfoChange(String id,String app_client_id,String times,int status,int clock_type){
        // status and clock_type go out as integer query values next to the string fields.
        Observable<String> observable = RetrofitUnitl.getInstance(baseurl,client)
                .setCreate(Interface.class)
                .clockInfoChange(id,app_client_id,times,status,clock_type);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onNext(final String s) {
                        Log.e("qq", s);
                        getdata.Success(s);
                    }
                });

    }
    //    删除闹钟接口
    public void deleteClockInfo(String id){
        Observable<String> observable = RetrofitUnitl.getInstance(baseurl,client)
                .setCreate(Interface.class)
                .deleteClockInfo(id);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onNext(final String s) {
                        Log.e("qq", s);
                        getdata.Success(s);
                    }
                });

    }



    /**
     * One listener serves all four methods. A later setGetdata replaces it, so replies to requests
     * still in flight go to the newer listener.
     */
    Getdata getdata;
    public void setGetdata(Getdata getdata){
        this.getdata=getdata;
    }
    /**
     * Receives the raw response body exactly as the server sent it.
     */
    public interface Getdata{
        void Success(String json);
    }


}
