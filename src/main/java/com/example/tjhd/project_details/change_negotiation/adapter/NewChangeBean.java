package com.example.tjhd.project_details.change_negotiation.adapter;

import java.io.Serializable;

/** A change order's cost lines. */
public class NewChangeBean {

    /**
     * One cost line: name, unit, quantity, unit price and total, as text. The brand-side and
     * labour prices and the management-fee ratio are those of a line under review; a new line has
     * its own prices as the brand-side ones.
     */
    public static class CostsBean implements Serializable {
        private final String id;
        private final String name;
        private final String unit;
        private final String quantity;
        private final String price;
        private final String priceTotal;
        private String priceBrand;
        private String priceTotalBrand;
        private String priceLabor = "";
        private String priceTotalLabor = "";
        private String ratio = "";

        public CostsBean(String id, String name, String unit, String quantity, String price, String priceTotal) {
            this.id = id;
            this.name = name;
            this.unit = unit;
            this.quantity = quantity;
            this.price = price;
            this.priceTotal = priceTotal;
            this.priceBrand = price;
            this.priceTotalBrand = priceTotal;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceTotal() {
            return priceTotal;
        }

        public String getPriceBrand() {
            return priceBrand;
        }

        public String getPriceTotalBrand() {
            return priceTotalBrand;
        }

        public String getPriceLabor() {
            return priceLabor;
        }

        public String getPriceTotalLabor() {
            return priceTotalLabor;
        }

        public String getRatio() {
            return ratio;
        }
    }
}
