/*
 * Lets the user choose one of seven silence-after values through seven radio buttons and reports
 * the choice on confirm. setSilenceAfter converts the incoming value to an index into integers.
 * addContentView checks the button at that index. Each button click logs an analytics event and
 * moves the index through stateChange. Confirming reports integers[position], not the index,
 * through SilenceAfterChange; cancelling reports nothing and only dismisses.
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
import android.widget.RadioButton;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;

public class SilenceAfterDialog extends CustomDialog {
    private int silenceAfter;
    SilenceAfterChange silenceAfterChange;
    RadioButton radioOnce;
    RadioButton radioTwo;
    RadioButton radioThree;
    RadioButton radioFour;
    RadioButton radioFive;
    RadioButton radioSix;
    RadioButton radioSeven;
    /**
     * Entry i is the value for the i-th radio button, from radio_once (1) to radio_seven (30).
     */
    Integer[] integers = {1, 5, 10, 15, 20, 25, 30};
    /**
     * Index into integers. It stays 0, the value 1, unless setSilenceAfter finds a match.
     */
    int position;

    public SilenceAfterDialog(@NonNull Context context) {
        super(context);
    }

    public SilenceAfterDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SilenceAfterDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Linear search for the value, e.g. 15 gives position 3. A value not in the array, such as 7,
     * leaves position unchanged. Call this before addContentView, which checks the button for the
     * current position.
     */
    public SilenceAfterDialog setSilenceAfter(int silenceAfter) {
        this.silenceAfter = silenceAfter;
        for (int i = 0; i < 7; i++) {
            if (integers[i] == silenceAfter) {
                position = i;
                break;
            }
        }
        return this;
    }

    public SilenceAfterDialog setSilenceAfterChange(SilenceAfterChange silenceAfterChange) {
        this.silenceAfterChange = silenceAfterChange;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only a confirm with a registered listener reports; the dialog closes either way.
     */
    @Override
    public void dialogClick(boolean b) {
        if (b) {
            if (silenceAfterChange != null) {
                silenceAfterChange.onSilenceAfterChange(integers[position]);
            }
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_silence_after, null);
        radioOnce = view.findViewById(R.id.radio_once);
        radioTwo = view.findViewById(R.id.radio_two);
        radioThree = view.findViewById(R.id.radio_three);
        radioFour = view.findViewById(R.id.radio_four);
        radioFive = view.findViewById(R.id.radio_five);
        radioSix = view.findViewById(R.id.radio_six);
        radioSeven = view.findViewById(R.id.radio_seven);
        radioOnce.setOnClickListener(onClickListener);
        radioTwo.setOnClickListener(onClickListener);
        radioThree.setOnClickListener(onClickListener);
        radioFour.setOnClickListener(onClickListener);
        radioFive.setOnClickListener(onClickListener);
        radioSix.setOnClickListener(onClickListener);
        radioSeven.setOnClickListener(onClickListener);
        // Checks the button matching the preset value when the dialog is built.
        stateChange(position);
        lineContent.addView(view);
    }

    /**
     * Each button first logs an event named for its value, then selects the index matching that
     * value's place in integers.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_once:
                    new FirebaseManager(context, context.getString(R.string.sa1));
                    new FaceBookManager(context, context.getString(R.string.sa1));
                    stateChange(0);
                    break;
                case R.id.radio_two:
                    new FirebaseManager(context, context.getString(R.string.sa5));
                    new FaceBookManager(context, context.getString(R.string.sa5));
                    stateChange(1);
                    break;
                case R.id.radio_three:
                    new FirebaseManager(context, context.getString(R.string.sa10));
                    new FaceBookManager(context, context.getString(R.string.sa10));
                    stateChange(2);
                    break;
                case R.id.radio_four:
                    new FirebaseManager(context, context.getString(R.string.sa15));
                    new FaceBookManager(context, context.getString(R.string.sa15));
                    stateChange(3);
                    break;
                case R.id.radio_five:
                    new FirebaseManager(context, context.getString(R.string.sa20));
                    new FaceBookManager(context, context.getString(R.string.sa20));
                    stateChange(4);
                    break;
                case R.id.radio_six:
                    new FirebaseManager(context, context.getString(R.string.sa25));
                    new FaceBookManager(context, context.getString(R.string.sa25));
                    stateChange(5);
                    break;
                case R.id.radio_seven:
                    new FirebaseManager(context, context.getString(R.string.sa30));
                    new FaceBookManager(context, context.getString(R.string.sa30));
                    stateChange(6);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Stores the index, unchecks all seven buttons, then checks the one at that index, so exactly
     * one appears checked for 0..6. Any other index is still stored but leaves every button
     * unchecked.
     */
    private void stateChange(int position) {
        this.position = position;
        radioOnce.setChecked(false);
        radioTwo.setChecked(false);
        radioThree.setChecked(false);
        radioFour.setChecked(false);
        radioFive.setChecked(false);
        radioSix.setChecked(false);
        radioSeven.setChecked(false);
        switch (position) {
            case 0:
                radioOnce.setChecked(true);
                break;
            case 1:
                radioTwo.setChecked(true);
                break;
            case 2:
                radioThree.setChecked(true);
                break;
            case 3:
                radioFour.setChecked(true);
                break;
            case 4:
                radioFive.setChecked(true);
                break;
            case 5:
                radioSix.setChecked(true);
                break;
            case 6:
                radioSeven.setChecked(true);
                break;
            default:
                break;
        }

    }

    /**
     * Receives the chosen value from integers, e.g. 20 for the fifth button.
     */
    public interface SilenceAfterChange {
        void onSilenceAfterChange(int silenceAfter);
    }
}
