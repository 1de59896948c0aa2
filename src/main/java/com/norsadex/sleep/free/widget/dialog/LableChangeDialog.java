/*
 * Dialog for editing an alarm label. addContentView places an EditText, prefilled with the
 * setContent text, in the base dialog's content area. On OK, the typed text goes to the registered
 * listener, and then the dialog closes.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FontPlay;

public class LableChangeDialog extends CustomDialog {

    String content;
    LableChangeOnClickListenner lableChangeOnClickListenner;
    EditText etLable;

    public LableChangeDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public LableChangeDialog setLableChangeOnClickListenner(LableChangeOnClickListenner lableChangeOnClickListenner) {
        this.lableChangeOnClickListenner = lableChangeOnClickListenner;
        return this;
    }

    public LableChangeDialog(@NonNull Context context) {
        super(context);
    }

    public LableChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LableChangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 控制输入框样式
    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();

        // The base onCreate calls addContentView, so etLable exists only once the dialog has been
        // created; dialogClick relies on that.
        etLable = new EditText(context);
        FontPlay fontPlay = new FontPlay(context,context.getString(R.string.font_bold));
        Typeface typeface = fontPlay.getTypeface();
        etLable.setTypeface(typeface);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts 56dp above the field and 73dp below it, converted to pixels for the current screen
        // density.
        params.setMargins(0, DensityUtil.dip2px(context, 56),0,DensityUtil.dip2px(context, 73));
        etLable.setLayoutParams(params);

        if (!getEmptyStr(content))etLable.setText(content);
        lineContent.addView(etLable);

    }

    @Override
    public void dialogClick(boolean b) {
        // Cancel, or OK with no listener, just dismisses without reporting anything, so the
        // listener only ever receives true as its first argument.
        if (b && lableChangeOnClickListenner != null){
            String content = etLable.getText().toString();
            // An empty field falls back to the label "Alarm Clock", so the listener never receives
            // an empty string.
            if (content == null || "".equals(content))content = "Alarm Clock";
            lableChangeOnClickListenner.onClickListenner(b,content);
        }
        dismiss();
    }

    public interface LableChangeOnClickListenner{
        void onClickListenner(boolean state,String content);
    }
}
