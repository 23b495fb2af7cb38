/*
 * Lets the user position a picture under a fixed square frame and cut out what lies inside it.
 * fitImage runs on a new image and on each size change: it centres the frame at 80% of the shorter
 * side and scales the image to cover it, which also discards earlier moves and zoom. Touch input
 * drags or pinch-scales the shared matrix, onDraw darkens everything outside the frame, and crop
 * replays the same matrix onto a bitmap of the frame's size.
 */
package business.surdoc.view3.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可拖动、双指缩放，中间的正方形取景框外加暗色遮罩；crop() 返回取景框内的图像
 */
public class CropView extends ImageView {

    /**
     * One transform is shared by fitting, dragging, pinching and crop; each change is pushed to
     * the view with setImageMatrix.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF viewport = new RectF();
    private final Paint maskPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片缩放到铺满取景框并居中 */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Skips images with no intrinsic size and views not yet laid out, where the frame would be
        // empty.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        viewport.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // max picks the factor that makes the shorter image side fill the frame; with an 800 frame
        // and a 1000×2000 image, max(0.8, 0.4) = 0.8 gives 800×1600, overflowing vertically.
        float scale = Math.max(side / dw, side / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(viewport.centerX() - dw * scale / 2, viewport.centerY() - dh * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while pinching so the two gestures don't fight; lastX and
                // lastY still update, so the drag resumes without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchors on a pointer that stays down, so the next single-finger move does not
                // jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewport.isEmpty()) {
            return;
        }
        // Four bands above, below, left and right of the frame cover the view without overlapping
        // the frame.
        canvas.drawRect(0, 0, getWidth(), viewport.top, maskPaint);
        canvas.drawRect(0, viewport.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, viewport.top, viewport.left, viewport.bottom, maskPaint);
        canvas.drawRect(viewport.right, viewport.top, getWidth(), viewport.bottom, maskPaint);
    }

    /**
     * @return 取景框内的图像，没有图片时为 null
     */
    public Bitmap crop() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewport.isEmpty()) {
            return null;
        }
        // The bitmap is sized to the frame in view pixels, truncated to whole pixels, not to the
        // source image's resolution.
        Bitmap bitmap = Bitmap.createBitmap((int) viewport.width(), (int) viewport.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's origin, then applying the view matrix, places the image as it
        // appears on screen with the frame's top-left at (0,0).
        canvas.translate(-viewport.left, -viewport.top);
        canvas.concat(imageMatrix);
        drawable.draw(canvas);
        return bitmap;
    }
}
