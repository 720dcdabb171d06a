package com.example.tjhd.my_activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
 * The project's stored files (V3En.ProjectFile.List), each with a check box. The checked files
 * are kept in the static lists, index-aligned: mjson_arr their addresses at the file host (so an
 * upload keeps them as they are), mjson_name their names, file_size their sizes. The screen that
 * reads them clears them.
 */
public class project_file_fragment_one extends Fragment {
    private static final String FILE_HOST = "https://files.example/";

    public static ArrayList<String> mjson_arr = new ArrayList<>();
    public static ArrayList<String> mjson_name = new ArrayList<>();
    public static ArrayList<String> file_size = new ArrayList<>();

    private final ArrayList<JSONObject> files = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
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
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_project_file_pick, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind(holder.itemView, files.get(position));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        recycler.setAdapter(adapter);
        load(getArguments() == null ? "" : getArguments().getString("project_id", ""));
        return view;
    }

    private void bind(View row, JSONObject file) {
        String address = FILE_HOST + Utils_Json.getStrVal(file, "address");
        String name = Utils_Json.getStrVal(file, "draw_name");
        String size = Utils_Json.getStrVal(file, "file_size");
        ((TextView) row.findViewById(R.id.adapter_project_file_pick_name)).setText(name);
        ((TextView) row.findViewById(R.id.adapter_project_file_pick_info)).setText(
                Utils_Json.getStrVal(file, "uploader") + "  " + Utils_Json.getStrVal(file, "create_time"));
        CheckBox check = row.findViewById(R.id.adapter_project_file_pick_check);
        check.setOnCheckedChangeListener(null);
        check.setChecked(mjson_arr.contains(address));
        check.setOnCheckedChangeListener((button, checked) -> {
            int i = mjson_arr.indexOf(address);
            if (checked && i < 0) {
                mjson_arr.add(address);
                mjson_name.add(name);
                file_size.add(size);
            } else if (!checked && i >= 0) {
                mjson_arr.remove(i);
                mjson_name.remove(i);
                file_size.remove(i);
            }
        });
        row.setOnClickListener(v -> check.toggle());
    }

    private void load(String projectId) {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectFile_List("V3En.ProjectFile.List", projectId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!isAdded()) {
                            return;
                        }
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            files.clear();
                            try {
                                JSONArray data = new JSONObject(body).getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    files.add(data.getJSONObject(i));
                                }
                            } catch (JSONException ignored) {
                            }
                            adapter.notifyDataSetChanged();
                            noData.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(requireActivity());
                            ActivityCollectorTJ.finishAll(requireActivity());
                            startActivity(new Intent(requireActivity(), LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
