/*
 * Binds a mixed list of organisation rows, title rows and person rows, each backed by a
 * project_person whose JSON string supplies the shown fields, and lets the user tick them into a
 * shared selection list. The caller passes the rows, the selection list and a choose_me flag
 * through updataList. Taps then add or remove project_Select_person entries in that same list, and
 * bind recomputes every check icon from it. Ticking an organisation or title row also walks its
 * nested "children" and "user" arrays recursively to select or deselect the whole subtree.
 * OnItemClickListener2 hears each selection change, and OnItemClickListener hears taps on an
 * organisation row's body.
 */
package com.example.tjhd.material_plan.orders_person.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.multiple_projects.project_candidates.project_Select_person;
import com.example.tjhd.multiple_projects.project_candidates.project_person;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class orders_choose_person_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<project_person> items;
    /**
     * Holds the very list object given to updataList, so every add and remove made here is visible
     * to the caller that owns it.
     */
    private ArrayList<project_Select_person> mDatas_select;
    private OnItemClickListener2 mListener2;
    private OnItemClickListener mListener;
    private LayoutInflater inflater;
    /**
     * Current user's uid, read once from Utils_Sp at construction; person rows compare against it
     * when mChoose_me is "no".
     */
    private String mUid="";
    /**
     * Set only by updataList; the value "no" greys out the current user's row, blocks selecting
     * it, and stops subtree selection from adding it.
     */
    private String mChoose_me;
    /**
     * Rewritten each time a title row binds, so it holds the id of the most recently bound title;
     * the organisation row's deselect path also reads it.
     */
    private String person_title_id="";
    public orders_choose_person_Adapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mUid= Utils_Sp.get_uid(mContext);
    }

    //全选刷新的方法
    public void updataList(ArrayList<project_person> items,ArrayList<project_Select_person> Label,String choose_me){
        // Null inputs become empty lists so later size loops and getItemCount need no null checks.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (Label == null) {
            Label = new ArrayList<>();
        }
        // Stores references rather than copies, then rebinds every row so each check icon reflects
        // the new selection.
        this.items=items;
        this.mChoose_me=choose_me;
        this.mDatas_select = Label;
        notifyDataSetChanged();
    }

    /**
     * getItemViewType maps project_person.getType() 1 to this, 2 to TYPE_TITLE, and any other
     * value to TYPE_FOOTER (a person row).
     */
    private static final int TYPE_ITEM = 1; //内容
    private static final int TYPE_TITLE = 2; //头部
    private static final int TYPE_FOOTER = 3; //默认底部

    /**
     * 获取viewholder加载layout
     **/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown viewType, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person_title, parent, false);
            holder = new TITLEViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person_name_dingdan, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    /**
     * 加载viewholder数据
     **/
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Organisation row: shows name and member count, and has a check icon that selects the
        // organisation with its whole subtree.
        if (holder instanceof ItemViewHolder) {

            // The row's flag on project_person decides whether the mView part is shown or removed
            // from layout.
            if (items.get(position).isaBoolean()){
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
            }else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }

            // Defaults stay empty when a key is missing, so the label still renders, for example
            // "(人)" when neither name nor count is found.
            String name="";
            String id="";
            String number="";
            JSONObject object=null;
            try {
                object=new JSONObject(items.get(position).getJson());
                name=object.getString("name");
            } catch (JSONException e) {

            }
            // The key "id" is preferred and "eid" is the fallback; this value is matched against
            // "组织" entries in the selection.
            try {
               id=object.getString("id");
            } catch (JSONException e) {
                try {
                    id=object.getString("eid");
                } catch (JSONException ex) {

                }
            }
            // Uses an explicit "number" if present, else the size of the "user" array;
            // {"name":"A","user":[{},{}]} shows "A(2人)".
            try {
                number=object.getString("number");
            } catch (JSONException e) {
                try {
                    number=object.getJSONArray("user").length()+"";
                } catch (JSONException ex) {

                }
            }

            ((ItemViewHolder) holder).mName.setText(name+"("+number+"人)");

            ((ItemViewHolder) holder).mLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the position and raw JSON to the row-click listener; both are captured
                    // at bind time.
                    mListener.onItemClick(position,items.get(position).getJson());
                }
            });

            ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            // The icon was reset to unchecked just above because holders are recycled; it is set
            // to checked only if a "组织" entry has the same id.
            for (int i=0;i<mDatas_select.size();i++){
                if (mDatas_select.get(i).getType().equals("组织")){
                    if (id.equals(mDatas_select.get(i).getId())){
                        ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                    }
                }
            }

            // A final copy so the click listener can capture the id found during this bind.
            String finalId = id;
            ((ItemViewHolder) holder).mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected state is read back from the icon currently shown, by comparing its
                    // constant state with the checked drawable, so icon and selection list must
                    // stay in step.
                    Drawable.ConstantState drawable2;
                    Drawable.ConstantState drawable1 = ((ItemViewHolder) holder).mImage.getDrawable().getConstantState();
                    drawable2 = mContext.getResources().getDrawable(R.drawable.activity_create_enterprise_xz).getConstantState();
                    // Checked branch: unticks the icon, removes the subtree, this row's own entry
                    // and the entry matching person_title_id, then rebinds all rows.
                    if (drawable1.equals(drawable2)) {
                        ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);

                        //删除递归循环遍历children把所有的组织拿出来
                        deleteparsing_json_children(items.get(position).getJson());
                        //删除本身的id
                        for (int itemIndex = 0; itemIndex < mDatas_select.size(); itemIndex++) {
                            // Removes entries whose id equals this organisation's id.
                            if (finalId.equals(mDatas_select.get(itemIndex).getId())) {
                                mDatas_select.remove(itemIndex);
                            }
                        }
                        //把entity或者id一样的删除
                        for (int itemIndex = 0; itemIndex < mDatas_select.size(); itemIndex++) {
                            // Removes the entry whose id equals person_title_id, i.e. the most
                            // recently bound title row, so unticking an organisation also unticks
                            // that title.
                            if (person_title_id.equals(mDatas_select.get(itemIndex).getId())) {
                                mDatas_select.remove(itemIndex);
                            }
                        }
                        // A full rebind is needed because the subtree removal can change icons on
                        // other visible rows.
                        notifyDataSetChanged();
                    } else {
                        ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                        //添加递归循环遍历children把所有的组织拿出来
                        addparsing_json_children(items.get(position).getJson());
                        //添加本事的id
                        project_Select_person information = new project_Select_person("组织", finalId, "","");
                        // The own entry is added after the subtree; this branch does not rebind,
                        // so other visible rows show the new children as ticked only when they are
                        // next bound.
                        mDatas_select.add(information);
                    }
                    // Fires after either branch so the owner can react to the changed selection,
                    // for example by refreshing counts.
                    mListener2.onItemClick2(position);
                }
            });

        }else if(holder instanceof TITLEViewHolder){

            // Title row: only a check icon, whose id comes from "id" or else "eid".
            JSONObject object=null;
            try {
                object=new JSONObject(items.get(position).getJson());
                person_title_id=object.getString("id");
            } catch (JSONException e) {
                try {
                    person_title_id=object.getString("eid");
                } catch (JSONException ex) {

                }
            }

            ((TITLEViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            // As with organisation rows, checked only when a "组织" entry with this id exists.
            for (int i=0;i<mDatas_select.size();i++){
                if (mDatas_select.get(i).getType().equals("组织")){
                    if (person_title_id.equals(mDatas_select.get(i).getId())){
                        ((TITLEViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                    }
                }
            }

            ((TITLEViewHolder) holder).mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable.ConstantState drawable2;
                    Drawable.ConstantState drawable1 = ((TITLEViewHolder) holder).mImage.getDrawable().getConstantState();
                    drawable2 = mContext.getResources().getDrawable(R.drawable.activity_create_enterprise_xz).getConstantState();
                    // Same icon-driven toggle as the organisation row, but unticking removes only
                    // the subtree and this title's own id.
                    if (drawable1.equals(drawable2)) {
                        ((TITLEViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);

                        //删除递归循环遍历children把所有的组织拿出来
                        deleteparsing_json_children(items.get(position).getJson());
                        //删除本身的id
                        for (int itemIndex = 0; itemIndex < mDatas_select.size(); itemIndex++) {
                            if (person_title_id.equals(mDatas_select.get(itemIndex).getId())) {
                                mDatas_select.remove(itemIndex);
                            }
                        }

                    } else {
                        ((TITLEViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                        //添加递归循环遍历children把所有的组织拿出来
                        addparsing_json_children(items.get(position).getJson());
                        //添加本身的id
                        project_Select_person information = new project_Select_person("组织", person_title_id, "", "");
                        mDatas_select.add(information);
                    }
                    mListener2.onItemClick2(position);
                    // Rebinds every row after either branch, so ticks added by the subtree walk
                    // show up at once.
                    notifyDataSetChanged();
                }
            });

        }else if(holder instanceof FootViewHolder){
            // Person row: name, phone, role tags and a check icon keyed by uid.
            if (items.get(position).isaBoolean()){
                ((FootViewHolder) holder).mView.setVisibility(View.VISIBLE);
            }else {
                ((FootViewHolder) holder).mView.setVisibility(View.GONE);
            }

            // Stays null if the row JSON does not parse; the Utils_Json getters below receive it
            // as is.
            JSONObject vice_object = null;
            try {
                vice_object = new JSONObject(items.get(position).getJson());
            } catch (JSONException e) {

            }
            String name = Utils_Json.getStrVal(vice_object,"nickname");
            String phone = Utils_Json.getStrVal(vice_object,"phone");
            String uid = Utils_Json.getStrVal(vice_object,"uid");
            String id = Utils_Json.getStrVal(vice_object,"id");
            String eid = Utils_Json.getStrVal(vice_object,"eid");
            JSONArray person_position_arr = Utils_Json.getJSONArrayVal(vice_object,"position");
            String e_role = Utils_Json.getStrVal(vice_object,"e_role");
            // Builders ("施工方") show their enterprise after the phone, e.g. "13800000000 - TeamA";
            // other roles show the phone alone.
            if(e_role.equals("施工方")){
                String team_text = Utils_Json.getStrVal(vice_object,"enterprise_name");
                ((FootViewHolder) holder).mTv_phone.setText(phone + " - " + team_text);
            }else {
                ((FootViewHolder) holder).mTv_phone.setText(phone);
            }
            ((FootViewHolder) holder).mTv_name.setText(name);

            ((FootViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);


            // Checked only if a "人员" entry with the same uid exists; the icon was first reset
            // because holders are recycled.
            for (int i = 0;i<mDatas_select.size();i++){
                if (mDatas_select.get(i).getType().equals("人员")){
                    if(uid.equals(mDatas_select.get(i).getUid())){
                        ((FootViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                    }
                }
            }

            // When choosing oneself is disallowed, the own row gets a distinct icon and grey head
            // and name; every other case uses the normal head and colours.
            if (mChoose_me.equals("no")){
                if (uid.equals(mUid)){
                    ((FootViewHolder) holder).mImage.setImageResource(R.drawable.adapter_managementactivity_personnel_bkx);
                    ((FootViewHolder) holder).mImage_head.setImageResource(R.drawable.adapter_add_person_hui);
                    ((FootViewHolder) holder).mTv_name.setTextColor(Color.parseColor("#FFCCCCCC"));
                }else {
                    ((FootViewHolder) holder).mImage_head.setImageResource(R.drawable.adapter_add_person);
                    ((FootViewHolder) holder).mTv_name.setTextColor(Color.parseColor("#FF666666"));
                }
            }else {
                ((FootViewHolder) holder).mImage_head.setImageResource(R.drawable.adapter_add_person);
                ((FootViewHolder) holder).mTv_name.setTextColor(Color.parseColor("#FF666666"));
            }

            //禁止TagFlowLayout的点击事件
             ((FootViewHolder) holder).mTagFlowLayout.setClickable(false);
            ((FootViewHolder) holder).mTagFlowLayout.setFocusable(false);
            ((FootViewHolder) holder).mTagFlowLayout.setEnabled(false);

            // The whole row is the tap target; it uses the name, uid, id, eid and e_role captured
            // at this bind.
            holder.itemView.setOnClickListener(view -> {

                // Own row does nothing when mChoose_me is "no", which matches the greyed look set
                // during bind.
                if (mChoose_me.equals("no")){
                    if (uid.equals(mUid)){
                        //不能选择自己
                        return;
                    }else {
                        Drawable.ConstantState drawable2;
                        Drawable.ConstantState drawable1 = ((FootViewHolder) holder).mImage.getDrawable().getConstantState();
                        drawable2 = mContext.getResources().getDrawable(R.drawable.activity_create_enterprise_xz).getConstantState();
                        if (drawable1.equals(drawable2)) {
                            ((FootViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                            // Removes every entry with this uid; the index steps back after each
                            // removal so the element that shifts into that slot is also checked.
                            for (int itemIndex = 0; itemIndex < mDatas_select.size(); itemIndex++) {
                                if (uid.equals(mDatas_select.get(itemIndex).getUid())) {
                                    mDatas_select.remove(itemIndex);
                                    itemIndex--;
                                }
                            }

                        } else {
                            // Person entry fields: type "人员", display name, uid, id, an empty
                            // value, eid and e_role.
                            project_Select_person selectperson = new project_Select_person("人员", name, uid, id, "", eid,e_role);
                            mDatas_select.add(selectperson);
                            ((FootViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                        }
                    }
                }else {
                    // Self-selection allowed: the same toggle without the own-uid guard.
                    Drawable.ConstantState drawable2;
                    Drawable.ConstantState drawable1 = ((FootViewHolder) holder).mImage.getDrawable().getConstantState();
                    drawable2 = mContext.getResources().getDrawable(R.drawable.activity_create_enterprise_xz).getConstantState();
                    if (drawable1.equals(drawable2)) {
                        ((FootViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);


                        for (int itemIndex = 0; itemIndex < mDatas_select.size(); itemIndex++) {
                            if (uid.equals(mDatas_select.get(itemIndex).getUid())) {
                                mDatas_select.remove(itemIndex);
                                itemIndex--;
                            }
                        }

                    } else {
                        project_Select_person selectperson = new project_Select_person("人员", name, uid, id, "", eid,e_role);
                        mDatas_select.add(selectperson);
                        ((FootViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                    }
                }

                // Person toggles change only this row's icon and do not rebind; the listener still
                // fires for either branch.
                mListener2.onItemClick2(position);

            });

            // Tag labels come from the "position" array, skipping "请款审批人"; any entry that cannot
            // be read as a string is dropped.
            ArrayList<String> positionList = new ArrayList<>();
            for (int i = 0;i<person_position_arr.length();i++){
                try {
                    String name_e = person_position_arr.getString(i);
                    if(name_e.equals("请款审批人")){

                    }else {
                        positionList.add(name_e);
                    }
                }catch (JSONException e){

                }

            }

            ((FootViewHolder) holder).mTagFlowLayout.setAdapter(new TagAdapter<String>(positionList) {

                // Each tag is a freshly inflated label whose text and border colour depend on the
                // role name.
                @Override
                public View getView(FlowLayout parent, int position, String s) {//每个标签中的文本和布局
                    LinearLayout tvLabel = (LinearLayout) inflater.inflate(R.layout.orders_choose_person_label, ((FootViewHolder) holder).mTagFlowLayout, false);
                    TextView tvContent = (TextView) tvLabel.findViewById(R.id.owner_so_act_tv_chenge_tv);
                    LinearLayout mLinearLayout = (LinearLayout) tvLabel.findViewById(R.id.orders_choose_person_label_linear);
                    tvContent.setText(s);
                    // mutate() gives this label its own drawable state, so changing its stroke
                    // does not recolour other labels that share the background resource.
                    GradientDrawable myGrad = (GradientDrawable) mLinearLayout.getBackground().mutate();
                    // Fixed colours for three named roles; every other role uses the default blue.
                    if (s.equals("生产经理")){
                        tvContent.setTextColor(Color.parseColor("#28DDC4"));
                        myGrad.setStroke(1, Color.parseColor("#28DDC4"));
                    }else if (s.equals("品牌方负责人")){
                        tvContent.setTextColor(Color.parseColor("#FFA200"));
                        myGrad.setStroke(1, Color.parseColor("#FFA200"));
                    }else if (s.equals("项目访客")){
                        tvContent.setTextColor(Color.parseColor("#8B72FF"));
                        myGrad.setStroke(1, Color.parseColor("#8B72FF"));
                    }else {
                        tvContent.setTextColor(Color.parseColor("#409DFE"));
                        myGrad.setStroke(1, Color.parseColor("#409DFE"));
                    }
                    return tvLabel;
                }
            });

        }
    }

    //循环遍历children把entity全部添加
    private void addparsing_json_children(String json_data){
        // Adds to the selection all organisations and users below the given node, but not the node
        // itself, which the caller adds.
        try {
            JSONObject object=new JSONObject(json_data);
            JSONArray children_arr;
            try {
                // A missing "children" or "user" array is treated as empty, so leaf nodes fall
                // through with nothing to add.
                children_arr=object.getJSONArray("children");
            } catch (JSONException e) {
                children_arr=new JSONArray();
            }
            JSONArray user_arr;
            try {
                user_arr=object.getJSONArray("user");
            } catch (JSONException e) {
                user_arr=new JSONArray();
            }

            // Direct child organisations are added first, each identified by "id" or else "eid".
            for (int i=0;i<children_arr.length();i++){
                JSONObject object_id=children_arr.getJSONObject(i);
                String id="";
                try {
                    id=object_id.getString("id");
                } catch (JSONException e) {
                    id=object_id.getString("eid");
                }

                boolean mBoolean=true;

                // Skips a child already present as a "组织" entry, so ticking nested levels twice
                // adds no duplicates.
                for (int y1=0;y1<mDatas_select.size();y1++){
                    if (mDatas_select.get(y1).getType().equals("组织")) {
                        if (id.equals(mDatas_select.get(y1).getId())) {
                            mBoolean = false;
                        }
                    }
                }

                if (mBoolean){
                    project_Select_person information=new project_Select_person("组织",id,"","");
                    mDatas_select.add(information);
                }
            }

            // Each user needs uid, id, name, e_role and eid; if one is missing, the outer catch
            // ends this node's walk, including the recursion below.
            for (int i=0;i<user_arr.length();i++){
                JSONObject object_user=user_arr.getJSONObject(i);

                String uid=object_user.getString("uid");
                String id=object_user.getString("id");
                String user_name=object_user.getString("name");
                String e_role=object_user.getString("e_role");
                String eid=object_user.getString("eid");
                // A non-empty disable status keeps the user out of the selection.
                String disable_text =Utils_Json.git_user_status(object_user,"disable");

                boolean mBoolean=true;
                for (int y1=0;y1<mDatas_select.size();y1++){
                    if (mDatas_select.get(y1).getType().equals("人员")) {
                        if (uid.equals(mDatas_select.get(y1).getUid())) {
                            mBoolean=false;
                        }
                    }
                }

                // The current user is never added by a subtree pick when choosing oneself is
                // disallowed.
                if (mChoose_me.equals("no")){
                    if (uid.equals(mUid)){
                        mBoolean=false;
                    }
                }
                if (!disable_text.equals("")){
                    mBoolean=false;
                }

                if (mBoolean){
                    project_Select_person selectperson = new project_Select_person("人员",user_name, uid,id,"",eid,e_role);
                    mDatas_select.add(selectperson);
                }
            }
            // Recurses into each child after this level is done, depth-first: A→B→user u1 adds B,
            // then u1 while walking B.
            for (int i=0;i<children_arr.length();i++){
                String daa= children_arr.get(i).toString();
                addparsing_json_children(daa);
            }
        } catch (JSONException e) {

        }
    }

    //循环遍历children把entity全部删除
    private void deleteparsing_json_children(String json_data){
        // Mirrors the add walk, removing instead: "组织" entries by child id and "人员" entries by uid
        // at every level below the node.
        try {
            JSONObject object=new JSONObject(json_data);
            JSONArray children_arr;
            try {
                children_arr=object.getJSONArray("children");
            } catch (JSONException e) {
                children_arr=new JSONArray();
            }
            JSONArray user_arr;
            try {
                user_arr=object.getJSONArray("user");
            } catch (JSONException e) {
                user_arr=new JSONArray();
            }

            for (int i=0;i<children_arr.length();i++){
                JSONObject object_id=children_arr.getJSONObject(i);
                String id="";
                try {
                    id=object_id.getString("id");
                } catch (JSONException e) {
                    id=object_id.getString("eid");
                }

                // Steps the index back after each removal so adjacent matching entries are all
                // removed; ids that are absent are simply not found.
                for (int y1=0;y1<mDatas_select.size();y1++){
                    if (mDatas_select.get(y1).getType().equals("组织")){
                        if (id.equals(mDatas_select.get(y1).getId())) {
                            mDatas_select.remove(y1);
                            y1--;
                        }
                    }
                }
            }

            // No self or disabled check is needed here, since removing an entry that was never
            // added changes nothing.
            for (int i=0;i<user_arr.length();i++){
                JSONObject object_user=user_arr.getJSONObject(i);
                String uid=object_user.getString("uid");
                for (int y1=0;y1<mDatas_select.size();y1++){
                    if (mDatas_select.get(y1).getType().equals("人员")){
                        if (uid.equals(mDatas_select.get(y1).getUid())){
                            mDatas_select.remove(y1);
                            y1--;
                        }
                    }
                }
            }
            // Recurses depth-first into each child so the whole subtree is cleared.
            for (int i=0;i<children_arr.length();i++){
                String daa= children_arr.get(i).toString();
                deleteparsing_json_children(daa);
            }
        } catch (JSONException e) {

        }
    }

    //添加回调接口
    public void setOnItemClickListener(OnItemClickListener mListener) {
        // Listener for taps on an organisation row's body.
        this.mListener = mListener;
    }

    //点击组织行的点击事件
    public interface OnItemClickListener {
        /**
         * Receives the tapped position and that row's raw JSON.
         */
        void onItemClick(int position, String msg);
    }

    //添加回调接口
    public void setOnItemClickListener2(OnItemClickListener2 mListener2) {
        // Listener called after every selection toggle on any row type.
        this.mListener2 = mListener2;
    }

    //选中状态变化的回调
    public interface OnItemClickListener2 {
        void onItemClick2(int position);
    }

    @Override
    public int getItemCount() {
        // Returns zero until updataList has supplied a list.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row type comes from project_person.getType(); see the TYPE_ constants.
        project_person type = items.get(position);
        if (type.getType() == 1) {
            return TYPE_ITEM;
        } else if (type.getType() == 2) {
            return TYPE_TITLE;
        } else {
            return TYPE_FOOTER;
        }
    }


    //组织的item
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        /**
         * Views of an organisation row: label, tappable body, the optional mView and the check
         * icon.
         */
        TextView mName;
        LinearLayout mLinear;
        View mView;
        ImageView mImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mName=(TextView)itemView.findViewById(R.id.adapter_add_person_tv);
            mLinear=(LinearLayout)itemView.findViewById(R.id.adapter_add_person_linear);
            mView=itemView.findViewById(R.id.project_candidates_person_view);
            mImage=(ImageView) itemView.findViewById(R.id.project_candidates_person_image);
        }
    }

    /**
     * Title row holds only its check icon.
     */
    public class TITLEViewHolder extends RecyclerView.ViewHolder{
        ImageView mImage;
        public TITLEViewHolder(View itemView) {
            super(itemView);
            mImage=(ImageView)itemView.findViewById(R.id.project_candidates_person_title_image);
        }
    }

    /**
     * Person row views: name, phone, optional mView, check icon, head image and the
     * non-interactive tag layout.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder{
        TextView mTv_name;
        TextView mTv_phone;
        View mView;
        ImageView mImage;
        ImageView mImage_head;
        TagFlowLayout mTagFlowLayout;

        public FootViewHolder(View itemView) {
            super(itemView);
            mTv_name=(TextView)itemView.findViewById(R.id.adapter_add_person_person_name);
            mTv_phone=(TextView)itemView.findViewById(R.id.adapter_add_person_person_phone);
            mView=itemView.findViewById(R.id.adapter_add_person_person_view);
            mImage=(ImageView) itemView.findViewById(R.id.project_candidates_person_name_image);
            mImage_head=itemView.findViewById(R.id.project_candidates_person_name_image_head);
            mTagFlowLayout=(TagFlowLayout)itemView.findViewById(R.id.adapter_add_person_person_TagFlowLayout);
        }
    }



}
