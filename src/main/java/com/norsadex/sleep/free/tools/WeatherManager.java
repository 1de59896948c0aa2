/*
 * Maps a numeric weather condition code, given as a string, to the id of a drawable that shows it.
 * Each method parses the code, lets a switch pick a drawable name, with several codes sharing one
 * picture, and then resolves that name in the app's package. getWeatherImgForCode80 uses the same
 * grouping with names ending in _80. imgName and img are overwritten on each call, and only the
 * returned value matters.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;

public class WeatherManager {
     String imgName;
     int img;
     Context  context;
     int  code;

    public WeatherManager(Context context) {
        // The context is kept so that getResources and getPackageName can be reached at lookup
        // time.
        this.context = context;
    }

    public int  getWeatherImgForCode(String str){
        // The string must hold a plain integer; text such as "" or "n/a" makes Integer.parseInt
        // throw NumberFormatException before any lookup.
        switch (Integer.parseInt(str)){
            case 25://  25  冷
                imgName = "weather_hanleng";
                break;
            case 17://  17  冰雹
                imgName = "weather_bingbao";//冰雹
                break;
            case 18://  18  霙
            case 19://  19  沙尘
            case 21://  21  霾
            case 22://  22  扬沙
                imgName = "weather_mai";
                break;
            case 20://  20  雾
                imgName = "weather_wu";
                break;
            case 23://  23  大风
            case 24://  24  风
                imgName = "weather_feng";
                break;
            case 0://   0  龙卷风
            case 1://   1  热带风暴
            case 2://   2  飓风
                imgName = "weather_qiangfeng";
                break;
            case 3://  3  雷暴
            case 4://  4  雷雨
            case 37://  37  偶有雷暴
            case 38://  38  偶有雷雨
            case 39://  39  偶有雷雨
            imgName = "weather_leibao";
                break;
            case 16://  16  雪
            case 13://  13  小雪
            case 14://  14  微风雪
            case 15://  15  吹雪
            case 41://  41  大雪
            case 43://  43  大雪
            imgName = "weather_xue";
                break;
            case 12://  12  阵雨
            case 8://  8   毛毛雨
            case 9://  9   毛毛雨
            case 10://  10  冻雨
            case 11://  11  阵雨
            imgName = "weather_yu";
                break;
            case 5://   5  雨夹雪
            case 6://   6  雨雹
            case 7://   7  雪夹霙
            imgName = "weather_yu_and_xue";
                break;
            case 35://  35  雨夹冰雹
            imgName = "weather_yu_and_bingbao";
                break;
            case 29://  29  偶有多云
            case 27://  27  偶有多云(多)
            imgName = "weather_ye_duoyun";
                break;
            case 28://  28  大部多云
            case 30://  30  大部多云（少）
            case 44://  44  多云
            imgName = "weather_duoyun";
                break;
            case 33://  33  偶有晴(少)
            case 31://  31  偶有晴
            imgName = "weather_ye_qinglang";
                break;
            case 32://  32  晴
            case 34://  34  大部晴朗
            case 36://  36  大部晴朗（热）
            imgName = "weather_qinglang";
                break;
            case 26://  26  阴天
            imgName = "weather_yintian";
                break;
            case 40:   //40   局部有雨
            imgName = "weather_zhenyu";
                break;
            case 46:    //46  雪阵
            case 42:    //42   局部有雪
            imgName = "weather_zhenxue";
                break;
            case 45: //45  雷雨云
            case 47: //47  雷阵雨云
            imgName = "weather_leizhenyu";
                break;
            // Every code from 0 to 47 has a case above, so only numbers outside that range land
            // here.
            default://  无天气
                imgName = "weather_quesheng";
        }
        // Example: "32" gives "weather_qinglang", which is then resolved as a drawable; if that
        // drawable were missing, getIdentifier would return 0.
        img = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        return img;
    }

    //80%
    public int  getWeatherImgForCode80(String str){
        // Example: "28" selects "weather_duoyun_80", and "99" falls to "weather_quesheng_80".
        switch (Integer.parseInt(str)){
            case 25://  25  冷
                imgName = "weather_hanleng_80";
                break;
            case 17://  17  冰雹
                imgName = "weather_bingbao_80";//冰雹
                break;
            case 18://  18  霙
            case 19://  19  沙尘
            case 21://  21  霾
            case 22://  22  扬沙
                imgName = "weather_mai_80";
                break;
            case 20://  20  雾
                imgName = "weather_wu_80";
                break;
            case 23://  23  大风
            case 24://  24  风
                imgName = "weather_feng_80";
                break;
            case 0://   0  龙卷风
            case 1://   1  热带风暴
            case 2://   2  飓风
                imgName = "weather_qiangfeng_80";
                break;
            case 3://  3  雷暴
            case 4://  4  雷雨
            case 37://  37  偶有雷暴
            case 38://  38  偶有雷雨
            case 39://  39  偶有雷雨
                imgName = "weather_leibao_80";
                break;
            case 16://  16  雪
            case 13://  13  小雪
            case 14://  14  微风雪
            case 15://  15  吹雪
            case 41://  41  大雪
            case 43://  43  大雪
                imgName = "weather_xue_80";
                break;
            case 12://  12  阵雨
            case 8://  8   毛毛雨
            case 9://  9   毛毛雨
            case 10://  10  冻雨
            case 11://  11  阵雨
                imgName = "weather_yu_80";
                break;
            case 5://   5  雨夹雪
            case 6://   6  雨雹
            case 7://   7  雪夹霙
                imgName = "weather_yu_and_xue_80";
                break;
            case 35://  35  雨夹冰雹
                imgName = "weather_yu_and_bingbao_80";
                break;
            case 29://  29  偶有多云
            case 27://  27  偶有多云(多)
                imgName = "weather_ye_duoyun_80";
                break;
            case 28://  28  大部多云
            case 30://  30  大部多云（少）
            case 44://  44  多云
                imgName = "weather_duoyun_80";
                break;
            case 33://  33  偶有晴(少)
            case 31://  31  偶有晴
                imgName = "weather_ye_qinglang_80";
                break;
            case 32://  32  晴
            case 34://  34  大部晴朗
            case 36://  36  大部晴朗（热）
                imgName = "weather_qinglang_80";
                break;
            case 26://  26  阴天
                imgName = "weather_yintian_80";
                break;
            case 40:   //40   局部有雨
                imgName = "weather_zhenyu_80";
                break;
            case 46:    //46  雪阵
            case 42:    //42   局部有雪
                imgName = "weather_zhenxue_80";
                break;
            case 45: //45  雷雨云
            case 47: //47  雷阵雨云
                imgName = "weather_leizhenyu_80";
                break;
            default://  无天气
                imgName = "weather_quesheng_80";
        }
        // Uses the same drawable lookup as the plain method, returning 0 for a name with no
        // resource.
        img = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        return img;
    }
}
