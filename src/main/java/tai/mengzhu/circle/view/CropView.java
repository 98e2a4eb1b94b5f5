/*
 * Maps milliseconds to an x position on a track that leaves one handle width free at each end. It
 * draws the span and the handles from that mapping, and turns touches back into milliseconds. A
 * press grabs the nearer handle. Moves and the release then update it, clamped so the handles
 * never cross, and report the range to the listener.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the whole duration with two handles that the user drags to choose the start and the
 * end of a crop, in milliseconds.
 */
public class CropView extends View {
    public interface CropListener {
        void onCropChanged(int startMs, int endMs);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels. It is also the gap left at each end of the track.
     */
    private final float handleWidth;
    /**
     * Stays 0 until setup; until then touches are ignored.
     */
    private int duration;
    private int startMs;
    private int endMs;
    /** The handle being dragged: -1 none, 0 start, 1 end. */
    private int dragging = -1;
    private CropListener listener;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /** Selects the whole duration. */
    public void setup(int durationMs, CropListener listener) {
        this.duration = durationMs;
        this.listener = listener;
        startMs = 0;
        endMs = durationMs;
        refresh();
    }

    public void refresh() {
        invalidate();
    }

    private float track() {
        // Never less than 1, so dividing by it stays finite before layout or on a very narrow
        // view.
        return Math.max(1, getWidth() - 2 * handleWidth);
    }

    private float xOf(int ms) {
        // Example: a width of 384 px at density 2 gives handles of 24 px and a track of 336 px.
        // For 3000 of 6000 ms, x = 24 + 336 * 3000 / 6000 = 192.
        return duration == 0 ? handleWidth : handleWidth + track() * ms / duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(handleWidth, 0, getWidth() - handleWidth, getHeight(), paint);
        paint.setColor(0x661E88E5);
        canvas.drawRect(xOf(startMs), 0, xOf(endMs), getHeight(), paint);
        paint.setColor(0xFF1E88E5);
        // The start handle sits left of its position and the end handle right of its position, so
        // they frame the span without covering it.
        canvas.drawRect(xOf(startMs) - handleWidth, 0, xOf(startMs), getHeight(), paint);
        canvas.drawRect(xOf(endMs), 0, xOf(endMs) + handleWidth, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie, such as when start equals end, the start handle is taken.
                dragging = Math.abs(x - xOf(startMs)) <= Math.abs(x - xOf(endMs)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The fraction is clamped to 0..1. With the numbers above, x = 192 gives 0.5 *
                // 6000 = 3000 ms.
                int ms = Math.round(Math.max(0, Math.min(1, (x - handleWidth) / track())) * duration);
                if (dragging == 0) startMs = Math.min(ms, endMs);
                else if (dragging == 1) endMs = Math.max(ms, startMs);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) dragging = -1;
                invalidate();
                // The range is reported on every move, not only on release.
                if (listener != null) listener.onCropChanged(startMs, endMs);
                return true;
            default:
                // A cancel or any other action simply drops the drag.
                dragging = -1;
                return true;
        }
    }
}
