/*
 * Image button that can draw a small red dot at its top-right corner, inside the padding.
 */
package business.surdoc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 右上角可显示红点的图片按钮（有新的上传记录时提示）
 */
public class RedCircleImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showCircle;

    public RedCircleImageButton(Context context) {
        this(context, null);
    }

    public RedCircleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void showRedCircle(boolean show) {
        // Redraws only when the value actually changes.
        if (showCircle != show) {
            showCircle = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCircle) {
            // The radius is 4dp, and the center sits one radius in from the right and top padding
            // edges. At density 2, with width 100 and no padding, this draws an 8px dot at (92,
            // 8).
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, paint);
        }
    }
}
