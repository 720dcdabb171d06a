/*
 * Shows a list of cost entries, one row per entry, with a header shown only above the first row.
 * The two constructors pick a mode through the `type` string. In the new-change mode, the price
 * labels depend on whether the user is a project manager. In the review/adjust mode, labor and
 * management rows appear only for a nonzero cost type and a suitable duty. The list arrives
 * through upDataList. Edit taps go to the listener, while delete taps ask for confirmation, remove
 * the entry and then call onRefreshCostsTotal so the host can recompute totals; a listener must be
 * set before either tap.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;

import java.util.ArrayList;

public class NewChangeNegotiationExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; getItemViewType always returns it, so the switch in onCreateViewHolder
     * always takes this case.
     */
    private static final int TYPE_EXPENSE = 1;
    /**
     * Null until upDataList runs, which is why getItemCount reports zero for null.
     */
    private ArrayList<NewChangeBean.CostsBean> items;
    private OnItemClickListener mListener;
    private Activity act;
    private boolean isProjectManager;
    /**
     * Mode key compared in onBindViewHolder; each constructor sets one of the two values it
     * checks.
     */
    private String type;

    /**
     * Read only in the review branch, so it is needed only with the second constructor, which sets
     * it.
     */
    private ArrayList<String> arrayListDuty;
    private String cost_type;

    /**
     * New-change mode; cost_type and arrayListDuty stay null, which is fine because that branch
     * never reads them.
     */
    public NewChangeNegotiationExpenseAdapter(Activity act, boolean isProjectManager) {
        this.act = act;
        this.isProjectManager = isProjectManager;
        type = "新建变更";
    }

    /**
     * Review/adjust mode; isProjectManager keeps its default false and is not read in this mode.
     */
    public NewChangeNegotiationExpenseAdapter(Activity act,String cost_type,ArrayList<String> arrayListDuty) {
        this.act = act;
        this.cost_type = cost_type;
        this.arrayListDuty = arrayListDuty;
        type = "审核页面_调整变更";
    }

    /**
     * Keeps the caller's list object itself, so deleting a row also removes the entry from the
     * caller's list.
     */
    public void upDataList(ArrayList<NewChangeBean.CostsBean> items) {
        final boolean isNull = items == null;
        this.items = isNull ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EXPENSE:
                return new ExpenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_change_negotiation_expense, parent, false));

        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ExpenseViewHolder) {
            final NewChangeBean.CostsBean costsBean = items.get(position);
            final ExpenseViewHolder expenseViewHolder = ((ExpenseViewHolder) holder);
            // Acts as a section header: visible on row 0 only, hidden on every recycled row
            // further down.
            expenseViewHolder.mTvTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            expenseViewHolder.mTvName.setText(costsBean.getName());
            expenseViewHolder.mTvUnit.setText("单位 ：" + costsBean.getUnit());
            expenseViewHolder.mTvQuantity.setText("工程量 ：" + costsBean.getQuantity());


            // Brand-side wording when isProjectManager is true; the three labor/management rows
            // are hidden because this mode never fills them.
            if (type.equals("新建变更")){
                expenseViewHolder.mTvPrice.setText((isProjectManager ? "品牌方单价（除税）：" : "单价（除税）：") + Util.keepDecimal(costsBean.getPrice()) + "元");
                expenseViewHolder.mTvPriceTotal.setText((isProjectManager ? "品牌方合价（除税）：" : "合价（除税）：") + Util.keepDecimal(costsBean.getPriceTotal()) + "元");
                expenseViewHolder.mTvPriceLabor.setVisibility(View.GONE);
                expenseViewHolder.mTvPriceTotalLabor.setVisibility(View.GONE);
                expenseViewHolder.mTvPriceManagement.setVisibility(View.GONE);
            }else if (type.equals("审核页面_调整变更")){

                // Hidden when cost_type is "0" or the user holds neither duty; e.g. cost_type "1"
                // with duties ["成本负责人"] goes to the else branch, showing labor rows and brand
                // prices.
                if (cost_type.equals("0") || (!arrayListDuty.contains("项目经理") && !arrayListDuty.contains("成本负责人"))){
                    expenseViewHolder.mTvPriceLabor.setVisibility(View.GONE);  //劳务单价
                    expenseViewHolder.mTvPriceTotalLabor.setVisibility(View.GONE); //劳务合价
                    expenseViewHolder.mTvPriceManagement.setVisibility(View.GONE); //计取管理费
                }else {
                    expenseViewHolder.mTvPriceLabor.setVisibility(View.VISIBLE);  //劳务单价
                    expenseViewHolder.mTvPriceTotalLabor.setVisibility(View.VISIBLE); //劳务合价
                    expenseViewHolder.mTvPriceManagement.setVisibility(View.VISIBLE); //计取管理费
                    expenseViewHolder.mTvPriceLabor.setText("劳务单价（除税）："+costsBean.getPriceLabor()+"元");
                    expenseViewHolder.mTvPriceTotalLabor.setText("劳务合价（除税）："+ costsBean.getPriceTotalLabor()+"元");
                    expenseViewHolder.mTvPriceManagement.setText("计取管理费："+costsBean.getRatio()+"%");

                    expenseViewHolder.mTvPrice.setText("品牌方单价（除税）：" + Util.keepDecimal(costsBean.getPriceBrand()) + "元");
                    expenseViewHolder.mTvPriceTotal.setText("品牌方合价（除税）：" + Util.keepDecimal(costsBean.getPriceTotalBrand()) + "元");

                }

                // The first branch above hides the rows but sets no price text for cost_type "0",
                // so brand prices are filled here.
                if (cost_type.equals("0")){
                    expenseViewHolder.mTvPrice.setText("品牌方单价（除税）：" + Util.keepDecimal(costsBean.getPriceBrand()) + "元");
                    expenseViewHolder.mTvPriceTotal.setText("品牌方合价（除税）：" + Util.keepDecimal(costsBean.getPriceTotalBrand()) + "元");
                }
            }



            // The captured position is the one at bind time; notifyDataSetChanged after removal
            // rebinds every row, so each row's listener gets its new position.
            expenseViewHolder.mTvDelete.setOnClickListener(v -> {
                HintDialogBase.showDialog(act, "删除后将无法恢复数据，是否删除？", "确定", "取消");
                HintDialogBase.setOnClickListener(s -> {
                    // Only the "确定" choice acts; any other choice leaves the list untouched.
                    switch (s) {
                        case "确定":
                            items.remove(position);
                            mListener.onRefreshCostsTotal();
                            notifyDataSetChanged();
                            break;
                    }
                });
            });
            // Editing is left to the host, which gets the row position and the entry object.
            expenseViewHolder.mTvEdit.setOnClickListener(v -> {
                mListener.onItemClick(position, costsBean);
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_EXPENSE;
    }


    /**
     * Caches the row's text views once per inflated layout so binding does not look them up again.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        TextView mTvName;
        TextView mTvEdit;
        TextView mTvDelete;
        TextView mTvUnit;
        TextView mTvQuantity;
        TextView mTvPrice;
        TextView mTvPriceTotal;

        TextView mTvPriceLabor; //劳务单价
        TextView mTvPriceTotalLabor; //劳务合价
        TextView mTvPriceManagement; //计取管理费

        public ExpenseViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_title);
            mTvName = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_name);
            mTvEdit = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_edit);
            mTvDelete = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_delete);
            mTvUnit = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_unit);
            mTvQuantity = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_quantity);
            mTvPrice = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_price);
            mTvPriceTotal = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_price_total);

            mTvPriceLabor = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_price_labor);
            mTvPriceTotalLabor = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_price_total_labor);
            mTvPriceManagement = itemView.findViewById(R.id.adapter_new_change_negotiation_expense_management);
        }
    }


    /**
     * onItemClick serves edit taps; onRefreshCostsTotal is called after a confirmed delete, once
     * the entry is gone from the list.
     */
    public interface OnItemClickListener {

        void onItemClick(int position, NewChangeBean.CostsBean costsBean);

        void onRefreshCostsTotal();
    }


}
