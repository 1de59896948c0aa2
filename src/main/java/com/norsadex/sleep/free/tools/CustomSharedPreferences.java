/*
 * Keeps the alarm app's settings and saved objects in one private SharedPreferences file. Simple
 * values are written with the matching typed put, while alarms, the alarm id list, weather and ad
 * data are turned into JSON with Gson. Every setter writes through the one editor made in the
 * constructor and calls commit right away, so each change is on disk before the method returns.
 * Getters return a fixed default when a key was never written, or null for JSON values. Some alarm
 * setters and removers also start MainActivity with a "change" extra set to true.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.model.AdModel;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.model.WeatherModel2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CustomSharedPreferences {
    private SharedPreferences sp;
    /**
     * One editor serves every setter, and because each setter commits at once, no edit stays
     * pending between calls.
     */
    private SharedPreferences.Editor editor;
    Context context;
    private Gson gson;

    /**
     * Each call builds a new wrapper, but all of them read and write the same named file.
     */
    public static CustomSharedPreferences newInstance(Context context) {
        return new CustomSharedPreferences(context);
    }

    public CustomSharedPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; changing this file name would start from empty settings,
        // because old values stay in the old file.
        sp = context.getSharedPreferences("com.example.devuser.alarmclock", 0);
        editor = sp.edit();
        gson = new Gson();
    }

    public void  toHome(){
        //回首页
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("change", true);
        context.startActivity(intent);
    }
    public void  toHomeDelete(String id){
        //回首页
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("change", true);
        // The id is passed as a String extra under "id", next to the same "change" flag that
        // toHome sets.
        intent.putExtra("id",id);
        context.startActivity(intent);
    }


    //将闹钟存入缓存
    public void putAlarm(String key,AlarmClock value){
        // The caller chooses the key, so each alarm is stored as its own JSON string entry;
        // putAlarm2 below makes the same write without opening MainActivity.
        editor.putString(key,gson.toJson(value));
        editor.commit();
        toHome();
    }

    //将闹钟存入缓存不回主页
    public void putAlarm2(String key,AlarmClock value){
        editor.putString(key,gson.toJson(value));
        editor.commit();

    }


    //将闹钟取出缓存
    public AlarmClock  getAlarm(String key){
        // A key that was never written yields null here, and Gson turns a null string into a null
        // AlarmClock, so callers must check for null.
        String json = sp.getString(key, null);
        return   gson.fromJson(json, AlarmClock.class);
    }
    //将闹钟从缓存中移除,并回到首页
    public void removeAlarm(String key){
        // Removing a key that does not exist changes nothing, but the commit still runs and
        // MainActivity is still opened.
        editor.remove(key);
        editor.commit();
        toHome();
    }

    //将闹钟从缓存中移除,不回主页
    public void removeAlarm2(String key){
        editor.remove(key);
        editor.commit();
    }
    public void putAlarmId(List<String> value){
        // Each call replaces the whole id list, which is stored as one JSON array under
        // alarm_list_id, separate from the per-alarm entries.
        editor.putString("alarm_list_id",gson.toJson(value));
        editor.commit();
    }
    public List<String>  getAlarmId() {
        String json = sp.getString("alarm_list_id", null);
        // The TypeToken keeps the generic type so Gson builds a List of String; with no saved list
        // the method returns null, not an empty list.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
    public void putFlag(int value){
        editor.putInt("alarm_flag", value);
        editor.commit();
    }
    public int  getFlag() {
        return sp.getInt("alarm_flag", 0);
    }
    public void putIs24(boolean is24){
        editor.putBoolean("alarm_is24", is24);
        editor.commit();
    }
    public boolean  getIs24() {
        return sp.getBoolean("alarm_is24", false);
    }

    public void  putVersonName(String versonName) {
        editor.putString("verson_name", versonName);
        editor.commit();
    }

    public String  getVersonName() {
        // Returns an empty string, not null, when no version name was saved.
        return sp.getString("verson_name", "");

    }

    //稍后醒来
    public void putSleepLater(int minutes ){
        editor.putInt("sleep_later",minutes);
        editor.commit();
    }

    public int getSleepLater (){
        return sp.getInt("sleep_later", 10);
    }


     //mini闹钟的间隔时间
    public void putClockTime(int minutes ){
        editor.putInt("clock_time",minutes);
        editor.commit();
    }

    public int getClockTime (){
        return sp.getInt("clock_time", 5);
    }

    //mini闹钟的次数
    public void putClockCount(int count ){
        editor.putInt("clock_count",count);
        editor.commit();
    }

    public int getClockCount (){
        return sp.getInt("clock_count", 10);
    }

    //home键的功能
    public void putHomeKeyFunction(int position){
        editor.putInt("home_key_function",position);
        editor.commit();
    }
    public int getHomeKeyFunction(){
        return sp.getInt("home_key_function", 1);
    }

    //电源键的功能
    public void putScreenOnKeyFunction(int position){
        editor.putInt("screen_on_key_function",position);
        editor.commit();
    }
    public int getScreenOnKeyFunction(){
        return sp.getInt("screen_on_key_function", 1);
    }


    //音量键的功能
    public void putVolumeKeyFunction(int position){
        editor.putInt("volume_key_function",position);
        editor.commit();
    }
    public int getVolumeOnKeyFunction(){
        // Reads the same volume_key_function key that putVolumeKeyFunction writes, despite the
        // different method name; its default is 0, while the home and power key defaults are 1.
        return sp.getInt("volume_key_function", 0);
    }

    //背景音乐的大小
    public void putBgmSize(String bgmName,long size ){
        // The music name itself is the key, so it shares the file's key space: a name equal to any
        // other key here would overwrite that setting.
        editor.putLong(bgmName,size);
        editor.commit();
    }

    public long getBgmSize (String bgmName ){
        return sp.getLong(bgmName, 0);
    }

    //主题颜色的位置
    public void putThemeColor(int position){
        editor.putInt("theme_color",position);
        editor.commit();
    }
    public int getThemeColor(){
        // The default of 1 is the position that ThemeColorManager maps to its base resource names.
        return sp.getInt("theme_color", 1);
    }

    //登录时间
    public void putLoginTime(int year,int dayOfYear){
       // The values are stored as a set, so their order is not kept once read back: getLoginTime
       // puts the year first again. A year equal to the day of year would collapse into one element.
       Set<String> strings =new LinkedHashSet<>();
       strings.add(""+year);
       strings.add(""+dayOfYear);
        editor.putStringSet("login_time",strings);
        editor.commit();
    }
    public Set<String> getLoginTime(){
        // Returns null when no login time was stored; otherwise the stored set is copied into a
        // new TreeSet, so callers can change the result without touching the stored one.
        Set<String>  strings = sp.getStringSet("login_time", null);
        if (strings == null) {
            return null;
        }
        // The larger number, the year, first; then the day of year.
        Set<String> sorted = new TreeSet<>((a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
        sorted.addAll(strings);
        return   sorted;
    }

    //登录次数
    public void putLoginCount(int count){
        editor.putInt("login_count",count);
        editor.commit();
    }
    public int getLoginCount(){
        return sp.getInt("login_count", 0);
    }

    //IMEI码
    public void putImei(String imei){
        editor.putString("imei",imei);
        editor.commit();
    }
    public String getImei(){
        return sp.getString("imei", null);
    }

    //首次登录
    public void putFirstLogin(boolean first){
        editor.putBoolean("first_login",  first);
        editor.commit();
    }
    public boolean getFirstLogin(){
        return sp.getBoolean("first_login",false);
    }

    //搜索出来的原始地址
    public void putSearchAddress(String address){
        // The searched address and the one from coordinates use separate keys, "address" and
        // "address2", so writing one leaves the other as it was.
        editor.putString("address",address);
        editor.commit();
    }
    public String getSearchAddress(){
        return sp.getString("address", null);
    }


    //温度单位
    public void putWenduDanwei(int  danWei){
        editor.putInt("weather_danwei",danWei);
        editor.commit();
    }
    public int getWenduDanwei(){
        return sp.getInt("weather_danwei", 0);
    }



    //天气
    public void putWeatherModel(WeatherModel2  weatherModel2){
        editor.putString("weathermodel",gson.toJson(weatherModel2));
        editor.commit();
    }
    public WeatherModel2 getWeatherModel(){
        // Returns null when no weather was saved, through the same Gson null handling as getAlarm.
        String   json= sp.getString("weathermodel", null);
        return gson.fromJson(json, WeatherModel2.class);
    }


    //经纬度 解析出来的地址
    public void putAddress(String address){
        editor.putString("address2",address);
        editor.commit();
    }
    public String getAddress(){
        return sp.getString("address2", null);
    }

    //广告
    public void putAdModel(AdModel adModel){
        editor.putString("adModel",gson.toJson(adModel));
        editor.commit();
    }
    public AdModel getAdModel(){
        String   json= sp.getString("adModel", null);
        return gson.fromJson(json,AdModel.class);
    }



}
