package com.dalvomex.calculator.discount.exchange.rate;

/**
 * The constructor normalizes its input. Null strings become "", each tax field is limited to two
 * values, and zero numbers get defaults.
 */
public final class DiscountRecord {

    private int id;
    private String name;
    private String region;

    private String taxMode;
    private String taxPlacement;

    private double quota;
    private double rate;
    private double factor;

    /**
     * currencyLocation and timestampLocation are accepted but not stored.
     */
    DiscountRecord(int id, String name, String currencyLocation, String region, long timestampLocation,
                   String taxMode, String taxPlacement, double quota, double rate, double factor)
    {
        this.id = id;

        this.name = (name == null) ? "" : name;
        this.region = (region == null) ? "" : region;

        this.taxMode = (taxMode == null) ? "TAX_MERGE" : taxMode;
        if ( this.taxMode.equals("") )
            this.taxMode = "TAX_MERGE";

        // Any value other than "TAX_MERGE", including unknown text, becomes "TAX_SPLIT".
        if ( !this.taxMode.equals("TAX_MERGE") )
            this.taxMode = "TAX_SPLIT";

        this.taxPlacement = (taxPlacement == null) ? "TAX_INCLUSIVE" : taxPlacement;
        if ( this.taxPlacement.equals("") )
            this.taxPlacement = "TAX_INCLUSIVE";

        // Any value other than "TAX_INCLUSIVE" becomes "TAX_PLUS".
        if ( !this.taxPlacement.equals("TAX_INCLUSIVE") )
            this.taxPlacement = "TAX_PLUS";

        // Zero means unset: quota becomes 5000, rate 8 and factor 1.10. Negative values are kept.
        // The setters below store any value as given, including 0.
        this.quota = (quota == 0) ? 5000 : quota;
        this.rate = (rate == 0) ? 8 : rate;
        this.factor = (factor == 0) ? 1.10 : factor;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = (region == null) ? "" : region;
    }

    /**
     * Ignores null, empty and unknown values and keeps the current mode. The constructor instead
     * maps unknown values to TAX_SPLIT.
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
     * Ignores null, empty and unknown values and keeps the current placement.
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


    public void setFactor(double factor) {
        this.factor = factor;
    }

    public double getFactor() {
        return this.factor;
    }

    public void setLocation(String location) {

    }

    public void setTimestamp(long timestamp) {

    }

}
