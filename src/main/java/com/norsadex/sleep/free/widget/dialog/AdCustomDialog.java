/*
 * Confirmation dialog with a title, OK and Cancel buttons and a banner ad. Callers set the title
 * and the Click listener through chained setters before showing it. onCreate inflates dialog_ad,
 * applies the bold font and the theme's color to the text, and loads an ad only when the
 * application's sdkIsPlay flag is set. Either button reports the choice to the listener and then
 * closes the dialog.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norsadex.sleep.free.CustomApplication;
import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdCustomDialog extends Dialog implements View.OnClickListener {

    public Context context;
    TextView tvName;
    TextView tvOk;
    TextView tvCancel;
    AdView adView;
    /**
     * This holds a color resource id, not a color value; it is resolved through getColor when the
     * buttons are styled.
     */
    int backgroundColor2;

    /**
     * Must be called before the dialog is first shown, because initView reads name only once
     * during onCreate.
     */
    public AdCustomDialog setName(String name) {
        this.name = name;
        return this;
    }

    String name;

    Click click;

    /**
     * A null listener is allowed; the buttons then only dismiss.
     */
    public AdCustomDialog setClick(Click click) {
        this.click = click;
        return this;
    }

    /**
     * initView needs context and a valid color resource in backgroundColor2. Every constructor sets
     * both.
     */
    public AdCustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        backgroundColor2 = new ThemeColorManager(context).getBackgroundColor2();
    }

    public AdCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        ThemeColorManager themeColorManager = new ThemeColorManager(context);
        backgroundColor2 = themeColorManager.getBackgroundColor2();
    }


    int style;

    public AdCustomDialog(Context context, int themeResId, int style) {
        super(context, themeResId);
        this.context = context;
        this.style = style;
        backgroundColor2 = new ThemeColorManager(context).getBackgroundColor2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        initView();
    }

    private void initView() {
        adView = findViewById(R.id.adView);
        tvName = findViewById(R.id.tv_name);
        FontPlay fontPlay = new FontPlay(context, context.getString(R.string.font_bold));
        Typeface typeface = fontPlay.getTypeface();
        tvName.setTypeface(typeface);
        // A null or empty name keeps the title text from the layout.
        if (name != null && !name.equals("")) {
            tvName.setText(name);
        }
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(typeface);
        tvCancel.setTextColor(context.getResources().getColor(backgroundColor2));
        tvOk = findViewById(R.id.tv_ok);
        tvOk.setTypeface(typeface);
        tvOk.setTextColor(context.getResources().getColor(backgroundColor2));
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // adShow uses adView, so it must run after adView is looked up above.
        adShow();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (click != null) click.onClickListenner(false);
                break;
            case R.id.tv_ok:
                if (click != null) {
                    click.onClickListenner(true);
                }
                break;
        }
        // Runs after the callback for both buttons, so the listener sees the choice while the
        // dialog is still open.
        dismiss();
    }


    /**
     * The application context must be a CustomApplication, or the cast throws ClassCastException.
     * When sdkIsPlay is false, no request is made and the AdView stays empty.
     */
    public void adShow() {
        boolean sdkIsPlay = ((CustomApplication) context.getApplicationContext()).sdkIsPlay;
        if (sdkIsPlay) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public interface Click {
        /**
         * isok is true for OK and false for Cancel.
         */
        void onClickListenner(boolean isok);
    }
}
