/*
 * Shows a mixed list of folders and files built from data_bean items whose JSON strings are parsed
 * on bind. It lets the user check files into the same static selection lists that
 * project_file_fragment_one holds. Type 1 rows are folders: they hide the check icon and size and
 * report taps through onItemClickFolder. Other rows are files, shown with a type icon, optional
 * size text and a check icon. Tapping a file row calls onItemClickFile. Tapping its check icon
 * updates the four shared lists, posts a file_qx_act event and reports the selection to
 * OnItemClickListener. When isMultiple is false, a new check first clears every earlier one.
 */
package com.example.tjhd.my_activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.my_activity.bean.data_bean;
import com.example.tjhd.my_activity.bean.file_qx_act;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class project_file_fragment_two_adapter extends RecyclerView.Adapter<project_file_fragment_two_adapter.Viewholder> {

    /**
     * Rows to show. This is null until updataList runs, and getItemCount dereferences it, so
     * updataList must come before layout.
     */
    private ArrayList<data_bean> mData;

    private OnItemClickListener mListener;
    private OnItemClickListener2 mListener2;
    private Context context;
    private LayoutInflater inflater;
    private int wj_number = 0;
    /**
     * number counts checked files and is compared with wj_number after each check; the two being
     * equal posts "选中". In single-choice mode, number is reset to 0 before each new check.
     */
    private int number = 0;
    private String mType = "";
    /**
     * When this is false, checking a file replaces the whole selection instead of adding to it.
     */
    private boolean isMultiple;

    public project_file_fragment_two_adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //从Activity直接传递数据
    public void updataList(ArrayList<data_bean> mData, String type, int wj_number, int number, boolean isMultiple) {
        // A null list becomes an empty one so the count is 0. Otherwise the caller's list itself
        // is kept.
        if (mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = mData;
        }
        this.mType = type;
        this.wj_number = wj_number;
        this.number = number;
        this.isMultiple = isMultiple;
        notifyDataSetChanged();
    }


    //Item点击
    public interface OnItemClickListener {
        //定义接口，说明我需要发生点击的数据。
        /**
         * @param id    选中的位置
         * @param jsons //已选中的集合
         */
        void onItemClick(int id, ArrayList<String> jsons);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    //Item文件点击
    public interface OnItemClickListener2 {
        //定义接口，说明我需要发生点击的数据。
        /**
         * @param id 选中的位置
         * @param id2 文件夹id或文件链接
         * @param name 选中的名字
         */
        void onItemClickFolder(int id,String id2,String name);
        void onItemClickFile(int id,String id2,String name);
    }

    public void setOnItemClickListener2(project_file_fragment_two_adapter.OnItemClickListener2 listener) {
        mListener2 = listener;
    }



    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_file_fragment_two, parent, false);
        return new Viewholder(view);
    }

    /**
     * Each row is built from its own JSON string on every bind. Visibility, icons and listeners
     * are all set again here because holders are recycled across folder and file rows.
     */
    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        String name = "";
        String content = "";
        String time = "";
        String mz = "";
        String filepath = "";
        String view_size="";
        // file_size starts as "0" rather than empty, so a file whose JSON lacks the key still adds
        // "0" to the size lists.
        String file_size="0";
        String id="";


        //是否显示最上端白色分割符
        holder.mView.setVisibility(View.GONE);
        data_bean demo = mData.get(position);
        // Type 1 marks a folder; every other value is treated as a file.
        if (demo.getType() == 1){
            holder.mImageview.setImageResource(R.drawable.fragment_data_wjj);
            try {
                JSONObject object = new JSONObject(demo.getJson());
                name = object.getString("name");//名字
                content = object.getString("createtime");//时间
                mz = object.getString("creator_name");//作者
                id = object.getString("id");//id
            } catch (JSONException e) {
            }

            // Folders get no check icon or size, so they can never enter the selection lists.
            holder.mImage_gd.setVisibility(View.GONE);
            holder.mSize.setVisibility(View.GONE);
            holder.mSize_h.setVisibility(View.GONE);
            holder.mMz.setText(mz);
            holder.mName.setText(name);
            try {
                // Drops the last three characters, so "12:30:45" becomes "12:30". A string shorter
                // than three characters leaves the time empty.
                time = content.substring(0, content.length() - 3);
            } catch (Exception e) {
            }

            holder.mTime.setText(time);
            String finalId = id;
            String finalName = name;
            // The folder tap is wired only if mListener2 was registered before this bind. It
            // passes the folder's id, not a path.
            if (mListener2 != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener2.onItemClickFolder(position, finalId, finalName);
                    }
                });
            }
        }else {
            try {
                JSONObject object = new JSONObject(demo.getJson());
                name = object.getString("name");//名字
                content = object.getString("createtime");//时间
                mz = object.getString("creator_name");//作者
                filepath = object.getString("filepath");//链接
                id = object.getString("id");//id
                view_size = object.getString("view_size");//编辑大小
                // If any read throws, the reads after it are skipped. For example, a missing
                // view_size leaves file_size at "0" and the size text hidden.
                file_size = object.getString("file_size");//文件大小
            } catch (JSONException e) {
            }

            // The size text and its separator show only for a real view_size. The values "0", an
            // empty string and the literal text "null" hide both views.
            if (view_size.equals("0")||view_size.equals("")||view_size.equals("null")){
                holder.mSize.setVisibility(View.GONE);
                holder.mSize_h.setVisibility(View.GONE);
            }else {
                holder.mSize.setVisibility(View.VISIBLE);
                holder.mSize_h.setVisibility(View.VISIBLE);
                holder.mSize.setText(view_size);
            }

            // The checks run in this order, and the first match picks the icon. A path matching
            // none of them gets the generic icon.
            if(Util.Image(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_img);
            }else if (Util.Dwg(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_dwg);
            }else if (Util.Excel(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_excel);
            }else if (Util.MP4(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_mpsi);
            }else if (Util.Ppt(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_ppt);
            }else if (Util.Txt(filepath)){
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_txt);
            }else {
                holder.mImageview.setImageResource(R.drawable.fragment_data_list_item_wz);
            }

            holder.mMz.setText(mz);
            holder.mName.setText(name);
            try {
                time = content.substring(0, content.length() - 3);
            } catch (Exception e) {
            }

            holder.mTime.setText(time);

            holder.mImage_gd.setVisibility(View.VISIBLE);

            //选中
            if (project_file_fragment_one.mjson_arr.size() == 0){
                holder.mImage_gd.setImageResource(R.drawable.checked_false);
            }else {
                for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                    if (!filepath.equals(project_file_fragment_one.mjson_arr.get(i))) {
                        holder.mImage_gd.setImageResource(R.drawable.checked_false);
                    }
                }
                for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                    if (filepath.equals(project_file_fragment_one.mjson_arr.get(i))) {
                        holder.mImage_gd.setImageResource(R.drawable.adapter_upload_data_fragment_two_true);
                    }
                }
            }


            String finalFile_size = file_size;
            String finalId = id;
            String finalName = name;
            String finalFilepath = filepath;
            holder.mImage_gd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The current state comes from the icon, by comparing its ConstantState with
                    // the checked drawable's. The icon and the shared lists must stay in step.
                    Drawable name = holder.mImage_gd.getDrawable();
                    Drawable gouxuan = context.getResources().getDrawable(R.drawable.adapter_upload_data_fragment_two_true);
                    Drawable.ConstantState constantState = gouxuan.getConstantState();
                    if (name.getConstantState().equals(constantState)) {
                        holder.mImage_gd.setImageResource(R.drawable.checked_false);
                        for (int i = 0; i < project_file_fragment_one.mjson_arr.size(); i++) {
                            if (project_file_fragment_one.mjson_arr.get(i).equals(finalFilepath)) {//移除
                                // Three lists are trimmed at the same index i, keeping path, name
                                // and file_size aligned. mjson_size is instead trimmed by value,
                                // removing the first entry equal to "size,id".
                                project_file_fragment_one.mjson_arr.remove(i);
                                project_file_fragment_one.mjson_name.remove(i);
                                project_file_fragment_one.mjson_size.remove(finalFile_size + "," + finalId);
                                project_file_fragment_one.file_size.remove(i);
                                number--;
                                EventBus.getDefault().post(new file_qx_act("取消"));
                                break;
                            }
                        }
                    } else {
                        //如果不是多选，则需要把集合先清空
                        if (!isMultiple){
                            // For example, with row A checked, tapping B's icon empties all four
                            // lists and sets number to 0. It then rebinds every row so A shows
                            // unchecked, and adds B, leaving number at 1.
                            project_file_fragment_one.mjson_arr.clear();
                            project_file_fragment_one.mjson_name.clear();
                            project_file_fragment_one.mjson_size.clear();
                            project_file_fragment_one.file_size.clear();
                            number = 0;
                            notifyDataSetChanged();
                        }
                        project_file_fragment_one.mjson_arr.add(finalFilepath);
                        project_file_fragment_one.mjson_name.add(finalName);
                        // Size and id are stored together as one string, such as "2048,17". This
                        // is the exact form the uncheck branch removes.
                        project_file_fragment_one.mjson_size.add(finalFile_size + "," + finalId);
                        project_file_fragment_one.file_size.add(finalFile_size);
                        holder.mImage_gd.setImageResource(R.drawable.adapter_upload_data_fragment_two_true);
                        number++;
                        // For example, with wj_number 4 in multiple mode, the fourth check makes
                        // number 4 and posts "选中". In single-choice mode, number never goes above
                        // 1.
                        if (number == wj_number) {
                            EventBus.getDefault().post(new file_qx_act("选中"));
                        }
                    }
                    // mListener has no null check, so setOnItemClickListener must be called before
                    // any check tap. Only the path list is reported.
                    mListener.onItemClick(position, project_file_fragment_one.mjson_arr);
                }
            });

            // Tapping a file row hands its path and name to onItemClickFile. The check icon keeps
            // its own separate listener.
            if (mListener2 != null) {
                String finalName1 = name;
                String finalFilepath1 = filepath;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mListener2.onItemClickFile(position, finalFilepath1,finalName1);

                    }
                });
            }

        }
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
        ImageView mImageview;
        TextView mSize;
        /**
         * mSize_h is always shown and hidden together with mSize.
         */
        TextView mSize_h;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_project_file_fragment_two_name);
            mTime = itemView.findViewById(R.id.adapter_project_file_fragment_two_shijian);
            mMz = itemView.findViewById(R.id.adapter_project_file_fragment_two_zuozhe);
            mView = itemView.findViewById(R.id.adapter_project_file_fragment_two_view);
            mImage_gd = itemView.findViewById(R.id.adapter_project_file_fragment_two_gd);
            mImageview = itemView.findViewById(R.id.adapter_project_file_fragment_two_image);
            mSize = itemView.findViewById(R.id.adapter_project_file_fragment_two_size);
            mSize_h = itemView.findViewById(R.id.adapter_project_file_fragment_two_size_heng);
        }
    }


}
