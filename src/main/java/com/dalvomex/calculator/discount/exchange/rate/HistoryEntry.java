/*
 * Carries one history row's alias, favorite flag, display text, answer and timestamp to
 * HistoryDao.insertEntry, which reads them through the getters.
 */
package com.dalvomex.calculator.discount.exchange.rate;

final public class HistoryEntry {

    private String alias;
    private String answer;
    private String display;
    private int favorite;
    /**
     * Milliseconds, and values below 1,000,000 are replaced by the current time when the entry is
     * inserted.
     */
    private long timestamp;

    HistoryEntry(int id, String alias, int favorite, String display, String answer, long timestamp) {

        this.alias = alias;
        this.favorite = favorite;
        this.display = display;
        this.answer = answer;
        this.timestamp = timestamp;
    }

    public String getAlias() {
        return alias;
    }

    public void setId(int id) {
    }

    public String getAnswer() {
        return answer;
    }

    public String getDisplay() {
        return display;
    }

    public int getFavorite() {
        return favorite;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
