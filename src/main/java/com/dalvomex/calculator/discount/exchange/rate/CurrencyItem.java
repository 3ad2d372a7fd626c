package com.dalvomex.calculator.discount.exchange.rate;

/**
 * No constructor or setter in this class assigns code or name.
 */
public final class CurrencyItem {

	private String code;
	private String name;

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

}
