/*
 * Draws the text once into an offscreen bitmap and paints that bitmap as a sticker with the
 * inherited tilt, rotation and flip. setText fits the text size to the view and shrinks it until
 * the wrapped layout fits vertically. It then renders into bmp, which onDraw scales into the gap
 * between the delete and rotate handles. Colour and typeface changes only affect textPaint, so
 * they appear after the next setText call.
 */
package com.mirevik.sticker_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StickerTextView extends StickerView {

    private ImageView tv_main;
    private Typeface typeface;
    private TextPaint textPaint;
    private int color;
    private Camera camera;
    private String text;
    private int lastSelectedTextSize;
    /**
     * The text size the paint is reset to before each fit, and the size at which the longest line
     * is measured.
     */
    private int startingTextSize = 400;

    public StickerTextView(Context context) {
        super(context);
        init();
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setWillNotDraw(false);
        // getMainView, called by the base constructor, has already set up the paint.
        if (textPaint == null)
            textPaint = new TextPaint();
        camera = new Camera();
    }

    public interface StickerTextListener {
        void editText();
    }

    private StickerTextListener mTextListener;

    public void setTextListener(StickerTextListener textListener){
        mTextListener = textListener;
        // On a click of the edit button, the sticker first reports itself as selected and then
        // asks the listener to edit. This only happens while the view is attached and a listener
        // is set.
        iv_edit.setOnClickListener(view -> {
            if (getParent() != null && mTextListener != null) {
                mSelectionListener.viewSelected(this);
               mTextListener.editText();
            }
        });
    }

    @Override
    public View getMainView() {
        if (tv_main != null)
            return tv_main;
        tv_main = new ImageView(getContext());
        if (textPaint == null)
            textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // Left-aligned: StaticLayout's ALIGN_CENTER centres each line, and a CENTER paint would
        // shift it left by half its width again.
        textPaint.setTextSize(startingTextSize);
        textPaint.setShadowLayer(4, 0, 0, Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        tv_main.setLayoutParams(params);
        return tv_main;
    }

    public void setText(String text) {
        // The loop is needed because one replaceAll pass leaves pairs behind: "\n\n\n" becomes
        // "\n\n" after the first pass and "\n" after the second.
        while(text.contains("\n\n"))
            text = text.replaceAll("\n\n", "\n");
        this.text = text;
        if (bmp != null) {
            // Frees the old bitmap's pixel memory before the reference is replaced.
            bmp.recycle();
        }
        // The view must already be laid out and larger than the rotate handle, since a
        // non-positive width or height makes createBitmap throw IllegalArgumentException.
        bmp = Bitmap.createBitmap(this.getWidth() - iv_360_rotate.getWidth(), this.getHeight() - iv_360_rotate.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        textPaint.setTextSize(startingTextSize);
        // For empty text the paint stays at startingTextSize, and lastSelectedTextSize keeps its
        // earlier value as the start for shrinking.
        if(text.length() > 0) {
            lastSelectedTextSize = getFitTextSize(textPaint, canvas.getWidth(), canvas.getHeight(), this.text);
            textPaint.setTextSize(lastSelectedTextSize);
        }
        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT < 23)
            staticLayout = new StaticLayout(this.text, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        else
            staticLayout = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), textPaint,
                            canvas.getWidth())
                    .setLineSpacing(0.0f, 1.0f)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();

        staticLayout = getTextLayoutToFit(staticLayout);
        canvas.save();
        // The layout is as wide as the canvas, so only the vertical offset centres anything;
        // integer division drops half a pixel.
        canvas.translate((canvas.getWidth() - staticLayout.getWidth()) / 2, (canvas.getHeight() - staticLayout.getHeight()) / 2);
        staticLayout.draw(canvas);
        canvas.restore();
        invalidate();
    }

    private StaticLayout getTextLayoutToFit(StaticLayout mLayout){
        StaticLayout mTextLayout = mLayout;
        // Lowers the size one unit at a time and rebuilds the layout at the bitmap width, until
        // the wrapped text is no taller than bmp.
        while (mTextLayout.getHeight() > bmp.getHeight()) {
            lastSelectedTextSize--;
            textPaint.setTextSize(lastSelectedTextSize);
            if (Build.VERSION.SDK_INT < 23)
                mTextLayout = new StaticLayout(this.text, textPaint, bmp.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            else
                mTextLayout = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), textPaint,
                                bmp.getWidth())
                        .setLineSpacing(0.0f, 1.0f)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .build();
        }
        return mTextLayout;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.color = color;
        textPaint.setColor(color);
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
    }

    public static float pixelsToSp(Context context, float px) {
        // For example, with a scaledDensity of 3, 60 px is 20 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    protected void onScaling(boolean scaling) {
        super.onScaling(scaling);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bmp != null) {
            Matrix matrix = new Matrix();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            camera.save();
            camera.rotate(-divY, divX, 0);
            camera.getMatrix(matrix );
            camera.restore();
            // Both axes are scaled to the gap between the handles, so the bitmap is drawn square
            // whatever its shape. For example, a gap of 300 and a 600x400 bitmap give scales of
            // 0.5 and 0.75, and the result is 300x300.
            float space_btw_rotate_delete = iv_delete.getLeft() -iv_360_rotate.getRight();
            matrix.preScale(space_btw_rotate_delete / (float) bmp.getWidth(), space_btw_rotate_delete / (float) bmp.getHeight());
            matrix.preTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
            matrix.postRotate(rotationAngle);
            matrix.postScale(flip, 1);
            canvas.drawBitmap(bmp, matrix, drawPaint);
            canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        }
    }

    // Scales the current text size so the longest line fills the wanted width, capped at the wanted height.
    private int getFitTextSize(Paint paint, int wantedWidth, int wantedHeight, String text) {
        // For example, a 600-wide target and a longest line measuring 1200 at size 400 give 600 /
        // 1200 * 400 = 200. If the longest line is empty, the ratio is infinite, the int cast
        // gives Integer.MAX_VALUE, and the result is the height.
        return Math.min((int) (wantedWidth / paint.measureText(getLongestString(text.split("\n"))) * paint.getTextSize()), wantedHeight);
    }

    /**
     * On a tie the first longest string wins. Returns an empty string if the array is empty or
     * every string is empty (text of line breaks only).
     */
    public static String getLongestString(String[] s){
        int m = 0;
        String res = "";
        for (String t : s) {
            if (m < t.length()) {
                m = t.length();
                res = t;
            }
        }
        return res;
    }

    public int getHeightOfMultiLineText(String text[], Paint paint, int width) {
        int lineCount = text.length;
        Rect bounds = new Rect();
        paint.getTextBounds("Yy", 0, 2, bounds);
        // Each line counts as the bounds height of "Yy", and each gap between lines adds 0.35 of
        // the font spacing. For example, 3 lines with bounds 50 and spacing 60 give 2 * 60 * 0.35
        // + 150 = 192. With zero lines, the max keeps the gap term at 0.
        return (int) Math.floor((double) Math.max(0.0F, (lineCount - 1) * paint.getFontSpacing() * 0.35F)
                + lineCount * bounds.height());
    }
}
