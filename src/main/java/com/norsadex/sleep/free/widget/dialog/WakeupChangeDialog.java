/*
 * Lets the user choose a wake-up method, identified by an index from 0 to 5, with one RadioButton
 * for each. setWakeup presets the index, and addContentView wires the buttons and applies it
 * through stateChange. Clicks map each button id to its index through stateChange, which unchecks
 * all six buttons and checks one. dialogClick sends the current index to WakeupChange only on
 * confirm, and it dismisses every time.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.norsadex.sleep.free.R;

public class WakeupChangeDialog extends CustomDialog {
    RadioButton radioClick;
    RadioButton radioArthmetic;
    RadioButton radioShake;
    RadioButton radioPuzzle;
    RadioButton radioVolume;
    RadioButton radioHome;

    /**
     * With no setWakeup call, index 4 is used, which checks radioVolume when the content is built.
     */
    private int wakeup = 4;
    WakeupChange wakeupChange;

    public WakeupChangeDialog(@NonNull Context context) {
        super(context);
    }

    public WakeupChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WakeupChangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Call this before addContentView so the matching button starts checked. A value outside 0 to
     * 5 leaves every button unchecked, yet it is still sent on confirm unless the user clicks a
     * button first.
     */
    public WakeupChangeDialog setWakeup(int wakeup) {
        this.wakeup = wakeup;
        return this;
    }

    public WakeupChangeDialog setWakeupChange(WakeupChange wakeupChange) {
        this.wakeupChange = wakeupChange;
        return this;
    }

    @Override
    public void dialogClick(boolean confirm) {
        // Cancel sends nothing. Confirm sends the last index applied by stateChange; for example,
        // tapping radio_shake and then confirming sends 2.
        if (confirm && wakeupChange != null) {
            wakeupChange.onWakeupChange(wakeup);
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_wakeup, null);
        radioClick = view.findViewById(R.id.radio_click);
        radioArthmetic = view.findViewById(R.id.radio_arthmetic);
        radioShake = view.findViewById(R.id.radio_shake);
        radioPuzzle = view.findViewById(R.id.radio_puzzle);
        radioVolume = view.findViewById(R.id.radio_volume);
        radioHome = view.findViewById(R.id.radio_home);
        radioClick.setOnClickListener(onClickListener);
        radioArthmetic.setOnClickListener(onClickListener);
        radioShake.setOnClickListener(onClickListener);
        radioPuzzle.setOnClickListener(onClickListener);
        radioVolume.setOnClickListener(onClickListener);
        radioHome.setOnClickListener(onClickListener);
        // Runs after all six findViewById calls, because stateChange calls setChecked on each
        // button.
        stateChange(wakeup);
        lineContent.addView(view);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order of id-to-index mappings here must match the cases in stateChange.
            // radio_click gives 0 and radio_home gives 5.
            switch (v.getId()) {
                case R.id.radio_click:
                    stateChange(0);
                    break;
                case R.id.radio_arthmetic:
                    stateChange(1);
                    break;
                case R.id.radio_shake:
                    stateChange(2);
                    break;
                case R.id.radio_puzzle:
                    stateChange(3);
                    break;
                case R.id.radio_volume:
                    stateChange(4);

                    break;
                case R.id.radio_home:
                    stateChange(5);
                    break;
            }
        }
    };

    private void stateChange(int wakeup) {
        this.wakeup = wakeup;

        // Clearing all six first means exactly one is checked for indices 0 to 5 and none for any
        // other value.
        radioClick.setChecked(false);
        radioArthmetic.setChecked(false);
        radioShake.setChecked(false);
        radioPuzzle.setChecked(false);
        radioVolume.setChecked(false);
        radioHome.setChecked(false);
        switch (wakeup) {
            case 0:
                radioClick.setChecked(true);
                break;
            case 1:
                radioArthmetic.setChecked(true);
                break;
            case 2:
                radioShake.setChecked(true);
                break;
            case 3:
                radioPuzzle.setChecked(true);
                break;
            case 4:
                radioVolume.setChecked(true);
                break;
            case 5:
                radioHome.setChecked(true);
                break;
        }
    }

    public interface WakeupChange {
        public void onWakeupChange(int wakeup);
    }
}
