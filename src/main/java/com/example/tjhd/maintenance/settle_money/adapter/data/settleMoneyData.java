/*
 * Holds one row for the settlement screens: an int type and a name, plus whichever of a JSON
 * object, tax, price, labor-cost group or CostsBean the chosen constructor fills in. The five
 * constructors differ only in which fields they set, and any field a constructor skips stays null
 * until its setter is called. Callers tell a row apart by type and read only the fields that match
 * the constructor they used. The nested laborCosts class is a plain holder of four strings that
 * are filled only through its setters.
 */
package com.example.tjhd.maintenance.settle_money.adapter.data;

import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;

import org.json.JSONObject;

public class settleMoneyData {
    int type;
    String name;
    JSONObject jsonObject;
    String price;
    String tax;
    laborCosts laborCosts ;
    NewChangeBean.CostsBean bean;

    /**
     * Because the String comes before the JSONObject, this overload stores it as tax. The
     * four-argument overload with the JSONObject first stores it as price instead, so the order of
     * the arguments decides the field.
     */
    public settleMoneyData(int type, String name, String tax, JSONObject jsonObject) {
        this.type = type;
        this.name = name;
        this.tax = tax;
        this.jsonObject = jsonObject;
    }

    public settleMoneyData(int type, String name, JSONObject jsonObject) {
        this.type = type;
        this.name = name;
        this.jsonObject = jsonObject;
    }
    /**
     * The only constructor that attaches a laborCosts group, which here comes with a price. Tax
     * and bean stay null.
     */
    public settleMoneyData(int type, String name, String price,laborCosts laborCosts, JSONObject jsonObject) {
        this.type = type;
        this.name = name;
        this.price = price;
        this.laborCosts = laborCosts;
        this.jsonObject = jsonObject;
    }
    /**
     * Same arguments as the tax constructor, but the JSONObject comes before the String, so the
     * String is stored as price and tax stays null.
     */
    public settleMoneyData(int type, String name, JSONObject jsonObject,String price) {
        this.type = type;
        this.name = name;
        this.jsonObject = jsonObject;
        this.price = price;
    }
    /**
     * Carries a CostsBean instead of JSON, so getJsonObject returns null for rows built this way.
     */
    public settleMoneyData(int type , String name ,  NewChangeBean.CostsBean bean){
        this.type = type;
        this.name = name;
        this.bean = bean;
    }

    public settleMoneyData.laborCosts getLaborCosts() {
        return laborCosts;
    }

    public void setLaborCosts(settleMoneyData.laborCosts laborCosts) {
        this.laborCosts = laborCosts;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public NewChangeBean.CostsBean getBean() {
        return bean;
    }

    public void setBean(NewChangeBean.CostsBean bean) {
        this.bean = bean;
    }

    public int getType() {
        return type;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Has no constructor that takes values, so each of its four strings stays null until its own
     * setter is called.
     */
    public static class laborCosts{
        String bbdj;
        String ybdj;
        String bbgr;
        String ybgr;

        public void setBbdj(String bbdj) {
            this.bbdj = bbdj;
        }

        public void setYbdj(String ybdj) {
            this.ybdj = ybdj;
        }

        public String getBbdj() {
            return bbdj;
        }

        public String getYbdj() {
            return ybdj;
        }

        public String getBbgr() {
            return bbgr;
        }

        public void setBbgr(String bbgr) {
            this.bbgr = bbgr;
        }

        public String getYbgr() {
            return ybgr;
        }

        public void setYbgr(String ybgr) {
            this.ybgr = ybgr;
        }
    }
}
