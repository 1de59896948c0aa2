/*
 * Turns the saved theme position into resource ids. Each getter picks a resource name for
 * positions 1 to 4, falls back to a default name for any other value, and looks that name up in
 * the color, mipmap or drawable resources of the app's package. The position is read from
 * CustomSharedPreferences once, in the constructor, so a theme saved later is seen only by a newly
 * built manager. colorName and color are scratch fields that each getter overwrites before
 * returning.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;

//全局颜色管理类
public class ThemeColorManager {
    /**
     * Positions 1 to 4 select a theme; every getter except getCancelRipple and getSleepBgmSelectNo
     * treats any other value like 1.
     */
    int position;
    Context  context;
    String colorName;
    int color;

    public ThemeColorManager(Context context) {
        this.context = context;
        // With no saved theme, getThemeColor returns 1, so the base names are used.
        position = CustomSharedPreferences.newInstance(context).getThemeColor();
    }

    /**
     * Example: position 3 picks "background_three", while a position of 0 or 5 falls to
     * "background", the same as position 1. Adding a theme means a new branch in every getter plus
     * resources with matching names.
     */
    public int  getBackgroundColor(){
        if (position == 1) {
            colorName = "background";
        }else if(position == 2){
            colorName = "background_two";
        }else if(position == 3){
            colorName = "background_three";
        }else if(position == 4){
            colorName = "background_four";
        }else {
            colorName = "background";
        }
        // getIdentifier returns 0 when no resource with this name and type exists, so a missing
        // name yields 0 rather than an exception.
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }

    /**
     * Makes the same choice as getBackgroundColor, with names ending in _80.
     */
    public int  getBackgroundColor80(){
        if (position == 1) {
            colorName = "background_80";
        }else if(position == 2){
            colorName = "background_two_80";
        }else if(position == 3){
            colorName = "background_three_80";
        }else if(position == 4){
            colorName = "background_four_80";
        }else {
            colorName = "background_80";
        }
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }

    /**
     * Makes the same lookup with _50 names; getBackgroundColor20 below uses _20 names.
     */
    public int  getBackgroundColor50(){
        if (position == 1) {
            colorName = "background_50";
        }else if(position == 2){
            colorName = "background_two_50";
        }else if(position == 3){
            colorName = "background_three_50";
        }else if(position == 4){
            colorName = "background_four_50";
        }else {
            colorName = "background_50";
        }
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }

    public int  getBackgroundColor20(){
        if (position == 1) {
            colorName = "background_20";
        }else if(position == 2){
            colorName = "background_two_20";
        }else if(position == 3){
            colorName = "background_three_20";
        }else if(position == 4){
            colorName = "background_four_20";
        }else {
            colorName = "background_20";
        }
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }




    /**
     * Here the 2 is joined directly to the name, as in "background_two2"; getBackgroundColor230
     * adds _30 to those same names.
     */
    public int  getBackgroundColor2(){
        if (position == 1) {
            colorName = "background2";
        }else if(position == 2){
            colorName = "background_two2";
        }else if(position == 3){
            colorName = "background_three2";
        }else if(position == 4){
            colorName = "background_four2";
        }else {
            colorName = "background2";
        }
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }

    public int  getBackgroundColor230(){
        if (position == 1) {
            colorName = "background2_30";
        }else if(position == 2){
            colorName = "background_two2_30";
        }else if(position == 3){
            colorName = "background_three2_30";
        }else if(position == 4){
            colorName = "background_four2_30";
        }else {
            colorName = "background2_30";
        }
        color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return color;
    }




    /**
     * Looks the name up as a mipmap, not a color, so the result is an image resource id.
     */
    public int  getLableImg(){
        if (position == 1) {
            colorName = "lable";
        }else if(position == 2){
            colorName = "lable_two";
        }else if(position == 3){
            colorName = "lable_three";
        }else if(position == 4){
            colorName = "lable_four";
        }else {
            colorName = "lable";
        }
        color = context.getResources().getIdentifier(colorName, "mipmap", context.getPackageName());
        return color;
    }


    //菜单颜色
    public int  getRipple(){
        if (position == 1) {
             colorName = "ripple";
        }else if(position == 2){
             colorName = "ripple_two";
        }else if(position == 3){
             colorName = "ripple_three";
        }else if(position == 4){
            colorName = "ripple_four";
        }else {
             colorName = "ripple";
        }
         // The ripple getters look up drawables, so their ids refer to drawable resources, not
         // colors.
         color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }

    //未选中的菜单颜色
    public int  getRippleNo(){
        if (position == 1) {
            colorName = "ripple_no";
        }else if(position == 2){
            colorName = "ripple_two_no";
        }else if(position == 3){
            colorName = "ripple_three_no";
        }else if(position == 4){
            colorName = "ripple_four_no";
        }else {
            colorName = "ripple_no";
        }
        color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }

    //未选中的30利率
    public int  getRipple230(){
        // Unlike the other ripple names, the theme word comes after "no", as in
        // "start_ripple_no_two".
        if (position == 1) {
            colorName = "start_ripple_no";
        }else if(position == 2){
            colorName = "start_ripple_no_two";
        }else if(position == 3){
            colorName = "start_ripple_no_three";
        }else if(position == 4){
            colorName = "start_ripple_no_four";
        }else {
            colorName = "start_ripple_no";
        }
        color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }


    //选中的菜单颜色
    public int  getRipple2(){
        if (position == 1) {
            colorName = "start_ripple_yes";
        }else if(position == 2){
            colorName = "start_ripple_yes_two";
        }else if(position == 3){
            colorName = "start_ripple_yes_three";
        }else if(position == 4){
            colorName = "start_ripple_yes_four";
        }else {
            colorName = "start_ripple_yes";
        }
        color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }

    //关闭闹钟后顶部颜色
    public int  getCancelRipple(){
        if (position == 1) {
            colorName = "cancel_ripple";
        }else if(position == 2){
            colorName = "cancel_ripple_two";
        }else if(position == 3){
            colorName = "cancel_ripple_three";
        }else if(position == 4){
            colorName = "cancel_ripple_four";
        }else {
            // Any position outside 1 to 4 falls back to the plain "ripple" drawable, not to
            // "cancel_ripple".
            colorName = "ripple";
        }
        color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }
    //滑动闹钟未选中状态颜色
    public int  getSleepBgmSelectNo(){
        if (position == 1) {
            colorName = "sleep_bgm_select_no";
        }else if(position == 2){
            colorName = "sleep_bgm_select_no_two";
        }else if(position == 3){
            colorName = "sleep_bgm_select_no_three";
        }else if(position == 4){
            colorName = "sleep_bgm_select_no_four";
        }else {
            // As in getCancelRipple, an unknown position gives "ripple" rather than
            // "sleep_bgm_select_no".
            colorName = "ripple";
        }
        color = context.getResources().getIdentifier(colorName, "drawable", context.getPackageName());
        return color;
    }

    //风车
    public int  getFengche(){
        if (position == 1) {
            colorName = "fengche";
        }else if(position == 2){
            colorName = "fengche_two";
        }else if(position == 3){
            colorName = "fengche_three";
        }else if(position == 4){
            colorName = "fengche_four";
        }else {
            colorName = "fengche";
        }
        // This is a mipmap lookup, like getLableImg.
        color = context.getResources().getIdentifier(colorName, "mipmap", context.getPackageName());
        return color;
    }

}
