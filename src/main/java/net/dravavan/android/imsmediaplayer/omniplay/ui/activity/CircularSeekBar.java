/*
 * Draws a translucent full ring, an opaque arc whose sweep is progress/MAX of 360 degrees, and a
 * round thumb at the arc's end, all fitted into the largest centred square. Touch down, move and
 * up become start-tracking, progress and stop-tracking callbacks. The progress comes from the
 * touch angle around the view's centre and is clamped to 0..MAX before it is stored and reported.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring-shaped slider holding a progress of 0..100. The arc starts at 12 o'clock and runs
 * clockwise; touching or dragging sets the progress from the angle of the touch. Every
 * setProgress call notifies the listener (fromUser false), touches notify with fromUser true.
 */
public class CircularSeekBar extends View {

    public static final int MAX = 100;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Always within 0..MAX, because every write goes through the clamping setProgress.
     */
    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp in pixels, so at density 2 the stroke is 16 px; the inset and thumb radius in
        // onDraw derive from it.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps first, so 130 stores 100 and -5 stores 0; the listener is called even when the
        // value did not change.
        progress = Math.max(0, Math.min(MAX, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = progressPaint.getStrokeWidth() * 1.5f;
        // For a 200 x 300 px view with a 16 px stroke, inset is 24 and the square side is 152, so
        // the arc box runs from (24, 74) to (176, 226), leaving room for the thumb of radius
        // inset.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        float sweep = 360f * progress / MAX;
        // Start angle -90 puts zero progress at 12 o'clock, because Canvas angles count clockwise
        // from 3 o'clock.
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // The thumb sits on the ring at the same clockwise angle; progress 50 gives sweep 180 and
        // angle 90 degrees, the bottom of the ring.
        double angle = Math.toRadians(sweep - 90);
        float radius = size / 2f;
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(angle)),
                arcRect.centerY() + (float) (radius * Math.sin(angle)), inset, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the finger starts to
                // move.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL only report the end of tracking; the last DOWN or MOVE already set
                // the progress.
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Angle clockwise from 12 o'clock mapped to 0..100: right of centre gives 25, below 50.
     */
    private int progressAt(float x, float y) {
        // The arguments are swapped and y is flipped, so 0 degrees is straight up and angles grow
        // clockwise; atan2 returns -180..180, which the next line moves into 0..360.
        double degrees = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (degrees < 0) degrees += 360;
        // A touch at 315 degrees (upper left) gives 87.5, which rounds to 88. Angles of 358.2 or
        // more round to 100, so the top reads 0 from the right and 100 from the left.
        return (int) Math.round(degrees * MAX / 360);
    }
}
