/*
 * Lets the user take a photo or pick one from the gallery through a three-item dialog. A choice
 * starts the camera or the gallery for a result. The host Activity must forward its
 * onActivityResult to this same instance, which holds the camera Uri, and the image Uri then
 * arrives through MyUri. Closing the dialog without a choice fires MyDismiss if one is set.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 图片选择：拍照或从相册选择
 */
public class ImagePick {
    public static final int REQUEST_CAMERA = 4097;    //拍照
    public static final int REQUEST_ALBUM = 4098;     //相册
    private static final String AUTHORITY = "com.lorvilia.caihongtoforcustomer.fileprovider";

    private Activity activity;
    private MyDismiss myDismiss;
    private AlertDialog dialog;
    private Uri cameraUri;      //拍照图片的Uri
    /**
     * Set before the dialog closes on a choice, so the dismiss listener can tell a choice from a
     * cancel.
     */
    private boolean chosen;     //是否选择了拍照或相册

    /** 未做选择而关闭时的回调 */
    public interface MyDismiss {
        void dismiss();
    }

    /** 返回选中图片的回调 */
    public interface MyUri {
        void getUri(Uri uri);
    }

    public ImagePick(Activity activity) {
        this.activity = activity;
    }

    public void setCancel(MyDismiss myDismiss) {
        this.myDismiss = myDismiss;
    }

    public void show() {
        chosen = false;
        dialog = new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            chosen = true;
                            takePhoto();
                        } else if (which == 1) {
                            chosen = true;
                            pickFromAlbum();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Tapping an item also dismisses the dialog; the cancel item or back leave
                        // chosen false and so trigger the callback.
                        if (!chosen && myDismiss != null) {
                            myDismiss.dismiss();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismissImagePick() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void takePhoto() {
        // The photo goes into an external cache subfolder under a time-stamped name. The
        // FileProvider authority must match a provider declared for that path, or getUriForFile
        // throws.
        File dir = new File(activity.getExternalCacheDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraUri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The camera app writes the photo straight to this Uri, so it needs write permission on
        // it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, MyUri myUri) {
        if (requestCode == REQUEST_CAMERA) {
            // With EXTRA_OUTPUT set, the photo is in the stored file, so the Uri saved in
            // takePhoto is reported rather than anything from data.
            myUri.getUri(cameraUri);
        } else if (requestCode == REQUEST_ALBUM) {
            myUri.getUri(data.getData());
        }
    }
}
