// Starts the app under Robolectric (its host here) with the replacement server running, walks
// from StartActivity through each screen it reaches and saves a screenshot of each under target/screens/.
package com.norsadex.sleep.free.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("Replacement server at " + Host.boot().url());
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot(activity, "1-start");
        for (int step = 2; step < 6; step++) {
            Activity next = Host.next(3000);
            if (next == null) {
                break;
            }
            activity = next;
            shot(activity, step + "-" + activity.getClass().getSimpleName());
            while (activity.getClass().getSimpleName().equals("GuideActivity") && !activity.isFinishing()) {
                lastView((ViewGroup) activity.findViewById(android.R.id.content)).performClick();
                Host.settle(200);
                shot(activity, step + "-guide-page");
            }
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            Host.settle(1500);
            shot(activity, "tab" + i);
        }
    }

    private static View lastView(ViewGroup group) {
        View v = group;
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
            v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
        }
        return v;
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
