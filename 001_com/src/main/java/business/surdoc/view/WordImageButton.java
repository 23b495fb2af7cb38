/*
 * Image button that draws its content description as a 14sp label to the right of the image. The
 * constructor widens the right padding by a 4dp gap plus the text width, so the image is laid out
 * in the left part. onDraw then writes the text into that reserved strip, vertically centred.
 */
package business.surdoc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * 图片右侧写出其文字（contentDescription）的图片按钮：图片本身说不清用途的按钮
 */
public class WordImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    /** 构造时读出的文字，右边距按它留出 */
    private final String word;
    /** 文字基线距竖直中线的距离 */
    private final float baseline;

    public WordImageButton(Context context) {
        this(context, null);
    }

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setColor(0xde000000);
        gap = 4 * getResources().getDisplayMetrics().density;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Negating half of ascent plus descent moves the baseline so the middle of the glyphs
        // falls on the view's centre line; ascent is negative in Android font metrics.
        baseline = -(metrics.ascent + metrics.descent) / 2;
        word = getContentDescription() != null ? getContentDescription().toString() : null;
        if (word != null) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + Math.round(gap + paint.measureText(word)), getPaddingBottom());
            setMinimumHeight(Math.round(paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null) {
            canvas.drawText(word, getWidth() - getPaddingRight() + gap, getHeight() / 2f + baseline, paint);
        }
    }
}
