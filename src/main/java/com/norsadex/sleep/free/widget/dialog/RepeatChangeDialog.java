/*
 * Dialog for choosing how an alarm repeats. Four radio buttons in an inflated child layout act as
 * one exclusive choice, held as a code in repeatState, and OK reports that code to a RepeatChange
 * callback. setRepeatState must be called before the dialog is shown so that addContentView can
 * check the matching button. After that, clicks go through onClickListener to stateChange, which
 * updates both the stored code and the checked buttons.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.FontPlay;

public class RepeatChangeDialog extends CustomDialog {

    RepeatChange repeatChange;
    /**
     * Codes used here are 0 for radio_once, 1 for radio_work, 2 for radio_every and 3 for
     * radio_weekend. The default 4 matches none of them, so no button starts checked, and OK with
     * no selection reports 4.
     */
    private int repeatState = 4;

    RadioButton radioOnce;
    RadioButton radioWork;
    RadioButton radioWeekend;
    RadioButton radioEvery;

    public RepeatChangeDialog(@NonNull Context context) {
        super(context);
    }

    public RepeatChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RepeatChangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RepeatChangeDialog setRepeatChange(RepeatChange repeatChange) {
        this.repeatChange = repeatChange;
        return this;
    }

    public RepeatChangeDialog setRepeatState(int repeatState) {
        this.repeatState = repeatState;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dialogClick(boolean b) {
        // Cancel closes without a callback, so the caller sees a new code only on OK.
        if (b && repeatChange != null){
            repeatChange.onRepeatChange(repeatState);
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        FontPlay fontPlay = new FontPlay(context,context.getString(R.string.font_medium));
        Typeface typeface = fontPlay.getTypeface();

        // Inflated with a null parent so it can be appended to lineContent below; as a result, the
        // layout attributes on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_repeat,null);
        radioOnce = view.findViewById(R.id.radio_once);
        radioWork = view.findViewById(R.id.radio_work);
        radioWeekend = view.findViewById(R.id.radio_weekend);
        radioEvery = view.findViewById(R.id.radio_every);

        TextView tvOnce = view.findViewById(R.id.tv_once);
        TextView tvWork = view.findViewById(R.id.tv_work);
        TextView tvWeekend = view.findViewById(R.id.tv_weekend);
        TextView tvEvery = view.findViewById(R.id.tv_every);

        tvOnce.setTypeface(typeface);
        tvWork.setTypeface(typeface);
        tvWeekend.setTypeface(typeface);
        tvEvery.setTypeface(typeface);

        RelativeLayout relaOnce = view.findViewById(R.id.rela_once);
        RelativeLayout relaWork = view.findViewById(R.id.rela_work);
        RelativeLayout relaWeekend = view.findViewById(R.id.rela_weekend);
        RelativeLayout relaEvery = view.findViewById(R.id.rela_every);

        radioOnce.setOnClickListener(onClickListener);
        radioWork.setOnClickListener(onClickListener);
        radioWeekend.setOnClickListener(onClickListener);
        radioEvery.setOnClickListener(onClickListener);

        // Makes the checked button match the code given through setRepeatState before the view is
        // added.
        stateChange(repeatState);

        lineContent.addView(view);

    }

    /**
     * A field initialized at construction, so it already exists when addContentView attaches it to
     * the four buttons.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.radio_once:{
                    stateChange(0);
                    break;
                }
                case R.id.radio_work:{
                    stateChange(1);
                    break;
                }
                case R.id.radio_weekend:{
                    // radio_weekend maps to 3 and radio_every to 2, the same codes that
                    // stateChange checks.
                    stateChange(3);
                    break;
                }
                case R.id.radio_every:{
                    stateChange(2);
                    break;
                }

            }
        }
    };

    /**
     * Clears all four buttons before checking one, so codes 0 to 3 leave exactly one checked. Any
     * other code, such as the default 4, is still stored but leaves no button checked.
     */
    private void stateChange(int state){
        repeatState = state;
        radioOnce.setChecked(false);
        radioWork.setChecked(false);
        radioWeekend.setChecked(false);
        radioEvery.setChecked(false);

        switch (state){
            case 0:{
                radioOnce.setChecked(true);
                break;
            }
            case 1:{
                radioWork.setChecked(true);
                break;
            }
            case 2:{
                radioEvery.setChecked(true);
                break;
            }
            case 3:{
                radioWeekend.setChecked(true);
                break;
            }
        }
    }

    public interface RepeatChange{
        void onRepeatChange(int repeatState);
    }
}
