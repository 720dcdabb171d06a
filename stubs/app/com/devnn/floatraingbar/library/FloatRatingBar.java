/*
 * Measures itself 14dp tall by default and draws each star as a ten-point path sized to the view's
 * height, painting the orange copy over the grey one through a clip whose width follows the rate,
 * clamped to 0–5.
 */
package com.devnn.floatraingbar.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the FloatRatingBar library (not served by the registry): five stars in a row, as
 * many filled as the rate set with setRate (fractions fill part of a star).
 */
public class FloatRatingBar extends View {
    private static final int STARS = 5;
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint full = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rate;

    public FloatRatingBar(Context context) {
        this(context, null);
    }

    public FloatRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        empty.setColor(Color.parseColor("#DDDDDD"));
        full.setColor(Color.parseColor("#FFA200"));
    }

    public void setRate(float rate) {
        this.rate = Math.max(0, Math.min(STARS, rate));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int h = resolveSize((int) (14 * density), heightMeasureSpec);
        int w = resolveSize(h * STARS + (int) (4 * density) * (STARS - 1), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        if (size <= 0) {
            return;
        }
        float gap = STARS > 1 ? Math.max(0, (getWidth() - size * STARS) / (STARS - 1)) : 0;
        for (int i = 0; i < STARS; i++) {
            float left = i * (size + gap);
            Path star = star(left, size);
            canvas.drawPath(star, empty);
            float part = Math.max(0, Math.min(1, rate - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * part, size);
                canvas.drawPath(star, full);
                canvas.restore();
            }
        }
    }

    private static Path star(float left, float size) {
        Path p = new Path();
        float cx = left + size / 2, cy = size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(a));
            float y = cy - (float) (r * Math.sin(a));
            if (k == 0) {
                p.moveTo(x, y);
            } else {
                p.lineTo(x, y);
            }
        }
        p.close();
        return p;
    }
}
