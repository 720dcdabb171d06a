/*
 * Builds a fixed sample list for the contract selection screen, with five companies of five
 * contracts each.
 */
package com.example.tjhd.project_details.contract;

import com.example.tjhd.project_details.contract.adapter.SelectContractAdapter;

import java.util.ArrayList;
import java.util.List;

public class DemoData {
    public static List<SelectContractAdapter.Company> getData() {
        List<SelectContractAdapter.Company> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SelectContractAdapter.Company company = new SelectContractAdapter.Company();
            // Company names run from "公司 1" to "公司 5".
            company.name = "公司 " + (i + 1);
            for (int j = 0; j < 5; j++) {
                SelectContractAdapter.Contract contract = new SelectContractAdapter.Contract();
                // j starts at 0 here, so the first title is "合同 0----------->公司 1".
                contract.title = "合同 " + j + "----------->" + company.name;
                // Amounts step by 100, from ¥1000 for j=0 up to ¥1400 for j=4.
                contract.amount = "¥" + (1000 + j * 100);
                // The single-digit suffix gives days 01 to 05, which holds only while j+1 stays
                // below 10.
                contract.date = "2025-03-0" + (j + 1);
                company.contracts.add(contract);
            }
            list.add(company);
        }
        return list;
    }
}
