/*
 * Converts Fahrenheit to whole Celsius degrees, from an int or a numeric string.
 */
package com.norsadex.sleep.free.tools;

//计算温度
public class WenduManager {
    public int  fToC(int fahrenheit){
      // The int cast cuts toward zero: 100 gives 37, and 0 gives -17.
      return  (int)((fahrenheit - 32) / 1.8);
    }

    public int  fToC(String fahrenheit){
       return  (int)((Integer.parseInt(fahrenheit) - 32) / 1.8);
    }


}
