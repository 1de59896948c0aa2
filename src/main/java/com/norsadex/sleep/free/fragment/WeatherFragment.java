/*
 * Shows a weather page for one place: the current condition, today's high and low, wind, a
 * seven-day range chart and a forecast list, or an error card when locating or fetching fails. The
 * place name comes from shared preferences, the address dialog, an address-picking activity, or a
 * device location turned into a short name by the Geocoder. The first fetch waits until both the
 * view exists and the page is visible, which getState checks. Fetches run on new threads through
 * HttpManager2, and each result is cached in preferences with its time kept on the application
 * object before initState and haveDate draw it, while failures go to noState. Work that must touch
 * views from worker threads is posted to the main thread by an empty Observable observed on
 * AndroidSchedulers.mainThread().
 */
package com.norsadex.sleep.free.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsadex.sleep.free.CustomApplication;
import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.AddressSelectActivity;
import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.adapter.CompleteShowAdapter;
import com.norsadex.sleep.free.adapter.WeekWeatherAdapter;
import com.norsadex.sleep.free.model.WeatherModel2;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.WeatherManager;
import com.norsadex.sleep.free.tools.WenduManager;
import com.norsadex.sleep.free.tools.http.HttpManager2;
import com.norsadex.sleep.free.widget.dialog.AddAddressDialog;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Acts as the click listener for the address row and as the refresh listener of the swipe layout,
 * so both lead into a new locate or fetch.
 */
public class WeatherFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Takes no arguments; the place name is read later from preferences in onCreateView.
     */
    public static WeatherFragment newInstance(){
        return new WeatherFragment();
    }

    /**
     * Host context saved in onAttach; resource, preference, service and Toast calls all go through
     * it, so none of them work before attach.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_weather, container, false);
        // The three theme values are colour resource ids, turned into colours by getColor where
        // they are applied; backgroundColor tints the icons and most labels, backgroundColor2 the
        // current temperature and backgroundColor50 the condition text.
        backgroundColor = new ThemeColorManager(context).getBackgroundColor();
        backgroundColor2 = new ThemeColorManager(context).getBackgroundColor2();
        backgroundColor50 = new ThemeColorManager(context).getBackgroundColor50();

        imgDingwei = inflate.findViewById(R.id.img_dingwei);
        imgUpdate = inflate.findViewById(R.id.img_update);
        imgHigh = inflate.findViewById(R.id.img_high);
        imgLow = inflate.findViewById(R.id.img_low);
        imgFengsu = inflate.findViewById(R.id.img_fengsu);

        Drawable drawableDingwei = context.getResources().getDrawable(R.drawable.weather_dingwei);
        Drawable drawableUpdate = context.getResources().getDrawable(R.drawable.weather_update);
        Drawable drawableHith = context.getResources().getDrawable(R.drawable.weather_high);
        Drawable drawableLow = context.getResources().getDrawable(R.drawable.weather_low);
        Drawable drawableFengsu = context.getResources().getDrawable(R.drawable.weather_fengxiang);
        // SRC_IN keeps each icon's shape and replaces its pixels with the theme colour, so one set
        // of drawables serves any theme colour.
        drawableDingwei.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        drawableUpdate.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        drawableHith.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        drawableLow.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        drawableFengsu.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);

        imgDingwei.setImageDrawable(drawableDingwei);
        imgUpdate.setImageDrawable(drawableUpdate);
        imgHigh.setImageDrawable(drawableHith);
        imgLow.setImageDrawable(drawableLow);
        imgFengsu.setImageDrawable(drawableFengsu);


        lineParent = inflate.findViewById(R.id.line_parent);
        lineAddress = inflate.findViewById(R.id.line_address);
        // The address row opens the address dialog in onClick; noState hides it in the no-network
        // state.
        lineAddress.setOnClickListener(this);
        tvAddress = inflate.findViewById(R.id.tv_address);
        tvWeather = inflate.findViewById(R.id.tv_weather);
        tvWenduNow = inflate.findViewById(R.id.tv_wendu);
        tvWenduHigh = inflate.findViewById(R.id.tv_highest_wendu);
        tvWenduLow = inflate.findViewById(R.id.tv_lowest_wendu);
        tvTime = inflate.findViewById(R.id.tv_time);
        tvFengsu = inflate.findViewById(R.id.tv_fengsu);
        imgWeather = inflate.findViewById(R.id.img_weather);
        imgLogo = inflate.findViewById(R.id.img_logo);
        relaButtom = inflate.findViewById(R.id.rela_buttom);
        tv = inflate.findViewById(R.id.tv);
        recyclerView = inflate.findViewById(R.id.recyclerView);
        recyclerView2 = inflate.findViewById(R.id.recyclerView2);
        line = inflate.findViewById(R.id.line);
        lineError = inflate.findViewById(R.id.line_error);
        lineCenter = inflate.findViewById(R.id.line_center);
        tvErrorOne = inflate.findViewById(R.id.tv_error_one);
        tvErrorTwo = inflate.findViewById(R.id.tv_error_two);
        imgError = inflate.findViewById(R.id.img_error);
        cdContent = inflate.findViewById(R.id.cd_content);
        cdTop = inflate.findViewById(R.id.cd_top);
        srl = inflate.findViewById(R.id.srl);
        // The pull gesture reaches onRefresh; the four colours cycle in the spinner.
        srl.setOnRefreshListener(this);
        srl.setColorScheme(R.color.background, R.color.background_two,
                R.color.background_three, R.color.background_four);

        // The horizontal list holds the range chart from CompleteShowAdapter, which is given
        // lineWidth / 7 so that seven days span the measured row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView2.setLayoutManager(linearLayoutManager1);
        // Nested scrolling is turned off for the vertical forecast list so it does not scroll on
        // its own inside its parent.
        recyclerView2.setNestedScrollingEnabled(false);

        // Both cards stay hidden until haveDate shows the weather or noState shows the error card.
        cdTop.setVisibility(View.GONE);
        cdContent.setVisibility(View.GONE);

        wenduManager = new WenduManager();
        // The saved address decides what getState does: null or empty leads to locating, anything
        // else to a fetch or to the cached model.
        address = CustomSharedPreferences.newInstance(context).getAddress();
        // The view is ready. Fetching still waits for pageVisible, which is set when the page
        // becomes visible.
        viewCreated = true;

        tvForecast = inflate.findViewById(R.id.tv_forecast);
        FontPlay fontPlay = new FontPlay(context, context.getString(R.string.font_bold));
        Typeface tfBold = fontPlay.getTypeface();
        FontPlay fontPlay2 = new FontPlay(context, context.getString(R.string.font_medium));
        Typeface tfMedium = fontPlay2.getTypeface();
        tvAddress.setTextColor(context.getResources().getColor(backgroundColor));
        tvAddress.setTypeface(tfBold);
        tvWeather.setTypeface(tfMedium);
        tvWeather.setTextColor(context.getResources().getColor(backgroundColor50));
        tvWenduNow.setTypeface(tfMedium);
        tvWenduNow.setTextColor(context.getResources().getColor(backgroundColor2));
        tvWenduHigh.setTextColor(context.getResources().getColor(backgroundColor));
        tvWenduHigh.setTypeface(tfMedium);
        tvWenduLow.setTextColor(context.getResources().getColor(backgroundColor));
        tvWenduLow.setTypeface(tfMedium);
        tvForecast.setTypeface(tfBold);
        tvForecast.setTextColor(context.getResources().getColor(backgroundColor));
        tvTime.setTypeface(tfBold);
        tvErrorOne.setTypeface(tfBold);
        tvErrorTwo.setTypeface(tfBold);
        tvFengsu.setTextColor(context.getResources().getColor(backgroundColor));
        tvFengsu.setTypeface(tfMedium);

        // Called last so that, if the page was already made visible before the view existed, the
        // first pass starts now with every view bound.
        getState();

        return inflate;
    }

    /**
     * Fetching runs only when both flags are set: viewCreated means the views exist (set in
     * onCreateView) and pageVisible means the page became visible (set in setUserVisibleHint).
     * Both are cleared here, so one pass runs per view creation, whichever of the two callbacks
     * comes last.
     */
    private void getState(){
        if (pageVisible && viewCreated){
            pageVisible = false;
            viewCreated = false;
            long updateTime = ((CustomApplication)context.getApplicationContext()).getUpdateTime();
            // The age check compares timeInMillis - updateTime with 1000 * 60 * 60 = 3,600,000 ms:
            // weather fetched 59 minutes ago is read from preferences, 61 minutes ago it is
            // fetched again. An updateTime of 0 counts as no fetch yet; startGet sets it after
            // each successful fetch.
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            // Cached weather is reused for up to an hour when an address is known
            if (updateTime == 0 || (timeInMillis - updateTime) > 1000 * 60 * 60 || address == null || "".equals(address)){
                // Runtime permission checks exist only from Android M; on older versions the same
                // locate-or-fetch choice runs without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only locating needs the permission, so a known address is fetched without
                    // it. The error state is shown first so the page is not blank while the
                    // permission dialog is open.
                    if ((address == null || "".equals(address)) && ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
                        noState(1);
                        // Request code 0 is matched in onRequestPermissionsResult, which resumes
                        // locating or fetching once the answer arrives.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }else {
                        if (address == null || "".equals(address)) {
                            getDingwei();
                        } else {
                            startGet(address);
                        }
                    }
                }else {
                    if (address == null || "".equals(address)) {
                        getDingwei();
                    } else {
                        startGet(address);
                    }
                }

            }else {
                // The cached branch goes through a new thread and loadCachedWeather back to the
                // main thread, so initState runs there after the current callback returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadCachedWeather();
                    }
                }).start();
            }

        }
    }

    /**
     * Draws the last stored WeatherModel2. Observable.empty() completes at once, and observeOn
     * moves that completion, and with it the initState call, onto the main thread.
     */
    private void loadCachedWeather() {
        Observable.empty().observeOn(AndroidSchedulers.mainThread())
        .doOnCompleted(new Action0() {
            @Override
            public void call() {
                initState(CustomSharedPreferences.newInstance(context).getWeatherModel());
            }
        }).subscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            showCount ++;
            pageVisible = true;
            getState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts a fetch for the given place name and turns on the spinner unless a pull gesture
     * already did. The request runs on a new thread; onError draws the no-network card, and
     * onSuccess stores the address, the model and the fetch time and then draws the result.
     */
    private void startGet(final String address) {
        if (!srl.isRefreshing()){
            srl.setRefreshing(true);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpManager2 httpManager = new HttpManager2();
                httpManager.setGetData(new HttpManager2.GetData() {
                    @Override
                    public void onError(int code) {
                        // Code 0 picks the no-network image and hides the address row; it also
                        // clears the saved address, so the next refresh locates again.
                        noState(0);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        CustomSharedPreferences.newInstance(context).putAddress(address);
                        new CustomSharedPreferences(context).putWeatherModel((WeatherModel2) o);
                        ((CustomApplication)context.getApplicationContext()).setUpdateTime(Calendar.getInstance().getTimeInMillis());
                        initState((WeatherModel2) o);
                    }
                });
                // The handlers are set before the request is made, so either outcome reaches them.
                httpManager.getWeather(address, "c");
            }
        }).start();
    }

    /**
     * Fills every weather view from one model. wenduDanwei, read from preferences on each call,
     * picks the units: 0 shows the model's numbers with mph, any other value passes the shown
     * temperatures through wenduManager.fToC and turns the speed into km/h.
     */
    private void initState(WeatherModel2 weatherModel2) {
        // Shows the address field, not a value from the model, so callers set the field to the
        // fetched place before this runs.
        tvAddress.setText(address);
        wenduDanwei = CustomSharedPreferences.newInstance(context).getWenduDanwei();
        WeatherModel2.ChannelBean.ItemBean.ConditionBean condition = weatherModel2.getChannel().getItem().getCondition();
        WeatherManager weatherManager = new WeatherManager(context);
        int weatherImgForCode = weatherManager.getWeatherImgForCode(condition.getCode());
        Drawable drawable = context.getResources().getDrawable(weatherImgForCode);
        drawable.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        imgWeather.setImageDrawable(drawable);
        tvWeather.setText(condition.getText());
        if (wenduDanwei == 0){
            tvWenduNow.setText(condition.getTemp() + "°");
        }else {
            tvWenduNow.setText(wenduManager.fToC(condition.getTemp()) + "°");
        }

        String date = condition.getDate();
        // The date is split on single spaces and its fifth and sixth pieces follow Update; a date
        // with fewer than six pieces throws ArrayIndexOutOfBoundsException.
        String[] dateParts = date.split(" ");
        tvTime.setText("Update " + dateParts[4] + " " + dateParts[5]);

        String speed = weatherModel2.getChannel().getWind().getSpeed();
        if (wenduDanwei == 0) {
            tvFengsu.setText(speed + " mph");
        }else {
            // The speed string must be a whole number for parseInt, or NumberFormatException is
            // thrown; it is scaled by 1.6 and rounded, e.g. "10" shows 16 km/h and "7" gives 11.2
            // and shows 11 km/h.
            double kmh = Integer.parseInt(speed) * 1.6;
            tvFengsu.setText(Math.round(kmh) + " km/h");
        }

        final WeatherModel2.ChannelBean.ImageBean image = weatherModel2.getChannel().getImage();
        // The weather.logo.url system property can replace the default logo address; a tap on the
        // logo opens the link from the model's image block with ACTION_VIEW.
        String url = System.getProperty("weather.logo.url", "https://poweredby.yahoo.com/white.png");
        Glide.with(this).load(url).into(imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(image.getLink())));
            }
        });

        List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast = weatherModel2.getChannel().getItem().getForecast();
        // Today's high and low come from the first forecast entry and are shown alone; the same
        // two values then start the week-wide range below.
        int high = forecast.get(0).getHighDegree();
        int low = forecast.get(0).getLowDegree();
        if (wenduDanwei == 0){
            tvWenduHigh.setText(high + "°");
        }else {
            tvWenduHigh.setText(wenduManager.fToC(high) + "°");
        }
        if (wenduDanwei == 0){
            tvWenduLow.setText(low + "°");
        }else {
            tvWenduLow.setText(wenduManager.fToC(low) + "°");
        }

        // Scans entries 1 to 6 for the highest high and lowest low of the first seven days, so the
        // forecast needs at least seven entries or get throws. Example: highs 70, 75, 72, 68, 71,
        // 74, 69 leave high at 75.
        for (int i = 1; i < 7; i++){
            int highDegree = forecast.get(i).getHighDegree();
            if (highDegree > high){
                high = highDegree;
            }
            int lowDegree = forecast.get(i).getLowDegree();
            if (lowDegree < low){
                low = lowDegree;
            }

        }
        // Longer lists are cut to seven so the chart and the list cover the same days as the
        // range; subList gives a view of the model's list.
        if (forecast.size() > 7){
            forecast = forecast.subList(0, 7);
        }
        // The range is converted only when wenduDanwei is exactly 1, and after the scan, so min
        // and max are compared in the model's own units.
        if (wenduDanwei == 1){
            high = wenduManager.fToC(high);
            low = wenduManager.fToC(low);
        }
        // haveDate switches the page from the error card to content and, when the chart has no
        // width yet, waits for layout to build it.
        haveDate(forecast, high, low);
        // lineWidth is 0 until haveDate's pre-draw listener measures it, so on the first call the
        // listener builds the chart and later calls build it here; e.g. a 700 px row gives 100 px
        // per day.
        if (lineWidth != 0){
            CompleteShowAdapter weekShowAdapter = new CompleteShowAdapter(context, forecast, high, low, lineWidth / 7);
            recyclerView.setAdapter(weekShowAdapter);
        }
        // The vertical list gets the same trimmed forecast on every call.
        WeekWeatherAdapter weekWeatherAdapter = new WeekWeatherAdapter(context, forecast);
        recyclerView2.setAdapter(weekWeatherAdapter);
    }



    /**
     * Handles request code 0 from getState and getDingwei: a grant resumes the same
     * locate-or-fetch choice, while a denial or an empty result array, as from a cancelled
     * request, shows the no-location card.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (address == null || "".equals(address)) {
                        getDingwei();
                    } else {
                        startGet(address);
                    }
                } else {
                    noState(1);
                }
            }
        }
    }

    /**
     * Finds the device's place and fetches its weather. Without the permission on Android M or
     * later it clears the address in the application object and preferences, shows the no-location
     * card and asks again; otherwise it hides the content, spins the refresh indicator and checks
     * providers on a new thread.
     */
    public void getDingwei() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
                ((CustomApplication)context.getApplicationContext()).address = null;
                CustomSharedPreferences.newInstance(context).putAddress(null);
                noState(1);
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                return;
            }
        }
        srl.setRefreshing(true);
        // lineParent stays hidden until noState or haveDate shows it again.
        lineParent.setVisibility(View.GONE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With neither GPS nor network enabled no position can be read, so the user is
                // sent to the location settings screen; request code 14 brings the return to
                // onActivityResult.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The toast and the settings screen must be shown from the main thread
                    Observable.empty().observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    Toast.makeText(context, "Please check your internet connection and turn on the location!",
                                            Toast.LENGTH_SHORT).show();
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(myIntent, 14);
                                }
                            }).subscribe();
                } else {
                    try {
                        Location location = null;
                        // Only cached fixes are read, GPS first and then network; no new fix is
                        // requested here, so both can be null, and updateView then shows the
                        // no-location card.
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location == null){
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        updateView(location);
                    }catch (SecurityException s){
                        s.printStackTrace();
                        // No location: updateView shows the location-error state on the main thread.
                        updateView(null);
                    }
                }
            }
        }).start();

    }

    private LocationManager locationManager;

    /**
     * Passes new fixes, and the last fix of a provider that was just enabled, to updateView; a
     * SecurityException on that read is dropped, and status changes and disabled providers lead to
     * no action.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateView(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                updateView(location);
            }catch (SecurityException s){
            }

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Turns a fix into a short place name with the Geocoder, then stores it and fetches on the
     * main thread. A null location, or a lookup that throws IOException or lacks names, shows the
     * no-location card instead.
     */
    private void updateView(final Location location) {
        Geocoder gc = new Geocoder(context);
        String s = "";
        if (location != null) {
            try {
                double latitude = location.getLatitude();//获取纬度
                double longitude = location.getLongitude();//获取经度
                // The geocoder lookup blocks, so updateView is called from getDingwei's worker
                // thread. An IOException takes the location-error state on the main thread, and
                // the found place is stored and fetched there too.
                List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                if (locationList.size() > 0){
                    // At most the first two characters of the admin area and of the locality are
                    // kept, e.g. "California" and "Berkeley" give "Ca Be". An address lacking
                    // either name is a failed lookup.
                    String adminArea = locationList.get(0).getAdminArea();
                    String locality = locationList.get(0).getLocality();
                    if (adminArea == null || locality == null){
                        throw new IOException("no admin area or locality");
                    }
                    s += adminArea.substring(0, Math.min(2, adminArea.length()));
                    s += " " + locality.substring(0, Math.min(2, locality.length()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                noState(1);
                            }
                        }).subscribe();
                return;
            }
            // place is a final copy so the main-thread action can read it; when the geocoder
            // returns no address it is the empty string, which is still stored and fetched.
            final String place = s;
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // The field, preferences and fetch all take the same place; tv then
                            // gets the place with longitude and latitude on separate lines after
                            // it.
                            address = place;
                            CustomSharedPreferences.newInstance(context).putAddress(place);
                            startGet(place);
                            tv.setText("定位到的位置：\n");
                            tv.append(place);
                            tv.append("\n经度：");
                            tv.append(String.valueOf(location.getLongitude()));
                            tv.append("\n纬度：");
                            tv.append(String.valueOf(location.getLatitude()));
                        }
                    }).subscribe();
        }else {
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            noState(1);
                        }
                    }).subscribe();
        }
    }

    /**
     * Colour resource ids from ThemeColorManager, not colour values; each use passes them through
     * getResources().getColor.
     */
    int backgroundColor;
    int backgroundColor2;
    int backgroundColor50;
    DisplayMetrics dm;
    /**
     * Width in pixels of line, measured once by haveDate's pre-draw listener; 0 means not
     * measured, and initState then leaves the chart to that listener.
     */
    int lineWidth;
    CardView cdTop;
    CardView cdContent;
    /**
     * Current place name; null or empty means locating is needed. Locating, the address dialog and
     * the address activity set it, and noState clears it unless the code is 2.
     */
    String address;
    TextView tvAddress;
    TextView tvWeather;
    TextView tvWenduNow;
    TextView tvWenduHigh;
    TextView tvWenduLow;
    TextView tvTime;
    TextView tvFengsu;
    TextView tv;
    ImageView imgWeather;
    ImageView imgLogo;
    ImageView imgHigh;
    ImageView imgLow;
    RelativeLayout relaButtom;
    ImageView imgFengsu;
    RecyclerView recyclerView;
    LinearLayout line;
    LinearLayout lineError;
    LinearLayout lineCenter;
    LinearLayout lineParent;
    LinearLayout lineAddress;
    TextView tvErrorOne;
    TextView tvErrorTwo;
    RecyclerView recyclerView2;
    WenduManager wenduManager;
    ImageView imgError;
    TextView tvForecast;
    SwipeRefreshLayout srl;

    ImageView imgDingwei;
    ImageView imgUpdate;

    /**
     * The two flags of the getState handshake; both start false, are set by setUserVisibleHint and
     * onCreateView, and are cleared together when a pass runs.
     */
    boolean pageVisible = false;
    boolean viewCreated = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_address: {
                    new FirebaseManager(context, context.getString(R.string.wedit));
                    new FaceBookManager(context, context.getString(R.string.wedit));
                    new AddAddressDialog(context, R.style.Dialog).setAddress(address)
                            .setClickOk(new AddAddressDialog.ClickOk() {
                                @Override
                                public void onOkClick(int type, String s) {
                                    if (type == 1){
                                        new FirebaseManager(context, context.getString(R.string.cl));
                                        new FaceBookManager(context, context.getString(R.string.cl));
                                        getDingwei();
                                    } else if (type == 0){
                                        ((MainActivity)context).startActivityForResult(new Intent(context, AddressSelectActivity.class), 13);
                                    }else {
                                        // The field, preferences and title change before the
                                        // fetch; if the fetch fails, noState(0) clears the field
                                        // and preferences again.
                                        address = s;
                                        CustomSharedPreferences.newInstance(context).putAddress(s);
                                        tvAddress.setText(s);
                                        startGet(s);
                                    }
                                }
                            }).show();
            }
            break;
        }
    }

    /**
     * Set by the first pre-draw listener to fire; after that, later listeners only remove
     * themselves and lineWidth stays fixed.
     */
    boolean widthMeasured = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 13) {
            if (data !=null){
                // This local hides the field, so the field is set through this.address.
                String address = data.getStringExtra("address");
                if (address != null && !"".equals(address)) {
                    this.address = address;
                    CustomSharedPreferences.newInstance(context).putAddress(address);
                    startGet(address);
                }
            }
        }else if (requestCode == 14){
            // locationManager is null if getDingwei has not run yet, which counts the same as no
            // provider enabled.
            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                if (address == null || "".equals(address)) {
                    getDingwei();
                } else {
                    startGet(address);
                }
            } else {
                noState(1);
            }
        }
    }

    /**
     * Shows the error card. Any code but 2 clears the address in the application object,
     * preferences and field, so the next refresh locates again; 0 shows the no-network image and
     * hides the address row, any other code shows the no-location image and keeps the row so a
     * place can be entered.
     */
    public void noState(int code) {
        if (code != 2) {
            ((CustomApplication) context.getApplicationContext()).address = null;
            CustomSharedPreferences.newInstance(context).putAddress(null);
            address = null;
        }
        cdTop.setVisibility(View.VISIBLE);
        srl.setRefreshing(false);
        lineParent.setVisibility(View.VISIBLE);
        // The title shows the word Location in place of a place name while the error card is up.
        tvAddress.setText("Location");
        cdContent.setVisibility(View.GONE);
        lineCenter.setVisibility(View.GONE);
        imgWeather.setVisibility(View.GONE);
        tvWeather.setVisibility(View.GONE);
        relaButtom.setVisibility(View.GONE);
        lineError.setVisibility(View.VISIBLE);
        if (code  == 0){
            lineAddress.setVisibility(View.GONE);
            imgError.setImageDrawable(context.getResources().getDrawable(R.mipmap.weather_wuwangluo));
        }else {
            lineAddress.setVisibility(View.VISIBLE);
            imgError.setImageDrawable(context.getResources().getDrawable(R.mipmap.weather_wudingwei));
        }

    }

    /**
     * showCount is raised on each true visible hint; wenduDanwei holds the unit choice read in
     * initState, where 0 means the model's own units.
     */
    int showCount = 0;
    int wenduDanwei = 0;

    /**
     * Shows the content views and hides the error card. Each call adds a pre-draw listener on line
     * that captures this call's forecast, high and low, but only the first listener ever to fire
     * measures the row and builds the chart.
     */
    public void haveDate(final List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast, final int high, final int low) {
        srl.setRefreshing(false);
        cdTop.setVisibility(View.VISIBLE);
        lineParent.setVisibility(View.VISIBLE);
        cdContent.setVisibility(View.VISIBLE);
        lineCenter.setVisibility(View.VISIBLE);
        imgWeather.setVisibility(View.VISIBLE);
        tvWeather.setVisibility(View.VISIBLE);
        lineAddress.setVisibility(View.VISIBLE);
        relaButtom.setVisibility(View.VISIBLE);
        lineError.setVisibility(View.GONE);

        ViewTreeObserver viewTreeObserver = line.getViewTreeObserver();
        // The width of line is only known after layout. Each listener removes itself on its first
        // call and returns true so drawing goes on, and widthMeasured makes only the first call of
        // all build the adapter. lineWidth is taken once and reused by later initState calls.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                line.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!widthMeasured){
                    lineWidth = line.getWidth();
                    CompleteShowAdapter weekShowAdapter = new CompleteShowAdapter(context, forecast, high, low, lineWidth / 7);
                    recyclerView.setAdapter(weekShowAdapter);
                }
                widthMeasured = true;
                return true;
            }
        });
    }

    int i = 0;

    @Override
    public void onRefresh() {
        if (address == null || "".equals(address)) {
            getDingwei();
        } else {
            startGet(address);
        }
    }
}
