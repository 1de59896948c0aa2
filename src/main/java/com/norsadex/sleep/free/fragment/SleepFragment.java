/*
 * Sleep timer screen. Six duration rows each start SleepActivity with an hour count, a minute
 * count and the chosen background music, and the music row opens BGMSelectActivity to pick new
 * music. The music choice lives in bgmModel. It is set to a default by initState and replaced in
 * onActivityResult, which also saves the list position to send back to the picker next time. The
 * stored theme color selects one of four sets of drawables for the rows and the header image. Each
 * tap first creates FirebaseManager and FaceBookManager with an event name.
 */
package com.norsadex.sleep.free.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.BGMSelectActivity;
import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.SleepActivity;
import com.norsadex.sleep.free.model.BgmModel;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ToastManager;
import com.norsadex.sleep.free.widget.dialog.SleepTimeChangeDialog;

public class SleepFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for fonts, resources and starting activities. onClick also casts it
     * to MainActivity.
     */
    Context context;

    RelativeLayout relaBGM;
    /**
     * All six duration rows share this fragment as their click listener, and onClick tells them
     * apart by view id.
     */
    RelativeLayout rela10, rela20, rela30, rela60, rela90;
    RelativeLayout relaCustom;
    /**
     * The music passed to SleepActivity. It stays null until initState or a picker result sets it,
     * and showView requires it to be non-null.
     */
    BgmModel bgmModel;
    TextView tvMusic;
    ImageView imgMusic;
    Typeface typeface;
    ImageView img;

    public static SleepFragment newInstance() {
        return new SleepFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_sleep, container, false);
        // The bold font is loaded on each view creation and applied to the music title and all six
        // duration labels.
        typeface = new FontPlay(context, context.getString(R.string.font_bold)).getTypeface();
        relaBGM = inflate.findViewById(R.id.rela_bgm);
        rela10 = inflate.findViewById(R.id.rela_10);
        rela20 = inflate.findViewById(R.id.rela_20);
        rela30 = inflate.findViewById(R.id.rela_30);
        rela60 = inflate.findViewById(R.id.rela_60);
        rela90 = inflate.findViewById(R.id.rela_90);
        relaCustom = inflate.findViewById(R.id.rela_custom);
        imgMusic = inflate.findViewById(R.id.img_music);
        tvMusic = inflate.findViewById(R.id.tv_music);
        tvMusic.setTypeface(typeface);
        img = inflate.findViewById(R.id.img);
        TextView tv10 = inflate.findViewById(R.id.tv_10);
        TextView tv20 = inflate.findViewById(R.id.tv_20);
        TextView tv30 = inflate.findViewById(R.id.tv_30);
        TextView tv60 = inflate.findViewById(R.id.tv_60);
        TextView tv90 = inflate.findViewById(R.id.tv_90);
        TextView tvCustom = inflate.findViewById(R.id.tv_custom);
        tv10.setTypeface(typeface);
        tv20.setTypeface(typeface);
        tv30.setTypeface(typeface);
        tv60.setTypeface(typeface);
        tv90.setTypeface(typeface);
        tvCustom.setTypeface(typeface);
        int themeColor = CustomSharedPreferences.newInstance(getContext()).getThemeColor();
        // Inside each theme branch the rows share backgrounds in pairs: 10 and 20 use the top
        // shape, 30 and 60 the center shape, and 90 and custom the bottom shape.
        if (themeColor == 1) {
            relaBGM.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_bg_ripple));
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.get_into_sleep));
            rela10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top));
            rela20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top));
            rela30.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center));
            rela60.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center));
            rela90.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom));
            relaCustom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom));
        } else if (themeColor == 2) {
            relaBGM.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_bg_ripple_two));
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.get_into_sleep_two));
            rela10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_two));
            rela20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_two));
            rela30.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_two));
            rela60.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_two));
            rela90.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_two));
            relaCustom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_two));

        } else if (themeColor == 3) {
            relaBGM.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_bg_ripple_three));
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.get_into_sleep_three));
            rela10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_three));
            rela20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_three));
            rela30.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_three));
            rela60.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_three));
            rela90.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_three));
            relaCustom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_three));
        } else if (themeColor == 4) {
            relaBGM.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_bg_ripple_four));
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.get_into_sleep_four));
            rela10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_four));
            rela20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top_four));
            rela30.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_four));
            rela60.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center_four));
            rela90.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_four));
            relaCustom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom_four));
        } else {
            relaBGM.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_bg_ripple));
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.get_into_sleep));
            rela10.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top));
            rela20.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_top));
            rela30.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center));
            rela60.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_center));
            rela90.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom));
            relaCustom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_time_select_buttom));
        }
        relaBGM.setOnClickListener(this);
        rela10.setOnClickListener(this);
        rela20.setOnClickListener(this);
        rela30.setOnClickListener(this);
        rela60.setOnClickListener(this);
        rela90.setOnClickListener(this);
        relaCustom.setOnClickListener(this);
        // initState must run before showView, because showView reads bgmModel. It runs for
        // the first view only, so a music choice made earlier stays when the view is rebuilt.
        if (bgmModel == null) initState();
        showView();
        return inflate;
    }

    private void showView() {
        int resId;
        // The mipmap is found by the name held in imgUrl, so the default "sleep_bgm_patter"
        // resolves to that mipmap in this package. imgUrl must name an existing mipmap:
        // getIdentifier returns 0 otherwise, and getDrawable then throws
        // Resources.NotFoundException.
        resId = context.getResources().getIdentifier(bgmModel.getImgUrl(), "mipmap", context.getPackageName());
        imgMusic.setImageDrawable(context.getResources().getDrawable(resId));
        tvMusic.setText(bgmModel.getTitle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initState() {
        // Builds the default music used until the picker returns one. Its image name must match a
        // mipmap for showView to draw it.
        bgmModel = new BgmModel();
        bgmModel.setTitle("PATTER RAIN");
        bgmModel.setExit(true);
        bgmModel.setImgUrl("sleep_bgm_patter");
        bgmModel.setUrl("");
        bgmModel.setJindu(-1);
    }

    /**
     * The list position last returned by the picker, starting at 0. It is sent back to
     * BGMSelectActivity as the "position" extra each time the picker opens.
     */
    int position = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_10:
                new FirebaseManager(context, context.getString(R.string.min10));
                new FaceBookManager(context, context.getString(R.string.min10));
                // Durations are passed as separate hour and minute counts, so 10 minutes is sent
                // as 0 and 10.
                SleepActivity.startActivity(context, 0, 10, bgmModel);
                break;
            case R.id.rela_20:
                new FirebaseManager(context, context.getString(R.string.min20));
                new FaceBookManager(context, context.getString(R.string.min20));
                SleepActivity.startActivity(context, 0, 20, bgmModel);
                break;
            case R.id.rela_30:
                new FirebaseManager(context, context.getString(R.string.min30));
                new FaceBookManager(context, context.getString(R.string.min30));
                SleepActivity.startActivity(context, 0, 30, bgmModel);
                break;
            case R.id.rela_60:
                new FirebaseManager(context, context.getString(R.string.min60));
                new FaceBookManager(context, context.getString(R.string.min60));
                // 60 minutes is sent as 1 hour and 0 minutes, and 90 minutes below as 1 hour and
                // 30 minutes.
                SleepActivity.startActivity(context, 1, 0, bgmModel);
                break;
            case R.id.rela_90:
                new FirebaseManager(context, context.getString(R.string.min90));
                new FaceBookManager(context, context.getString(R.string.min90));
                SleepActivity.startActivity(context, 1, 30, bgmModel);
                break;
            case R.id.rela_bgm:
                new FirebaseManager(context, context.getString(R.string.sbgm));
                new FaceBookManager(context, context.getString(R.string.sbgm));
                Intent intent = new Intent(context, BGMSelectActivity.class);
                intent.putExtra("position", position);
                ((MainActivity) context).startActivityForResult(intent, 11);
                break;
            case R.id.rela_custom:
                new FirebaseManager(context, context.getString(R.string.custom));
                new FaceBookManager(context, context.getString(R.string.custom));
                new SleepTimeChangeDialog(context, R.style.Dialog).setSleepTimeChange(new SleepTimeChangeDialog.SleepTimeChange() {
                    @Override
                    public void onSleepTimeChange(SleepTimeChangeDialog dialog, int hour, int minute, boolean sure) {
                        // A confirm at 0:00 shows a toast and leaves the dialog open. A confirm at
                        // 0:45 starts a 45-minute sleep and dismisses. A cancel at any time, 0:00
                        // included, records the cancel event and dismisses.
                        if (sure && hour == 0 && minute == 0) {
                            ToastManager.showToast(context, 1, "Please set the time");
                        } else {
                            if (sure) {
                                new FirebaseManager(context, context.getString(R.string.sleep_ok));
                                new FaceBookManager(context, context.getString(R.string.sleep_ok));
                                SleepActivity.startActivity(context, hour, minute, bgmModel);
                            } else {
                                new FirebaseManager(context, context.getString(R.string.sleep_cancel));
                                new FaceBookManager(context, context.getString(R.string.sleep_cancel));
                            }
                            dialog.dismiss();
                        }
                    }
                }).setTitle("Custom").show();

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (requestCode == 11) {
                if (data != null) {
                    // The extra keys "moudle" and "position" must match the ones the picker sets.
                    // position is updated even when no model comes back.
                    BgmModel moudle = (BgmModel) data.getSerializableExtra("moudle");
                    position = data.getIntExtra("position", 0);
                    // A missing model keeps the current choice. Otherwise showView redraws the
                    // icon and title, which requires the fragment's view to exist.
                    if (moudle != null) {
                        bgmModel = moudle;
                        showView();
                    }
                }
            }
        }
    }
}
