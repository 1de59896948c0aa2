/*
 * Shows a fixed layout while a timed ring runs and tells RingStateChangeListenner when dialogClick
 * runs or the back key is pressed. The button path notifies the listener and then dismisses. The
 * back-key path notifies the listener and then hands the event to the default key handling.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norsadex.sleep.free.R;

public class TimingRingRunDialog extends CustomDialog {
    RingStateChangeListenner ringStateChangeListenner;

    public TimingRingRunDialog setRingStateChangeListenner(RingStateChangeListenner ringStateChangeListenner) {
        this.ringStateChangeListenner = ringStateChangeListenner;
        return this;
    }

    public TimingRingRunDialog(@NonNull Context context) {
        super(context);
    }

    public TimingRingRunDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TimingRingRunDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_timing_ring_run, null);
        lineContent.addView(view);
    }

    @Override
    public void dialogClick(boolean confirm) {
        // The listener is called whatever the value of confirm, so both buttons lead to the same
        // notification.
        if (ringStateChangeListenner != null) {
            ringStateChangeListenner.onRingStateChangeListenner();
        }
        dismiss();
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key notifies the listener before super.onKeyDown. The super result is returned
        // unchanged, so the platform's own back handling still follows; other keys go straight to
        // it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ringStateChangeListenner != null) {
                    ringStateChangeListenner.onRingStateChangeListenner();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode,event);
    }

    public interface RingStateChangeListenner {
        public void onRingStateChangeListenner();
    }
}
