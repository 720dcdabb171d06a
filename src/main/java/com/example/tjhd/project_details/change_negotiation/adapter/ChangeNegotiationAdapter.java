/*
 * Shows a list of change-negotiation records in a RecyclerView, one row per JSON record. The
 * caller hands in a list of ChangeList entries, each a row type plus a JSONObject, together with
 * the current user's role names through upDataList. getItemViewType reads each entry's type to
 * pick one of three layouts. onBindViewHolder fills summary ("item") rows and detail rows from the
 * JSON; it colours them by status, picks which amounts to show from the roles, and sets a corner
 * badge. Clicks on item rows pass the record's code and status to the listener set through
 * setOnItemClickListener.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变更洽商 的适配器
 * */
public class ChangeNegotiationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to resolve colour resources while binding rows.
     */
    private Activity act;

    /**
     * Replaced as a whole by upDataList and stays null until the first call, so getItemCount
     * reports 0 and no binding runs before then.
     */
    private ArrayList<ChangeList> items;//全局数据源
    /**
     * Role names checked with contains during binding. 品牌方负责人 and 生产经理 decide which amounts
     * appear, and 品牌方负责人 also hides the current-operator line. Because binding calls contains on
     * it, it must not be null once rows exist.
     */
    private ArrayList<String> arrayListDuty;//全局责任状态
    /**
     * These values are the ones ChangeList.type must carry. getItemViewType returns that field
     * unchanged, and onCreateViewHolder maps 0 to the bottom placeholder layout, 1 to the item
     * layout and 2 to the detail layout.
     */
    private static final int TYPE_OCCUPY = 0;//占位的
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DETAIL = 2;

    public ChangeNegotiationAdapter(Activity act) {
        this.act = act;
    }

    /**
     * 更新数据源
     *
     * @param changeLists 数据源
     * @param data1       责任状态
     */
    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<ChangeList> changeLists, ArrayList<String> data1) {
        // Only the record list gets a null guard; data1 is stored exactly as passed.
        if (changeLists == null) {
            changeLists = new ArrayList<>();
        }
        this.items = changeLists;
        this.arrayListDuty = data1;
        // A full refresh is used because the whole list object is swapped rather than edited in
        // place.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_change_negotiation_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_DETAIL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_change_negotiation_item_deil, parent, false);
            return new DetailViewHolder(view);
        } else if (viewType == TYPE_OCCUPY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_occupy, parent, false);
            return new OccupyViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Item rows (type 1) read keys code, reason, status, content, price_tax, price2_tax, days,
        // cost_type, source_work_manager, frozen and is_invalid from the record.
        if (holder instanceof ItemViewHolder) {
            JSONObject json = items.get(position).getJsonObject();
            //主键
            String id = Utils_Json.getStrVal(json, "code");
            //名称
            String name = Utils_Json.getStrVal(json, "reason");
            //状态
            String state = Utils_Json.getStrVal(json, "status");
            //内容
            String content = Utils_Json.getStrVal(json, "content");
            //品牌方金额（含税）
            String labour = Utils_Json.getStrVal(json, "price_tax");
            //劳务金额（含税）
            String brand = Utils_Json.getStrVal(json, "price2_tax");
            //工期字符串
            String date = Utils_Json.getStrVal(json, "days");
            //是否有劳务
            String days_bring_type = Utils_Json.getStrVal(json, "cost_type");
            //是否锁定
            String lock = Utils_Json.getStrVal(json, "source_work_manager");
            //是否冻结
            String frozen = Utils_Json.getStrVal(json, "frozen");
            //是否失效
            String state_out = Utils_Json.getStrVal(json, "is_invalid");
            //当前用户
            String person = "";
            //当前操作人员
            try {
                // If next_user is missing or not an object, getJSONObject throws, the catch
                // swallows it, and person stays empty, which later hides the operator line. A
                // group name is cut to its first two characters, so group "ABCD" with username
                // "u1" gives "(AB) u1"; an empty group name leaves only the username.
                JSONObject next_userJsonObj = json.getJSONObject("next_user");
                person = Utils_Json.getStrVal(next_userJsonObj, "username");
                String group_name = Utils_Json.getStrVal(next_userJsonObj, "group_name");
                if (!group_name.isEmpty()) {
                    if (group_name.length() >= 2) {
                        group_name = group_name.substring(0, 2);
                    }
                    person = "(" + group_name + ") " + person;
                }
            } catch (JSONException e) {

            }
            String isCh = "";
            //设置字体颜色以及时间的显示隐藏
            int time_color = R.color.cCCCCCC;
            // The days field is converted with Util.convertInt, as in detail rows. A negative
            // value means delay, and Math.abs drops the sign,
            // so "-3" becomes "延期3天". Zero gives "正常0天" and a positive value such as "5" gives
            // "提前5天".
            int days = Util.convertInt(date);
            if (days < 0) {
                time_color = R.color.cFFA800;
                isCh = "延期" + Math.abs(days) + "天";
            } else if (days == 0) {
                isCh = "正常" + days + "天";
                time_color = R.color.c409dfe;
            } else if (days > 0) {
                time_color = R.color.c00C49D;
                isCh = "提前" + days + "天";
            }
            // Defaults for the status colours; the chain below may override them, and 已撤回 also
            // overrides time_color, which was set from days just above.
            int state_color = R.color.c333333;
            int name_color = R.color.c333333;
            int text_color = R.color.c666666;
            // 已撤回 greys out the name, status, content, amounts and the duration impact. Any status
            // not listed here, such as 待核项, falls to the orange cFFA800.
            if (state.equals("待提交")) {
                state_color = R.color.c999999;
            } else if (state.equals("已撤回")) {
                state_color = R.color.cCCCCCC;
                time_color = R.color.cCCCCCC;
                name_color = R.color.cCCCCCC;
                text_color = R.color.cCCCCCC;
            } else if (state.equals("变更生效")) {
                state_color = R.color.c00C49D;
            } else if (state.equals("变更拒绝")) {
                state_color = R.color.cFF5050;
            } else {
                state_color = R.color.cFFA800;
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Only the text before the first Chinese comma of reason is shown; for example, "甲，乙"
            // shows as "甲".
            itemViewHolder.mTvName.setTextColor(act.getResources().getColor(name_color));
            itemViewHolder.mTvName.setText(getFirstByChineseComma(name));
            itemViewHolder.mTvType.setTextColor(act.getResources().getColor(state_color));
            itemViewHolder.mTvType.setText(state);
            // The content takes name_color, not text_color, so only 已撤回 changes its colour.
            itemViewHolder.mTvContent.setTextColor(act.getResources().getColor(name_color));
            itemViewHolder.mTvContent.setText(content);

            // labour holds price_tax and fills the brand-amount view; brand holds price2_tax and
            // fills the labour-amount view. 品牌方负责人 is checked before 生产经理. An empty value or the
            // literal string "null" counts as absent, and then the role check fails and the else
            // branch runs. Each branch sets the visibility of both amount views, which recycled
            // holders need so they keep no state from an earlier row.
            if (arrayListDuty.contains("品牌方负责人") && !labour.isEmpty() && !labour.equals("null")) {
                //品牌方负责人需要判断不为空才显示
                itemViewHolder.mTvBrandPrice.setVisibility(View.VISIBLE);
                itemViewHolder.mTvBrandPrice.setText("金额（含税）：" + Util.keepDecimal(labour) + "元");
                itemViewHolder.mTvBrandPrice.setTextColor(act.getResources().getColor(text_color));
                itemViewHolder.mTvLabourPrice.setVisibility(View.GONE);
            } else if (arrayListDuty.contains("生产经理") && !brand.isEmpty() && !brand.equals("null")) {
                //生产经理需要判断不为空才显示
                itemViewHolder.mTvLabourPrice.setVisibility(View.VISIBLE);
                itemViewHolder.mTvLabourPrice.setText("金额（含税）：" + Util.keepDecimal(brand) + "元");
                itemViewHolder.mTvLabourPrice.setTextColor(act.getResources().getColor(text_color));
                itemViewHolder.mTvBrandPrice.setVisibility(View.GONE);
            } else {
                // cost_type "0" hides the labour amount even when price2_tax has a value; the
                // brand amount is still decided on its own below.
                if (days_bring_type.equals("0")) {
                    //该类型无劳务
                    itemViewHolder.mTvLabourPrice.setVisibility(View.GONE);
                } else {
                    if (!brand.isEmpty() && !brand.equals("null")) {
                        itemViewHolder.mTvLabourPrice.setVisibility(View.VISIBLE);
                        itemViewHolder.mTvLabourPrice.setText("劳务金额（含税）：" + Util.keepDecimal(brand) + "元");
                        itemViewHolder.mTvLabourPrice.setTextColor(act.getResources().getColor(text_color));
                    } else {
                        itemViewHolder.mTvLabourPrice.setVisibility(View.GONE);
                    }
                }
                if (!labour.isEmpty() && !labour.equals("null")) {
                    itemViewHolder.mTvBrandPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.mTvBrandPrice.setText("品牌方金额（含税）：" + Util.keepDecimal(labour) + "元");
                    itemViewHolder.mTvBrandPrice.setTextColor(act.getResources().getColor(text_color));
                } else {
                    itemViewHolder.mTvBrandPrice.setVisibility(View.GONE);
                }
            }
            itemViewHolder.mTvImpactHead.setText("工期影响：");
            itemViewHolder.mTvImpactHead.setTextColor(act.getResources().getColor(text_color));
            itemViewHolder.mTvImpactContent.setTextColor(act.getResources().getColor(time_color));
            itemViewHolder.mTvImpactContent.setText(isCh);
            // The operator line appears only when a name was found, the roles do not include
            // 品牌方负责人, and the status is one of the three review steps. Every other case hides it,
            // so a recycled row keeps no old text.
            if (!person.isEmpty() && !arrayListDuty.contains("品牌方负责人")) {
                if (state.equals("待核项") || state.equals("待核价") || state.equals("待决策")) {
                    itemViewHolder.mTvPerson.setVisibility(View.VISIBLE);
                    itemViewHolder.mTvPerson.setText("当前操作人 ："+person);
                } else {
                    itemViewHolder.mTvPerson.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.mTvPerson.setVisibility(View.GONE);
            }
            // The listener is called without a null check, so setOnItemClickListener must be
            // called before any item row can be clicked. It receives the code key as id.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(id, state);
            });
            //角标状态：已失效 / 已生效 / 已冻结
            String frozenStr = "";

            // is_invalid "1" wins over everything else. Otherwise frozen "1" gives 已生效 only when
            // source_work_manager is non-empty and the status is 变更生效, and 已冻结 in any other case.
            // When neither flag is "1", frozenStr stays empty and the default case runs.
            if (state_out.equals("1")) {  //0 生效 1失效
                frozenStr = "已失效";
            } else {
                if (frozen.equals("1")) { //0 正常 1冻结
                    if (!lock.isEmpty() && state.equals("变更生效")) {
                        frozenStr = "已生效";
                    } else {
                        frozenStr = "已冻结";
                    }
                }
            }
            // 已冻结 uses the blue rounded background, and the other badges use the white one. Only
            // 已失效 adds the a_white_round_zg overlay background. With no badge, the overlay
            // container is hidden.
            switch (frozenStr) {
                case "已冻结":
                    itemViewHolder.mLinearZg.setVisibility(View.VISIBLE);
                    itemViewHolder.mLinear.setBackgroundResource(R.drawable.a_blue_round6);
                    itemViewHolder.mLinearZg.setBackgroundResource(0);
                    itemViewHolder.mLinearImage.setImageResource(R.drawable.item_ydj_icon);
                    break;
                case "已生效":
                    itemViewHolder.mLinearZg.setVisibility(View.VISIBLE);
                    itemViewHolder.mLinear.setBackgroundResource(R.drawable.a_white_round);
                    itemViewHolder.mLinearZg.setBackgroundResource(0);
                    itemViewHolder.mLinearImage.setImageResource(R.drawable.item_ysx_icon);
                    break;
                case "已失效":
                    itemViewHolder.mLinearZg.setVisibility(View.VISIBLE);
                    itemViewHolder.mLinear.setBackgroundResource(R.drawable.a_white_round);
                    itemViewHolder.mLinearZg.setBackgroundResource(R.drawable.a_white_round_zg);
                    itemViewHolder.mLinearImage.setImageResource(R.drawable.item_ineffective_icon);
                    break;
                default:
                    itemViewHolder.mLinearZg.setVisibility(View.GONE);
                    itemViewHolder.mLinear.setBackgroundResource(R.drawable.a_white_round);
                    break;
            }
        } else if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            // The view found by id adapter_change_negotiation_item_deil_view is hidden on the
            // first position of the list and shown on every other position.
            detailViewHolder.mView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // Detail rows read other keys than item rows: name for the title, total for the brand
            // amount and total2 for the labour amount. cost_type and source_work_manager are read
            // as before.
            JSONObject json = items.get(position).getJsonObject();
            //名称
            String name = Utils_Json.getStrVal(json, "name");
            //状态
            String state = Utils_Json.getStrVal(json, "status");
            //内容
            String content = Utils_Json.getStrVal(json, "content");
            //劳务金额
            String labour = Utils_Json.getStrVal(json, "total2");
            //品牌方金额
            String brand = Utils_Json.getStrVal(json, "total");
            //工期字符串
            String date = Utils_Json.getStrVal(json, "days");
            //劳务

            String group = Utils_Json.getStrVal(json, "cost_type");
            detailViewHolder.mTvName.setText(getFirstByChineseComma(name));

            //锁定原因
            //未锁定显示白色
            String source_reason = Utils_Json.getStrVal(json, "source_work_manager");
            // Unlike item rows, a detail row with a status not listed here keeps the default
            // c333333 instead of turning orange.
            int state_color = R.color.c333333;
            if (state.equals("待提交")) {
                state_color = R.color.c999999;
            } else if (state.equals("已撤回")) {
                state_color = R.color.cCCCCCC;
            } else if (state.equals("待审批") || state.equals("待确认") || state.equals("待调整")) {
                state_color = R.color.cFFA800;
            } else if (state.equals("变更生效")) {
                state_color = R.color.c00C49D;
            } else if (state.equals("变更拒绝")) {
                state_color = R.color.cFF5050;
            } else if (state.equals("待核项") || state.equals("待核价") || state.equals("待决策")) {
                state_color = R.color.cFFA800;
            }
            detailViewHolder.mTvType.setTextColor(act.getResources().getColor(state_color));
            detailViewHolder.mTvType.setText(state);
            detailViewHolder.mTvContent.setText(content);
            int time_color = R.color.cCCCCCC;
            // Same sign rule as in item rows, with its own zero colour: "2" gives "提前2天" in
            // c00C49D, "-4" gives "延期4天" in cFFA800, and 0 gives "正常0天" in c3171F1.
            int days = Util.convertInt(date);
            String impact = "";

            if (days > 0) {
                impact = "提前" + Math.abs(days) + "天";
                time_color = R.color.c00C49D;
            } else if (days < 0) {
                impact = "延期" + Math.abs(days) + "天";
                time_color = R.color.cFFA800;
            } else {
                impact = "正常" + Math.abs(days) + "天";
                time_color = R.color.c3171F1;
            }
            detailViewHolder.mTvImpact.setText(impact);
            detailViewHolder.mTvImpact.setTextColor(act.getResources().getColor(time_color));

            // Same role precedence and "null"/empty handling as in item rows. Here brand holds
            // total and labour holds total2. The role branches label the amount 除税, while the
            // fallback branch uses 含税 labels with the party named.
            if (arrayListDuty.contains("品牌方负责人") && !brand.isEmpty()&& !brand.equals("null")) {
                //品牌方负责人需要判断不为空才显示
                detailViewHolder.mTvBrand.setVisibility(View.VISIBLE);
                detailViewHolder.mTvBrand.setText("金额（除税）：" + Util.keepDecimal(brand) + "元");
                detailViewHolder.mTvLabour.setVisibility(View.GONE);
            } else if (arrayListDuty.contains("生产经理") && !labour.isEmpty()&& !labour.equals("null")) {
                //生产经理需要判断不为空才显示
                detailViewHolder.mTvLabour.setVisibility(View.VISIBLE);
                detailViewHolder.mTvLabour.setText("金额（除税）：" + Util.keepDecimal(labour) + "元");
                detailViewHolder.mTvBrand.setVisibility(View.GONE);
            } else {
                // The literal comes first, so a null group is treated as not "0".
                if ("0".equals(group)){
                    detailViewHolder.mTvLabour.setVisibility(View.GONE);
                }else {
                    if (!labour.isEmpty() && !labour.equals("null")) {
                        detailViewHolder.mTvLabour.setVisibility(View.VISIBLE);
                        detailViewHolder.mTvLabour.setText("劳务金额（含税）：" + Util.keepDecimal(labour) + "元");
                    }else {
                        detailViewHolder.mTvLabour.setVisibility(View.GONE);
                    }
                }

                if (!brand.isEmpty() && !brand.equals("null")) {
                    detailViewHolder.mTvBrand.setVisibility(View.VISIBLE);
                    detailViewHolder.mTvBrand.setText("品牌方金额（含税）：" + Util.keepDecimal(brand) + "元");
                }else {
                    detailViewHolder.mTvBrand.setVisibility(View.GONE);
                }
            }

            // The badge here depends only on whether source_work_manager is non-empty, and then on
            // the status: 变更生效 shows the ysx icon, 待决策 shows the ydj icon on #F8FBFF, and any
            // other status shows the ineffective icon with the a_white_round_zg_2 overlay.
            if (source_reason.isEmpty()) {
                detailViewHolder.mLinearZg.setVisibility(View.GONE);
                detailViewHolder.mLinear.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                detailViewHolder.mLinearZg.setVisibility(View.VISIBLE);
                if (state.equals("变更生效")) {
                    detailViewHolder.mLinear.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    detailViewHolder.mLinearZg.setBackgroundResource(0);
                    detailViewHolder.mLinearImage.setImageResource(R.drawable.item_ysx_icon);

                } else if (state.equals("待决策")) {
                    detailViewHolder.mLinear.setBackgroundColor(Color.parseColor("#F8FBFF"));
                    detailViewHolder.mLinearZg.setBackgroundResource(0);
                    detailViewHolder.mLinearImage.setImageResource(R.drawable.item_ydj_icon);
                } else {
                    detailViewHolder.mLinear.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    detailViewHolder.mLinearZg.setBackgroundResource(R.drawable.a_white_round_zg_2);
                    detailViewHolder.mLinearImage.setImageResource(R.drawable.item_ineffective_icon);
                }
            }
        }
    }

    /**
     * 获取中文逗号前的字符串
     */
    public static String getFirstByChineseComma(String input) {
        // Null, empty or comma-free input comes back unchanged.
        if (input == null || input.isEmpty() || !input.contains("，")) {
            // 如果输入字符串为空或者为null或者没有中文逗号，则返回原字符串
            return input;
        } else {
            // 使用中文逗号分割字符串，并获取第一个元素
            String[] parts = input.split("，");
            // "甲，乙，丙" splits into three parts, and only "甲" is returned.
            return parts[0];
        }
    }

    /**
     * 点击事件的实现
     */
    private OnItemClickListener mListener;

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * id is the record's code key and state its status text, both as read from the JSON.
         */
        void onItemClick(String id, String state);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be within items, and the returned type must be 0, 1 or 2 to get one of
        // the three layouts.
        return items.get(position).getType();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder from the item layout and then reused as RecyclerView
         * recycles the holder for other positions.
         */
        TextView mTvName, mTvType, mTvContent, mTvLabourPrice, mTvBrandPrice, mTvImpactHead, mTvImpactContent, mTvPerson;
        ImageView mImageFrozen;
        LinearLayout mLinear, mLinearZg;
        ImageView mLinearImage;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_change_negotiation_item_name);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_item_type);
            mTvContent = itemView.findViewById(R.id.adapter_change_negotiation_item_content);
            mTvLabourPrice = itemView.findViewById(R.id.adapter_change_negotiation_item_labour_price);
            mTvBrandPrice = itemView.findViewById(R.id.adapter_change_negotiation_item_brand_price);
            mTvImpactHead = itemView.findViewById(R.id.adapter_change_negotiation_item_impact_head);
            mTvImpactContent = itemView.findViewById(R.id.adapter_change_negotiation_item_impact_content);
            mTvPerson = itemView.findViewById(R.id.adapter_change_negotiation_item_person);
            mImageFrozen = itemView.findViewById(R.id.adapter_change_negotiation_item_frozen);
            mLinear = itemView.findViewById(R.id.adapter_change_negotiation_item_linear);
            mLinearZg = itemView.findViewById(R.id.adapter_change_negotiation_item_linear_zg);
            mLinearImage = itemView.findViewById(R.id.adapter_change_negotiation_item_linear_image);
        }
    }

    /**
     * 占位页面的ViewHolder
     */
    public class OccupyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the bottom placeholder layout; onBindViewHolder matches neither branch for it, so
         * nothing is bound.
         */
        public OccupyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        /**
         * The first-row-hidden view; the other fields mirror ItemViewHolder's, with one impact
         * view and no operator line.
         */
        View mView;
        TextView mTvName, mTvType, mTvContent, mTvImpact, mTvBrand, mTvLabour;
        LinearLayout mLinear, mLinearZg;
        ImageView mLinearImage;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_view);
            mTvName = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_name);
            mTvType = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_type);
            mTvContent = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_content);
            mTvImpact = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_impact);
            mTvLabour = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_labour);
            mTvBrand = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_brand);
            mLinear = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_linear);
            mLinearZg = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_linear_zg);
            mLinearImage = itemView.findViewById(R.id.adapter_change_negotiation_item_deil_linear_image);
        }
    }

    /**
     * One list entry. type picks the layout through getItemViewType, and jsonObject is read only
     * when the row is an item or detail row, so placeholder entries may carry any object.
     */
    public static class ChangeList {
        int type;
        JSONObject jsonObject;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        /**
         * The caller sets both fields here; the setters above can change them later, but the
         * adapter sees a change only after another upDataList or notify call.
         */
        public ChangeList(int type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }
    }
}
