/*
 * Shows toasts through one static Toast that is made on the first call and reused afterwards, so
 * each new message replaces the text and duration of the current one.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    private static Toast toast ;

    public static void showToast(Context context ,int code ,String text){
        if (toast == null) {
            // Code 0 means short and 1 means long.
            if(code == 0){
                toast = Toast.makeText(context,text, Toast.LENGTH_SHORT);
            }else if(code ==1) {
                toast = Toast.makeText(context,text, Toast.LENGTH_LONG);
            }
        }else {
            toast.setText(text);
            // Any code other than 1 gives the short duration here.
            toast.setDuration(code == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
