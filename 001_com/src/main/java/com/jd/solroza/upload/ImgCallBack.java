/*
 * Declares a callback that receives an image view, a bitmap and an item position.
 */
package com.jd.solroza.upload;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack
{
    public void resultImgCall(ImageView imageView, Bitmap bitmap, int position);
}
