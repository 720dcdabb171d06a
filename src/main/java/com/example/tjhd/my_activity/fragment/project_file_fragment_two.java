/*
 * Browses a project's data folders so the user can pick files. path holds the ids of the opened
 * folders, and load lists the folder on top (parent "0" when path is empty) through
 * V3En.ProjectData.List, showing 上一级 only below the top. Each successful listing is rebuilt from
 * scratch with folders first. The count of files, and of files whose filepath is already in
 * project_file_fragment_one.mjson_arr, goes to the adapter with it. The checks themselves stay in
 * project_file_fragment_one's static lists, so they survive leaving a folder or the tab.
 */
package com.example.tjhd.my_activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.my_activity.adapter.project_file_fragment_two_adapter;
import com.example.tjhd.my_activity.bean.data_bean;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The project's data folders (V3En.ProjectData.List) to pick files from, shown by
 * project_file_fragment_two_adapter: a folder opens its contents (上一级 goes back up), a file opens
 * from the file host, a file's check goes into project_file_fragment_one's static lists, which the picking screen reads.
 */
public class project_file_fragment_two extends Fragment {
    /**
     * Rows of the current folder; the same list object is handed to the adapter on every load.
     */
    private final ArrayList<data_bean> items = new ArrayList<>();
    /** The folders opened, from the top. */
    private final ArrayList<String> path = new ArrayList<>();
    private project_file_fragment_two_adapter adapter;
    private TextView up;
    /**
     * Read from the arguments in onCreateView before the first load; it is empty when no arguments
     * were given.
     */
    private String projectId = "";

    public static project_file_fragment_two newInstance(String projectId) {
        project_file_fragment_two fragment = new project_file_fragment_two();
        Bundle args = new Bundle();
        args.putString("project_id", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_file_fragment_two, container, false);
        projectId = getArguments() == null ? "" : getArguments().getString("project_id", "");
        up = view.findViewById(R.id.project_file_fragment_two_up);
        up.setOnClickListener(v -> {
            // The button is visible only while path has an entry (see load), so this pop always
            // has an entry to remove.
            path.remove(path.size() - 1);
            load();
        });
        RecyclerView recycler = view.findViewById(R.id.project_file_fragment_two_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new project_file_fragment_two_adapter(requireActivity());
        // the checks are in the static lists already; the adapter needs a listener all the same
        adapter.setOnItemClickListener((position, jsons) -> {
        });
        adapter.setOnItemClickListener2(new project_file_fragment_two_adapter.OnItemClickListener2() {
            @Override
            public void onItemClickFolder(int id, String id2, String name) {
                // The second argument is the folder id that becomes the next parent for load.
                path.add(id2);
                load();
            }

            @Override
            public void onItemClickFile(int id, String id2, String name) {
                // The file's key is resolved against the file host to download and open it.
                PictureVideoFilesLoadingUtil.FileLoading(requireActivity(), "https://files.example/" + id2, name);
            }
        });
        // Binds an empty list with zero counts before the first response; "" and true are passed
        // unchanged on every call.
        adapter.updataList(items, "", 0, 0, true);
        recycler.setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        // The visibility is set before the request, so the button matches path even when the
        // request fails.
        up.setVisibility(path.isEmpty() ? View.GONE : View.VISIBLE);
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectData_List("V3En.ProjectData.List", projectId, path.isEmpty() ? "0" : path.get(path.size() - 1))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A late answer after the fragment was removed would reach invalid views
                        // and requireActivity, so it is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // The rows are cleared only on success; an error code keeps the
                            // previous folder's rows on screen.
                            items.clear();
                            int files = 0;
                            int checked = 0;
                            try {
                                JSONObject data = new JSONObject(body).getJSONObject("data");
                                JSONArray folders = Utils_Json.getJSONArrayVal(data, "folders");
                                for (int i = 0; i < folders.length(); i++) {
                                    // Type 1 rows are folders and type 2 rows are files; folders
                                    // come first.
                                    items.add(new data_bean(1, folders.getJSONObject(i).toString()));
                                }
                                JSONArray list = Utils_Json.getJSONArrayVal(data, "files");
                                for (int i = 0; i < list.length(); i++) {
                                    items.add(new data_bean(2, list.getJSONObject(i).toString()));
                                    // Only files are counted. A folder holding 4 folders and 2
                                    // files gives files = 2, the total the adapter compares the
                                    // checked count with.
                                    files++;
                                    // A file counts as checked when its filepath is already
                                    // stored. With 2 files and 1 stored, checked is 1, so the list
                                    // is not treated as fully checked.
                                    if (project_file_fragment_one.mjson_arr.contains(Utils_Json.getStrVal(list.getJSONObject(i), "filepath"))) {
                                        checked++;
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                            // "选中" is posted once every listed file is checked
                            adapter.updataList(items, "", files, checked, true);
                        } else if (code.equals("10101")) {
                            // 10101 means the session ended: stored preferences are wiped, the
                            // collected activities finished and the login screen started.
                            Utils_Sp.DeleteAll(requireActivity());
                            ActivityCollectorTJ.finishAll(requireActivity());
                            startActivity(new Intent(requireActivity(), LoginActivity.class));
                        } else {
                            // Any other code shows the backend's message and keeps the current
                            // rows.
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        // Unlike an error code, a network failure empties the list and resets both
                        // counts to 0.
                        items.clear();
                        adapter.updataList(items, "", 0, 0, true);
                    }
                });
    }
}
