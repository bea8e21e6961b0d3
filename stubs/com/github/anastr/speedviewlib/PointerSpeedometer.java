// Stand-in for SpeedView's PointerSpeedometer: only the members this app calls; a plain dial with a pointer.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The range is fixed at 0 to 450, the colours are fixed and no XML attributes are read, and no
 * speed text is drawn; in the library these come from setters and attributes, and its speedTo
 * animates the pointer.
 */
public class PointerSpeedometer extends View {
    private static final float MAX_SPEED = 450f;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float speed;

    public PointerSpeedometer(Context context) {
        super(context);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Moves the pointer to the given value at once, clamped to 0..450. */
    public void speedTo(float newSpeed) {
        float clamped = Float.isNaN(newSpeed) ? 0f : Math.max(0f, Math.min(MAX_SPEED, newSpeed));
        if (clamped != speed) {
            speed = clamped;
            invalidate();
        }
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.parseColor("#ff8f0e"));
        float angle = START_ANGLE + SWEEP_ANGLE * speed / MAX_SPEED;
        if (speed > 0) {
            canvas.drawArc(oval, START_ANGLE, angle - START_ANGLE, false, paint);
        }

        // Ticks every 50 units, just inside the arc.
        paint.setStrokeWidth(stroke / 4f);
        paint.setColor(Color.GRAY);
        for (int v = 0; v <= (int) MAX_SPEED; v += 50) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * v / MAX_SPEED);
            float r1 = radius - stroke;
            float r2 = radius - stroke * 1.6f;
            canvas.drawLine(cx + r1 * (float) Math.cos(a), cy + r1 * (float) Math.sin(a),
                    cx + r2 * (float) Math.cos(a), cy + r2 * (float) Math.sin(a), paint);
        }

        double rad = Math.toRadians(angle);
        float len = radius - stroke * 2f;
        paint.setStrokeWidth(stroke / 3f);
        paint.setColor(Color.parseColor("#ff8f0e"));
        canvas.drawLine(cx, cy, cx + len * (float) Math.cos(rad), cy + len * (float) Math.sin(rad), paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, stroke * 0.7f, paint);
    }
}
