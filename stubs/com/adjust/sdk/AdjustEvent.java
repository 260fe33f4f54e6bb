// Stand-in for the Adjust SDK's AdjustEvent (a stand-in, not the real library).
package com.adjust.sdk;

/** 計測イベント (トークンと売上). */
public final class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }

    /** 売上 (未設定なら null). */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent[" + eventToken + ", " + revenue + " " + currency + "]";
    }
}
