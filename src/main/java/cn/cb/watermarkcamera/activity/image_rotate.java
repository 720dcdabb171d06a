/*
 * Two static helpers for captured photos: one rotates a bitmap to fit a detected orientation, the
 * other copies a saved JPEG file into the device gallery. setBitmap checks cameraId against the
 * same landscape labels that OrientationHelper produces and also looks at the bitmap's shape.
 * saveToGallery inserts through MediaStore with a relative path on Android Q and later; on older
 * versions it calls insertImage and sends a media-scan broadcast.
 */
package cn.cb.watermarkcamera.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class image_rotate {
    /**
     * In landscape, a tall bitmap turns 270° for 横屏270度 and 90° otherwise, while a wide one keeps
     * its angle for 横屏270度 and turns 180° otherwise. In portrait, a tall bitmap comes back as the
     * same object and a wide one turns 90°. A null cameraId throws only in the landscape branch.
     */
    public static Bitmap setBitmap(Bitmap bitmap, boolean isLandscape, String cameraId) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.d("Orientation_width",""+width);
        Log.d("Orientation_height", ""+height);
        if (isLandscape) {
            // 横屏模式 - 需要旋转图片
            if (width < height) {
                // 图片是竖版的，需要旋转
                Matrix matrix = new Matrix();
                if (cameraId.equals("横屏270度")) {
                    matrix.postRotate(270);
                } else {
                    matrix.postRotate(90);
                }
                // The matrix applies to the whole source rectangle, so a 90° or 270° turn swaps
                // the sides: 3000×4000 with 横屏90度 comes out 4000×3000.
                return Bitmap.createBitmap(bitmap,0,0, width, height, matrix, true);
            } else {
                Matrix matrix = new Matrix();
                if (cameraId.equals("横屏270度")) {
                    matrix.postRotate(0);
                } else {
                    matrix.postRotate(180);
                }
                return Bitmap.createBitmap(bitmap,0,0, width, height, matrix, true);
            }
        } else {
            // 竖屏模式
            if (width < height) {
                // 图片是竖版的，不需要旋转
                return bitmap;
            } else {
                // 图片是横版的，需要旋转成竖版
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                return Bitmap.createBitmap(bitmap,0,0, width, height, matrix, true);
            }
        }
    }
    /**
     * Copies on a background thread and returns at once. Insert failures are dropped silently, a
     * failed copy is logged and its gallery entry removed, and the file's existence is never checked.
     */
    public static void saveToGallery(final Context mContext, String photoPath) {
        File file = null;
        try {
            // A null path makes the File constructor throw; the exception is swallowed, file stays
            // null and the method returns without saving.
            file = new File(photoPath);
        } catch (Exception ignored) {
        }
        if (file == null) {
            return;
        }
        final File finalFile = file;
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, finalFile.getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    // The entry goes into DCIM under the file's own name, and its MIME type is
                    // always JPEG whatever the file holds.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        return;
                    }
                    // Try-with-resources closes both streams before the catch block runs, so the
                    // partly written gallery entry is deleted only after its output stream is
                    // released.
                    try (OutputStream stream = contentResolver.openOutputStream(uri);
                         FileInputStream inputStream = new FileInputStream(finalFile)) {
                        FileUtils.copy(inputStream, stream);
                    } catch (IOException e) {
                        Log.e("image_rotate", "Copy to gallery failed", e);
                        contentResolver.delete(uri, null, null);
                    }
                } else {
                    try {
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), finalFile.getAbsolutePath(), finalFile.getName(), null);
                    } catch (FileNotFoundException ignored) {
                    }
                    // The scan broadcast is sent even when insertImage threw
                    // FileNotFoundException.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + finalFile.getAbsolutePath())));
                }
            }
        }.start();
    }

}
