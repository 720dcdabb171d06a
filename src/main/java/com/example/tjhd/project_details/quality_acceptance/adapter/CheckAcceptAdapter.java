/*
 * A RecyclerView adapter for second-level acceptance groups. Each row is a JSON string that gives
 * a prefixed title and a nested RecyclerView of child terms, filtered by the mode tag. updataList
 * must supply the data before binding, and it refreshes the whole list. A row's position is the
 * key into the image-path map, the measurement map and the involvement list. Image-add clicks from
 * a child are forwarded to the outer listener, and the involvement toggle is sent to
 * CheckAcceptActivity.
 */
package com.example.tjhd.project_details.quality_acceptance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.quality_acceptance.activity.CheckAcceptActivity;
import com.example.tjhd.project_details.quality_acceptance.tool.CheckAcceptBean;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *第二级标题列表，每项内嵌对应的子条目列表
 */
public class CheckAcceptAdapter extends RecyclerView.Adapter<CheckAcceptAdapter.ViewHolder> {
    private ArrayList<String> mData;
    private Activity activity;
    private HashMap<Integer, HashMap<Integer, ArrayList<String>>> mImagePathsmap;
    /**
     * Starts empty but is replaced by the map passed to updataList; rows read their entry by
     * position.
     */
    private HashMap<Integer, ArrayList<CheckAcceptBean>> check_item = new HashMap<>();//保存所有条目的实测数据
    private ArrayList<Boolean> item_involved;
    public interface OnItemClickListener {
        void onItemClick(int n, int n_second, int position, String content, String signatureFilePath);
    }
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
    Context context;

    public CheckAcceptAdapter(Context context) {
        this.context = context;
    }
    private String tag;

    /**
     * Stores references to the caller's collections, not copies, so later changes the caller makes
     * show up on the next bind. The art value becomes the mode tag and is compared with 验收 and 核实.
     */
    public void updataList(ArrayList<String> addInspReList, Activity activity, HashMap<Integer,//传递一个数据源
                                   HashMap<Integer, ArrayList<String>>> mImagePathsmap, HashMap<Integer,
                                   ArrayList<CheckAcceptBean>> check_item, ArrayList<Boolean> item_involved, String art) {
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        this.mData = addInspReList == null ? new ArrayList<>() : addInspReList;
        this.activity = activity;
        this.mImagePathsmap = mImagePathsmap;
        this.check_item = check_item;
        this.item_involved = item_involved;
        tag = art;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_accept_title, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {//绑定数据源
        String str_title = "";
        ArrayList<String> All_term_list = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(mData.get(position));
            str_title = jobj.getString("name");
            // If is_key is "0", the 常规验收项 prefix is used; any other value gets 重点验收项. The prefix
            // is skipped when the name already equals the label, so name 地面 with is_key 0 shows
            // 常规验收项-地面.
            if (jobj.getString("is_key").equals("0")) {
                if(!str_title.equals("常规验收项")) {
                    str_title="常规验收项-"+str_title;
                }
            } else {
                if(!str_title.equals("重点验收项")) {
                    str_title="重点验收项-"+str_title;
                }
            }
            JSONArray terms = jobj.getJSONArray("children");
            //分别根据验收和核实的不同筛选出对应条目
            for (int m = 0; m < terms.length(); m++) {
                JSONObject json = new JSONObject(terms.get(m).toString());
                String status = Utils_Json.getStrVal(json,"status");
                  // && binds tighter than ||, so 验收 mode keeps every child, and 核实 mode keeps only
                  // children whose status is "6". A child with status 3 is listed under 验收 but
                  // dropped under 核实.
                  if(tag.equals("验收") || tag.equals("核实")&&status.equals("6")){
                      All_term_list.add(terms.get(m).toString());
                  }

            }


        } catch (JSONException e) {
            // On a JSON error the row still binds with whatever title and children were gathered
            // before the failure.
            ;
        }
        // item_involved must have at least as many entries as mData, or this get throws.
        if(item_involved.get(position)){//参与度是否勾选
            holder.ima_accept_involved.setImageResource(R.drawable.term_invaload);
        }else {
            holder.ima_accept_involved.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
        }
        holder.tx_accept_title.setText(str_title);//第二级标题名称
        //子条目具体位置的初始化
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.recy_accept_term.setLayoutManager(layoutManager);
        // Each bind builds a fresh child adapter from this row's filtered children and its map
        // entries.
        CheckAcceptTermAdapter checkAcceptTermAdapter = new CheckAcceptTermAdapter(context, tag);
        checkAcceptTermAdapter.updataList(All_term_list, activity, mImagePathsmap.get(position),check_item.get(position), position);
        holder.recy_accept_term.setAdapter(checkAcceptTermAdapter);
        checkAcceptTermAdapter.setOnItemClickListener(new CheckAcceptTermAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int n, int n_second, String str_type,String sign) {
                switch (str_type){
                    case "添加图片":
                        // The arguments are passed in this order: the child's n, this row's
                        // position, then the child's n_second.
                        mListener.onItemClick(n,position,n_second,"添加图片",sign);
                        break;
                }

            }
        });
        //根据验收和核实选择是否要隐藏
        if(tag.equals("核实")){
            //隐藏参与度
            holder.lin_accept_involved.setVisibility(View.GONE);
        }else {
            holder.lin_accept_involved.setVisibility(View.VISIBLE);
        }
        //参与度点击
        holder.lin_accept_involved.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The current flag is read at click time, and the inverted value goes to the
                // activity. This adapter itself neither changes item_involved nor refreshes. The
                // cast requires the constructor's context to be a CheckAcceptActivity.
                boolean involved = item_involved.get(position);
                ((CheckAcceptActivity) context).Item_involved(position,!involved);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the title, the involvement icon, its clickable container and the nested list once
     * per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_accept_title;
        ImageView ima_accept_involved;
        RecyclerView recy_accept_term;
        LinearLayout lin_accept_involved;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tx_accept_title = itemView.findViewById(R.id.tx_accept_title);
            ima_accept_involved  =itemView.findViewById(R.id.ima_accept_involved );
            recy_accept_term = itemView.findViewById(R.id.recy_accept_term);
            lin_accept_involved = itemView.findViewById(R.id.lin_accept_involved);

        }
    }

}
