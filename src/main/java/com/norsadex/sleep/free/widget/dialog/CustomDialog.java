/*
 * Base for the app's OK/cancel dialogs. Builder-style setters store the title, the button text and
 * the visibility flags. onCreate inflates the shared dialog layout, styles the header and buttons
 * with the bold font and the theme color, applies the stored values, and then asks the subclass to
 * fill the content area. The stored values are read only in onCreate, so the setters must be
 * called before the dialog is first shown. Button taps reach onClick and are passed to the
 * subclass through dialogClick, with true for OK and false for cancel.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;

/**
 * <p>自定义弹窗基类</p>
 */

public abstract class CustomDialog extends Dialog implements View.OnClickListener{

    /**
     * Kept for the font, theme and resource lookups made in onCreate and by subclasses when they
     * build their content.
     */
    Context context;

    TextView tvTitle;
    TextView tvCancel;
    TextView tvOk;

    RelativeLayout relaTop;
    LinearLayout lineContent;

    String strTitle;
    String strCancel;
    String strOk;

    // 判断头部是否显示
    boolean topIsShow = true;

    // 判断确定按钮是否显示
    boolean okIsShow = true;

    // 背景色
    public int backgroundColor2;

    public CustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);

        // This value is used as a color resource id, not a color value; the buttons below resolve
        // it through getColor.
        this.backgroundColor2 = new ThemeColorManager(context).getBackgroundColor2();

        // Order matters: the views must be looked up before initState sets their text, and
        // addContentView runs last so subclasses can use getLineContent.
        initView();
        initState();
        addContentView();
    }

    // 初始化控件
    private void initView(){
        FontPlay fontPlay = new FontPlay(context,context.getString(R.string.font_bold));
        Typeface typeface = fontPlay.getTypeface();

        relaTop = findViewById(R.id.rela_top);
        relaTop.setVisibility(topIsShow ? View.VISIBLE : View.GONE);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);

        lineContent = findViewById(R.id.line_content);

        tvOk = findViewById(R.id.tv_ok);
        tvOk.setTypeface(typeface);
        tvOk.setTextColor(context.getResources().getColor(backgroundColor2));
        tvOk.setVisibility(okIsShow ? View.VISIBLE : View.GONE);
        tvOk.setOnClickListener(this);

        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(typeface);
        tvCancel.setTextColor(context.getResources().getColor(backgroundColor2));
        tvCancel.setOnClickListener(this);
    }

    // 初始化内容
    private void initState(){
        // Only non-empty values replace the text from the layout, so an unset or empty setter
        // leaves the layout's default text.
        if (!getEmptyStr(strTitle))tvTitle.setText(strTitle);
        if (!getEmptyStr(strOk))tvOk.setText(strOk);
        if (!getEmptyStr(strCancel))tvCancel.setText(strCancel);
    }

    // 判空
    public boolean getEmptyStr(String str){
        // Only null and "" count as empty; a string of spaces such as "  " is treated as real
        // text.
        return str == null || "".equals(str);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()){
            case R.id.tv_ok:
                dialogClick(true);
                break;
            case R.id.tv_cancel:
                dialogClick(false);
                break;
        }
    }

    /**
     * 回调监听
     * @param isOk 判断用户点击的是确定还是取消
     */
    public abstract void dialogClick(boolean isOk);

    /**
     * 设置中间内容布局
     */
    public abstract void addContentView();

    // 设置标题
    public CustomDialog setTitle(String strTitle) {
        // Only stores the text, which initState copies to tvTitle during creation, so calling this
        // after creation does not update the header.
        this.strTitle = strTitle;
        return this;
    }

    // 设置确定按钮文字
    public CustomDialog setOk(String strOk) {
        this.strOk = strOk;
        return this;
    }

    // 设置取消按钮文字
    public CustomDialog setCancel(String strCancel) {
        this.strCancel = strCancel;
        return this;
    }

    // 设置上方布局是否显示
    public CustomDialog setTopIsShow(boolean topIsShow) {
        this.topIsShow = topIsShow;
        return this;
    }

    /**
     * Like the other flags, this is read once in onCreate, so it must be set before the first
     * show.
     */
    public CustomDialog setOkIsShow(boolean okIsShow) {
        this.okIsShow = okIsShow;
        return this;
    }

    public LinearLayout getLineContent() {
        return lineContent;
    }

    public RelativeLayout getRelativeLayout() {
        return relaTop;
    }
}
