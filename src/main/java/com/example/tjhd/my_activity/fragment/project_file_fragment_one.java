/*
 * Lists a project's stored files from V3En.ProjectFile.List for picking. The checked files live in
 * the public static lists, which outlive this fragment, so checks made here or in the folder tab
 * survive tab switches and are read by the hosting screen. On each load the fragment counts how
 * many listed files are already in mjson_arr by their address, and passes that count with the
 * total to the adapter. toHostAddresses is static and runs on confirm, prefixing plain keys with
 * the file host.
 */
package com.example.tjhd.my_activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.my_activity.adapter.project_file_fragment_one_adapter;
import com.example.tjhd_hy.project.activity.adapter.Construction_look;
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
 * The project's stored files (V3En.ProjectFile.List), shown by project_file_fragment_one_adapter,
 * which keeps the checked files in the static lists, index-aligned: mjson_arr their object keys
 * (toHostAddresses turns them into their addresses at the file host, so an upload keeps them as
 * they are), mjson_name their names, file_size their sizes. The screen that reads them clears them.
 * mjson_size holds "file_size,id" of the files checked in a folder listing
 * (project_file_fragment_two_adapter).
 */
public class project_file_fragment_one extends Fragment {
    /**
     * Prefix added by toHostAddresses. A value already starting with it is left alone, so a second
     * call does not prefix it twice.
     */
    private static final String FILE_HOST = "https://files.example/";

    /**
     * Object keys of the checked files (full addresses after toHostAddresses); index i here
     * matches index i in mjson_name and file_size.
     */
    public static ArrayList<String> mjson_arr = new ArrayList<>();
    public static ArrayList<String> mjson_name = new ArrayList<>();
    public static ArrayList<String> file_size = new ArrayList<>();
    /**
     * Holds "file_size,id" strings for files checked in a folder listing, kept apart from the
     * three index-aligned lists.
     */
    public static ArrayList<String> mjson_size = new ArrayList<>();

    /**
     * Rows of the latest successful response; a failed request keeps them, so noData reflects the
     * last good list.
     */
    private final ArrayList<Construction_look> files = new ArrayList<>();
    private project_file_fragment_one_adapter adapter;
    private View noData;

    public static project_file_fragment_one newInstance(String projectId) {
        project_file_fragment_one fragment = new project_file_fragment_one();
        Bundle args = new Bundle();
        args.putString("project_id", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_file_fragment_one, container, false);
        noData = view.findViewById(R.id.project_file_fragment_one_noData);
        RecyclerView recycler = view.findViewById(R.id.project_file_fragment_one_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new project_file_fragment_one_adapter(requireActivity());
        // the checks are in the static lists already; the adapter needs a listener all the same
        adapter.setOnItemClickListener((position, jsons, names) -> {
        });
        // Binds the still-empty list with a total and a checked count of 0; load replaces all
        // three.
        adapter.updataList(files, 0, 0);
        recycler.setAdapter(adapter);
        // Missing arguments give an empty project id, which is still sent.
        load(getArguments() == null ? "" : getArguments().getString("project_id", ""));
        return view;
    }

    /** Turns the checked files' object keys into their addresses at the file host (on 确定). */
    public static void toHostAddresses() {
        // A key such as a/b.pdf becomes the host address followed by a/b.pdf; an entry already
        // starting with the host stays as it is.
        for (int i = 0; i < mjson_arr.size(); i++) {
            if (!mjson_arr.get(i).startsWith(FILE_HOST)) {
                mjson_arr.set(i, FILE_HOST + mjson_arr.get(i));
            }
        }
    }

    private void load(String projectId) {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectFile_List("V3En.ProjectFile.List", projectId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The answer may come after the fragment was removed, for example by a tab
                        // switch, when requireActivity and the views are no longer usable, so it
                        // stops here.
                        if (!isAdded()) {
                            return;
                        }
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // Replaces rather than appends, so a repeated load lists each file
                            // once.
                            files.clear();
                            int checked = 0;
                            try {
                                JSONArray data = new JSONObject(body).getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    files.add(new Construction_look("", data.getJSONObject(i).toString()));
                                    // A file counts as checked when its address is among the
                                    // stored keys. With 3 files listed and all 3 found, the
                                    // adapter gets 3 and 3 and treats the whole list as checked.
                                    if (mjson_arr.contains(Utils_Json.getStrVal(data.getJSONObject(i), "address"))) {
                                        checked++;
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                            // "选中" is posted once every listed file is checked
                            adapter.updataList(files, files.size(), checked);
                            noData.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(requireActivity());
                            ActivityCollectorTJ.finishAll(requireActivity());
                            startActivity(new Intent(requireActivity(), LoginActivity.class));
                        } else {
                            // Any other code shows the backend's message and leaves the list as it
                            // was.
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils.show("网络异常，请稍后重试");
                        // On failure the old rows stay; the empty view appears only when nothing
                        // has been loaded yet.
                        noData.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
