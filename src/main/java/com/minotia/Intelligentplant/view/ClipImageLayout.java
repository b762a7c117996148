/*
 * One matrix is the only record of where the picture lies; the pinch listener, the one-finger drag
 * and the initial fit all change it, and each change is pushed to the child ImageView with
 * setImageMatrix. Setting a drawable only marks it for fitting, and the next layout pass scales it
 * to cover the frame, because only then does the view have a size. dispatchDraw shades the area
 * outside the frame over the child. getClippedBitmap renders the child into a full-size bitmap and
 * cuts out the frame, so the crop uses the same frame computation as the drawing.
 */
package com.minotia.Intelligentplant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Stands in for the app's missing picture cropper: a picture the user moves with one finger and
 * zooms with two, under a square clip frame; getClippedBitmap gives what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /** Space left and right of the clip frame, in dp. */
    private static final int FRAME_PADDING_DP = 20;

    private final ImageView zoomImageView;
    private final Matrix matrix = new Matrix();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Set by setmZoomIamgeViewDrawable and cleared after the first fit, so later layouts keep the
     * user's zoom and pan.
     */
    private boolean needsFit;
    /**
     * Last pointer position seen; each move is applied as the difference from it.
     */
    private float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        zoomImageView = new ImageView(context);
        zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus, so the point between the fingers stays put; no
                // lower or upper zoom limit is applied.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                zoomImageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setmZoomIamgeViewDrawable(Drawable drawable) {
        zoomImageView.setImageDrawable(drawable);
        needsFit = true;
        requestLayout();
    }

    /**
     * The square frame, centred in the view with FRAME_PADDING_DP on either side.
     */
    private Rect frame() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_PADDING_DP,
                getResources().getDisplayMetrics());
        // The side is the width less both paddings, unless the view is shorter than that. For
        // example, 360x640 px with 20dp at density 2 gives padding 40 and size min(280, 640) =
        // 280, so left is 40 and top is 180.
        int size = Math.min(getWidth() - 2 * padding, getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Drawable drawable = zoomImageView.getDrawable();
        // getWidth() > 0 waits for a real size; until then the fit stays pending for a later
        // layout.
        if (needsFit && drawable != null && getWidth() > 0) {
            // Start with the picture just covering the frame, centred on it.
            Rect frame = frame();
            // Math.max takes the larger ratio, so the picture's shorter side fills the frame. For
            // example, a 560x280 picture in a 280 frame gets max(0.5, 1) = 1 and overhangs left
            // and right.
            float scale = Math.max((float) frame.width() / drawable.getIntrinsicWidth(),
                    (float) frame.height() / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - drawable.getIntrinsicWidth() * scale / 2f,
                    frame.centerY() - drawable.getIntrinsicHeight() * scale / 2f);
            zoomImageView.setImageMatrix(matrix);
            needsFit = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress, so a pinch does not also
                // move the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    zoomImageView.setImageMatrix(matrix);
                }
                // Updated on every move, even during a pinch, so the first drag after a pinch
                // starts from where the finger is now, with no jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, tracking continues from the finger that stays:
                // index 1 if index 0 went up, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Every event is consumed, so the rest of a gesture keeps arriving after ACTION_DOWN.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shade and the outline sit on top of the picture.
        super.dispatchDraw(canvas);
        // Shade all around the frame, then outline it.
        Rect frame = frame();
        // Four strips: top and bottom across the full width, then left and right between them, so
        // no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * The picture as it shows inside the clip frame, at the frame's size in pixels.
     */
    public Bitmap getClippedBitmap() {
        // Only the image view is drawn, not the shade, so the crop keeps the picture's own
        // colours; parts of the frame the picture does not cover stay transparent.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        zoomImageView.draw(new Canvas(whole));
        Rect frame = frame();
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }
}
