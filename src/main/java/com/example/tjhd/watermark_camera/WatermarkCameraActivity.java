package com.example.tjhd.watermark_camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.cb.watermarkcamera.activity.OrientationHelper;
import cn.cb.watermarkcamera.activity.image_rotate;

/**
 * Takes one photo with the system camera into the app's cache, turns it the way the phone was held
 * when the camera opened (OrientationHelper, image_rotate), stamps the date and time in its
 * lower-left corner, copies it to the gallery and answers RESULT_OK with fileOutPath, fileOutType
 * and fileOutName (see watermark_data).
 */
public class WatermarkCameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_FILE = "file";
    private File photo;
    /** How the phone is held (landscape or not, and OrientationHelper's text); null until known. */
    private Boolean landscape;
    private String orientation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new OrientationHelper(this).getOrientation((isLandscape, content) -> {
            landscape = isLandscape;
            orientation = content;
        });
        if (savedInstanceState != null) {
            photo = new File(savedInstanceState.getString(STATE_FILE));
            return;
        }
        File dir = new File(getCacheDir(), "watermark");
        dir.mkdirs();
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FILE, photo.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || !photo.isFile() || !stamp(photo)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        image_rotate.saveToGallery(this, photo.getAbsolutePath());
        setResult(RESULT_OK, new Intent()
                .putExtra("fileOutPath", photo.getAbsolutePath())
                .putExtra("fileOutType", "jpg")
                .putExtra("fileOutName", photo.getName()));
        finish();
    }

    /** Turns the photo, draws the time onto it and saves it in place; false if it is not a readable image. */
    private boolean stamp(File file) {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null) {
            return false;
        }
        if (landscape != null) {
            source = image_rotate.setBitmap(source, landscape, orientation);
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(Math.max(16, bitmap.getWidth() / 24f));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        canvas.drawText(time, paint.getTextSize() / 2, bitmap.getHeight() - paint.getTextSize() / 2, paint);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
