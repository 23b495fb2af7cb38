/*
 * Defines an ImageView that measures itself as a square of twice RADIUS and, while a flight is in
 * progress, paints a filled red circle under its image. parabolaAnimation moves the view with setX
 * and setY along a path with constant horizontal speed and a vertical offset that grows with the
 * square of elapsed time. The animator's start, cancel and end callbacks turn the circle on and
 * off, and onDraw reads that flag.
 */
package com.jd.solroza.dmv.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RedCircleAnimationView extends ImageView {

	/**
	 * Static and not final, so changing a value affects every instance at its next measure, draw
	 * or animation.
	 */
	public static float RADIUS = 20;
	public static float TEXT_SIZE = 20;
	public static long ANIMATION_DURATION_TIME = 500;
	private Paint paint;
	private Point point = new Point();
	private boolean isShowPoint = false;
	private ValueAnimator valueAnimator = null;

	public RedCircleAnimationView(Context context) {
		super(context);
		paint = new Paint();
	}

	public RedCircleAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	public RedCircleAnimationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; with RADIUS 20 the view is always 40 by 40 pixels.
		setMeasuredDimension(RADIUS * 2, RADIUS * 2);
	}

	private void setMeasuredDimension(float width, float height) {
		// The float sizes are cut to int by truncation, so a RADIUS of 10.7 gives 21 pixels rather
		// than 21.4.
		setMeasuredDimension((int) width, (int) height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is painted before super.onDraw, so any image set on the view is drawn on top
		// of it.
		if (isShowPoint) {
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			canvas.drawCircle(RADIUS, RADIUS, RADIUS, paint);
		}
		super.onDraw(canvas);
	}

	public Point getPoint() {
		return this.point;
	}

	/**
	 * Moves the view from (startX, startY) to (endX, endY) along a parabola:
	 * constant horizontal speed, constant vertical acceleration.
	 */
	public void parabolaAnimation(final float startX, final float startY, final float endX,final float endY) {

		// Time is measured in milliseconds, so v_x is pixels per millisecond and a_y is pixels per
		// millisecond squared.
		final long durationTime = ANIMATION_DURATION_TIME;
		final float v_x = (endX  - startX) / durationTime;
		// Chosen so that a_y times the duration squared equals the vertical distance; from (0,0)
		// to (100,200) over 500 ms, v_x is 0.2 and a_y is 0.0008, and at 250 ms the point is
		// (50,50), reaching (100,200) at 500 ms.
		final float a_y = (endY - startY) / (durationTime * durationTime);
		// One animator is reused; cancel stops a flight still running before the next one is set
		// up.
		if (valueAnimator == null) {
			valueAnimator = new ValueAnimator();
		} else {
			valueAnimator.cancel();
		}

		valueAnimator.setDuration(durationTime);
		valueAnimator.setObjectValues(getPoint());
		// A linear interpolator keeps fraction proportional to elapsed time, so fraction times
		// durationTime is the real elapsed milliseconds the formulas need.
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setEvaluator(new TypeEvaluator<Point>() {

			@Override
			public Point evaluate(float fraction, Point startValue,
					Point endValue) {
				// The evaluator ignores startValue and endValue and works only from fraction, so
				// the Point passed to setObjectValues does not affect the path.
				Point point = new Point();
				float fractionTime = fraction * durationTime;
				point.x = (int) (v_x * fractionTime+ startX);
				point.y = (int) (a_y * fractionTime * fractionTime + startY);
				return point;
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				isShowPoint = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				isShowPoint = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isShowPoint = false;
			}

		});
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Moving the view with setX and setY and then invalidating redraws the
						// circle at each new position.
						Point point = (Point) animation.getAnimatedValue();
						setX(point.x);
						setY(point.y);
						invalidate();
					}

				});
		valueAnimator.start();
	}

}
