/*
 * Feeds a RecyclerView with a list of data_bean rows, each carrying a JSON string, and adds one
 * footer row after them. updataList swaps in the list and the permission string and redraws every
 * row. getItemCount and getItemViewType put the footer at the last position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder parses each bean's JSON to fill either a
 * folder row (type 1) or a file row (type 2). Row taps go to OnItemClickListener and taps on a
 * row's action icon go to OnItemClickListener2; both listeners are set by the caller and read when
 * a row is bound.
 */
package com.example.tjhd.my_activity.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.my_activity.bean.data_bean;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_data_list_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until updataList is first called, so until then getItemCount returns 0 and not
     * even the footer is shown.
     */
    private ArrayList<data_bean> mData;
    private OnItemClickListener mListener;
    private OnItemClickListener2 mListener2;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Compared against "RW" during binding; only that exact value makes the action icon visible on
     * rows that no other rule hides.
     */
    private String mAuth;//权限

    /**
     * 更新列表
     * @param dataList bean
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updataList(ArrayList<data_bean> dataList, String auth) {
        // A null list is replaced by an empty one, so the adapter then shows the footer with blank
        // text instead of no rows at all.
        this.mData = dataList==null?new ArrayList<>():dataList;
        mAuth = auth;
        // Every row is rebound, including the footer, whose text depends on whether the list is
        // empty.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClickFolder(int position, String name, String id);//文件夹单击事件

        void onItemClickFile(int position, String filepath, String name);//文件单击事件
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener2(OnItemClickListener2 listener2) {
        mListener2 = listener2;
    }

    public interface OnItemClickListener2 {
        /**
         * img is the row's action icon, already switched to its pressed drawable when this is
         * called. filetype is "wjj" for folder rows and "wj" for file rows. Folder rows pass an
         * empty suffix and file rows pass an empty canSetVisual.
         */
        void onItemClick2(int position, ImageView img, String id, String filetype,String suffix,String canSetVisual,String name);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, and getItemViewType
        // returns no other value.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_data_list_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycler_fragment_resource_item_foot, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            // position is always below mData.size() here, because the footer takes the last
            // position.
            data_bean dataBean = mData.get(position);
            if (dataBean.getType() == 1) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_wjj);
                JSONObject j_temp = null;
                // Each field starts empty, so a field the JSON block does not reach keeps the
                // empty string.
                String id = "", j_name = "", j_mz = "", j_time = "", brand_id = "", pmprjid = "",canSetVisual="";
                try {
                    // If the JSON cannot be parsed, the catch skips every lookup and all fields
                    // stay empty. If a later lookup throws, the fields read before it keep their
                    // values.
                    j_temp = new JSONObject(dataBean.getJson());
                    brand_id = Utils_Json.getStrVal(j_temp, "brand_id");
                    pmprjid = Utils_Json.getStrVal(j_temp, "prjid");
                    j_name = Utils_Json.getStrVal(j_temp, "name");
                    j_time = Utils_Json.getStrVal(j_temp, "createtime");
                    j_mz = Utils_Json.getStrVal(j_temp, "creator_name");
                    id = Utils_Json.getStrVal(j_temp, "id");
                } catch (JSONException ignored) {
                }
                canSetVisual = Utils_Json.getStrVal(j_temp, "canSetVisual");
                itemViewHolder.mSize.setVisibility(View.GONE);
                itemViewHolder.mSize_h.setVisibility(View.GONE);
                // The separator before the creator name is hidden when there is no creator name.
                itemViewHolder.mTimeH.setVisibility(j_mz.isEmpty()?View.GONE:View.VISIBLE);
                itemViewHolder.mMz.setText(j_mz);
                itemViewHolder.mName.setText(j_name);
                String time = "";
                try {
                    // Drops the last three characters; for example, a 19-character time ending in
                    // ":45" becomes 16 characters. A string shorter than three characters,
                    // including the empty one, throws here, and time stays empty.
                    time = j_time.substring(0, j_time.length() - 3);
                } catch (Exception ignored) {
                }
                itemViewHolder.mTime.setText(time);
                // These copies exist because an anonymous class can capture only effectively final
                // locals, and id, j_name and canSetVisual were reassigned above.
                String finalId = id;
                String finalJ_name = j_name;
                String finalCanSetVisual = canSetVisual;
                // The listener keeps the position from this bind, so the reported position is
                // correct only until the row is bound again.
                itemViewHolder.mImage_gd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ItemViewHolder) holder).mImage_gd.setImageResource(R.drawable.fragment_data_list_item_gd_true);
                        mListener2.onItemClick2(position, ((ItemViewHolder) holder).mImage_gd, finalId, "wjj", "", finalCanSetVisual,finalJ_name);
                    }
                });
                //条目点击事件
                if (mListener != null) {
                    // The row tap is wired only if a listener exists at bind time, so a listener
                    // registered later reaches only rows bound after that.
                    String finalJ_name1 = j_name;
                    String finalId1 = id;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClickFolder(position, finalJ_name1,finalId1);
                        }
                    });
                }
                // 是否显示操作
                // 商务立项资料、招标文件在canSetVisual为false时不显示;
                // 无prjid但有brand_id的目录及施工图纸、竣工图纸、联系函不显示;
                // 其他情况下有RW权限时显示
                if((j_name.equals("商务立项资料")||j_name.equals("招标文件")) && canSetVisual.equals("false")){
                    // INVISIBLE rather than GONE keeps the space of the icon and time row in the
                    // layout.
                    itemViewHolder.mImage_gd.setVisibility(View.INVISIBLE);
                    itemViewHolder.mTime_linear.setVisibility(View.INVISIBLE);
                }else{
                    // Reached only when the first rule did not match. For example, a folder with
                    // an empty prjid and a brand_id of "5" hides its action icon whatever mAuth
                    // holds.
                    if ((pmprjid.isEmpty() && !brand_id.isEmpty()) ||
                            j_name.equals("施工图纸")||
                            j_name.equals("竣工图纸")||
                            j_name.equals("联系函")) {
                        itemViewHolder.mImage_gd.setVisibility(View.INVISIBLE);
                        itemViewHolder.mTime_linear.setVisibility(View.INVISIBLE);
                    } else {
                        // The time row shows in every case here; only the action icon depends on
                        // the permission.
                        itemViewHolder.mImage_gd.setVisibility(mAuth.equals("RW")?View.VISIBLE:View.INVISIBLE);
                        itemViewHolder.mTime_linear.setVisibility(View.VISIBLE);
                    }
                }

            } else if (dataBean.getType() == 2) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // File rows set these back to visible each time, because a recycled view may have
                // had them hidden by folder-row binding.
                itemViewHolder.mTime_linear.setVisibility(View.VISIBLE);
                itemViewHolder.mTimeH.setVisibility(View.VISIBLE);
                // view_size and suffix start at "0", so a file whose JSON fails to parse gets its
                // size hidden by the check below.
                String filepath = "", j_name = "", j_mz = "", j_time = "",
                        suffix = "0", id = "", j_view_size="0",pmprjid = "", brand_id = "", typeStr="";
                JSONObject j_temp;
                try {
                    j_temp = new JSONObject(dataBean.getJson());
                    brand_id = Utils_Json.getStrVal(j_temp, "brand_id");
                    pmprjid = Utils_Json.getStrVal(j_temp, "prjid");
                    j_name = Utils_Json.getStrVal(j_temp, "name");
                    j_time = Utils_Json.getStrVal(j_temp, "createtime");
                    j_mz = Utils_Json.getStrVal(j_temp, "creator_name");
                    filepath = Utils_Json.getStrVal(j_temp, "filepath");
                    id = Utils_Json.getStrVal(j_temp, "id");
                    j_view_size = Utils_Json.getStrVal(j_temp, "view_size");
                    suffix = Utils_Json.getStrVal(j_temp, "file_suffix");
                    typeStr = Utils_Json.getStrVal(j_temp, "type");
                } catch (JSONException ignored) {
                }
                // The icon is hidden when the JSON type is "1", when there is a brand_id without a
                // prjid, or when the name is one of two fixed names plus the file's own suffix.
                // For example, a suffix of "pdf" compares the name with the first fixed name
                // followed by ".pdf".
                if (typeStr.equals("1")||(pmprjid.isEmpty() && !brand_id.isEmpty())||j_name.equals("招标告知书."+suffix)||j_name.equals("平台规则学习手册."+suffix)) {
                    itemViewHolder.mImage_gd.setVisibility(View.INVISIBLE);
                } else {
                    // This applies only when no rule above hides the icon.
                    itemViewHolder.mImage_gd.setVisibility(mAuth.equals("RW")?View.VISIBLE:View.INVISIBLE);
                }

                // The size and its separator are shown only for a real value; "0", an empty string
                // and the literal text "null" all hide them.
                if (j_view_size.equals("0") || j_view_size.equals("") || j_view_size.equals("null")) {
                    itemViewHolder.mSize.setVisibility(View.GONE);
                    itemViewHolder.mSize_h.setVisibility(View.GONE);
                } else {
                    itemViewHolder.mSize.setVisibility(View.VISIBLE);
                    itemViewHolder.mSize_h.setVisibility(View.VISIBLE);
                    itemViewHolder.mSize.setText(j_view_size);
                }
                //赋值图标
                if (Util.Image(filepath)) {
                    // The path checks run in order and the first one that matches picks the icon.
                    // A path that matches none gets the generic icon in the last branch.
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_img);
                } else if (Util.Dwg(filepath)) {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_dwg);
                } else if (Util.Excel(filepath)) {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_excel);
                } else if (Util.MP4(filepath)) {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_mpsi);
                } else if (Util.Ppt(filepath)) {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_ppt);
                } else if (Util.Txt(filepath)) {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_txt);
                } else {
                    itemViewHolder.mImageview.setImageResource(R.drawable.fragment_data_list_item_wz);
                }
                itemViewHolder.mMz.setText(j_mz);
                itemViewHolder.mName.setText(j_name);
                String time = "";
                try {
                    time = j_time.substring(0, j_time.length() - 3);
                } catch (Exception ignored) {
                }
                itemViewHolder.mTime.setText(time);
                String finalId = id;
                String finalSuffix = suffix;
                String final_j_name = j_name;
                // Unlike the folder branch, this passes the file suffix and an empty canSetVisual.
                itemViewHolder.mImage_gd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ItemViewHolder) holder).mImage_gd.setImageResource(R.drawable.fragment_data_list_item_gd_true);
                        // The icon is swapped to its pressed drawable before the callback, so the
                        // listener receives the view already in that state.
                        mListener2.onItemClick2(position, ((ItemViewHolder) holder).mImage_gd, finalId, "wj", finalSuffix, "",final_j_name);
                    }
                });
                // A file tap reports the filepath and name, whereas a folder tap reports the name
                // and id.
                if (mListener != null) {
                    String finalFilepath = filepath;
                    String finalJ_name1 = j_name;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClickFile(position, finalFilepath, finalJ_name1);
                        }
                    });
                }
            }
        } else {
            // The footer is blank when the list is empty and shows an end-of-list message
            // otherwise. Its progress bar is hidden in both cases.
            if (mData.size() == 0) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.mTv.setText("");
                footViewHolder.mProgressBar.setVisibility(View.GONE);
            } else {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.mTv.setText("已经到底啦，看看其他吧!");
                footViewHolder.mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // There is one slot per bean plus the footer; for example, 3 beans give 4 positions, 0 to
        // 2 for items and 3 for the footer.
        return mData == null ? 0 : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; with 3 beans, position 3 gives 3 + 1 == 4 and
        // returns TYPE_FOOTER.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Looks up the row's views once per inflated layout so that onBindViewHolder can set them on
     * every rebind without searching again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mTime, mMz, mSize, mSize_h, mTimeH;
        ImageView mImageview, mImage_gd;
        LinearLayout mTime_linear;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.fragment_data_list_name);
            mTime = itemView.findViewById(R.id.fragment_data_list_shijian);
            mTimeH = itemView.findViewById(R.id.fragment_data_list_shijian_h);
            mMz = itemView.findViewById(R.id.fragment_data_list_zuozhe);
            mImageview = itemView.findViewById(R.id.fragment_data_list_item_image);
            mImage_gd = itemView.findViewById(R.id.fragment_data_list_item_gd);
            mSize = itemView.findViewById(R.id.fragment_data_list_item_m);
            mSize_h = itemView.findViewById(R.id.fragment_data_list_item_m_h);
            mTime_linear = itemView.findViewById(R.id.fragment_data_list_shijian_linear);
        }
    }

    /**
     * Holds the footer's views; onBindViewHolder sets only the message text and hides the progress
     * bar.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mProgressBar;
        TextView mTv;
        LinearLayout mLinearLayout;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_progressBar);
            mTv = itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_tv);
            mLinearLayout = itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_linear);
        }
    }


}
