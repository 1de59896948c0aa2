/*
 * Shows an inflated layout whose tv_pingfen text view gets a typeface from FontPlay. When
 * dialogClick runs with confirm, it tells UpdateOnClickListener. It dismisses on every click,
 * confirmed or not.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.FontPlay;

public class UpdateDialog extends CustomDialog {
    UpdateOnClickListener updateOnClickListener;
    String content;

    public UpdateDialog setUpdateOnClickListener(UpdateOnClickListener updateOnClickListener) {
        this.updateOnClickListener = updateOnClickListener;
        return this;
    }

    public UpdateDialog(@NonNull Context context) {
        super(context);
    }

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_pingfen, null);
        TextView tvPingfen = view.findViewById(R.id.tv_pingfen);
        // FontPlay is built from the font_bold string resource, and its typeface is applied only
        // to tv_pingfen.
        FontPlay fontPlay = new FontPlay(context, context.getString(R.string.font_bold));
        tvPingfen.setTypeface(fontPlay.getTypeface());
        lineContent.addView(view);
    }


    /**
     * Returns this so the setter can be chained like the listener setter.
     */
    public UpdateDialog setContent(String content) {
        this.content = content;
        return this;
    }


    @Override
    public void dialogClick(boolean confirm) {
        // Only a confirm reaches the listener, so the argument it receives is always true. Cancel
        // just dismisses.
        if (confirm&&updateOnClickListener != null) {
            updateOnClickListener.onClickListener(confirm);
        }
        dismiss();
    }

    public interface UpdateOnClickListener {
        public void onClickListener(boolean isupdate);
    }
}
