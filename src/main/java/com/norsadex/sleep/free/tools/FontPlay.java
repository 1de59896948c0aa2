/*
 * Holds an asset path and builds a Typeface from that font file in the app's assets; each
 * getTypeface call creates a new Typeface.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

//自定字体设置
public class FontPlay {
     Context context;
     String path;

    public FontPlay(Context context, String path) {

        this.context = context;
        this.path = path;
    }
    public Typeface  getTypeface(){

        AssetManager mgr = context.getAssets();

        return Typeface.createFromAsset(mgr, path);
    }

}
