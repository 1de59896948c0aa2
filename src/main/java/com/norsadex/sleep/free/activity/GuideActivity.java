/*
 * Builds a first-launch guide screen in code: a full-screen pager with one OneFragment per entry
 * of PAGES, and a text button pinned bottom-centre over it. The button's label follows the pager
 * through showButton, which runs once for the starting page and again on each page selection. A
 * tap on the button moves forward one page. On the last page it opens MainActivity and finishes
 * the guide, so pressing back from home does not return here.
 */
package com.norsadex.sleep.free.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.fragment.OneFragment;
import com.norsadex.sleep.free.tools.DensityUtil;

/**
 * First-launch guide: one page per feature, then the home screen.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Each entry becomes one page, and its text is passed whole to OneFragment. The number of
     * entries therefore sets both the page count and the page on which the button reads "Start".
     */
    static final String[] PAGES = {
            "Alarm Clock\nWake up on time, and solve a task to turn the alarm off.",
            "Sleep Aid\nFall asleep to calm sounds that stop by themselves.",
            "Timer and Weather\nCount down anything, and see the week's weather."};

    ViewPager viewPager;
    TextView tvStart;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        viewPager = new ViewPager(this);
        // A fixed id, so the pager's fragments find their container again after a restore.
        viewPager.setId(R.id.viewPager);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tvStart = new TextView(this);
        tvStart.setTextSize(18);
        tvStart.setTextColor(getResources().getColor(R.color.white));
        // 16 dp of padding on every side, converted to pixels: at density 2, dip2px gives 16 * 2 +
        // 0.5 = 32.5, truncated to 32 px.
        int pad = DensityUtil.dip2px(this, 16);
        tvStart.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = DensityUtil.dip2px(this, 24);
        root.addView(tvStart, params);
        setContentView(root);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return OneFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showButton(position);
            }
        });
        // The listener fires only on later page changes, so the label for the first page is set
        // here: position 0 of three pages gives "Next".
        showButton(viewPager.getCurrentItem());
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // With three pages the last index is 2: positions 0 and 1 move forward, and
                // position 2 opens the home screen.
                if (position < PAGES.length - 1) {
                    viewPager.setCurrentItem(position + 1);
                } else {
                    MainActivity.startActivity(GuideActivity.this);
                    // Finishing takes the guide off the back stack and, through
                    // BaseActivity.onDestroy, out of the static activities list.
                    finish();
                }
            }
        });
    }

    private void showButton(int position) {
        tvStart.setText(position < PAGES.length - 1 ? "Next" : "Start");
    }
}
