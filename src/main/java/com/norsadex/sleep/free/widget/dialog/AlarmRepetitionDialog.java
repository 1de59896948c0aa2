/*
 * Picks how many times an alarm repeats from five fixed choices shown as radio buttons inside the
 * CustomDialog frame. setAlarmRepetitions maps a count to an index, and addContentView inflates
 * the choices and checks that index. Each tap moves the check and passes that choice's string
 * resource to new FirebaseManager and FaceBookManager objects. dialogClick sends the chosen count
 * to RePetitionsChange only when isOk is true, and then dismisses either way.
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

public class AlarmRepetitionDialog extends CustomDialog {

    private int alarmRepetitions;
    RadioButton radioOnce;
    RadioButton radioTwo;
    RadioButton radioThree;
    RadioButton radioFour;
    RadioButton radioFive;

    /**
     * Index-to-count table. Index 0 to 4 matches radioOnce through radioFive in order, and
     * position is an index into it.
     */
    Integer[] integers = {2, 5, 10, 15, 20};

    public AlarmRepetitionDialog(@NonNull Context context) {
        super(context);
    }

    public AlarmRepetitionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlarmRepetitionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stays 0, meaning 2 repetitions, if setAlarmRepetitions is never called or gets a count that
     * is not in the table.
     */
    int position;

    public AlarmRepetitionDialog setAlarmRepetitions(int alarmRepetitions) {
        this.alarmRepetitions = alarmRepetitions;
        for (int i = 0; i < 5; i++) {
            // The Integer is unboxed, so values are compared; for example, 10 gives position 2. A
            // count that matches nothing leaves position as it was.
            if (integers[i] == alarmRepetitions) {
                position = i;
                break;
            }
        }
        return this;
    }


    public interface RePetitionsChange {
        void onRePetitionsChange(int rePetitions);
    }

    RePetitionsChange repeatChange;

    public AlarmRepetitionDialog setRepeatChange(RePetitionsChange repeatChange) {
        this.repeatChange = repeatChange;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dialogClick(boolean isOk) {
        if (isOk) {
            if (repeatChange != null) {
                // Converts the index back to a count, so position 3 sends 15.
                repeatChange.onRePetitionsChange(integers[position]);
            }
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        // The inflated choices go into the content container that CustomDialog provides.
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_alarm_repetition, null);
        radioOnce = view.findViewById(R.id.radio_once);
        radioTwo = view.findViewById(R.id.radio_two);
        radioThree = view.findViewById(R.id.radio_three);
        radioFour = view.findViewById(R.id.radio_four);
        radioFive = view.findViewById(R.id.radio_five);
        radioOnce.setOnClickListener(onClickListener);
        radioTwo.setOnClickListener(onClickListener);
        radioThree.setOnClickListener(onClickListener);
        radioFour.setOnClickListener(onClickListener);
        radioFive.setOnClickListener(onClickListener);
        // Applies the position set before the views existed, so setAlarmRepetitions must run
        // before this for the current count to show checked.
        stateChange(position);
        lineContent.addView(view);
    }

    /**
     * Unchecks all five first, so at most one stays checked. A position outside 0 to 4 leaves none
     * checked.
     */
    private void stateChange(int position) {
        this.position = position;
        radioOnce.setChecked(false);
        radioTwo.setChecked(false);
        radioThree.setChecked(false);
        radioFour.setChecked(false);
        radioFive.setChecked(false);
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
        }
    }

    /**
     * A tap only moves the check and updates position. The count reaches the listener only through
     * dialogClick with isOk true.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_once:
                    new FirebaseManager(context, context.getString(R.string.ar2));
                    new FaceBookManager(context, context.getString(R.string.ar2));
                    stateChange(0);
                    break;
                case R.id.radio_two:
                    new FirebaseManager(context, context.getString(R.string.ar5));
                    new FaceBookManager(context, context.getString(R.string.ar5));
                    stateChange(1);
                    break;
                case R.id.radio_three:
                    new FirebaseManager(context, context.getString(R.string.ar10));
                    new FaceBookManager(context, context.getString(R.string.ar10));
                    stateChange(2);
                    break;
                case R.id.radio_four:
                    new FirebaseManager(context, context.getString(R.string.ar15));
                    new FaceBookManager(context, context.getString(R.string.ar15));
                    stateChange(3);
                    break;
                case R.id.radio_five:
                    new FirebaseManager(context, context.getString(R.string.ar20));
                    new FaceBookManager(context, context.getString(R.string.ar20));
                    stateChange(4);
                    break;
            }
        }
    };
}
