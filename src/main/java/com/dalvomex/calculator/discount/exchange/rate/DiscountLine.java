/*
 * Turns the price, quantity and discount-percent texts of one line into numbers and keeps a total
 * of price × quantity × (100 − discount) / 100, rounded to a whole number. The constructor and
 * each setter parse their text and keep that text only when it parses. They then recompute the
 * total from the current three numbers. Empty or unparseable text becomes an empty string and
 * zero, except that a quantity that fails to parse in setQuantityText leaves the previous quantity
 * in place.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import java.text.DecimalFormat;

final public class DiscountLine {

    private String priceText;
    private String quantityText;
    private String discountText;

    private double price;
    private int quantity;
    private double discount;
    private double total;

    private final DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    /**
     * Null, empty or unparseable arguments become empty text and zero. Quantity must be an
     * integer, so "2.5" gives quantity 0.
     */
    DiscountLine(String price, String quantity, String discount) {
        if (price != null && !price.isEmpty()) {
            try {
                double value = Double.parseDouble(price);
                this.priceText = price;
                this.price = value;
            } catch (Exception e) {
                this.priceText = "";
                this.price = 0.0;
            }
        } else {
            this.priceText = "";
            this.price = 0.0;
        }

        if (quantity != null && !quantity.isEmpty()) {
            try {
                this.quantityText = quantity;
                this.quantity = Integer.parseInt(quantity);
            } catch (Exception e) {
                this.quantityText = "";
                this.quantity = 0;
            }
        } else {
            this.quantityText = "";
            this.quantity = 0;
        }

        if (discount != null && !discount.isEmpty()) {
            try {
                double value = Double.parseDouble(discount);
                this.discountText = discount;
                this.discount = value;
            } catch (Exception e) {
                this.discountText = "";
                this.discount = 0.0;
            }
        } else {
            this.discountText = "";
            this.discount = 0.0;
        }

        // For example, price 19.99, quantity 3 and discount 15 give 59.97 × 85 / 100 = 50.9745,
        // which rounds to 51.
        this.total = roundAmount(this.price * this.quantity * (100.0 - this.discount) / 100.0);
    }

    /**
     * Math.round rounds halves up, so 50.5 becomes 51, and the int result is widened back to
     * double.
     */
    private double roundToInt(double total) {
        return (int) Math.round(total);
    }

    private double roundAmount(double total) {
        return roundToInt(total);
    }

    public String getDiscountText() {
        return discountText;
    }

    /**
     * Null or unparseable text throws inside parseDouble and resets the discount to 0 percent, so
     * the total becomes the undiscounted price × quantity.
     */
    public void setDiscountText(String discount) {
        try {
            double value = Double.parseDouble(discount);
            this.discountText = discount;
            this.discount = value;
        } catch (Exception e) {
            this.discountText = "";
            this.discount = 0.0;
        }
        this.total = roundAmount(this.price * this.quantity * (100.0 - this.discount) / 100.0);
    }

    public String getQuantityText() {
        return quantityText;
    }

    /**
     * Empty or null text clears the quantity, and the total then recomputes to 0. Text that is not
     * an integer returns early and leaves the quantity, its text and the total unchanged.
     */
    public void setQuantityText(String quantity) {
        try {
            if (quantity != null && !quantity.equals("")) {
                int value = Integer.parseInt(quantity);
                this.quantityText = quantity;
                this.quantity = value;
            } else {
                this.quantityText = "";
                this.quantity = 0;
                this.total = 0.0;
            }
        } catch (Exception e) {
            return;
        }

        this.total = roundAmount(this.price * this.quantity * (100.0 - this.discount) / 100.0);
    }

    public String getPriceText() {
        return priceText;
    }

    /**
     * Unparseable text, including null, sets the price to 0, and so the total to 0, without
     * touching the quantity.
     */
    public void setPriceText(String price) {

        try {
            double value = Double.parseDouble(price);
            this.priceText = price;
            this.price = value;
            // A price without a quantity counts as one item
            if (this.quantity == 0) {
                this.quantity = 1;
                this.quantityText = "1";
            }
        } catch (Exception e) {
            this.priceText = "";
            this.price = 0.0;
        }

        this.total = roundAmount(this.price * this.quantity * (100.0 - this.discount) / 100.0);
    }

    /**
     * The stored total is already whole, so rounding it again does not change it.
     */
    public double getTotal() {
        return roundToInt(this.total);
    }
}
