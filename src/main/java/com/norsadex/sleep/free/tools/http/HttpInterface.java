/*
 * Retrofit service interface with four GET endpoints resolved against a base URL chosen by the
 * caller. The city lookup returns a Call. The weather and news lookups return Observables of the
 * raw response body, and the query parameters are sent as given.
 */
package com.norsadex.sleep.free.tools.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpInterface {

    @GET("gossip-gl-location/")
    Call<String> getCity(@Query("appid")String appId,@Query("output")String output,@Query("command")String command);

    @GET("yql")
    Observable<String> getWeather(
            @Query("q") String q,
            @Query("format") String format,
            @Query("u") String u,
            @Query("env") String env);

    @GET("headlines")
    Observable<String> getNews(
            @Query("ned") String geographic,
            @Query("hl") String langCode,
            @Query("gl") String geographicEdition
    );

    /**
     * The whole query for this overload is fixed in the path, URL-encoded, so it takes no
     * arguments and always asks about the same place.
     */
    @GET("yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text%3D%22beijing%22)&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys")
    Observable<String> getWeather();
}
