/*
 * Shows a settlement request as a RecyclerView list where each row's type code, 1 to 5, is
 * returned unchanged by getItemViewType. onCreateViewHolder and onBindViewHolder use that code to
 * pick one of five holder layouts: editable labor rows, an add-or-total row for cost entries, cost
 * entries, a deduction row and a fee summary row. upDataList supplies the row list and a second
 * list that only the summary row reads. setOnItemClickListener must be called before the summary
 * row binds, because binding it calls mListener directly. Edits to a labor row write back into
 * mData, and the summary row applies rates through calcManageFee.
 */
package com.example.tjhd.maintenance.settle_money.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.maintenance.settle_money.adapter.data.settleMoneyData;
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;
import com.example.tjhd.project_details.completion_settlement.deductListSubcontractActivity;
import com.example.utils.Utils_Json;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class requestSettleMoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity act;
    /**
     * Rows in display order; the labor watchers write edited quantities and recomputed prices back
     * into these same objects.
     */
    private ArrayList<settleMoneyData> mData;
    /**
     * Read only by the fee summary row, whose totals take its type 1 prices and type 3 priceTotal
     * values; it is never shown as rows.
     */
    private ArrayList<settleMoneyData> mDataAssisted;
    /**
     * These codes must equal what settleMoneyData.getType returns, since getItemViewType passes
     * that type through unchanged.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ADD = 2;
    private static final int TYPE_CL = 3;
    private static final int TYPE_KK = 4;
    private static final int TYPE_FY = 5;
    /**
     * Labor quantity fields are editable only when this is "价格核实" or "编辑"; any other value
     * disables them.
     */
    private String source_type;

    public requestSettleMoneyAdapter(Activity act, String source_type) {
        this.act = act;
        this.source_type = source_type;
    }

    /**
     * Replaces both lists and redraws every row; a null row list becomes empty so getItemCount
     * reports zero, while mDataAssisted is stored as given.
     */
    public void upDataList(ArrayList<settleMoneyData> mData, ArrayList<settleMoneyData> mDataAssisted) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        this.mDataAssisted = mDataAssisted;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout matching the row's type code; a code outside 1 to 5 falls through to
        // the final return null.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_settle_money_item, parent, false);
            return new Vh_ITEM(view);
        }
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_settle_money_item_add, parent, false);
            return new Vh_ADD(view);
        }
        if (viewType == TYPE_CL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_settle_money_item_cl, parent, false);
            return new Vh_CL(view);
        }
        if (viewType == TYPE_KK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_settle_money_item_kk, parent, false);
            return new Vh_KK(view);
        }
        if (viewType == TYPE_FY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_request_settle_money_item_fy, parent, false);
            return new Vh_FY(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        settleMoneyData bean = mData.get(position);
        if (holder instanceof Vh_ITEM) {
            Vh_ITEM vh = (Vh_ITEM) holder;
            // The watcher left on a recycled holder by its previous bind is removed via the view
            // tag first; otherwise the setText calls below would fire it against the old position,
            // and watchers would pile up with every bind.
            if (vh.mEditBbgr.getTag() != null && vh.mEditBbgr.getTag() instanceof TextWatcher) {
                vh.mEditBbgr.removeTextChangedListener((TextWatcher) vh.mEditBbgr.getTag());
            }
            if (vh.mEditYbgr.getTag() != null && vh.mEditYbgr.getTag() instanceof TextWatcher) {
                vh.mEditYbgr.removeTextChangedListener((TextWatcher) vh.mEditYbgr.getTag());
            }

            vh.mTvMoney.setText(Util.keepDecimal(bean.getPrice()) + "元");
            vh.mLinearDetail.setOnClickListener(v -> mListener.onItemClick("人工明细", position));
            // Editability is reapplied on every bind because a recycled holder keeps whatever
            // state its last row set.
            if (source_type.equals("价格核实") || source_type.equals("编辑")) {
                vh.mEditBbgr.setBackgroundResource(R.drawable.a_grey_round10);
                vh.mEditYbgr.setBackgroundResource(R.drawable.a_grey_round10);
                vh.mEditBbgr.setEnabled(true);
                vh.mEditYbgr.setEnabled(true);
            } else {
                vh.mEditBbgr.setBackgroundResource(R.drawable.a_white_round);
                vh.mEditYbgr.setBackgroundResource(R.drawable.a_white_round);
                vh.mEditBbgr.setEnabled(false);
                vh.mEditYbgr.setEnabled(false);
            }
            settleMoneyData.laborCosts labor = bean.getLaborCosts();
            vh.mTvBbrgdj.setText(labor.getBbdj() + "元/工日");
            vh.mEditBbgr.setText(labor.getBbgr());
            // Line total is unit price times quantity via Util.multiply, e.g. 300 元/工日 and 2.5
            // give 750 before keepDecimal formats it.
            double bbhj = Util.multiply(labor.getBbdj(), labor.getBbgr());
            vh.mTvBbrghj.setText(Util.keepDecimal(bbhj) + "元");
            // Puts the cursor after the filled text so further typing appends rather than inserts
            // at the start.
            vh.mEditBbgr.setSelection(vh.mEditBbgr.getText().length());

            vh.mTvYbrgdj.setText(labor.getYbdj() + "元/工日");
            vh.mEditYbgr.setText(labor.getYbgr());
            double ybhj = Util.multiply(labor.getYbdj(), labor.getYbgr());
            vh.mTvYbrghj.setText(Util.keepDecimal(ybhj) + "元");
            vh.mEditYbgr.setSelection(vh.mEditYbgr.getText().length());

            // Attached only after the fields are filled, so binding itself never reports "修改工日";
            // each edit stores the new quantity, recomputes both line totals from the stored labor
            // data, saves their sum as the row price, and refreshes this line's total and the row
            // money.
            TextWatcher tw1 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String gr = s.toString();
                    mData.get(position).getLaborCosts().setBbgr(gr);
                    settleMoneyData.laborCosts labor = mData.get(position).getLaborCosts();
                    double bbhj = Util.multiply(labor.getBbdj(), labor.getBbgr());
                    double ybhj = Util.multiply(labor.getYbdj(), labor.getYbgr());
                    double hj = Util.add(bbhj, ybhj);
                    mData.get(position).setPrice(hj + "");
                    ((Vh_ITEM) holder).mTvBbrghj.setText(Util.keepDecimal(bbhj) + "元");
                    ((Vh_ITEM) holder).mTvMoney.setText(Util.keepDecimal(mData.get(position).getPrice()) + "元");
                    // The summary row reads mData only when bound, so its figures change only
                    // after the host triggers a rebind.
                    mListener.onItemClick("修改工日", position);
                }
            };
            vh.mEditBbgr.addTextChangedListener(tw1);
            // Kept in the tag so the next bind of this holder can detach it.
            vh.mEditBbgr.setTag(tw1);


            // Same flow as tw1 for the second quantity field; it refreshes only its own line total
            // plus the row money.
            TextWatcher tw2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String gr = s.toString();
                    mData.get(position).getLaborCosts().setYbgr(gr);
                    settleMoneyData.laborCosts labor = mData.get(position).getLaborCosts();
                    double bbhj = Util.multiply(labor.getBbdj(), labor.getBbgr());
                    double ybhj = Util.multiply(labor.getYbdj(), labor.getYbgr());
                    double hj = Util.add(bbhj, ybhj);
                    mData.get(position).setPrice(hj + "");
                    ((Vh_ITEM) holder).mTvYbrghj.setText(Util.keepDecimal(ybhj) + "元");
                    ((Vh_ITEM) holder).mTvMoney.setText(Util.keepDecimal(mData.get(position).getPrice()) + "元");
                    mListener.onItemClick("修改工日", position);
                }
            };
            vh.mEditYbgr.addTextChangedListener(tw2);
            vh.mEditYbgr.setTag(tw2);

        } else if (holder instanceof Vh_ADD) {
            // Sums priceTotal over all type 3 rows; if any exist the add link is hidden and the
            // sum shown instead, otherwise only the link shows.
            boolean flag = false;
            double priceTotal = 0;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getType() == 3) {
                    priceTotal = Util.add(priceTotal, mData.get(i).getBean().getPriceTotal());
                    flag = true;
                }
            }
            if (flag) {
                ((Vh_ADD) holder).mLinear.setVisibility(View.GONE);
                ((Vh_ADD) holder).mTvPrice.setVisibility(View.VISIBLE);
                ((Vh_ADD) holder).mTvPrice.setText(Util.keepDecimal(priceTotal) + "元");
            } else {
                ((Vh_ADD) holder).mLinear.setVisibility(View.VISIBLE);
                ((Vh_ADD) holder).mTvPrice.setVisibility(View.GONE);
            }
            ((Vh_ADD) holder).mLinear.setOnClickListener(v -> mListener.onItemClick("添加费用清单"));
        } else if (holder instanceof Vh_CL) {
            // Values are shown as stored, without keepDecimal, with quantity and unit joined
            // directly.
            NewChangeBean.CostsBean bean1 = bean.getBean();
            ((Vh_CL) holder).mTvName.setText(bean1.getName());
            ((Vh_CL) holder).mTvGcl.setText(bean1.getQuantity() + bean1.getUnit());
            ((Vh_CL) holder).mTvDj.setText(bean1.getPrice() + "元");
            ((Vh_CL) holder).mTvHj.setText(bean1.getPriceTotal() + "元");
            ((Vh_CL) holder).mTvBj.setOnClickListener(v -> mListener.onItemClick("编辑", position));
            ((Vh_CL) holder).mTvDelete.setOnClickListener(v -> mListener.onItemClick("删除", position));
        } else if (holder instanceof Vh_KK) {
            ((Vh_KK) holder).mTvPrice.setText(Util.keepDecimal(bean.getPrice()) + "元");
            ((Vh_KK) holder).mLinearDetail.setOnClickListener(v -> {
                // Uses "deduction_items" and falls back to "detuction_list" only when the first
                // array is empty.
                JSONObject json = bean.getJsonObject();
                JSONArray jsonArray = Utils_Json.getJSONArrayVal(json, "deduction_items");
                if (jsonArray.length() == 0) {
                    jsonArray = Utils_Json.getJSONArrayVal(json, "detuction_list");
                }
                // The chosen array goes to the detail screen as a JSON string with the type label
                // "维修扣款明细".
                Intent intent = new Intent(act, deductListSubcontractActivity.class);
                intent.putExtra("json", jsonArray.toString());
                intent.putExtra("type", "维修扣款明细");
                act.startActivity(intent);
            });
        } else if (holder instanceof Vh_FY) {
            // Summary figures: type 1 prices from mDataAssisted and type 4 prices from mData are
            // added into epirnCostsTotal, and type 3 priceTotal values from mDataAssisted into
            // materialCosts.
            double materialCosts = 0;
            double epirnCostsTotal = 0;
            for (int i = 0; i < mDataAssisted.size(); i++) {
                int type = mDataAssisted.get(i).getType();
                if (type == 1) {
                    epirnCostsTotal = Util.add(epirnCostsTotal, mDataAssisted.get(i).getPrice());
                } else if (type == 3) {
                    materialCosts = Util.add(materialCosts, mDataAssisted.get(i).getBean().getPriceTotal());
                }
            }
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getType() == 4) {
                    epirnCostsTotal = Util.add(epirnCostsTotal, mData.get(i).getPrice());
                }
            }
            JSONObject jsonObject = bean.getJsonObject();
            String management = Utils_Json.getStrVal(jsonObject, "management_fee_tax_rate");
            String profit = Utils_Json.getStrVal(jsonObject, "profit_tax_rate");
            // The sum of all three cost groups is the base for both percentages below and is
            // displayed as the cost total.
            materialCosts = Util.add(materialCosts, epirnCostsTotal);
            ((Vh_FY) holder).mTvHj.setText(Util.keepDecimal(materialCosts) + "元");
            // The rate strings get "%" appended so calcManageFee divides them by 100, e.g. base
            // 1000 with "10" gives 100.00.
            String gl = calcManageFee(materialCosts + "", management + "%");
            ((Vh_FY) holder).mTvGlfHead.setText("管理费 (" + Util.trimZero(management) + "%)：");
            ((Vh_FY) holder).mTvGlf.setText(Util.keepDecimal(gl) + "元");
            String lr = calcManageFee(materialCosts + "", profit + "%");
            ((Vh_FY) holder).mTvLrHead.setText("利润 (" + Util.trimZero(profit) + "%)：");
            ((Vh_FY) holder).mTvLr.setText(Util.keepDecimal(lr) + "元");
            // Pre-tax subtotal = base + management fee + profit, e.g. 1000 + 100 + 50 = 1150.
            materialCosts = Util.add(Util.add(materialCosts, gl), lr);
            ((Vh_FY) holder).mTvCs.setText(Util.keepDecimal(materialCosts) + "元");
            // Tax is passed as returned by getTax: with a "%" it is read as a percent, otherwise
            // as a fraction, so "9%" on 1150 adds 103.50 for 1253.50.
            materialCosts = Util.add(materialCosts, calcManageFee(materialCosts + "", bean.getTax()));
            ((Vh_FY) holder).mHsTv.setText(Util.keepDecimal(materialCosts) + "元");
            // Sends the tax-inclusive figure to the host on every bind of this row.
            mListener.onRefreshConfirmationAmount(Util.keepDecimal(materialCosts));
            ((Vh_FY) holder).mSlTv.setText(bean.getTax());
            ((Vh_FY) holder).mSlLinear.setOnClickListener(v -> mListener.onItemClick("选择税率", position));
            ((Vh_FY) holder).mHsLinear.setOnClickListener(v -> {
                // Shows the calculation rules; the "知道了" handler takes no action.
                HintDialogBase.showDialog(act, "1、费用合计 = 人工费用 + 材料费用 +违规扣款\n\n2、结算除税金额 = 费用合计 + 管理费 + 利润\n\n" +
                        "3、结算含税金额 = 结算除税金额 * （1+税率）\n\n\n", "知道了", "", "计算规则");
                HintDialogBase.setOnClickListener(choice -> {
                    if (choice.equals("知道了")) {

                    }
                });
            });
        }
    }

    /**
     * Returns cost × rate rounded half-up to two decimals as a plain string, or "0.00" for null,
     * empty or unparsable input.
     */
    public static String calcManageFee(String laborCost, String managementFeeRate) {
        // 处理空值或无效输入
        if (laborCost == null || laborCost.isEmpty() || managementFeeRate == null || managementFeeRate.isEmpty()) {
            return "0.00";
        }

        try {
            // 1. 解析人工费
            BigDecimal cost = new BigDecimal(laborCost);

            // 2. 解析管理费率：支持 "19.3" 或 "19.3%"
            BigDecimal rate;
            String rateStr = managementFeeRate;

            // 判断是否包含 "%"
            if (rateStr.contains("%")) {
                // 提取数值部分，例如 "19.3%" -> "19.3"
                String numericPart = rateStr.replace("%", "");
                // Dividing by 100 always terminates, so the unscaled BigDecimal divide cannot
                // throw here.
                BigDecimal percentageValue = new BigDecimal(numericPart);
                // 转换为小数形式，例如 19.3 -> 0.193
                rate = percentageValue.divide(new BigDecimal("100"));
            } else {
                // 不含 "%" 时按小数形式的费率直接使用
                rate = new BigDecimal(rateStr);
            }

            // 3. 计算：费用 × 费率
            BigDecimal result = cost.multiply(rate);

            // 4. 保留两位小数并四舍五入
            return result.setScale(2, RoundingMode.HALF_UP).toPlainString();

        } catch (Exception e) {
            // 防止解析失败导致崩溃
            return "0.00";
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null) return 0;
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();//1(TYPE_ITEM),2(TYPE_ADD),3(TYPE_CL),4(TYPE_KK),5(TYPE_FY);
    }

    /**
     * Holder for a labor row; both quantity fields get the two-decimal non-negative filter once
     * here, not on every bind.
     */
    public class Vh_ITEM extends RecyclerView.ViewHolder {
        LinearLayout mLinearDetail;
        TextView mTvBbrgdj, mTvBbrghj;
        EditText mEditBbgr;
        TextView mTvYbrgdj, mTvYbrghj;
        EditText mEditYbgr;
        TextView mTvMoney;

        public Vh_ITEM(@NonNull View itemView) {
            super(itemView);
            mTvMoney = itemView.findViewById(R.id.adapter_settle_money_item_money);
            mLinearDetail = itemView.findViewById(R.id.adapter_settle_money_item_detail_linear);
            mTvBbrgdj = itemView.findViewById(R.id.adapter_settle_money_item_bbrgdj);
            mEditBbgr = itemView.findViewById(R.id.adapter_settle_money_item_bbgr);
            mTvBbrghj = itemView.findViewById(R.id.adapter_settle_money_item_bbrghj);
            mTvYbrgdj = itemView.findViewById(R.id.adapter_settle_money_item_ybrgdj);
            mEditYbgr = itemView.findViewById(R.id.adapter_settle_money_item_ybgr);
            mTvYbrghj = itemView.findViewById(R.id.adapter_settle_money_item_ybrghj);
            // setFilters replaces any filters declared in the layout.
            mEditBbgr.setFilters(new InputFilter[]{decimal2PositiveFilter()});
            mEditYbgr.setFilters(new InputFilter[]{decimal2PositiveFilter()});
        }
    }

    /**
     * Holder for the row that either offers adding cost entries or shows their total.
     */
    public class Vh_ADD extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        TextView mTvPrice;

        public Vh_ADD(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_request_settle_money_item_add_linear);
            mTvPrice = itemView.findViewById(R.id.adapter_request_settle_money_item_add_price);
        }
    }


    /**
     * Holder for one cost entry, with edit and delete actions reported by position.
     */
    public class Vh_CL extends RecyclerView.ViewHolder {
        TextView mTvName, mTvGcl, mTvDj, mTvHj, mTvBj, mTvDelete;

        public Vh_CL(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_request_settle_money_item_cl_name);
            mTvBj = itemView.findViewById(R.id.adapter_request_settle_money_item_cl_bj);
            mTvDelete = itemView.findViewById(R.id.adapter_request_settle_money_item_cl_delete);
            mTvGcl = itemView.findViewById(R.id.adapter_request_settle_money_item_cl_gcl);
            mTvDj = itemView.findViewById(R.id.adapter_request_settle_money_item_dj);
            mTvHj = itemView.findViewById(R.id.adapter_request_settle_money_item_hj);
        }
    }

    /**
     * Holder for the deduction row, whose detail area opens the deduction list screen.
     */
    public class Vh_KK extends RecyclerView.ViewHolder {
        TextView mTvPrice;
        LinearLayout mLinearDetail;

        public Vh_KK(@NonNull View itemView) {
            super(itemView);
            mTvPrice = itemView.findViewById(R.id.adapter_request_settle_money_item_kk_money);
            mLinearDetail = itemView.findViewById(R.id.adapter_request_settle_money_item_kk_linear);
        }
    }

    /**
     * Holder for the fee summary: cost total, management fee, profit, pre-tax and tax-inclusive
     * amounts, and the tax rate selector.
     */
    public class Vh_FY extends RecyclerView.ViewHolder {
        TextView mTvHj, mTvGlf, mTvLr, mTvCs, mSlTv, mHsTv, mTvGlfHead, mTvLrHead;
        LinearLayout mSlLinear, mHsLinear;

        public Vh_FY(@NonNull View itemView) {
            super(itemView);
            mTvHj = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_hj);
            mTvGlf = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_glf);
            mTvLr = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_lr);
            mTvCs = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_cs);
            mSlLinear = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_sl_linear);
            mSlTv = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_sl);
            mHsTv = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_hs);
            mHsLinear = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_hs_linear);
            mTvGlfHead = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_glf_head);
            mTvLrHead = itemView.findViewById(R.id.adapter_request_settle_money_item_fy_lr_head);
        }
    }

    /**
     * The one-argument callback serves the add action; the position callback serves edits,
     * deletions, detail taps and tax rate selection; the third receives the recomputed
     * tax-inclusive total.
     */
    public interface OnItemClickListener {
        void onItemClick(String type);

        void onItemClick(String type, int position);

        void onRefreshConfirmationAmount(String money);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Accepts an edit only if the resulting text is empty or a non-negative number with at most
     * one dot and two decimals; returning "" rejects the change, returning null keeps it.
     */
    public static InputFilter decimal2PositiveFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            try {
                // Builds the text as it would read after the change, so inserts, replacements and
                // deletions are all checked the same way.
                String inputText = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
                if (inputText.isEmpty()) {
                    return null;
                }
                if (inputText.equals(".")) {
                    // A lone "." becomes "0." so the field never holds text that cannot parse.
                    return "0.";
                }
                if (inputText.indexOf('.') != inputText.lastIndexOf('.')) {
                    return "";
                }
                // Input such as "-" fails to parse and is rejected through the catch.
                double value = Double.parseDouble(inputText);
                if (value < 0) {
                    return "";
                }
                if (inputText.contains(".")) {
                    int decimalPos = inputText.indexOf(".");
                    // E.g. "12.34" is accepted, while typing "5" after it gives "12.345" with
                    // three decimals, which is refused.
                    if (inputText.length() - decimalPos - 1 > 2) {
                        return ""; // 限制最多两位小数
                    }
                }
                return null; // 这种情况代表允许输入

            } catch (Exception e) {
                return "";
            }
        };
    }


}
