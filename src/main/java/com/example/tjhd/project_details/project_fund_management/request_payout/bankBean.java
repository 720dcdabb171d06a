package com.example.tjhd.project_details.project_fund_management.request_payout;

/**
 * The account a payment request is paid to. Gson turns it into the request's account_info,
 * {"name":..,"bank":..,"card":..}, the same keys the details read back from apply_account_info.
 */
public class bankBean {
    private final String name;
    private final String bank;
    private final String card;

    public bankBean(String name, String bank, String card) {
        this.name = name;
        this.bank = bank;
        this.card = card;
    }
}
