/*
 * Draws a clockwise progress arc around the icon of a WordImageButton, whose label sits to the
 * right. setProgress clamps the value to 0–100 and requests a redraw. onDraw lets the superclass
 * paint the image and label first, then adds the arc starting at twelve o'clock, skipping it at
 * zero.
 */
package business.surdoc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 下载/上传状态按钮：图标（level-list 表示状态）外圈画出进度弧
 */
public class RoundProgressBar extends WordImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x2E, 0x8B, 0xEF));
    }

    /** @param progress 0-100 */
    public void setProgress(int progress) {
        // Clamping keeps the sweep within one full turn, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0) {
            return;
        }
        float stroke = 2 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(stroke);
        // 进度弧围在图标外（文字在其右侧）
        float width = getWidth() - getPaddingRight() + getPaddingLeft();
        // Subtracting the stroke keeps the whole line inside the bounds, since a stroke is centred
        // on the oval's edge.
        float size = Math.min(width, getHeight()) - stroke;
        float left = (width - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
