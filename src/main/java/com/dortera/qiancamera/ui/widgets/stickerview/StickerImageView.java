/*
 * Keeps one gesture mode per touch sequence: DOWN picks delete, handle or drag, a second finger
 * switches to pinch, and UP or CANCEL resets the mode. Every change goes through the view's
 * translation, scale and rotation properties, so the parent's layout is untouched and scale and
 * rotation apply about the view's centre. Scale and rotation are always computed from values
 * captured when the gesture began, which keeps them from drifting. Padding equal to the handle
 * radius leaves room for the handle circles, which are centred on the frame corners.
 */
package com.dortera.qiancamera.ui.widgets.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the finger moves, scales and turns: drag with one finger, pinch with two, or pull the
 * handle at the bottom right corner. While its controls are shown it draws a frame with a delete
 * handle (top left) and the resize handle; the delete handle then takes the sticker out of its
 * parent and reports onDelete. With the controls hidden the handles neither show nor act.
 */
public class StickerImageView extends AppCompatImageView {
    /**
     * MODE_NONE ignores moves, which also covers the rest of a gesture after a pinch finger has
     * lifted.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;

    /**
     * Serves as both the handle size and the padding, so the frame corners sit handleRadius in
     * from the edges and each handle circle fits inside the view.
     */
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IStickerOperation onSelectListener;
    private boolean controlsShown = true;

    private int mode = MODE_NONE;
    /**
     * Records whether the gesture began on the delete handle. Deletion needs both DOWN and UP on
     * the handle, so sliding off it cancels.
     */
    private boolean deletePressed;
    private float lastRawX;
    private float lastRawY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public StickerImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        int pad = (int) handleRadius;
        setPadding(pad, pad, pad, pad);
        setScaleType(ImageView.ScaleType.FIT_XY);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(0xFFFF4144);
        handlePaint.setColor(0xFF2F7BFF);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setOnSelectListener(IStickerOperation listener) {
        this.onSelectListener = listener;
    }

    /**
     * Sizes the sticker to width / height = ratio, as large as fits its parent, and centres it.
     */
    public void changeSelfLp(float ratio) {
        View parent = (View) getParent();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Padding on both sides (twice the truncated radius) is taken off for the image area and
        // added back to the layout size. For example, a 1080×1500 parent at density 3 gives pad 72
        // and bounds 1008×1428. With ratio 0.75, h = round(1008/0.75) = 1344 fits, so the layout
        // becomes 1080×1416.
        int pad = 2 * (int) handleRadius;
        // Before the parent has been laid out its size is 0, so the display size is used instead.
        int maxW = (parent != null && parent.getWidth() > 0 ? parent.getWidth() : metrics.widthPixels) - pad;
        int maxH = (parent != null && parent.getHeight() > 0 ? parent.getHeight() : metrics.heightPixels) - pad;
        if (ratio <= 0 || maxW <= 0 || maxH <= 0) {
            return;
        }
        int w = maxW;
        int h = Math.round(w / ratio);
        // The fit is width-first. If the resulting height overflows, height is fixed at the
        // maximum and width is recomputed, so neither bound is exceeded.
        if (h > maxH) {
            h = maxH;
            w = Math.round(h * ratio);
        }
        ViewGroup.LayoutParams old = getLayoutParams();
        // Existing FrameLayout params are edited in place so their other fields survive; params of
        // any other type are replaced.
        FrameLayout.LayoutParams lp = old instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) old
                : new FrameLayout.LayoutParams(w + pad, h + pad);
        lp.width = w + pad;
        lp.height = h + pad;
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
    }

    /**
     * Shows or hides the frame and the handles.
     */
    public void setControlsShown(boolean shown) {
        if (controlsShown != shown) {
            controlsShown = shown;
            invalidate();
        }
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!controlsShown) {
            return;
        }
        float left = handleRadius;
        float top = handleRadius;
        // Frame corners are inset by handleRadius, matching the padding, so the delete and resize
        // circles are centred on them.
        float right = getWidth() - handleRadius;
        float bottom = getHeight() - handleRadius;
        canvas.drawRect(left, top, right, bottom, framePaint);
        canvas.drawCircle(left, top, handleRadius, deletePaint);
        // d is half the extent of the cross in the delete handle and of the diagonal mark in the
        // resize handle.
        float d = handleRadius / 2.5f;
        canvas.drawLine(left - d, top - d, left + d, top + d, markPaint);
        canvas.drawLine(left - d, top + d, left + d, top - d, markPaint);
        canvas.drawCircle(right, bottom, handleRadius, handlePaint);
        canvas.drawLine(right - d, bottom - d, right + d, bottom + d, markPaint);
    }

    private boolean onDeleteHandle(float x, float y) {
        // x and y are in the view's own untransformed coordinates, so the hit circle matches the
        // drawn handle at any rotation or scale.
        return controlsShown && Math.hypot(x - handleRadius, y - handleRadius) <= handleRadius;
    }

    private boolean onResizeHandle(float x, float y) {
        return controlsShown && Math.hypot(x - (getWidth() - handleRadius), y - (getHeight() - handleRadius)) <= handleRadius;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the delete handle skips select and any movement for the rest of the
                // gesture: mode stays NONE and the pinch check refuses it.
                deletePressed = onDeleteHandle(event.getX(), event.getY());
                if (deletePressed) {
                    mode = MODE_NONE;
                    return true;
                }
                if (onSelectListener != null) {
                    onSelectListener.onSelect(getTag() == null ? "" : getTag().toString());
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The handle gesture works in screen coordinates around the view's centre. Later
                // distance and angle from the centre, compared with these start values, give the
                // scale and the turn.
                if (onResizeHandle(event.getX(), event.getY())) {
                    mode = MODE_HANDLE;
                    float[] c = centreOnScreen();
                    startDistance = distance(lastRawX - c[0], lastRawY - c[1]);
                    startAngle = angle(lastRawX - c[0], lastRawY - c[1]);
                    startScale = getScaleX();
                    startRotation = getRotation();
                } else {
                    mode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the current start
                // values alone.
                if (!deletePressed && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    float[] v = pointerVector(event);
                    float dx = v[0];
                    float dy = v[1];
                    startDistance = distance(dx, dy);
                    startAngle = angle(dx, dy);
                    startScale = getScaleX();
                    startRotation = getRotation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Raw coordinates are needed because getX and getY move with the view as it
                    // translates.
                    setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float[] v = pointerVector(event);
                    transform(distance(v[0], v[1]), angle(v[0], v[1]));
                } else if (mode == MODE_HANDLE) {
                    float[] c = centreOnScreen();
                    transform(distance(event.getRawX() - c[0], event.getRawY() - c[1]),
                            angle(event.getRawX() - c[0], event.getRawY() - c[1]));
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a pinch finger ends the transform for this gesture; the remaining finger
                // does not go back to dragging.
                if (mode == MODE_PINCH) {
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The sticker is deleted only if the release is still over the handle.
                if (deletePressed && onDeleteHandle(event.getX(), event.getY())) {
                    delete();
                }
                deletePressed = false;
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                deletePressed = false;
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private void delete() {
        // The view leaves its parent before onDelete, so the listener already sees it detached.
        // StickerContainer.isDelete relies on this parent check.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onSelectListener != null) {
            onSelectListener.onDelete();
        }
    }

    private void transform(float distance, float angle) {
        if (startDistance > 0) {
            // Scale is clamped to [0.2, 5]. For example, from 1.0, fingers going from 100 to 300
            // px give 3.0, while 100 to 600 would give 6 and stops at 5. Rotation adds the change
            // in angle; atan2 wraps at ±180°, so crossing that line shifts the value by 360°,
            // which is the same visible angle.
            float scale = Math.max(0.2f, Math.min(5f, startScale * distance / startDistance));
            setScaleX(scale);
            setScaleY(scale);
        }
        setRotation(startRotation + angle - startAngle);
    }

    private float[] centreOnScreen() {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        // getLeft and getTop are layout positions without translation, so translation is added.
        // Scale and rotation act about the default centre pivot and do not move the centre.
        return new float[]{location[0] + getLeft() + getTranslationX() + getWidth() / 2f,
                location[1] + getTop() + getTranslationY() + getHeight() / 2f};
    }

    /**
     * The vector from the first finger to the second, in the parent's coordinates (the event's
     * are the sticker's own, which turn and scale with it).
     */
    private float[] pointerVector(MotionEvent event) {
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        // getMatrix holds the view's translation, scale and rotation. Translation cancels in the
        // difference, and the rest maps the vector back to the parent's frame, so the sticker's
        // own turn does not distort the angle.
        getMatrix().mapPoints(points);
        return new float[]{points[2] - points[0], points[3] - points[1]};
    }

    private static float distance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(float dx, float dy) {
        // Angles are in degrees with y pointing down, so clockwise on screen is positive, the same
        // direction as View rotation.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
