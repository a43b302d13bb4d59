/*
 * Provides the movable, rotatable and resizable frame that every sticker subclass draws into. init
 * builds three coloured circle handles sized from dp, adds the subclass's main view beneath them,
 * and wires delete and rotate/scale. onTouchEvent drags the whole sticker by raw screen deltas.
 * Rotation is only stored in rotationAngle for drawing, while scaling rewrites the layout params.
 * Selection and deletion go out through StickerSelectionListener, and opacity and tint live in
 * drawPaint.
 */
package com.mirevik.sticker_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the stickers: the main view, the delete (top end), rotate/scale (bottom start) and edit
 * (top start) handles, and the paint the subclasses draw bmp with. A drag moves the sticker, and
 * the end of a touch selects it.
 */
public abstract class StickerView extends FrameLayout {

    /**
     * Handle diameter in dp; at density 2.0 it becomes 60 px.
     */
    private static final int HANDLE_SIZE_DP = 30;

    protected ImageView iv_delete;
    protected ImageView iv_360_rotate;
    protected ImageView iv_edit;

    /**
     * Nothing in this class assigns bmp; getSticker returns whatever a subclass stored, null by
     * default.
     */
    protected Bitmap bmp;
    // 3D tilt read by the subclasses' onDraw; nothing sets it here, so it stays 0.
    protected float divX, divY;
    /**
     * Degrees, set by the rotate handle; this class only stores it and never rotates the view
     * itself.
     */
    protected float rotationAngle;
    // 1 draws as is, -1 mirrors horizontally.
    protected float flip = 1;
    // Opacity (alpha 0..255) and filter of the drawn bitmap.
    protected Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Null until setSelectionListener is called, and every use checks for that.
     */
    protected StickerSelectionListener mSelectionListener;

    // Last finger position of a drag, in screen coordinates.
    private float lastX, lastY;

    // Rotate handle drag: the sticker's centre, and the finger's angle, distance and the size at
    // the start.
    private float centerX, centerY;
    private float startAngle, startRotation, startDistance;
    private int startWidth, startHeight;

    /**
     * viewSelected fires when a touch on the sticker body ends; viewDeleted fires after the
     * sticker has already been removed from its parent.
     */
    public interface StickerSelectionListener {
        void viewSelected(StickerView stickerView);

        void viewDeleted();
    }

    /**
     * Every constructor ends in init, so the handles exist whichever constructor the inflater or
     * code uses.
     */
    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Example: 30 dp at density 2.625 is 78.75, and the cast truncates it to 78 px.
        int handleSize = (int) (HANDLE_SIZE_DP * context.getResources().getDisplayMetrics().density);

        iv_delete = createHandle(context, handleSize, Color.RED, Gravity.TOP | Gravity.END);
        iv_360_rotate = createHandle(context, handleSize, Color.BLUE, Gravity.BOTTOM | Gravity.START);
        iv_edit = createHandle(context, handleSize, Color.GREEN, Gravity.TOP | Gravity.START);

        // The main view is added first, so the handles added after it draw above it and get
        // touches first.
        addView(getMainView());
        addView(iv_delete);
        addView(iv_360_rotate);
        addView(iv_edit);

        // EditFragment casts these before it adds the sticker.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The sticker must be attached when this runs, since getParent() is cast and used
        // directly.
        iv_delete.setOnClickListener(view -> {
            ((ViewGroup) getParent()).removeView(this);
            if (mSelectionListener != null)
                mSelectionListener.viewDeleted();
        });

        // Both gestures are measured from the sticker's centre: the angle the finger turns is
        // added to the rotation, and its distance compared with the starting distance scales the
        // starting size.
        iv_360_rotate.setOnTouchListener((view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The centre is taken in screen coordinates to match getRawX and getRawY.
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    centerX = location[0] + getWidth() / 2f;
                    centerY = location[1] + getHeight() / 2f;
                    startAngle = fingerAngle(event);
                    startRotation = rotationAngle;
                    startDistance = fingerDistance(event);
                    startWidth = getWidth();
                    startHeight = getHeight();
                    onScaling(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: the finger starts at 45° with rotation 10°, so moving it to 90°
                    // gives 10 + 90 − 45 = 55°.
                    rotationAngle = startRotation + fingerAngle(event) - startAngle;
                    // Example: a distance growing from 100 px to 150 px gives 1.5, so a 200×120
                    // sticker becomes 300×180.
                    float scale = fingerDistance(event) / startDistance;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Sizes scale from the values saved at ACTION_DOWN, not from the current size,
                    // so truncation doesn't build up across moves.
                    params.width = (int) (startWidth * scale);
                    params.height = (int) (startHeight * scale);
                    setLayoutParams(params);
                    // Redraws so the new rotationAngle shows even when the size stays the same.
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onScaling(false);
                    break;
            }
            // Consuming every event keeps the gesture on the handle, so the sticker body doesn't
            // also drag.
            return true;
        });
    }

    private ImageView createHandle(Context context, int size, int color, int gravity) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setSize(size, size);

        ImageView handle = new ImageView(context);
        handle.setImageDrawable(circle);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = gravity;
        handle.setLayoutParams(params);
        return handle;
    }

    // Angle of the finger around the sticker's centre, in degrees (clockwise on screen).
    private float fingerAngle(MotionEvent event) {
        // atan2 yields −180..180, so crossing the left side jumps the result by 360, which leaves
        // the drawn rotation the same.
        return (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
    }

    private float fingerDistance(MotionEvent event) {
        // Pixels from the centre to the finger; 3 px right and 4 px down gives 5.
        return (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
    }

    /**
     * Called once from init, inside the StickerView constructor, so a subclass's own field
     * initialisers have not run yet when it is called.
     */
    public abstract View getMainView();

    /**
     * Called with true while the rotate handle is dragged and with false when the drag ends.
     */
    protected void onScaling(boolean scaling) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each move adds the finger's change since the last event to the view's x and y, so the
        // sticker keeps its offset from the finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moving from rawX 300 to 320 moves a sticker at x 50 to 70.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            // A tap without movement still ends here and selects; ACTION_CANCEL isn't handled, so
            // a cancelled gesture selects nothing.
            case MotionEvent.ACTION_UP:
                // Selecting re-adds the view to its parent, so it waits for the end of the touch.
                if (mSelectionListener != null)
                    mSelectionListener.viewSelected(this);
                break;
        }
        // True on ACTION_DOWN is needed for the view to receive the rest of the gesture.
        return true;
    }

    /**
     * Hidden handles stay INVISIBLE, so they keep their layout positions. A handle set GONE (the
     * edit handle of image stickers) stays GONE.
     */
    public void setControlsVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        iv_delete.setVisibility(visibility);
        iv_360_rotate.setVisibility(visibility);
        if (iv_edit.getVisibility() != View.GONE)
            iv_edit.setVisibility(visibility);
    }

    /**
     * One listener at a time; a new one replaces the last, and null turns the callbacks off.
     */
    public void setSelectionListener(StickerSelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * 0 (transparent) to 255 (opaque), as the opacity slider's range.
     */
    public int getOpacity() {
        // A new Paint starts at alpha 255, so an untouched sticker reads as fully opaque.
        return drawPaint.getAlpha();
    }

    public void setOpacity(int opacity) {
        drawPaint.setAlpha(opacity);
        // The paint only takes effect when the subclass draws, hence the redraw.
        invalidate();
    }

    /**
     * Tints the way FilterAdapter previews it; -1 removes the filter.
     */
    public void setStickerFilter(int color) {
        // LightingColorFilter(color, 0) scales each channel by the colour's channel over 255:
        // 0xFF8080 keeps red and roughly halves green and blue.
        drawPaint.setColorFilter(color == -1 ? null : new LightingColorFilter(color, 0));
        invalidate();
    }

    public Bitmap getSticker() {
        return bmp;
    }
}
