// Stand-in for GifView (com.ant.liao), a GIF view library that is not served. Only the members the
// app calls: it decodes the image from the stream with BitmapFactory and shows its first frame.
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {

    public enum GifImageType {
        /** fill the shown area with the image */
        COVER
    }

    private int showWidth;
    private int showHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The size the image is shown at; set before setGifImage. */
    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    public void setGifImageType(GifImageType type) {
        if (type == GifImageType.COVER) {
            setScaleType(ScaleType.FIT_XY);
        }
    }

    public void setGifImage(InputStream is) {
        setImageBitmap(BitmapFactory.decodeStream(is));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec), resolveSize(showHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
