// Stand-in for naz013's ColorSlider (not served by any registry): a small replacement that draws
// a horizontal strip of colours interpolated from a gradient, and reports the colour under the
// finger (on touch down and move) to its listener. No XML attributes of its own.
package com.github.naz013.colorslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSlider extends View {

    public interface OnColorSelectedListener {
        void onColorChanged(int position, int color);
    }

    private final Paint paint = new Paint();
    private int[] strip = new int[0];
    private OnColorSelectedListener listener;

    /**
     * Only the XML constructor exists; the library's ColorSlider can also be built with just a
     * Context.
     */
    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Spreads colors evenly over steps cells, blending linearly between neighbours. */
    public void setGradient(int[] colors, int steps) {
        strip = new int[steps];
        int last = colors.length - 1;
        for (int i = 0; i < steps; i++) {
            float at = steps == 1 ? 0f : (float) i * last / (steps - 1);
            int from = Math.min((int) at, Math.max(last - 1, 0));
            int to = Math.min(from + 1, last);
            strip[i] = blend(colors[from], colors[to], at - from);
        }
        invalidate();
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / Math.max(strip.length, 1);
        for (int i = 0; i < strip.length; i++) {
            paint.setColor(strip[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        int position = (int) (event.getX() * strip.length / getWidth());
        position = Math.max(0, Math.min(strip.length - 1, position));
        if (listener != null) {
            listener.onColorChanged(position, strip[position]);
        }
        return true;
    }

    private static int blend(int from, int to, float t) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
