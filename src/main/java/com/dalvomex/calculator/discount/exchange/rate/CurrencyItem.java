package com.dalvomex.calculator.discount.exchange.rate;

/**
 * One currency of the picker: its code and its display name, both set once by the constructor.
 */
public final class CurrencyItem {

	private String code;
	private String name;

    CurrencyItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

}
