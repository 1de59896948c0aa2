/*
 * Fetches weather, news headlines and a city lookup from three services. Each service's base URL
 * can be overridden by a system property, and all three share one logging client. getWeather and
 * getNews use RxJava, running on io and delivering on the main thread, while getCity uses
 * Retrofit's enqueue. Every result goes to the single GetData listener: weather is parsed into
 * WeatherModel2, while news and city bodies arrive as raw strings. The listener must be set before
 * any reply arrives.
 */
package com.norsadex.sleep.free.tools.http;

import android.util.Log;

import com.norsadex.sleep.free.model.WeatherModel2;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpManager2 {
    String baseurl = System.getProperty("weather.server.url", "https://query.yahooapis.com/v1/public/");
    String baseurlNews = System.getProperty("news.server.url", "https://news.google.com/news/");
    String baseurlWeatherCity = System.getProperty("city.server.url", "http://sugg.us.search.yahoo.net/");

    /**
     * One client is shared by all three services, so every request is logged through
     * LoggingInterceptor.
     */
    OkHttpClient ok = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor()).build();

    public void setGetData(GetData getData) {
        this.getData = getData;
    }

    //获取天气
    public void getWeather(String city, String unit) {
        // The city is placed between double quotes inside the query text, so "Paris" gives
        // ...where text="Paris"). The unit goes out unchanged as the "u" parameter.
        Observable<String> request = RetrofitUnitl.getInstance(baseurl, ok)
                .setCreate(HttpInterface.class)
                .getWeather("select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"" + city + "\")",
                        "json",
                        unit,
                        "store://datatables.org/alltableswithkeys");
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("qq", "cc");
                        // Error code 1 means the request itself failed or its reply did not parse.
                        // Code 0, below, means the response parsed but held no match.
                        getData.onError(1);
                    }

                    @Override
                    public void onNext(final String string) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // getString on a nested object returns its JSON text, which is then
                            // parsed again as its own JSONObject.
                            String query = jsonObject.getString("query");
                            JSONObject queryJsonObject = new JSONObject(query);
                            // A lookup with no match returns JSON null here, and getString turns
                            // that into the text "null". The check below catches it.
                            String s = queryJsonObject.getString("results");
                            // If "count" is missing, getInt throws a JSONException, which is
                            // reported as code 1 below rather than 0.
                            if (queryJsonObject.getInt("count") == 0 || s == null || "null".equals(s)) {
                                getData.onError(0);
                            } else {
                                WeatherModel2 data = new Gson().fromJson(s, WeatherModel2.class);
                                getData.onSuccess(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getData.onError(1);
                        }


                    }
                });
    }

    //新闻
    public void getNews() {
        Observable<String> request = RetrofitUnitl.getInstance(baseurlNews, ok)
                .setCreate(HttpInterface.class)
                .getNews("us", "en", "US");
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("qq", "cc");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("qq", "cc");
                        getData.onError(1);
                    }

                    @Override
                    public void onNext(final String string) {
                        // The body is passed on unparsed; the listener must handle the text
                        // itself.
                        getData.onSuccess(string);

                    }
                });
    }
    //获取当前城市
    public void getCity(String place) {
        // Sends "weather" as appid, "xml" as output and the place as command.
        Call<String> call = RetrofitUnitl.getInstance(baseurlWeatherCity, ok)
                .setCreate(HttpInterface.class)
                .getCity("weather", "xml",place);
        // enqueue runs the call in the background. On Android, Retrofit delivers these callbacks
        // on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // onResponse also fires for non-2xx statuses, and then body() is null, so the
                // listener can receive null here.
                getData.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only a transport failure lands here; HTTP error statuses go through onResponse.
                getData.onError(1);
            }
        });
    }

    /**
     * The field below uses the raw type, so onSuccess gets a WeatherModel2 from getWeather and a
     * String from getNews and getCity. The listener must check which one it received.
     */
    public interface GetData<T> {
        void onSuccess(T data);

        void onError(int code);
    }

    /**
     * Shared by all three methods and called without null checks, so setGetData must run before
     * any reply arrives.
     */
    GetData getData;

}
