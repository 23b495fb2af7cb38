/*
 * Toggle switch drawn as a rounded track with a round knob. A click flips checked and calls the
 * listener, while setChecked changes the state silently. Both move the knob, animated over 200ms
 * or at once, through the knob field that onDraw reads.
 */
package business.surdoc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换选中状态，选中时滑块在右侧
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onSwitchChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private boolean enableEffect = true;
    /** 滑块位置：0 在左（关），1 在右（开） */
    private float knob;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, so setting another click listener replaces the
        // toggling.
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** 是否以动画切换 */
    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    public boolean isChecked() {
        return checked;
    }

    /** 由代码设置状态，不通知监听者 */
    public void setChecked(boolean checked) {
        // Setting the current value does nothing, so no animation restarts.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        moveKnob();
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        moveKnob();
        if (listener != null) {
            listener.onSwitchChanged(this, checked);
        }
    }

    private void moveKnob() {
        float target = checked ? 1f : 0f;
        // Any running animation is cancelled, and the new one starts from the knob's current
        // place, so a quick second tap reverses it midway instead of jumping.
        if (animator != null) {
            animator.cancel();
        }
        if (!enableEffect) {
            knob = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(knob, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knob = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 by 30 dp. resolveSize keeps an exact size from the layout and caps the
        // default at an at-most limit.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        int offColor = Color.rgb(0xDD, 0xDD, 0xDD);
        int onColor = Color.rgb(0x51, 0xD3, 0x6A);
        // The track takes the on color once the knob is past halfway.
        paint.setColor(knob < 0.5f ? offColor : onColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob center moves from the left edge plus the radius to the right edge minus the
        // radius: width 104 and height 60 give 30 at 0 and 74 at 1. The knob's radius is 85% of
        // half the height.
        float cx = rect.left + radius + knob * (w - h);
        canvas.drawCircle(cx, rect.centerY(), radius * 0.85f, paint);
    }
}
