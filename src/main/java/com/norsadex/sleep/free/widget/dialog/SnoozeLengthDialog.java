/*
 * Lets the user pick a snooze length from six fixed minute values, with one RadioButton for each.
 * setSnoozeLength turns an incoming length into its index in position. addContentView wires the
 * buttons and checks the one at that index. Each click moves position through stateChange and also
 * constructs FirebaseManager and FaceBookManager with a per-option string resource. dialogClick
 * sends integers[position] to SnoozeLengthChange only on confirm, and it dismisses the dialog
 * every time.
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

public class SnoozeLengthDialog extends CustomDialog {
    /**
     * Index i here pairs with the i-th radio button, the i-th stateChange case and the i-th click
     * case. For example, index 2 is 10 minutes and radioThree, so these four orders must stay
     * aligned.
     */
    Integer[] integers = new Integer[]{3, 5, 10, 15, 20, 30};
    RadioButton radioOnce;
    RadioButton radioTwo;
    RadioButton radioThree;
    RadioButton radioFour;
    RadioButton radioFive;
    RadioButton radioSix;

    private int snoozeLength;
    /**
     * Index into integers. It starts at 0, which is 3 minutes, and keeps its value when
     * setSnoozeLength finds no match.
     */
    int position;
    SnoozeLengthChange snoozeLengthChange;

    public SnoozeLengthDialog(@NonNull Context context) {
        super(context);
    }

    public SnoozeLengthDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SnoozeLengthDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SnoozeLengthDialog setSnoozeLength(int snoozeLength) {
        this.snoozeLength = snoozeLength;
        // A linear search. The Integer element is unboxed for ==, so the values are compared, not
        // the references. For example, 15 sets position to 3, while 7 matches nothing and leaves
        // position unchanged. Call this before addContentView so the right button is checked when
        // the dialog opens.
        for (int i = 0; i < 6; ++i) {
            if (integers[i] == snoozeLength) {
                position = i;
                break;
            }
        }
        return this;
    }

    public SnoozeLengthDialog setSnoozeLengthChange(SnoozeLengthChange snoozeLengthChange) {
        this.snoozeLengthChange = snoozeLengthChange;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void dialogClick(boolean confirm) {
        // Cancel sends nothing. Confirm sends the minute value, not the index: position 4 sends
        // 20.
        if (confirm && snoozeLengthChange != null) {
            snoozeLengthChange.onSnoozeLengthChange(integers[position]);
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_snooze_lenght, null);
        radioOnce = view.findViewById(R.id.radio_once);
        radioTwo = view.findViewById(R.id.radio_two);
        radioThree = view.findViewById(R.id.radio_three);
        radioFour = view.findViewById(R.id.radio_four);
        radioFive = view.findViewById(R.id.radio_five);
        radioSix = view.findViewById(R.id.radio_six);
        radioOnce.setOnClickListener(onClickListener);
        radioTwo.setOnClickListener(onClickListener);
        radioThree.setOnClickListener(onClickListener);
        radioFour.setOnClickListener(onClickListener);
        radioFive.setOnClickListener(onClickListener);
        radioSix.setOnClickListener(onClickListener);
        // Runs only after all six buttons are found, because stateChange calls setChecked on every
        // one of them.
        stateChange(position);
        lineContent.addView(view);
    }

    private void stateChange(int position) {
        this.position = position;
        // Clearing all six first means at most one stays checked after the switch. An index
        // outside 0 to 5 leaves none checked, but position still takes that index.
        radioOnce.setChecked(false);
        radioTwo.setChecked(false);
        radioThree.setChecked(false);
        radioFour.setChecked(false);
        radioFive.setChecked(false);
        radioSix.setChecked(false);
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
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case constructs the two manager objects with the string resource for its option
            // and keeps neither instance. It then selects the matching index, in the same order as
            // integers.
            switch (view.getId()) {
                case R.id.radio_once: {
                    new FirebaseManager(context, context.getString(R.string.sl3));
                    new FaceBookManager(context, context.getString(R.string.sl3));
                    stateChange(0);
                }
                break;
                case R.id.radio_two: {
                    new FirebaseManager(context, context.getString(R.string.sl5));
                    new FaceBookManager(context, context.getString(R.string.sl5));
                    stateChange(1);
                }
                break;
                case R.id.radio_three: {
                    new FirebaseManager(context, context.getString(R.string.sl10));
                    new FaceBookManager(context, context.getString(R.string.sl10));
                    stateChange(2);
                }
                break;
                case R.id.radio_four: {
                    new FirebaseManager(context, context.getString(R.string.sl15));
                    new FaceBookManager(context, context.getString(R.string.sl15));
                    stateChange(3);
                }
                break;
                case R.id.radio_five: {
                    new FirebaseManager(context, context.getString(R.string.sl20));
                    new FaceBookManager(context, context.getString(R.string.sl20));
                    stateChange(4);
                }
                break;
                case R.id.radio_six: {
                    new FirebaseManager(context, context.getString(R.string.sl30));
                    new FaceBookManager(context, context.getString(R.string.sl30));
                    stateChange(5);
                }
                break;
            }
        }
    };

    public interface SnoozeLengthChange {
        public void onSnoozeLengthChange(int length);
    }
}
