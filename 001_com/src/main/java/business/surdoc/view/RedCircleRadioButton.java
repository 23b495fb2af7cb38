/*
 * Radio button that draws a red badge with a white count just right of its text, capped at "99+".
 */
package business.surdoc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 页签按钮，右上角以红色圆圈显示数字（为 0 时不显示）
 */
public class RedCircleRadioButton extends RadioButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;

    public RedCircleRadioButton(Context context) {
        this(context, null);
    }

    public RedCircleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centered alignment makes the x given to drawText the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumber(int number) {
        if (this.number != number) {
            this.number = number;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 8 * density;
        // Places the badge one radius past the right end of the text, clamped so it stays inside
        // the view. Width 120, text 40 and radius 16 give 96, which is under the 104 limit.
        float cx = getWidth() / 2f + getPaint().measureText(getText().toString()) / 2f + radius;
        if (cx > getWidth() - radius) {
            cx = getWidth() - radius;
        }
        float cy = getPaddingTop() + radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(10 * density);
        String text = number > 99 ? "99+" : String.valueOf(number);
        // Shifting by half of ascent plus descent puts the vertical middle of the text on the
        // circle's center.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
