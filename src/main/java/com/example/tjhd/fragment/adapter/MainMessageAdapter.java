package com.example.tjhd.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds each row from one JSON string in mData. Call updataList before the list is shown, because
 * getItemCount reads mData directly.
 */
public class MainMessageAdapter  extends RecyclerView.Adapter<MainMessageAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> mData;
    private String ServerDate;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MainMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes empty. The whole list is replaced and every row is redrawn.
     */
    public void updataList(ArrayList<String> data, String ServerDate) {
        //添加数据
        if (data == null) data = new ArrayList<>();
        this.mData = data;
        this.ServerDate = ServerDate;
        notifyDataSetChanged();
    }
    @Override
    public MainMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_main_message, parent, false);
        MainMessageAdapter.ViewHolder holder = new MainMessageAdapter.ViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(MainMessageAdapter.ViewHolder holder, int position) {
        String value = mData.get(position);
        JSONObject json = null;
        try {
            // If the string does not parse, json stays null and the fields are still read through
            // getStrVal.
            json = new JSONObject(value);
        } catch (JSONException e) {
        }
        final String code = Utils_Json.getStrVal(json, "code");
        String title = Utils_Json.getStrVal(json, "title");
        String content = Utils_Json.getStrVal(json, "content");
        String project_name = Utils_Json.getStrVal(json, "project_name");
        String created_at = Utils_Json.getStrVal(json, "created_at");
        final String params = Utils_Json.getStrVal(json, "params");
        final String mtype = Utils_Json.getStrVal(json, "type");
        final String version = Utils_Json.getStrVal(json, "version");
        final String viewable = Utils_Json.getStrVal(json, "viewable");

        // Drops the last three characters, so a 19-character stamp shows its first 16. The value
        // must have at least three characters.
        holder.tx_message_time.setText(created_at.substring(0,created_at.length()-3));
        // With content shown, the title gets one ellipsized line. Without content, the title may
        // use two lines.
        if (!content.equals("")){
            holder.tx_message_content.setVisibility(View.VISIBLE);
            holder.tx_message_content.setText(content);
            holder.tx_message_type.setSingleLine(true);
            holder.tx_message_type.setEllipsize(TextUtils.TruncateAt.END);//超出部分以...显示
        }else {
            holder.tx_message_content.setVisibility(View.GONE);
            holder.tx_message_type.setSingleLine(false);
            holder.tx_message_type.setLines(2);
            holder.tx_message_type.setEllipsize(TextUtils.TruncateAt.END);//超出部分以...显示
        }
        holder.tx_message_type.setText(title);
        holder.tx_message_store.setText(project_name);

        // The red dot shows only when read_status is exactly "0".
        if (Utils_Json.getStrVal(json, "read_status").equals("0")) {
            holder.ima_message_red.setVisibility(View.VISIBLE);
        }else {
            holder.ima_message_red.setVisibility(View.GONE);
        }

        // A version of "1" ignores the tap silently. A viewable of "0" shows a toast and stops.
        // Otherwise the dot is hidden before the listener runs, and the listener must already be
        // set.
        holder.itemView.setOnClickListener(view  -> {
            if(version.equals("1"))return;
            if(viewable.equals("0")){
                ToastUi.getToastEmail().ToastShow_textview(context,null,"暂无项目权限");
                return;
            }
            holder.ima_message_red.setVisibility(View.GONE);
            onItemClickListener.onClick(position, params, code,mtype);
        });
        // The tag holds the raw JSON string of the row.
        holder.itemView.setTag(value);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_message_time,tx_message_type;
        TextView tx_message_content;
        ImageView ima_message_red;
        TextView tx_message_store;
        public ViewHolder(View itemView) {
            super(itemView);

            tx_message_time = (TextView) itemView.findViewById(R.id.tx_message_time);
            tx_message_type = (TextView) itemView.findViewById(R.id.tx_message_type);
            tx_message_content = (TextView) itemView.findViewById(R.id.tx_message_content);
            ima_message_red = (ImageView) itemView.findViewById(R.id.ima_message_red);
            tx_message_store = itemView.findViewById(R.id.tx_message_store);
        }
    }

    public interface OnItemClickListener{
        void onClick(int i, String params, String code,String mtype);
    }
}
