/*
 * Browses a project's data folders one level at a time. mPath is a stack of opened folders.
 * Opening a folder pushes onto it, and back pops it. Each of these steps, and each dialog answer,
 * then calls postList, which retitles the screen and reloads the listing of the folder on top
 * (parent "0" when the stack is empty). A delete confirmed in the dialog goes through postDelete,
 * which reloads the same folder on success, while files open through PictureVideoFilesLoadingUtil
 * with their path made absolute against the file host.
 */
package com.example.tjhd.my_activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.Answer;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.my_activity.adapter.Fragment_data_list_adapter;
import com.example.tjhd.my_activity.bean.data_bean;
import com.example.utils.Utils_Json;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * 项目资料: the folders and files of a project's data (extras project_id, titleName, auth) through
 * Fragment_data_list_adapter. A folder opens its contents (back goes up again), a file opens from
 * the file host; with the right "RW" a row's operation icon offers deleting it.
 */
public class project_data_Activity extends BaseActivity implements BaseInterface {
    /**
     * Prefix for a file path that is not already a full address; onItemClickFile adds it only when
     * the path does not start with http.
     */
    private static final String FILE_HOST = "https://files.example/";
    private String project_id;
    private String auth;
    private String titleName;
    private TextView mTitle;
    private Fragment_data_list_adapter mAdapter;
    /** The folders opened, from the top: [id, name] each. */
    private final ArrayList<String[]> mPath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_data);
        initView();
        // initView has to run first: initData calls postList, which writes mTitle and fills
        // mAdapter, both of which initView creates.
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        findViewById(R.id.activity_project_data_finish).setOnClickListener(v -> onBackPressed());
        mTitle = findViewById(R.id.activity_project_data_title);
        RecyclerView recycler = findViewById(R.id.activity_project_data_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new Fragment_data_list_adapter();
        // Gives the adapter a null list and an empty right before the first listing arrives;
        // postList replaces both with the response.
        mAdapter.updataList(null, "");
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        // A missing right becomes "" so the adapter always gets a string. A missing titleName
        // falls back to 项目资料, the title shown at the top level.
        auth = intent.getStringExtra("auth") == null ? "" : intent.getStringExtra("auth");
        titleName = intent.getStringExtra("titleName") == null ? "项目资料" : intent.getStringExtra("titleName");
        postList();
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new Fragment_data_list_adapter.OnItemClickListener() {
            @Override
            public void onItemClickFolder(int position, String name, String id) {
                // Pushes the opened folder; postList reads the top entry for both the parent id
                // and the title. For example, opening folder 12 named 图纸 lists parent 12 under the
                // title 图纸.
                mPath.add(new String[]{id, name});
                postList();
            }

            @Override
            public void onItemClickFile(int position, String filepath, String name) {
                // A path not starting with http is taken as a key at the file host.
                PictureVideoFilesLoadingUtil.FileLoading(act, filepath.startsWith("http") ? filepath : FILE_HOST + filepath, name);
            }
        });
        mAdapter.setOnItemClickListener2((position, img, id, filetype, suffix, canSetVisual, name) -> {
            // A filetype of wjj marks a folder, so the prompt names either a folder or a file.
            HintDialogBase.showDialog(act, (filetype.equals("wjj") ? "删除文件夹“" : "删除文件“") + name + "”？", "删除", "取消");
            HintDialogBase.setOnClickListener(str -> {
                // The dialog reports the pressed button by its label, so only 删除 deletes.
                if (str.equals("删除")) {
                    postDelete(id);
                } else {
                    // Any other answer reloads the current folder instead of deleting.
                    postList();
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only at the top level. Inside a folder it pops one level and
        // reloads, so with the path [A, B] back lists A.
        if (mPath.isEmpty()) {
            super.onBackPressed();
        } else {
            mPath.remove(mPath.size() - 1);
            postList();
        }
    }

    private void postList() {
        // The title and the parent both come from the top of mPath; "0" is the parent id of the
        // top level.
        mTitle.setText(mPath.isEmpty() ? titleName : mPath.get(mPath.size() - 1)[1]);
        String parent = mPath.isEmpty() ? "0" : mPath.get(mPath.size() - 1)[0];
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectData_List("V3En.ProjectData.List", project_id, parent)
                .enqueue(new Answer(act) {
                    @Override
                    protected void onData(String json) {
                        // Folders are added before files, as type 1 then type 2, so folders are
                        // listed first.
                        ArrayList<data_bean> items = new ArrayList<>();
                        try {
                            JSONObject data = new JSONObject(json).getJSONObject("data");
                            JSONArray folders = Utils_Json.getJSONArrayVal(data, "folders");
                            for (int i = 0; i < folders.length(); i++) {
                                items.add(new data_bean(1, folders.getJSONObject(i).toString()));
                            }
                            JSONArray files = Utils_Json.getJSONArrayVal(data, "files");
                            for (int i = 0; i < files.length(); i++) {
                                items.add(new data_bean(2, files.getJSONObject(i).toString()));
                            }
                        } catch (JSONException ignored) {
                        }
                        // auth goes with every listing so the adapter can offer the operations
                        // that match the right.
                        mAdapter.updataList(items, auth);
                    }
                });
    }

    private void postDelete(String id) {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectData_Delete("V3En.ProjectData.Delete", project_id, id)
                .enqueue(new Answer(act) {
                    @Override
                    protected void onData(String json) {
                        Util.showToast(act, "删除成功");
                        // Reloads the folder still on top of mPath, so the deleted row disappears
                        // without leaving that folder.
                        postList();
                    }
                });
    }
}
