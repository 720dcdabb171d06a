/*
 * Opens project_file_Activity for project P1 and works its first tab's file list. Tapping a row
 * downloads and opens the file, tapping a row's check control toggles it and posts file_qx_act
 * events on the default EventBus, and the confirm button finishes with RESULT_PICKED. The test
 * instance collects those events in a list and is unregistered in @After, which also clears the
 * static pick lists on project_file_fragment_one. While files are checked those lists hold storage
 * keys; after confirming they hold full addresses, names and sizes.
 */
package com.example.tjhd.my_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.my_activity.activity.project_file_Activity;
import com.example.tjhd.my_activity.bean.file_qx_act;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Picking a project's stored files (project_file_Activity, its fragment and project_file_fragment_one_adapter). */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilePickTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/mine.json");

    /**
     * Collects each file_qx_act posted while this test instance is registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(file_qx_act event) {
        events.add(event);
    }

    @After
    public void clear() {
        project_file_fragment_one.mjson_arr.clear();
        project_file_fragment_one.mjson_name.clear();
        project_file_fragment_one.file_size.clear();
        // Registration happens partway through the test, so a failure before it leaves nothing to
        // unregister; the check covers that case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lists the rows first, then taps the check control of the row at this position.
     */
    private static void tapCheck(RecyclerView list, int position) {
        Screens.rowTexts(list, R.id.adapter_project_file_fragment_one_name);
        list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.adapter_project_file_fragment_one_gd).performClick();
    }

    @Test
    public void opensAndChecksTheProjectsFilesAndAnswersTheirAddresses() throws Exception {
        backend.signInAs("u1");
        // The stored object behind row 0's key project/p1/contract.pdf, so that row's download
        // finds the stub document.
        backend.store().insert("oss_objects", JsonParser.parseString("{\"bucket\": \"tjhd-project\", \"key\": \"project/p1/contract.pdf\","
                + " \"content_type\": \"application/pdf\", \"file\": \"stubs/backend/files/document.pdf\"}").getAsJsonObject());
        // Registered before the screen starts so no event is missed.
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), project_file_Activity.class).putExtra("project_id", "P1");
        project_file_Activity a = Robolectric.buildActivity(project_file_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.project_file_fragment_one_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("施工合同.pdf", "平面布置图.dwg"), Screens.rowTexts(list, R.id.adapter_project_file_fragment_one_name));
        assertEquals(List.of("张三", "王工"), Screens.rowTexts(list, R.id.adapter_project_file_fragment_one_zuozhe));

        // a tap on a file opens it, downloaded from the files' host
        Screens.tapRow(list, 0);
        Intent[] opened = new Intent[1];
        BackendRule.waitFor(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/files/document.pdf")),
                Files.readAllBytes(new File(a.getCacheDir(), "downloads/施工合同.pdf").toPath()));

        // Checking row 1 and then row 0 checks both and posts one event; unchecking row 1 posts a
        // second and leaves only row 0's key in the list.
        tapCheck(list, 1);
        tapCheck(list, 0);
        assertEquals(1, events.size()); // every file checked: "选中"
        tapCheck(list, 1); // taken off again
        assertEquals(2, events.size());
        assertEquals(List.of("project/p1/contract.pdf"), project_file_fragment_one.mjson_arr);

        a.findViewById(R.id.activity_project_file_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(project_file_Activity.RESULT_PICKED, shadowOf(a).getResultCode());
        // After confirming, the key has become the file's full address on the files host, with its
        // name and size alongside.
        assertEquals(List.of("https://files.example/project/p1/contract.pdf"), project_file_fragment_one.mjson_arr);
        assertEquals(List.of("施工合同.pdf"), project_file_fragment_one.mjson_name);
        assertEquals(List.of("4096"), project_file_fragment_one.file_size);
    }
}
