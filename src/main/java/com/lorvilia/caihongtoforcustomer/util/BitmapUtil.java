/*
 * Decodes images from app resources and, in compressImage, re-encodes a decoded resource as JPEG
 * at falling quality until it fits roughly within 20 KB, then decodes those bytes back into a
 * Bitmap.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static Drawable getResDrawable(Context context, int drawabeId) {
        return context.getResources().getDrawable(drawabeId);
    }

    //将本地图片转为bitmap
    public static Bitmap compressImage(Context mContext, int resId) {
        Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 10;
        // Qualities tried are 20, then 10, then 0; after that options is -10 and the loop ends
        // whatever the size. Integer division by 1024 means anything under 21504 bytes already
        // counts as fitting.
        image.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        //压缩后依然超过20K，进行循环压缩（压缩良率10的整数倍）
        while (baos.toByteArray().length / 1024 > 20 && options >= 0) {
            //清除baos
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }


}
