/*
 * Flattens a list of companies into one RecyclerView list in which each company row is followed by
 * its contracts, but only while that company is expanded. setData stores the source list and
 * rebuildData turns it into the flat data list, then refreshes every row. expandAll, collapseAll
 * and a tap on a company row flip isExpand on the shared Company objects and rebuild.
 * getItemViewType picks the row kind with instanceof on each data entry, and onCreateViewHolder
 * and onBindViewHolder both depend on that choice.
 */
package com.example.tjhd.project_details.contract.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.contract.DemoData;

import java.util.ArrayList;
import java.util.List;

public class SelectContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMPANY = 0;
    private static final int TYPE_CONTRACT = 1;

    public static class Company {
        public String name;
        public boolean isExpand = false;
        /**
         * These are the rows that rebuildData inserts directly after this company whenever
         * isExpand is true.
         */
        public List<Contract> contracts = new ArrayList<>();
    }

    public static class Contract {
        public String title;
        public String amount;
        public String date;
    }

    /**
     * Holds the caller's list itself, so the expand flags are toggled on the caller's Company
     * objects.
     */
    private List<Company> source = new ArrayList<>();
    /**
     * Mixes Company and Contract entries, and adapter positions index straight into it.
     */
    private List<Object> data = new ArrayList<>();

    public Object getItem(int position){
        return data.get(position);
    }

    public void setData(List<Company> list){
        this.source = list;
        rebuildData();
    }

    /**
     * Example: company A is expanded with contracts a1 and a2, and company B is collapsed, so data
     * becomes [A, a1, a2, B] and the list shows 4 rows. Every row after a toggled company shifts
     * position, which is why the whole list is refreshed.
     */
    private void rebuildData(){
        data.clear();
        for(Company c : source){
            data.add(c);
            if(c.isExpand){
                data.addAll(c.contracts);
            }
        }
        notifyDataSetChanged();
    }

    public void expandAll(){
        for(Company c : source) c.isExpand = true;
        rebuildData();
    }

    public void collapseAll(){
        for(Company c : source) c.isExpand = false;
        rebuildData();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Company is treated as a contract row.
        return (data.get(position) instanceof Company) ? TYPE_COMPANY : TYPE_CONTRACT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_COMPANY){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_select_contract_item_company, parent, false);
            return new CompanyHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_select_contract_item_contract, parent, false);
            return new ContractHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof CompanyHolder){
            Company company = (Company) data.get(position);
            CompanyHolder h = (CompanyHolder) holder;
            h.tvName.setText(company.name);

            // The lambda captures this position's Company object, so a tap toggles that company
            // even if rows have shifted since binding.
            h.itemView.setOnClickListener(v -> {
                company.isExpand = !company.isExpand;
                rebuildData();
            });

        } else {
            Contract c = (Contract) data.get(position);
            ContractHolder h = (ContractHolder) holder;
            h.tvTitle.setText(c.title);
            h.tvAmount.setText(c.amount);
            h.tvDate.setText(c.date);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class CompanyHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        public CompanyHolder(@NonNull View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
        }
    }

    static class ContractHolder extends RecyclerView.ViewHolder{
        TextView tvTitle, tvAmount, tvDate;
        public ContractHolder(@NonNull View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvAmount = v.findViewById(R.id.tvAmount);
            tvDate = v.findViewById(R.id.tvDate);
        }
    }

    private List<Company> buildCompanyList(){
        return DemoData.getData();
    }
}
