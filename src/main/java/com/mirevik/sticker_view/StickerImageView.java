/*
 * Shows an image sticker inside the StickerView frame. A bitmap passed to setImageBitmap is copied
 * into the inherited bmp and painted by onDraw using the inherited tilt (divX, divY),
 * rotationAngle and flip values. Resources and drawables go instead to the ImageView that
 * getMainView creates once and reuses.
 */
package com.mirevik.sticker_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class StickerImageView extends StickerView {

    private ImageView iv_main;
    private Camera camera = new Camera();
    private String owner_id;

    public StickerImageView(Context context) {
        super(context);
        // Turns on onDraw for this view so that bmp gets painted; the edit button is hidden
        // because an image sticker has no edit action.
        setWillNotDraw(false);
        iv_edit.setVisibility(View.GONE);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iv_edit.setVisibility(View.GONE);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        iv_edit.setVisibility(View.GONE);
    }

    public void setOwnerId(String owner_id){
        this.owner_id = owner_id;
    }

    public String getOwnerId(){
        return owner_id;
    }

    @Override
    public View getMainView() {
        if(iv_main == null) {
            iv_main = new ImageView(getContext());
            iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return iv_main;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Keeps a mutable ARGB_8888 copy, so later changes to the caller's bitmap do not show
        // here; a null bitmap throws NullPointerException.
        bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public void setImageResource(int resId) {
        iv_main.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        iv_main.setImageDrawable(drawable);
    }

    /**
     * The drawable's bitmap, or bmp when the image was given by setImageBitmap.
     */
    public Bitmap getImageBitmap(){
        // The cast only works when the drawable is a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        BitmapDrawable d = (BitmapDrawable) iv_main.getDrawable();
        return d != null ? d.getBitmap() : bmp;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bmp != null) {
            Matrix matrix = new Matrix();
            // The matrix maps bitmap points as follows: the bitmap is centred on the origin,
            // scaled to 80% of the view, tilted by the camera, rotated, then mirrored when flip is
            // negative. For example, a 1000x1000 bitmap in a 500x500 view gets a scale of 0.4 and
            // is drawn 400x400 around the view centre.
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            camera.save();
            camera.rotate(-divY, divX, 0);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preScale((float) getWidth() / (float) bmp.getWidth() * .8f, (float) getHeight() / (float) bmp.getHeight() * .8f);
            matrix.preTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
            matrix.postRotate(rotationAngle);
            matrix.postScale(flip, 1);
            canvas.drawBitmap(bmp, matrix, drawPaint);
            // Undoes the first translate so the canvas origin is back where it started.
            canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        }
    }
}
