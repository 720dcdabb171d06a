/*
 * Exercises Upload_file_Management, which takes a form's file list, gets upload credentials, puts
 * local files into the object store and reports the resulting keys through a listener. upload()
 * wires one run to a bare FragmentActivity: it calls GetSignature with the files, records the
 * listener's code and beans in the test's fields, and counts number callbacks in an AtomicInteger.
 * The first test checks that a local file gets a new key while an already stored URL keeps its
 * path. The second checks that an expired token leads to the login screen with nothing uploaded.
 */
package com.example.tjhd.project_details.upload_file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.example.tjhd.LoginActivity;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Uploading a form's files as the fund screens do: credentials, then the object store. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileManagementTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/uploads.json");

    /**
     * Both fields are set by the upload listener; result stays null until that listener fires,
     * which is what both tests wait on or assert.
     */
    private int code;
    private List<task_item.FileBean> result;

    private FragmentActivity upload(List<task_item.FileBean> files, AtomicInteger done) {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Upload_file_Management management = new Upload_file_Management(act, 1);
        management.GetSignature(files);
        // The listener's two arguments land in the fields above, so the test thread can poll them.
        management.setOnUploadClickListener((c, beans) -> {
            code = c;
            result = beans;
        });
        management.setOnUploadNumberClickListener(done::incrementAndGet);
        return act;
    }

    @Test
    public void uploadsLocalFilesAndKeepsStoredOnes() throws Exception {
        backend.signInAs("u1");
        // The bytes are written to a real file in the cache dir so the upload has something to
        // read; they are later compared byte for byte with what the store keeps.
        byte[] photo = "voucher photo bytes".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voucher.jpg");
        Files.write(file.toPath(), photo);
        List<task_item.FileBean> files = new ArrayList<>();
        files.add(new task_item.FileBean(file.getAbsolutePath(), "jpg", "voucher.jpg", String.valueOf(photo.length)));
        // An http URL counts as already stored: it is not uploaded again, and its key becomes the
        // path after the host, project/contract.pdf.
        files.add(new task_item.FileBean("https://files.example/project/contract.pdf", "pdf", "contract.pdf", "2048"));

        AtomicInteger done = new AtomicInteger();
        upload(files, done);
        BackendRule.waitFor(() -> result != null, 10000);

        assertEquals(200, code);
        // With one local file and one stored file, the number listener has fired twice.
        assertEquals(2, done.get());
        String key = result.get(0).getUrl();
        // A local file gets a fresh key made of project/, 32 hex digits and the file's extension.
        assertTrue(key, key.matches("project/[0-9a-f]{32}\\.jpg"));
        assertEquals("voucher.jpg", result.get(0).getName());
        assertEquals("project/contract.pdf", result.get(1).getUrl());

        JsonArray objects = backend.store().snapshot("oss_objects");
        // Only one object was written, so the stored PDF was not sent again.
        assertEquals(1, objects.size());
        JsonObject object = objects.get(0).getAsJsonObject();
        assertEquals("tjhd-project", object.get("bucket").getAsString());
        assertEquals(key, object.get("key").getAsString());
        assertEquals("u1", object.get("uid").getAsString());
        assertArrayEquals(photo, Base64.getDecoder().decode(object.get("base64").getAsString()));
    }

    @Test
    public void anExpiredSignInOpensTheLoginScreen() {
        // commit writes synchronously, so the expired token is in place before the upload reads
        // it; this test does not call signInAs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").putString("uid", "u1").commit();
        List<task_item.FileBean> files = new ArrayList<>();
        // The path need not exist, because the run stops at the credentials step.
        files.add(new task_item.FileBean("/nowhere/a.jpg", "jpg", "a.jpg", "1"));

        FragmentActivity act = upload(files, new AtomicInteger());
        BackendRule.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 5000);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next.getComponent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The expired token is cleared, no upload key was handed out, and the listener never
        // fired.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("token", ""));
        assertEquals(0, backend.store().snapshot("oss_keys").size());
        assertEquals(null, result);
    }
}
