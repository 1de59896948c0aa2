/*
 * Shows a version update prompt that the back key cannot close. Next to the inflated content, it
 * adds a square close icon aligned to the right of the base dialog's RelativeLayout. dialogClick
 * passes the button choice to VersonDown and constructs FirebaseManager and FaceBookManager with
 * the update or skip string. The close icon instead constructs them with updateX and dismisses
 * without calling VersonDown.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;

public class VersonUpdateDialog extends CustomDialog {

    VersonDown versonDown;

    public VersonUpdateDialog setVersonDown(VersonDown versonDown) {
        this.versonDown = versonDown;
        return this;
    }

    public VersonUpdateDialog(@NonNull Context context) {
        super(context);
    }

    public VersonUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VersonUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void dialogClick(boolean down) {
        // Both the listener call and the manager objects depend on a listener being set. Without
        // one, the click only dismisses.
        if (versonDown != null) {
            versonDown.OnVersonDown(down);
            if (down) {
                new FirebaseManager(context, context.getString(R.string.update));
                new FaceBookManager(context, context.getString(R.string.update));
            } else {
                new FirebaseManager(context, context.getString(R.string.skip));
                new FaceBookManager(context, context.getString(R.string.skip));
            }
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        RelativeLayout relativeLayout = getRelativeLayout();
        ImageView img = new ImageView(context);
        // The same pixel size is used for width and height, so the icon is 25 dp square on any
        // screen density.
        int size = DensityUtil.dip2px(context, 25);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        // Pins the icon to the right edge of the RelativeLayout that getRelativeLayout returns.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        img.setLayoutParams(layoutParams);
        img.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_update_close));
        relativeLayout.addView(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the icon records updateX instead of update or skip, and it never
                // reaches VersonDown.
                new FirebaseManager(context, context.getString(R.string.updateX));
                new FaceBookManager(context, context.getString(R.string.updateX));
                dismiss();
            }
        });
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_verson, null);
        lineContent.addView(view);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open; only the buttons or the
        // close icon can end it. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    public interface VersonDown {
        public void OnVersonDown(boolean down);
    }
}
