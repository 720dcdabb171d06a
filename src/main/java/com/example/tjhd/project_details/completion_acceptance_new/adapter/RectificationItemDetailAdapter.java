/*
 * Turns a list of Data rows into the detail screen of a rectification record: section cards, a
 * "view history" hint, and history rounds that fold open. Each Data carries a view type, a title
 * and a JSON object. getItemViewType picks the layout from the type. Section cards choose their
 * fields by title and turn the JSON into label/value rows for a nested TextFileAdapter. History
 * rows fill two nested adapters, and their open or shut state is kept in mExpanded, keyed by Data
 * object identity. Callers supply rows through upDataList and set the listener that receives hint
 * taps.
 */
package com.example.tjhd.project_details.completion_acceptance_new.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单据信息/整改要求/整改信息/验收信息/历史记录 详情 适配器
 */
public class RectificationItemDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //RecyclerView类型
    private static final int TYPE_RECYCLER = 1;
    //“查看历史记录”文本项
    private static final int TYPE_History_Hint = 2;
    //历史记录项
    private static final int TYPE_History = 3;

    /**
     * Rows in display order. This is null until upDataList first runs, which is why getItemCount
     * checks it. The list is stored by reference, so the caller's list is the one the adapter
     * reads.
     */
    private ArrayList<Data> items;

    // History rounds that are currently expanded.
    private final Set<Data> mExpanded = new HashSet<>();

    /**
     * Passed to every nested LinearLayoutManager and TextFileAdapter built in the holders, so it
     * must be set before any holder is created.
     */
    private Activity act;

    public RectificationItemDetailAdapter(Activity activity) {
        this.act = activity;
    }

    /**
     * A null argument becomes an empty list, so getItemCount returns 0 instead of reading a null
     * list. A full refresh follows because the rows may differ in number and type.
     */
    public void upDataList(ArrayList<Data> arrayList){
        this.items = arrayList==null?new ArrayList<>():arrayList;

        notifyDataSetChanged();
    }

    /**
     * The view type is whatever the caller stored in Data; the layouts below exist only for 1, 2,
     * 3 and 100.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each type inflates its own layout and gets a matching holder class, which
        // onBindViewHolder later tells apart with instanceof.
        if (viewType==TYPE_RECYCLER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rectification_item_detail_recycler,parent,false);
            return new mVH_RECYCLER(itemView);
        }

        if (viewType==TYPE_History_Hint) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rectification_item_detail_history_hint,parent,false);
            return new TYPE_History_Hint(itemView);
        }

        if (viewType==TYPE_History) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rectification_item_detail_history,parent,false);
            return new TYPE_History(itemView);
        }

        // This holder binds no views and gets no data in onBindViewHolder, so the row only shows
        // its inflated layout.
        if (viewType==100){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Section card branch. The title string, not the view type, decides which JSON fields are
        // read, so titles must match these literals exactly.
        if (holder instanceof mVH_RECYCLER) {

            final Data data = items.get(position);

            String title = data.getTitle();

            JSONObject jsonObject = data.getJsonObject();

            mVH_RECYCLER mH = (mVH_RECYCLER) holder;

            mH.mTvTitle.setText(title);

            ArrayList<TextFileData> mDates = new ArrayList<>();

            // Holders are recycled between titles, so the icon and outcome strip are hidden first.
            // Without this, a card that once showed 验收信息 would keep its outcome strip under
            // another title.
            mH.mImageSms.setVisibility(View.GONE);
            mH.mOutcomeLinear.setVisibility(View.GONE);

            if (title.equals("单据信息")) {
                mH.mImageSms.setVisibility(View.VISIBLE);

                String project_name = Utils_Json.getStrVal(jsonObject,"project_name");//项目名称
                String code = Utils_Json.getStrVal(jsonObject,"code");//单据编号
                String status_name = Utils_Json.getStrVal(jsonObject,"status_name");//单据状态
                String created_at = Utils_Json.getStrVal(jsonObject,"created_at");//创建时间
                String user = "";//创建人

                // If "user" is missing or not an object, getJSONObject throws, the catch leaves
                // user empty, and the rows are still built. Each loop pass overwrites user, so
                // only the last entry shows. For example, [{username:A, group_name:""},
                // {username:B, group_name:G}] ends as "(G) B".
                try {
                    JSONObject objectUser = jsonObject.getJSONObject("user");
                    JSONArray arrayCreate = Utils_Json.getJSONArrayVal(objectUser,"create");
                    for (int i = 0; i < arrayCreate.length(); i++) {
                        JSONObject c = arrayCreate.getJSONObject(i);
                        String userName = Utils_Json.getStrVal(c,"username");

                        String group_name = Utils_Json.getStrVal(c,"group_name");
                        if (group_name.isEmpty()) {
                            user = userName;
                        }else {
                            user = "("+group_name+") "+userName;
                        }
                    }
                }catch (JSONException e) {}

                String notice_status = Utils_Json.getStrVal(jsonObject,"notice_status");

                // This overrides the VISIBLE set just above, so the icon shows only when
                // notice_status is exactly "1".
                mH.mImageSms.setVisibility(notice_status.equals("1")?View.VISIBLE:View.GONE);

                mDates.add(new TextFileData(1,"项目名称：",project_name));
                mDates.add(new TextFileData(1,"单据编号：",code));

                // The status colour defaults to cFFA800. Only the exact strings 已撤回 and 已完成 switch
                // it, to cCCCCCC and c1CCD9D.
                int statusIcon = R.color.cFFA800;
                if (status_name.equals("已撤回")) statusIcon = R.color.cCCCCCC;
                else if (status_name.equals("已完成")) statusIcon = R.color.c1CCD9D;

                mDates.add(new TextFileData(1,"单据状态：",status_name,statusIcon));
                mDates.add(new TextFileData(1,"创建时间：",DateUtils.DeleteSeconds(created_at)));
                mDates.add(new TextFileData(1,"创建人：    ",user));
            }else if (title.equals("整改要求")) {

                String advice = Utils_Json.getStrVal(jsonObject,"content");//文本
                String zhenggai_deadline = Utils_Json.getStrVal(jsonObject,"deadline");//整改期限
                // problem_files is read as a JSON array from the object itself. The 整改信息 and 验收信息
                // cards instead read their files as a string and parse it.
                JSONArray imageArray = Utils_Json.getJSONArrayVal(jsonObject,"problem_files");
                //照片
                ArrayList<String> image1s = new ArrayList<>();
                ArrayList<String> image2s = new ArrayList<>();


                // Same last-entry-wins loop as the creator above, but over the "main" array. It
                // uses the "(group) name" format, with a space.
                String user = "";//整改人
                try {
                    JSONObject objectUser = jsonObject.getJSONObject("user");
                    JSONArray arrayMain = Utils_Json.getJSONArrayVal(objectUser,"main");
                    for (int i = 0; i < arrayMain.length(); i++) {
                        JSONObject c = arrayMain.getJSONObject(i);
                        String userName = Utils_Json.getStrVal(c,"username");

                        String group_name = Utils_Json.getStrVal(c,"group_name");
                        if (group_name.isEmpty()) {
                            user = userName;
                        }else {
                            user = "("+group_name+") "+userName;
                        }
                    }
                }catch (JSONException e) {}

                // image1s and image2s stay parallel lists of url and name. If an entry lacks
                // either key, the exception ends the loop, keeping the entries read so far.
                try {
                    for (int i = 0; i < imageArray.length(); i++) {
                        JSONObject c = imageArray.getJSONObject(i);
                        String url = c.getString("url");
                        image1s.add(url);
                        String name = c.getString("name");
                        image2s.add(name);
                    }
                }catch (JSONException e) {

                }

                mDates.add(new TextFileData(1,"问题及方案：",advice));
                mDates.add(new TextFileData(2,"图片：        ",image1s,image2s));
                mDates.add(new TextFileData(1,"整改期限：",DateUtils.changeYearsMoonDayT(zhenggai_deadline)));
                mDates.add(new TextFileData(1,"整改人：    ",user));
            }else if (title.equals("整改信息")) {

                String manage = Utils_Json.getStrVal(jsonObject,"manage");//说明
                String created_at = Utils_Json.getStrVal(jsonObject,"created_at");//日期
                String manage_file = Utils_Json.getStrVal(jsonObject,"manage_file");
                String user = Utils_Json.getStrVal(jsonObject,"created_name");//整改人
                String group_name = Utils_Json.getStrVal(jsonObject,"created_group_name");//整改人分组
                // Unlike the two cards above, the group prefix here has no space after the
                // bracket, giving "(G)B".
                if (!group_name.isEmpty()) {
                    user = "("+group_name+")"+user;
                }

                ArrayList<String> image1s = new ArrayList<>();
                ArrayList<String> image2s = new ArrayList<>();
                try {
                    // Files arrive as a JSON string. An empty string or the literal text "null"
                    // skips parsing and leaves both lists empty. Malformed text throws and is
                    // swallowed the same way.
                    if (!manage_file.isEmpty() && !manage_file.equals("null")) {
                        JSONArray mArray = new JSONArray(manage_file);
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject c = mArray.getJSONObject(i);
                            String url = c.getString("url");
                            image1s.add(url);
                            String name = c.getString("name");
                            image2s.add(name);
                        }
                    }
                }catch (JSONException e) {

                }

                mDates.add(new TextFileData(1,"整改说明：",manage));
                // The image row is added even when both lists are empty, whereas the 验收信息 card
                // adds it only when there are images.
                mDates.add(new TextFileData(2,"图片：        ",image1s,image2s));
                mDates.add(new TextFileData(1,"整改日期：",DateUtils.changeYearsMoonDayT(created_at)));
                mDates.add(new TextFileData(1,"整改人：    ",user));
            }else if (title.equals("验收信息")) {

                // Only this title shows the outcome strip, which was hidden at the top of the
                // bind.
                mH.mOutcomeLinear.setVisibility(View.VISIBLE);

                String opinion = Utils_Json.getStrVal(jsonObject,"opinion");//文本
                String confirm_file = Utils_Json.getStrVal(jsonObject,"confirm_file");
                String deadline_next = Utils_Json.getStrVal(jsonObject,"deadline_next");//下次整改期限
                String confirm_at = Utils_Json.getStrVal(jsonObject,"confirm_at");//日期

                String confirm_name = Utils_Json.getStrVal(jsonObject,"confirm_name");//验收人
                String confirm_group_name = Utils_Json.getStrVal(jsonObject,"confirm_group_name");//验收人分组
                // Only the exact string "4" counts as continue-rectification. Any other value,
                // including empty, is shown as passed.
                String process_status = Utils_Json.getStrVal(jsonObject,"process_status");//4 继续整改，其他为验收通过

                if (!confirm_group_name.isEmpty()) {
                    confirm_name = "("+confirm_group_name+")"+confirm_name;
                }

                ArrayList<String> image1s = new ArrayList<>();
                ArrayList<String> image2s = new ArrayList<>();
                try {
                    if (!confirm_file.isEmpty() && !confirm_file.equals("null")) {
                        JSONArray mArray = new JSONArray(confirm_file);
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject c = mArray.getJSONObject(i);
                            String url = c.getString("url");
                            image1s.add(url);
                            String name = c.getString("name");
                            image2s.add(name);
                        }
                    }
                }catch (JSONException e) {

                }

                if (process_status.equals("4")) {
                    mH.mOutcomeImage.setImageResource(R.drawable.adapter_request_payout_list_item_view_n);
                    mH.mOutcomeTv.setText("继续整改");
                    mH.mOutcomeTv.setTextColor(Color.parseColor("#FFFF5050"));
                }else {
                    mH.mOutcomeImage.setImageResource(R.drawable.adapter_request_payout_list_item_view_y);
                    mH.mOutcomeTv.setText("验收通过");
                    mH.mOutcomeTv.setTextColor(Color.parseColor("#FF1CCD9D"));
                }


                // Rows here are conditional. For example, process_status "2" with an empty opinion
                // and no files yields just two rows: 验收时间 and 验收人. With "4", a 下次整改期限 row is added
                // before them.
                if (!opinion.isEmpty() && !opinion.equals("null")) {
                    mDates.add(new TextFileData(1,"意见：        ",opinion));
                }
                if (!image1s.isEmpty()) {
                    mDates.add(new TextFileData(2,"图片：        ",image1s,image2s));
                }
                if (process_status.equals("4")) {
                    mDates.add(new TextFileData(1,"下次整改期限：",DateUtils.changeYearsMoonDayT(deadline_next)));
                }
                mDates.add(new TextFileData(1,"验收时间：",DateUtils.changeYearsMoonDayT(confirm_at)));
                mDates.add(new TextFileData(1,"验收人：    ",confirm_name));
            }

            // The nested adapter gets a fresh list on every bind, so no rows from a previous title
            // remain.
            mH.mAdapter.upDataList(mDates);

            return;
        }

        if (holder instanceof TYPE_History_Hint) {
            TYPE_History_Hint mH = (TYPE_History_Hint) holder;
            // mListener is read when the tap happens, not at bind time, so setOnItemClickListener
            // must have been called before the hint is tapped.
            mH.mLinearShowHistory.setOnClickListener(view -> mListener.onShowHistoryClick());
            return;
        }

        // A history round repeats the 整改信息 and 验收信息 parsing from a single JSON object, split
        // across two nested lists inside one collapsible row.
        if (holder instanceof TYPE_History) {

            final Data data = items.get(position);

            TYPE_History mH = (TYPE_History) holder;

            mH.mNameTv.setText(data.getTitle());

            JSONObject jsonObject = data.getJsonObject();

            // mDates1 holds the rectification side and mDates2 holds the acceptance side. They go
            // to mAdapter1 and mAdapter2 respectively.
            ArrayList<TextFileData> mDates1 = new ArrayList<>();

            ArrayList<TextFileData> mDates2 = new ArrayList<>();


            String manage = Utils_Json.getStrVal(jsonObject,"manage");//说明
            String created_at = Utils_Json.getStrVal(jsonObject,"created_at");//日期
            String manage_file = Utils_Json.getStrVal(jsonObject,"manage_file");
            String user = Utils_Json.getStrVal(jsonObject,"created_name");//整改人
            String group_name = Utils_Json.getStrVal(jsonObject,"created_group_name");//整改人分组
            if (!group_name.isEmpty()) {
                user = "("+group_name+")"+user;
            }

            ArrayList<String> image1s = new ArrayList<>();
            ArrayList<String> image2s = new ArrayList<>();
            try {
                if (!manage_file.isEmpty() && !manage_file.equals("null")) {
                    JSONArray mArray = new JSONArray(manage_file);
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject c = mArray.getJSONObject(i);
                        String url = c.getString("url");
                        image1s.add(url);
                        String name = c.getString("name");
                        image2s.add(name);
                    }
                }
            }catch (JSONException e) {

            }

            // As in the 整改信息 card, the image row is always present here, even with no images.
            mDates1.add(new TextFileData(1,"整改说明：",manage));
            mDates1.add(new TextFileData(2,"图片：        ",image1s,image2s));
            mDates1.add(new TextFileData(1,"整改日期：",DateUtils.changeYearsMoonDayT(created_at)));
            mDates1.add(new TextFileData(1,"整改人：    ",user));

            String opinion = Utils_Json.getStrVal(jsonObject,"opinion");//文本
            String confirm_file = Utils_Json.getStrVal(jsonObject,"confirm_file");
            String deadline_next = Utils_Json.getStrVal(jsonObject,"deadline_next");//下次整改期限
            String confirm_at = Utils_Json.getStrVal(jsonObject,"confirm_at");//日期

            String confirm_name = Utils_Json.getStrVal(jsonObject,"confirm_name");//验收人
            String confirm_group_name = Utils_Json.getStrVal(jsonObject,"confirm_group_name");//验收人分组
            String process_status = Utils_Json.getStrVal(jsonObject,"process_status");//4 继续整改，其他为验收通过

            if (!confirm_group_name.isEmpty()) {
                confirm_name = "("+confirm_group_name+")"+confirm_name;
            }

            // Separate lists are used so the rectification images already handed to mDates1 are
            // not mixed with the acceptance images.
            ArrayList<String> image11s = new ArrayList<>();
            ArrayList<String> image22s = new ArrayList<>();
            try {
                if (!confirm_file.isEmpty() && !confirm_file.equals("null")) {
                    JSONArray mArray = new JSONArray(confirm_file);
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject c = mArray.getJSONObject(i);
                        String url = c.getString("url");
                        image11s.add(url);
                        String name = c.getString("name");
                        image22s.add(name);
                    }
                }
            }catch (JSONException e) {

            }

            // Same rule as the 验收信息 card: exact "4" shows continue-rectification, and anything
            // else shows passed.
            if (process_status.equals("4")) {
                mH.mOutComeImage.setImageResource(R.drawable.adapter_request_payout_list_item_view_n);
                mH.mOutComeTv.setText("继续整改");
                mH.mOutComeTv.setTextColor(Color.parseColor("#FFFF5050"));
            }else {
                mH.mOutComeImage.setImageResource(R.drawable.adapter_request_payout_list_item_view_y);
                mH.mOutComeTv.setText("验收通过");
                mH.mOutComeTv.setTextColor(Color.parseColor("#FF1CCD9D"));
            }


            if (!opinion.isEmpty() && !opinion.equals("null")) {
                mDates2.add(new TextFileData(1,"意见：        ",opinion));
            }
            if (!image11s.isEmpty()) {
                mDates2.add(new TextFileData(2,"图片：        ",image11s,image22s));
            }

            if (process_status.equals("4")) {
                mDates2.add(new TextFileData(1,"下次整改期限：",DateUtils.changeYearsMoonDayT(deadline_next)));
            }

            mDates2.add(new TextFileData(1,"验收时间：",DateUtils.changeYearsMoonDayT(confirm_at)));
            mDates2.add(new TextFileData(1,"验收人：    ",confirm_name));

            mH.mAdapter1.upDataList(mDates1);
            mH.mAdapter2.upDataList(mDates2);

            // The expanded state is kept per round in mExpanded and applied on every bind. A tap
            // flips it and updates mLinear, the hint text and arrow to match.
            applyExpanded(mH, mExpanded.contains(data));
            // The listener captures this bind's Data, so each rebind replaces it and a recycled
            // holder never toggles a round it no longer shows.
            mH.mHintLinear.setOnClickListener(view -> {
                TYPE_History mH1 = (TYPE_History) holder;
                // Data does not override equals or hashCode, so membership is by object identity.
                // Rows rebuilt as new Data objects and passed to upDataList start out collapsed.
                boolean expanded = !mExpanded.contains(data);
                if (expanded) {
                    mExpanded.add(data);
                }else {
                    mExpanded.remove(data);
                }
                applyExpanded(mH1, expanded);
            });
            return;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before upDataList has run, so RecyclerView asks for no view types while items
        // is still null.
        return items == null ? 0 : items.size();
    }

    /**
     * Used on every bind and every tap, so the body, label and arrow always agree. The arrow is
     * rotated 180 degrees when open and 0 when shut.
     */
    private void applyExpanded(TYPE_History mH, boolean expanded) {
        mH.mLinear.setVisibility(expanded ? View.VISIBLE : View.GONE);
        mH.mHintTv.setText(expanded ? "收起详情" : "展开详情");
        mH.mHintImage.setRotation(expanded ? 180 : 0);
    }


    /**
     * Stays null until setOnItemClickListener is called. It is only used by the history hint row.
     */
    private OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener listener) { this.mListener = listener; }
    public interface OnItemClickListener {
        void onShowHistoryClick();//查看历史记录
    }


    /**
     * Holder for view type 100. It keeps no view references because its row is never bound.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {
        public mVH_MR(@NonNull View itemView) {
            super(itemView);
        }
    }



    /**
     * Section card holder. Its nested list is built once here and refilled with new rows on each
     * bind.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        ImageView mImageSms;
        LinearLayout mOutcomeLinear;
        ImageView mOutcomeImage;
        TextView mOutcomeTv;

        TextFileAdapter mAdapter;
        public mVH_RECYCLER(@NonNull View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_title);
            mImageSms = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_image);
            mOutcomeLinear = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_outcome_linear);
            mOutcomeImage = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_outcome_image);
            mOutcomeTv = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_outcome_tv);

            RecyclerView mRecyclerView = itemView.findViewById(R.id.adapter_rectification_item_detail_recycler_rv);
            // The inner list reports that it cannot scroll vertically, so drags on it pass to the
            // outer list instead of being taken by the card.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {    //禁止RecyclerView的滚动
                    return false;
                }
            });
            mAdapter=new TextFileAdapter(act);
            // The nested adapter starts with a null list; the real rows arrive in onBindViewHolder
            // through mAdapter.
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Holds only the tappable area whose click is forwarded to
     * OnItemClickListener.onShowHistoryClick.
     */
    public class TYPE_History_Hint extends RecyclerView.ViewHolder {

        LinearLayout mLinearShowHistory;

        public TYPE_History_Hint(@NonNull View itemView) {
            super(itemView);

            mLinearShowHistory = itemView.findViewById(R.id.adapter_rectification_item_detail_history_hint_linear);

        }
    }

    /**
     * History round holder: a name, a toggle area with label and arrow, and a collapsible body.
     * The body holds the outcome strip and two nested lists.
     */
    public class TYPE_History extends RecyclerView.ViewHolder {

        TextView mNameTv;

        LinearLayout mHintLinear;
        TextView mHintTv;
        ImageView mHintImage;

        LinearLayout mLinear;

        ImageView mOutComeImage;
        TextView mOutComeTv;

        TextFileAdapter mAdapter1;//整改通知单
        TextFileAdapter mAdapter2;//验收记录单

        public TYPE_History(@NonNull View itemView) {
            super(itemView);

            mNameTv = itemView.findViewById(R.id.adapter_rectification_item_detail_history_name);

            mHintLinear = itemView.findViewById(R.id.adapter_rectification_item_detail_history_hint_linear);
            mHintTv = itemView.findViewById(R.id.adapter_rectification_item_detail_history_hint);
            mHintImage = itemView.findViewById(R.id.adapter_rectification_item_detail_history_hint_image);

            mLinear = itemView.findViewById(R.id.adapter_rectification_item_detail_history_linear);

            mOutComeImage = itemView.findViewById(R.id.adapter_rectification_item_detail_history_linear_outcome_image);
            mOutComeTv = itemView.findViewById(R.id.adapter_rectification_item_detail_history_linear_outcome_tv);

            // Both nested lists get the same non-scrolling layout manager as the section card, so
            // they lay out in full inside the outer list.
            RecyclerView mRecyclerView1 = itemView.findViewById(R.id.adapter_rectification_item_detail_history_linear_recycler1);
            mRecyclerView1.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {    //禁止RecyclerView的滚动
                    return false;
                }
            });
            mAdapter1=new TextFileAdapter(act);
            mAdapter1.upDataList(null);
            mRecyclerView1.setAdapter(mAdapter1);

            RecyclerView mRecyclerView2 = itemView.findViewById(R.id.adapter_rectification_item_detail_history_linear_recycler2);
            mRecyclerView2.setLayoutManager(new LinearLayoutManager(act){
                @Override
                public boolean canScrollVertically() {    //禁止RecyclerView的滚动
                    return false;
                }
            });
            mAdapter2=new TextFileAdapter(act);
            mAdapter2.upDataList(null);
            mRecyclerView2.setAdapter(mAdapter2);

        }
    }

    /**
     * One adapter row. type selects the layout, title names the card and also selects its fields
     * for type 1, and jsonObject supplies the values.
     */
    public static class Data{
        private int type;
        private String title;
        private JSONObject jsonObject;

        public Data(int type, String title, JSONObject jsonObject) {
            this.type = type;
            this.title = title;
            this.jsonObject = jsonObject;
        }

        /**
         * Leaves title and jsonObject null. This suits the hint row, whose binding reads neither,
         * but not types 1 and 3, which call title.equals and read the JSON.
         */
        public Data(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }
}
