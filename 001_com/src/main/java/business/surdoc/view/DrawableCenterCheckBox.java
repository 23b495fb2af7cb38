/*
 * Checkbox that draws its left drawable and its text as one block, centered horizontally.
 */
package business.surdoc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 左侧图标与文字一起居中的复选框
 */
public class DrawableCenterCheckBox extends CheckBox {

    public DrawableCenterCheckBox(Context context) {
        super(context);
    }

    public DrawableCenterCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            // Shifts the canvas so the block starts at the centered x. The left padding is
            // subtracted because the base drawing starts there: width 200, block 100 and left
            // padding 10 give a shift of 40. The text is measured as a single line.
            canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
        }
        super.onDraw(canvas);
    }
}
