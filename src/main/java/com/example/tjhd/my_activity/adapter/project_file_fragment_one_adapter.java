/*
 * Shows a list of file records, each parsed from its JSON string, as rows with a name, an author,
 * a trimmed time and a check icon. The checked files are kept in static parallel lists held by
 * project_file_fragment_one. updataList supplies the rows plus the two counts used for the "all
 * checked" event. onBindViewHolder fills each row from one of two JSON shapes, chosen by the item
 * type, and wires the taps. Tapping the check icon adds or removes the file's path, name and size
 * at the same index in the shared lists, posts a file_qx_act event through EventBus, and then
 * reports the current selection to OnItemClickListener.
 */
package com.example.tjhd.my_activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.tjhd.R;
import com.example.tjhd.my_activity.bean.file_qx_act;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;
import com.example.tjhd_hy.project.activity.adapter.Construction_look;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class project_file_fragment_one_adapter extends RecyclerView.Adapter<project_file_fragment_one_adapter.Viewholder> {

    /**
     * Rows to show. This is null until updataList runs, and getItemCount reads its size, so
     * updataList must be called before the list is laid out.
     */
    private ArrayList<Construction_look> mData;

    private OnItemClickListener mListener;
    private OnItemClickListener2 mListener2;
    private Context context;
    private LayoutInflater inflater;
    /**
     * number is the running count of checked rows and changes by one per check tap. When it
     * reaches wj_number, the "选中" event is posted.
     */
    private int wj_number = 0;
    private int number = 0;

    public project_file_fragment_one_adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //从Activity直接传递数据
    public void updataList(ArrayList<Construction_look> mData, int wj_number, int number) {
        // A null list becomes an empty one, so getItemCount returns 0. Otherwise the caller's list
        // itself is kept, so later changes to it show up on the next bind.
        if (mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = mData;
        }
        this.wj_number = wj_number;
        this.number = number;
        notifyDataSetChanged();
    }


    //Item点击
    public interface OnItemClickListener {
        //定义接口，说明我需要发生点击的数据。
        /**
         * @param id    选中的位置
         * @param jsons //已选中的集合
         * @param names //已选中的名字集合
         */
        void onItemClick(int id, ArrayList<String> jsons, ArrayList<String> names);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    //Item文件点击
    public interface OnItemClickListener2 {
        //定义接口，说明我需要发生点击的数据。
        /**
         * @param id   选中的位置
         * @param name 选中的文件链接
         */
        void onItemClick2(int id, String name);
    }

    public void setOnItemClickListener2(OnItemClickListener2 listener) {
        mListener2 = listener;
    }



    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_file_fragment_one, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // The fields default to empty strings. If a JSON read throws, every field after it keeps
        // its default.
        String name = "";
        String content = "";
        String time = "";
        String mz = "";
        String filepath = "";
        String file_size="";

        //是否显示最上端白色分割符
        if (position == 0) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mView.setVisibility(View.GONE);
        }


        Construction_look demo = mData.get(position);

        // Items of type "code" carry designer and dwg_address keys, while all other items carry
        // uploader and address. The two branches therefore read different keys into the same
        // locals.
        if (demo.getType().equals("code")){

            try {
                JSONObject object = new JSONObject(demo.getJosn());
                name = object.getString("draw_name");//名字
                // The discarded read of "code" still throws when the key is missing. That skips
                // the remaining reads and leaves filepath and file_size empty.
                object.getString("code");//口令
                content = object.getString("create_time");//时间
                mz = object.getString("designer");//作者
                filepath = object.getString("dwg_address");//链接
                file_size = object.getString("file_size");//文件大小
            } catch (JSONException e) {
            }

            holder.mMz.setText(mz);
            holder.mName.setText(name);
            try {
                // Drops the last three characters, so "12:30:45" becomes "12:30". A string shorter
                // than three characters throws, and the time then shows empty.
                time = content.substring(0, content.length() - 3);
            } catch (Exception e) {
            }

            holder.mTime.setText(time);

            // The row listener is attached only if mListener2 was registered before this bind.
            if (mListener2 != null) {
                String finalFilepath = filepath;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (demo.getType().equals("code")){
                            mListener2.onItemClick2(position, finalFilepath);
                        }
                    }
                });
            }

        }else {
            try {
                JSONObject object = new JSONObject(demo.getJosn());
                name = object.getString("draw_name");//名字
                mz = object.getString("uploader");//作者
                content = object.getString("create_time");//时间
                filepath = object.getString("address");//链接
                object.getString("id");//id
                file_size = object.getString("file_size");//文件大小
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.mMz.setText(mz);
            holder.mName.setText(name);
            try {
                time = content.substring(0, content.length() - 3);
            } catch (Exception e) {
            }

            holder.mTime.setText(time);

            String finalFilepath = filepath;
            String finalName = name;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This branch only handles rows whose type is not "code", yet it opens the
                    // file only when the type is the empty string. It passes the fixed base URL
                    // joined with the address, plus the name. The context must be an Activity for
                    // this cast.
                    if (demo.getType().equals("")){
                        PictureVideoFilesLoadingUtil.FileLoading((Activity) context, "https://oss.example/"+finalFilepath, finalName);
                    }

                }
            });
        }

        //选中
        String finalFilepath = filepath;
        // The icon is set on every bind because holders are recycled. Together, the two loops
        // leave the checked icon exactly when filepath appears in mjson_arr, and the unchecked
        // icon otherwise.
        if (project_file_fragment_one.mjson_arr.size() == 0){
            holder.mImage_gd.setImageResource(R.drawable.checked_false);
        }else {
            for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                if (!finalFilepath.equals(project_file_fragment_one.mjson_arr.get(i))) {
                    holder.mImage_gd.setImageResource(R.drawable.checked_false);
                }
            }
            for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                if (finalFilepath.equals(project_file_fragment_one.mjson_arr.get(i))) {
                    holder.mImage_gd.setImageResource(R.drawable.adapter_upload_data_fragment_two_true);
                }
            }
        }


        String finalName = name;
        String finalFile_size = file_size;
        holder.mImage_gd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current state is read from the icon itself by comparing its ConstantState
                // with that of the checked drawable. The icon and mjson_arr must therefore stay in
                // step.
                Drawable name = holder.mImage_gd.getDrawable();
                Drawable gouxuan = context.getResources().getDrawable(R.drawable.adapter_upload_data_fragment_two_true);
                Drawable.ConstantState constantState = gouxuan.getConstantState();
                if (name.getConstantState().equals(constantState)) {
                    holder.mImage_gd.setImageResource(R.drawable.checked_false);
                    // Removing at the same index i from all three lists keeps path, name and size
                    // aligned. Only the first matching entry is removed.
                    for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                        if (project_file_fragment_one.mjson_arr.get(i).equals(finalFilepath)) {//移除
                            project_file_fragment_one.mjson_arr.remove(i);
                            project_file_fragment_one.mjson_name.remove(i);
                            project_file_fragment_one.file_size.remove(i);
                            number--;
                            EventBus.getDefault().post(new file_qx_act("取消"));
                            break;
                        }
                    }
                } else {
                    project_file_fragment_one.mjson_arr.add(finalFilepath);
                    project_file_fragment_one.mjson_name.add(finalName);
                    project_file_fragment_one.file_size.add(finalFile_size);
                    holder.mImage_gd.setImageResource(R.drawable.adapter_upload_data_fragment_two_true);
                    // For example, with wj_number 3 and number 2, checking one more row makes
                    // number 3 and posts "选中".
                    number++;
                    if (number == wj_number) {
                        EventBus.getDefault().post(new file_qx_act("选中"));
                    }
                }
                // mListener is called without a null check, so setOnItemClickListener must have
                // run before any check tap. The position passed is the one captured when the row
                // was bound.
                mListener.onItemClick(position, project_file_fragment_one.mjson_arr, project_file_fragment_one.mjson_name);
            }
        });

    }



    @Override
    public int getItemCount() {

        return mData.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mTime;
        TextView mMz;
        ImageView mView;
        ImageView mImage_gd;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_project_file_fragment_one_name);
            mTime = itemView.findViewById(R.id.adapter_project_file_fragment_one_shijian);
            mMz = itemView.findViewById(R.id.adapter_project_file_fragment_one_zuozhe);
            mView = itemView.findViewById(R.id.adapter_project_file_fragment_one_view);
            mImage_gd = itemView.findViewById(R.id.adapter_project_file_fragment_one_gd);
        }
    }


}
