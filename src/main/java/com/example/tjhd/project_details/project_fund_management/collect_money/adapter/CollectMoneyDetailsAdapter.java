/*
 * Turns a money record's details into a flat list of rows, where each CollectMoney item's getType
 * value is its view kind. The caller passes the rows and a record type through upDataList. For a
 * section row, the item's content names the section, and lines reads that section's fields from
 * the item's JSON object, choosing variants by the record type. Each section row owns a nested
 * non-scrolling RecyclerView with a TextFileAdapter, and its clicks are forwarded to the single
 * listener set on this adapter. bindFlow draws flow rows from the step's JSON, while val, money
 * and status normalize the raw values the rows show.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a money record's details (收款, 发票, 保证金, 扣款): kind 0 a section title, kind 1 the
 * section's lines read from the record, kind 2 a step of the approval flow (content TOP / "" /
 * BOTTOM), kind 100 the space under the last row. Tapping a line's button reports its label (the
 * line's title for 承包方 ：, the button's text for 补缴详情).
 */
public class CollectMoneyDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These numbers must match the values CollectMoney.getType returns; every type other than 0, 1
     * or 2 gets the spacer layout, not only 100.
     */
    private static final int KIND_TITLE = 0;
    private static final int KIND_LINES = 1;
    private static final int KIND_FLOW = 2;
    private static final int KIND_BOTTOM = 100;

    private final Activity act;
    /**
     * The list passed to upDataList is stored by reference, not copied.
     */
    private ArrayList<CollectMoney> items = new ArrayList<>();
    /**
     * The record type, such as "收款", "发票", "保证金", "扣款" or "查看退保证金", only changes which lines lines
     * builds.
     */
    private String type = "";
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    public CollectMoneyDetailsAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<CollectMoney> list, String type) {
        // A null list becomes empty and a null type becomes "", so type.equals in lines never runs
        // on null. Each call replaces both values.
        this.items = list == null ? new ArrayList<>() : list;
        this.type = type == null ? "" : type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's getType value is used directly as the view type, and onCreateViewHolder maps
        // it to a layout.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == KIND_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.change_details_adapter_title, parent, false));
        } else if (viewType == KIND_LINES) {
            return new LinesHolder(inflater.inflate(R.layout.adapter_collect_money_details_recycler, parent, false));
        } else if (viewType == KIND_FLOW) {
            return new FlowHolder(inflater.inflate(R.layout.adapter_collect_money_details_flow, parent, false));
        }
        // This is the fallback for every other view type. RecyclerView.ViewHolder is abstract,
        // hence the anonymous subclass, and onBindViewHolder binds nothing to it.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_bottom_occupy, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CollectMoney item = items.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).mTvName.setText(item.getContent());
        } else if (holder instanceof LinesHolder) {
            ((LinesHolder) holder).mAdapter.upDataList(lines(item.getContent(), item.getJsonObject()));
        } else if (holder instanceof FlowHolder) {
            bindFlow((FlowHolder) holder, item);
        }
    }

    /** The lines of one section of the record. */
    private ArrayList<TextFileData> lines(String section, JSONObject o) {
        ArrayList<TextFileData> lines = new ArrayList<>();
        switch (section) {
            case "单据信息":
                // Inside 单据信息 the record type picks the leading lines; a type matching none of the
                // branches gets only the three common lines below.
                if (type.equals("收款")) {
                    lines.add(text("收款名称：", val(o, "payment_name")));
                    lines.add(text("合同名称：", val(o, "contract_name")));
                    lines.add(text("应收含税金额：", money(val(o, "plan_amount"))));
                } else if (type.equals("发票")) {
                    String receiptType = val(o, "receipt_type");
                    // For example, receipt_type "emergency" gives 维修项目 from maintenance.content
                    // and 应急编号 from maintenance.code. Any other receipt_type, "" included, shows
                    // the contract's name and code instead.
                    if (receiptType.equals("maintenance") || receiptType.equals("emergency")) {
                        JSONObject maintenance = o == null ? null : o.optJSONObject("maintenance");
                        lines.add(text("维修项目：", val(maintenance, "content")));
                        lines.add(text(receiptType.equals("maintenance") ? "维修编号：" : "应急编号：", val(maintenance, "code")));
                    } else {
                        lines.add(text("合同名称：", val(o, "contract_name")));
                        lines.add(text("合同编码：", val(o, "contract_code")));
                    }
                } else if (type.equals("保证金")) {
                    lines.add(text("项目名称：", val(o, "project_name")));
                    // Unlike the plain lines from text, this line is built with a fourth value,
                    // "保证金详情".
                    lines.add(new TextFileData(3, "承包方 ：", val(o, "enterprise_name"), "保证金详情"));
                    // For a deposit, the contract line is shown only when the record has a
                    // contract name.
                    if (!val(o, "contract_name").isEmpty()) {
                        lines.add(text("合同名称：", val(o, "contract_name")));
                    }
                } else if (type.equals("扣款")) {
                    lines.add(text("合同名称：", val(o, "contract_name")));
                    // type "1" labels the company 品牌方 and the deduction 商务扣款; any other type
                    // labels them 承包方 and 分包扣款.
                    lines.add(text(val(o, "type").equals("1") ? "品牌方 ：" : "承包方 ：", val(o, "company_name")));
                    lines.add(text("扣款类型：", val(o, "type").equals("1") ? "商务扣款" : "分包扣款"));
                }
                // These three lines close 单据信息 for every record type.
                lines.add(text("状态：", status(val(o, "status"))));
                lines.add(text("提交人：", val(o, "creator_name")));
                lines.add(text("提交时间：", DateUtils.DeleteSeconds(val(o, "created_at"))));
                break;
            case "凭证信息":
                lines.add(files("凭证：", val(o, "files")));
                lines.add(text("备注：", val(o, "remark")));
                break;
            case "收款信息":
                lines.add(text("实收金额：", money(val(o, "actual_amount"))));
                // Dates go through changeYearsMoonDayT, while submission times go through
                // DeleteSeconds.
                lines.add(text("收款日期：", DateUtils.changeYearsMoonDayT(val(o, "receive_date"))));
                break;
            case "发票信息":
                lines.add(text("本次发票金额：", money(val(o, "amount"))));
                lines.add(files("发票图片：", val(o, "attachment")));
                lines.add(text("备注：", val(o, "remark")));
                break;
            case "缴纳信息":
                lines.add(text("本次缴纳保证金：", money(val(o, "amount"))));
                lines.add(text("缴纳日期：", DateUtils.changeYearsMoonDayT(val(o, "date"))));
                lines.add(files("凭证图片：", val(o, "attachment")));
                lines.add(text("备注：", val(o, "remark")));
                break;
            case "保证金信息":
                lines.add(new TextFileData(3, "承包方 ：", val(o, "enterprise_name"), "保证金详情"));
                // The requested refund amount is shown only for the type 查看退保证金.
                if (type.equals("查看退保证金")) {
                    lines.add(text("申请退回保证金：", money(val(o, "amount"))));
                }
                lines.add(text("状态：", status(val(o, "status"))));
                lines.add(text("提交时间：", DateUtils.DeleteSeconds(val(o, "created_at"))));
                break;
            case "补缴信息":
                lines.add(new TextFileData(6, "应补缴保证金：", money(val(o, "should_deposit_amount")), "补缴详情"));
                lines.add(text("本次补缴金额：", money(val(o, "amount"))));
                lines.add(text("缴纳日期：", DateUtils.changeYearsMoonDayT(val(o, "date"))));
                lines.add(files("凭证图片：", val(o, "attachment")));
                lines.add(text("备注：", val(o, "remark")));
                break;
            case "扣款信息":
                lines.add(text("扣款金额：", money(val(o, "amount"))));
                // Both branches show 扣款原因 from content; only a type other than "1" adds 原因说明.
                if (val(o, "type").equals("1")) {
                    lines.add(text("扣款原因：", val(o, "content")));
                } else {
                    lines.add(text("扣款原因：", val(o, "content")));
                    lines.add(text("原因说明：", val(o, "description")));
                }
                lines.add(files("附件：", val(o, "files")));
                break;
            // Any other section name falls back to an amount line and a remark line.
            default:
                lines.add(text("金额：", money(val(o, "amount"))));
                lines.add(text("备注：", val(o, "remark")));
                break;
        }
        return lines;
    }

    private void bindFlow(FlowHolder h, CollectMoney item) {
        JSONObject o = item.getJsonObject();
        String place = item.getContent();
        // Content "TOP" hides the upper connector, "BOTTOM" hides the lower one, and "" keeps
        // both. INVISIBLE, unlike GONE, keeps the connector's space in the layout.
        h.mViewTop.setVisibility(place.equals("TOP") ? View.INVISIBLE : View.VISIBLE);
        h.mViewBottom.setVisibility(place.equals("BOTTOM") ? View.INVISIBLE : View.VISIBLE);
        String color = val(o, "color");
        // A missing or unknown color gets the gray icon.
        h.mImage.setImageResource(color.equals("green") ? R.drawable.adapter_collect_money_details_flow_green
                : color.equals("red") ? R.drawable.adapter_collect_money_details_flow_red
                : color.equals("blue") ? R.drawable.adapter_collect_money_details_flow_blue
                : R.drawable.adapter_collect_money_details_flow_gray);
        h.mTvPersonHead.setText(val(o, "key") + " ：");
        h.mTvPerson.setText(val(o, "name"));
        String role = val(o, "ad_name");
        // The role is wrapped in parentheses only when present; otherwise "" clears any text left
        // by a recycled holder.
        h.mTvType.setText(role.isEmpty() ? "" : "(" + role + ")");
        h.mTvTime.setText(DateUtils.DeleteSeconds(val(o, "time")));
        String remark = val(o, "remark");
        // Both branches set the visibility because holders are recycled: a row without a remark
        // must hide a block that the previous row showed.
        if (remark.isEmpty()) {
            h.mLinearIdea.setVisibility(View.GONE);
        } else {
            h.mLinearIdea.setVisibility(View.VISIBLE);
            h.mTvIdea.setText(remark);
        }
    }

    private static TextFileData text(String title, String content) {
        return new TextFileData(1, title, content);
    }

    /** A picture row of the record's files (a JSON array of {url, name}). */
    private static TextFileData files(String title, String json) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // An empty string skips parsing and gives a picture row with no files.
        if (!json.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // Each element's getJSONObject runs before either add, so an element that is
                    // not an object stops the loop while urls and names still have equal length
                    // and stay in step.
                    urls.add(val(array.getJSONObject(i), "url"));
                    names.add(val(array.getJSONObject(i), "name"));
                }
            } catch (JSONException ignored) {
            }
        }
        return new TextFileData(2, title, urls, names);
    }

    /** The value, "" for a missing one or the text "null". */
    private static String val(JSONObject o, String key) {
        String v = Utils_Json.getStrVal(o, key);
        return v.equals("null") ? "" : v;
    }

    private static String money(String amount) {
        // An empty amount stays empty, so a missing amount shows no bare 元; any other amount
        // becomes keepDecimal's result followed by 元.
        return amount.isEmpty() ? "" : Util.keepDecimal(amount) + "元";
    }

    /** Status codes as their labels; a status sent as text stays as it is. */
    private static String status(String status) {
        // For example, "3" and "-1" both become 已撤回, and "" comes back as "".
        switch (status) {
            case "0":
                return "待审批";
            case "1":
                return "审批通过";
            case "2":
                return "审批拒绝";
            case "3":
            case "-1":
                return "已撤回";
            default:
                return status;
        }
    }

    /**
     * The holders are inner, not static, classes so that LinesHolder can reach act and mListener.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        TitleHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.change_details_adapter_title_name);
        }
    }

    class LinesHolder extends RecyclerView.ViewHolder {
        TextFileAdapter mAdapter;

        LinesHolder(View v) {
            super(v);
            RecyclerView recycler = v.findViewById(R.id.adapter_collect_money_details_recycler_rv);
            // Vertical scrolling is turned off on the nested list so that only the outer list
            // scrolls.
            recycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mAdapter.setOnItemClickListener(value -> {
                // mListener is read at click time, so setOnItemClickListener may be called after
                // holders exist; without a listener the tap is dropped.
                if (mListener != null) {
                    mListener.onItemClick(value);
                }
            });
            recycler.setAdapter(mAdapter);
        }
    }

    class FlowHolder extends RecyclerView.ViewHolder {
        View mViewTop, mViewBottom;
        ImageView mImage;
        TextView mTvPersonHead, mTvPerson, mTvType, mTvTime, mTvIdea;
        LinearLayout mLinearIdea;

        FlowHolder(View v) {
            super(v);
            mViewTop = v.findViewById(R.id.adapter_collect_money_details_flow_top);
            mViewBottom = v.findViewById(R.id.adapter_collect_money_details_flow_bottom);
            mImage = v.findViewById(R.id.adapter_collect_money_details_flow_image);
            mTvPersonHead = v.findViewById(R.id.adapter_collect_money_details_flow_person_head);
            mTvPerson = v.findViewById(R.id.adapter_collect_money_details_flow_person);
            mTvType = v.findViewById(R.id.adapter_collect_money_details_flow_type);
            mTvTime = v.findViewById(R.id.adapter_collect_money_details_flow_time);
            mLinearIdea = v.findViewById(R.id.adapter_collect_money_details_flow_idea_linear);
            mTvIdea = v.findViewById(R.id.adapter_collect_money_details_flow_idea);
        }
    }
}
