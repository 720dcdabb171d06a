/*
 * Exercises the project data screens against a backend seeded from module_lists.json. It browses
 * into a folder and back out, deletes a file in project_data_Activity, opens a file after
 * downloading it, and picks a file in project_file_Activity's second tab. Picking hands its
 * results out through static lists on project_file_fragment_one, which the @After method clears
 * because static fields outlive a single test.
 */
package com.example.tjhd.my_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.my_activity.activity.project_data_Activity;
import com.example.tjhd.my_activity.activity.project_file_Activity;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** 项目资料: the project's data folders (Fragment_data_list_adapter) and picking from them (project_file_fragment_two_adapter). */
@RunWith(RobolectricTestRunner.class)
public class ProjectDataTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/module_lists.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * The pick lists are static, so values left by picksAFileFromAFolder would otherwise be seen
     * by a later test in the same process.
     */
    @After
    public void clear() {
        project_file_fragment_one.mjson_arr.clear();
        project_file_fragment_one.mjson_name.clear();
        project_file_fragment_one.file_size.clear();
        project_file_fragment_one.mjson_size.clear();
    }

    @Test
    public void opensFoldersAndDeletesAFile() {
        // titleName is the title shown at the top level, and the title returns to it after going
        // up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), project_data_Activity.class)
                .putExtra("project_id", "3001").putExtra("titleName", "项目资料").putExtra("auth", "RW");
        project_data_Activity a = Robolectric.buildActivity(project_data_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_project_data_recycler);
        TextView title = a.findViewById(R.id.activity_project_data_title);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000); // two rows and the footer
        assertEquals(List.of("设计资料", "合同.pdf"), Screens.rowTexts(list, R.id.fragment_data_list_name));

        Screens.tapRow(list, 0);
        // Entering the folder puts its name in the title; two items are one row plus the footer.
        BackendRule.waitFor(() -> title.getText().toString().equals("设计资料") && list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("平面图.pdf"), Screens.rowTexts(list, R.id.fragment_data_list_name));
        a.findViewById(R.id.activity_project_data_finish).performClick(); // up again
        BackendRule.waitFor(() -> title.getText().toString().equals("项目资料") && list.getAdapter().getItemCount() == 3, 5000);

        // Position 1 is 合同.pdf; its gd control opens a confirmation dialog whose first button
        // confirms the delete.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fragment_data_list_item_gd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick();
        // Back to one row plus the footer once the delete is done.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("设计资料"), Screens.rowTexts(list, R.id.fragment_data_list_name));
        // The store's project_data table now holds two records.
        assertEquals(2, backend.store().snapshot("project_data").size());
    }

    @Test
    public void opensAFileDownloadedFromTheFilesHost() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), project_data_Activity.class)
                .putExtra("project_id", "3001").putExtra("titleName", "项目资料").putExtra("auth", "RW");
        project_data_Activity a = Robolectric.buildActivity(project_data_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_project_data_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        Screens.tapRow(list, 1); // 合同.pdf, stored under project/3001/contract.pdf
        // A one-element array lets the lambda keep the intent it takes, since
        // getNextStartedActivity removes each intent it returns.
        Intent[] opened = new Intent[1];
        BackendRule.waitFor(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
        // The opened file holds the stub document's bytes, saved in the cache's downloads folder
        // under the row's name.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/files/document.pdf")),
                Files.readAllBytes(new File(a.getCacheDir(), "downloads/合同.pdf").toPath()));
    }

    @Test
    public void picksAFileFromAFolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), project_file_Activity.class).putExtra("project_id", "3001");
        project_file_Activity a = Robolectric.buildActivity(project_file_Activity.class, intent).setup().get();
        // Switches to the second tab; idling lets the fragment change and its loading start.
        a.findViewById(R.id.activity_project_file_tab_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.project_file_fragment_two_recycler);
        // No footer in this list: two items are the two rows.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("设计资料", "合同.pdf"), Screens.rowTexts(list, R.id.adapter_project_file_fragment_two_name));

        Screens.tapRow(list, 0);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("平面图.pdf"), Screens.rowTexts(list, R.id.adapter_project_file_fragment_two_name));
        // Checks 平面图.pdf inside the folder.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_project_file_fragment_two_gd).performClick();

        // The confirm button finishes with RESULT_PICKED, and the static lists then hold the
        // file's full address and name.
        a.findViewById(R.id.activity_project_file_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(project_file_Activity.RESULT_PICKED, shadowOf(a).getResultCode());
        assertEquals(List.of("https://files.example/project/3001/plan.pdf"), project_file_fragment_one.mjson_arr);
        assertEquals(List.of("平面图.pdf"), project_file_fragment_one.mjson_name);
    }
}
