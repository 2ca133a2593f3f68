// Stand-in for the game service's order record (com.tortetix.gamesdk.common.bean.OrderInfo).
package com.tortetix.gamesdk.common.bean;

public class OrderInfo {
    private final String sku;

    public OrderInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
