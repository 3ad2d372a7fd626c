/*
 * Holds one set of discount settings: currency codes plus tax mode, tax placement, quota, rate and
 * fee, normalizing what it is given. The constructor maps null strings to empty, forces each tax
 * field into one of two allowed values and replaces zero numbers with defaults. The tax setters
 * instead keep the current value when given anything outside those two values.
 */
package com.dalvomex.calculator.discount.exchange.rate;

public final class DiscountRecord {

    private int id;
    private String currencyCode;
    private String localCurrency;

    private String taxMode;
    private String taxPlacement;

    private double quota;
    private double rate;
    private double fee;

    DiscountRecord(int id, String currencyCode, String currencyLocation, String localCurrency, long timestampLocation,
                   String taxMode, String taxPlacement, double quota, double rate, double fee)
    {
        this.id = id;

        this.currencyCode = (currencyCode == null) ? "" : currencyCode;
        this.localCurrency = (localCurrency == null) ? "" : localCurrency;

        // Null or empty falls back to TAX_MERGE, and any value other than TAX_MERGE becomes
        // TAX_SPLIT, so an unknown mode such as "merge" is read as TAX_SPLIT.
        this.taxMode = (taxMode == null) ? "TAX_MERGE" : taxMode;
        if ( this.taxMode.equals("") )
            this.taxMode = "TAX_MERGE";

        if ( !this.taxMode.equals("TAX_MERGE") )
            this.taxMode = "TAX_SPLIT";

        // Placement follows the same rule: null or empty gives TAX_INCLUSIVE, and any value other
        // than TAX_INCLUSIVE becomes TAX_PLUS.
        this.taxPlacement = (taxPlacement == null) ? "TAX_INCLUSIVE" : taxPlacement;
        if ( this.taxPlacement.equals("") )
            this.taxPlacement = "TAX_INCLUSIVE";

        if ( !this.taxPlacement.equals("TAX_INCLUSIVE") )
            this.taxPlacement = "TAX_PLUS";

        // Zero means unset: quota becomes 5000, rate 8 and fee 1.10. Negative values are kept.
        // The setters below store any value as given, including 0.
        this.quota = (quota == 0) ? 5000 : quota;
        this.rate = (rate == 0) ? 8 : rate;
        this.fee = (fee == 0) ? 1.10 : fee;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    /**
     * Null is stored as an empty string, as in the constructor, so the getter never returns null.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = (currencyCode == null) ? "" : currencyCode;
    }

    public String getLocalCurrency() {
        return this.localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = (localCurrency == null) ? "" : localCurrency;
    }

    /**
     * Unlike the constructor, this ignores null, empty or unknown modes and keeps the stored
     * value, e.g. "merge" leaves the current mode unchanged.
     */
    public void setTaxMode(String taxMode)
    {
        if ( taxMode != null )
        {
            if ( !taxMode.equals("") )
            {
                if ( taxMode.equals("TAX_MERGE") || taxMode.equals("TAX_SPLIT") )
                    this.taxMode = taxMode;
            }
        }
    }

    public String getTaxMode()
    {
        return this.taxMode;
    }

    /**
     * Only TAX_INCLUSIVE or TAX_PLUS replace the stored placement; anything else is ignored.
     */
    public void setTaxPlacement(String taxPlacement) {
        if ( taxPlacement != null )
        {
            if ( !taxPlacement.equals("") )
            {
                if ( taxPlacement.equals("TAX_INCLUSIVE") || taxPlacement.equals("TAX_PLUS") )
                    this.taxPlacement = taxPlacement;
            }
        }
    }

    public String getTaxPlacement() {
        return this.taxPlacement;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public double getQuota() {
        return this.quota;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getRate() {
        return this.rate;
    }


    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getFee() {
        return this.fee;
    }

    public void setLocation(String location) {

    }

    public void setTimestamp(long timestamp) {

    }

}
