/*
 * A RadioButton that draws its left or right compound drawable centred together with its text, and
 * can paint a red circle holding a count next to that group. onDraw moves the canvas by half the
 * gap between the view width and the drawable-plus-text width, then draws the circle when isCircle
 * is set. The count can come from a broadcast receiver registered between attach and detach, but
 * only when the first styled attribute is true. That receiver asks the download helper for the
 * number of unfinished downloads, then stores it through setCircleText. getCircleX and getCircleY
 * compute a circle position offset by the view's place in its parent and by the action bar height.
 */
package com.jd.solroza.dmv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import business.solroza.R;

import com.jd.solroza.B2_0_ListActivity;
import com.jd.solroza.services.ServiceContainer;

/**
 * 画出在文字中居中的图标
 */
public class DrawableCenterRadioButton extends RadioButton {
    /**
     * Kept for the B2_0_ListActivity cast in getActionbarHeight and for the controller lookup in
     * updateText.
     */
    private Context context;
    private Drawable[] drawables;
    private boolean isCircle;
    private String circleText = "0";
    /**
     * While true, the next draw re-sets the resized drawable once; onAttachedToWindow sets both
     * flags back to true, so this happens once per attach rather than on every frame.
     */
    private boolean isResetDrawableLeft = true;
    private boolean isResetDrawableRight = true;

    //下载页签添加“红色数字"所需
    private boolean isRegisterDownloadCountObserver = false;
    DownloadCountReceiver downloadCountReceiver = null;

    public static void sendDownloadCountChange(){

    }
    

    private Paint paint = new Paint();
    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(
                attrs, R.styleable.DrawableCenterRadioButton);
        // Index 0 of the DrawableCenterRadioButton styleable; when absent it is false and no
        // download receiver is ever registered.
        isRegisterDownloadCountObserver = mTypedArray.getBoolean(0, false);
        mTypedArray.recycle();
    }
    public DrawableCenterRadioButton(Context context) {
        this(context, null);
    }
    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }
    
    

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取设置到TextView上的Drawable。
        // 左边为0，上边为1，右边为2，下边为3
        drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];// 左边的Drawable
            float textWidth = 0;
            float bodyWidth = 0;
            /**
             *  由于文字的长短不一致，所以在画drawable的时候需要translate，其中drawablePadding是
             *	drawable在drawableLeft属性和text之间的距离。
             */
            int drawablePadding = getCompoundDrawablePadding();
            
            if (drawableLeft != null) {
                textWidth = getPaint().measureText(getText().toString()); // 获取字符长度
                // Square bounds shrunk by the padding, both sides taken from the minimum width: a
                // 40px drawable with 8px padding gets 32x32.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth() - drawablePadding, drawableLeft.getMinimumWidth() - drawablePadding);
                //把图片加到左侧
                if(isResetDrawableLeft){
                    // Passes null for top, right and bottom, so only the left drawable stays set
                    // after this call.
                    setCompoundDrawables(drawableLeft,null,null,null);
                    isResetDrawableLeft = false;
                }
                // Uses the intrinsic width, not the shrunk bounds: intrinsic 40, text 60, padding
                // 8 gives 108, and in a 200px-wide view the canvas moves right by (200-108)/2 =
                // 46.
                bodyWidth = drawableLeft.getIntrinsicWidth() + textWidth + drawablePadding;
                // 画布往右边移
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
            
            // 画右边的图片
            Drawable drawableRight = drawables[2];// 右边的Drawable
            if (drawableRight != null) {
                textWidth = getPaint().measureText(getText().toString()); // 获取字符长度
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth() - drawablePadding, drawableRight.getMinimumWidth() - drawablePadding);
                if(isResetDrawableRight){
                    setCompoundDrawables(null,null,drawableRight,null);
                    isResetDrawableRight = false;
                }
                bodyWidth = drawableRight.getIntrinsicWidth() + textWidth + drawablePadding;
                // 画布往左边移
                canvas.translate((bodyWidth - getWidth()) / 2, 0);
            }

            // Both specs are 0, which is UNSPECIFIED mode, so the measured size read below is the
            // content's natural size rather than the laid-out size.
            this.measure(0, 0);
            if (isCircle) {
                paint.setColor(Color.RED);
                paint.setAntiAlias(true);
                int mHeight = this.getMeasuredHeight();
                int mWidth = this.getMeasuredWidth();
                

                // Places the circle centre halfway between the measured width and the body width,
                // for example (120 + 108) / 2 = 114 in the translated canvas.
                float circle_x = (mWidth + bodyWidth) / 2 ;
                float circle_y = RedCircleAnimationView.RADIUS / 2f + drawablePadding;
                canvas.drawCircle(circle_x, circle_y, RedCircleAnimationView.RADIUS, paint);
                // 设置文字居中在圆点中
                int strWidth = (int) this.getPaint().measureText(circleText);
                paint.setColor(Color.WHITE);
                paint.setTextSize(RedCircleAnimationView.TEXT_SIZE);
                paint.setTextAlign(Align.CENTER);
                // Shifts the baseline down by a quarter of the line height so the white digits sit
                // roughly at the circle centre. The height is read from paint after its text size
                // has been set.
                canvas.drawText(circleText, circle_x, circle_y + getStringHeight(circleText)/4, paint);
            }
        }
        super.onDraw(canvas);
    }
    private int getStringWidth(String str) {
        return (int) paint.measureText(str);
    }
    
        private float getStringHeight(String str) {
                 Paint.FontMetrics fr = paint.getFontMetrics();     
                 
                 // top is negative, so descent - top is the full line height; 2px is added after
                 // rounding up.
                 return (float) (Math.ceil(fr.descent - fr.top) + 2) ;     
                }
    
        public int getActionbarHeight() {
            // The view's context must be a B2_0_ListActivity that has a support action bar, or
            // this cast or the call fails.
            return ((B2_0_ListActivity) context).getSupportActionBar().getHeight();
        }
    
        public void setCircleText(String circleText) {
            if(this.circleText != circleText ) {
                this.circleText = circleText;
                // Asks for a redraw so onDraw paints the new count.
                this.invalidate();
            }else {
                this.circleText = circleText;
            }
        }
    
        public void showCircle(boolean isCircle) {
            if(this.isCircle != isCircle) {
                this.isCircle = isCircle;
                // Requests a redraw so the circle appears or disappears on the next onDraw.
                this.invalidate();
            }else {
                this.isCircle = isCircle;
            }
        }
        
        public float getCircleX() {
            
            float textWidth = getPaint().measureText(getText().toString());
            
            
            return getLeft()+getWidth()/2 + textWidth/2 - 8  + 50;
        }
        
        public float getCircleY() {
            // Adds the action bar height to the view's centre in its parent, then moves up by 1.5
            // circle radii plus 4px.
            float y = getTop() + getHeight()/2 + getActionbarHeight() - RedCircleAnimationView.RADIUS/2f - RedCircleAnimationView.RADIUS - 4;
            return y;
        }
        public String getCircleText() {
            return circleText;
        }
        
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A fresh attach lets the next draw resize and re-set the compound drawables again.
            isResetDrawableRight = true;
            isResetDrawableLeft = true;
            
            // The null check keeps a second attach from registering a second receiver.
            if(downloadCountReceiver == null && isRegisterDownloadCountObserver){
                downloadCountReceiver = new DownloadCountReceiver();
                IntentFilter filter = new IntentFilter("com.jd.solroza.download.number.change");
                getContext().registerReceiver(downloadCountReceiver, filter);
            }
        }
        
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if(downloadCountReceiver != null){
                getContext().unregisterReceiver(downloadCountReceiver);
                // Cleared so that a later attach registers a new receiver.
                downloadCountReceiver = null;
            }
        }
        
        class DownloadCountReceiver extends BroadcastReceiver{
            public DownloadCountReceiver(){
                // Loads the current count as soon as the receiver is created, without waiting for
                // the first broadcast.
                updateText();
            }
            @Override
            public void onReceive(Context context, Intent intent) {
                updateText();
            }
        }
        
        
        private void updateText(){
            int downloadSize = ServiceContainer.getInstance().getDMVController(context).getDownLoadFileHelper().queryUnFinishDownloadFileCount();
            // Zero unfinished downloads hides the circle. This assignment alone does not
            // invalidate, so any redraw depends on setCircleText.
            isCircle = downloadSize != 0;
            setCircleText(downloadSize + "");
        }
    
}
