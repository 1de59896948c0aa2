/*
 * Retrofit service for the clock server endpoints that HttpManager calls. Every endpoint is a GET
 * carrying all of its data in query parameters. Each one returns an Observable of the raw response
 * body string.
 */
package com.norsadex.sleep.free.tools.http;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface Interface {
    /**
     * 注册新手机
     **/
    @GET("insertPhone")
    Observable<String> putPhoneInfo(
            @Query("app_client_id") String app_client_id,
            @Query("register_key") String register_key);

    /**
     * 手机信息以及片转换刷新处理
     **/
    @GET("updatePhone")
    Observable<String> updatePhoneInfo(
            @Query("app_client_id") String app_client_id,
            @Query("register_key") String register_key);

    /**
     * 保存修改添加闹钟
     **/
    @GET("saveOrUpdateClock")
    Observable<String> clockInfoChange(
            @Query("id") String id,
            @Query("app_client_id") String app_client_id,
            @Query("times") String times,
            @Query("status") int status,
            @Query("clock_type") int clock_type);

    /**
     * 删除闹钟接口
     **/
    @GET("deleteClock")
    Observable<String> deleteClockInfo(
            @Query("id") String id);



}
