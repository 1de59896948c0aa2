/*
 * Draws a translucent disc, a dim full ring, a white progress arc over the ring and a centred
 * label. setProgress stores the value and redraws. It calls the listener only when progress
 * reaches 100 or more while not already fired. The fired flag blocks repeats until progress drops
 * below 100, which rearms it.
 */
package com.norsadex.sleep.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round hold-to-end button: a ring filled clockwise from the top by progress/100 and a label.
 * Reaching 100 tells ViewChange once, with false (the session is to end).
 */
public class TestView extends View {
    private static final String LABEL = "HOLD TO END";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress;
    /**
     * Set once the callback has run for the current reach of 100; cleared whenever progress goes
     * below 100.
     */
    private boolean fired;
    private ViewChange viewChange;

    public interface ViewChange {
        void onViewChange(boolean isStart);
    }

    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setViewChange(ViewChange viewChange) {
        this.viewChange = viewChange;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        // Example: progress 99, 100, 100, 50, 100 calls onViewChange twice, at the first 100 and
        // at the last.
        if (progress < 100) {
            fired = false;
        } else if (!fired) {
            fired = true;
            if (viewChange != null) {
                viewChange.onViewChange(false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke is a twelfth of the radius: a 240 px square gives r = 120 and a 10 px ring.
        float stroke = r / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33FFFFFF);
        canvas.drawCircle(cx, cy, r - stroke, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, r - stroke / 2, paint);
        paint.setColor(Color.WHITE);
        // Inset by half the stroke, so the thick arc stays inside the view and lies on the same
        // circle as the dim ring.
        oval.set(cx - r + stroke / 2, cy - r + stroke / 2, cx + r - stroke / 2, cy + r - stroke / 2);
        // -90 degrees is twelve o'clock. The sweep is capped at 360, so progress 25 gives 90
        // degrees and progress 150 still gives a single full ring.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 5);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's height is centred on cy.
        canvas.drawText(LABEL, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
