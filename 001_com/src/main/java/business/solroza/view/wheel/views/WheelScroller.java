package business.solroza.view.wheel.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Handles scrolling events and passes them on to the scrolling listener.
 */
public class WheelScroller {
    /**
     * Scrolling listener interface
     */
    public interface ScrollListener {
        /** Scrolling callback called when scrolling is performed */
        void onScrolled(int deltaY);

        /** Starting callback */
        void onDragStart();

        /** Ending callback */
        void onDragEnd();

        /**
         * Called when a fling, or a drag released without a fling, has ended; the settle step is
         * scheduled right after it returns.
         */
        void onFlingFinished();
    }

    /**
     * Message codes for the scroll loop. The handler re-posts the same code until the scroller
     * stops, and the code decides the ending: MSG_FLING calls finishScroll, MSG_SETTLE calls
     * endDrag.
     */
    private final int MSG_FLING = 0;
    private final int MSG_SETTLE = 1;
    /** Scrolling listener */
    private ScrollListener listener;
    /** Context */
    private Context context;
    /** Whether a drag is in progress */
    private boolean isScrolling;
    /** Scrolling animation */
    private Scroller scroller;
    /**
     * Scroller Y at the previous step. Every scroller run starts at 0, so this is reset to 0
     * before each run.
     */
    private int lastScrollY;
    /**
     * Touch Y at which the last drag step was reported.
     */
    private float lastTouchY;
    /** Gesture detector */
    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // Fling starts from 0 with bounds of plus and minus Integer.MAX_VALUE, so the fling is
            // not clamped in practice.
            lastScrollY = 0;
            int maxY = Integer.MAX_VALUE;
            int minY = -maxY;
            // Velocity is negated so that lastScrollY - currY has the same sign as a drag in the
            // same direction.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
            scheduleMessage(MSG_FLING);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Returning true lets the detector keep tracking; the drag steps themselves are
            // reported from ACTION_MOVE in onTouchEvent.
            return true;
        }
    };
    /** Scrolling handler */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each step reports the change since the previous step. For example, lastScrollY 0 and
            // currY -30 give a delta of 30.
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScrolled(delta);
            }
            // Within one pixel of the target, the run is forced to finish so the loop stops
            // instead of waiting out the duration.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                int finalY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            // Re-post under the same code so that the ending still matches how the run began.
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == MSG_FLING) {
                finishScroll();
            } else {
                endDrag();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        // Long press is disabled so a finger held still does not go to long-press handling.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Set the specified scrolling interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // Stops the running animation first, because the old Scroller is dropped by the next line.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Starts scrolling by the given distance; a time of 0 uses the default duration
     */
    public void startScroll(int dy, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;

        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, dy, time != 0 ? time : 400);
        scheduleMessage(MSG_FLING);
        // The step was only queued, so onDragStart runs before the first scroll step is handled.
        beginDrag();
    }

    /**
     * Stops scrolling
     */
    public void stop() {
        scroller.forceFinished(true);
    }

    /**
     * Handles Touch event
     *
     * @param event the motion event
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A new touch stops any fling or settle and drops its queued steps, so the finger
                // takes over.
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // perform scrolling
                int distanceY = (int) (event.getY() - lastTouchY);
                if (distanceY != 0) {
                    beginDrag();

                    listener.onScrolled(distanceY);
                    lastTouchY = event.getY();
                }
                break;
        }
        // An ACTION_UP that the detector does not treat as a fling ends the drag here. A fling
        // ends through its own MSG_FLING loop.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        return true;
    }

    // Messages
    private void scheduleMessage(int msg) {
        // Only one loop may run, so pending steps of either kind are dropped first.
        cancelMessages();
        scrollHandler.sendEmptyMessage(msg);
    }

    private void cancelMessages() {
        scrollHandler.removeMessages(MSG_FLING);
        scrollHandler.removeMessages(MSG_SETTLE);
    }

    /** Notifies the listener that the fling ended and starts settling */
    private void finishScroll() {

        listener.onFlingFinished();
        // If the listener starts a scroll inside onFlingFinished, this replaces that scroll's
        // queued step. That scroll then runs under MSG_SETTLE and ends with endDrag, not another
        // onFlingFinished.
        scheduleMessage(MSG_SETTLE);

    }

    private void beginDrag() {
        // onDragStart fires once per drag until endDrag resets the flag.
        if (!isScrolling) {
            isScrolling = true;
            listener.onDragStart();
        }
    }

    /** Justifies internal state and notifies listener */
    void endDrag() {
        // onDragEnd is sent only if onDragStart was sent.
        if (isScrolling) {
            listener.onDragEnd();
            isScrolling = false;
        }
    }

}
