/*
 * Checks that WatermarkCameraActivity turns the captured photo to match how the phone was held, as
 * read from the accelerometer. A sensor is registered with Robolectric's SensorManager before the
 * activity is built so it has something to listen to, then a sideways gravity reading is sent. The
 * capture intent the activity starts is answered by writing a 300×400 JPEG to the EXTRA_OUTPUT
 * location, and the returned path must hold a 400×300 jpg.
 */
package com.example.tjhd.watermark_camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.tjhd.support.BackendRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The camera that the photo grids open: the photo comes back turned the way the phone was held. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkCameraTest {
    @Before
    public void forgetEarlierTestsFolders() throws ReflectiveOperationException {
        // Clears FileProvider's cached folders, because Robolectric gives each test new storage
        // and the activity shares its output file through FileProvider.
        BackendRule.forgetFileRoots();
    }

    @Test
    public void aPhotoTakenWithThePhoneOnItsSideComesBackInLandscape() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must exist before the activity is built, or the activity would find
        // none to listen to.
        shadowOf(sensors).addSensor(accelerometer);

        // setup() alone is enough for the activity to start the system camera; no tap is needed.
        WatermarkCameraActivity camera = Robolectric.buildActivity(WatermarkCameraActivity.class).setup().get();
        // gravity along the phone's width
        SensorEvent sideways = SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build();
        // The activity's listener receives this reading before the photo comes back, so it is the
        // orientation in force when the result arrives.
        shadowOf(sensors).sendSensorEventToListeners(sideways);

        // the system camera writes a portrait picture where it was asked to
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is found by taking the Uri's last segment under cache/watermark, which is where
        // this activity's output Uri points.
        File shot = new File(new File(app.getCacheDir(), "watermark"), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, since the activity reads the file it asked the camera to
        // write.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent answer = shadowOf(camera).getResultIntent();
        assertEquals("jpg", answer.getStringExtra("fileOutType"));
        Bitmap photo = BitmapFactory.decodeFile(answer.getStringExtra("fileOutPath"));
        // Width and height swap from 300×400 to 400×300, a quarter turn, because the phone was on
        // its side.
        assertEquals(400, photo.getWidth());
        assertEquals(300, photo.getHeight());
    }
}
