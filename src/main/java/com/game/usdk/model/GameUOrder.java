/*
 * Holds one order as the game fills it; Platform.pay sends each field as a form value of the
 * order-create request.
 */
package com.game.usdk.model;

/**
 * What the game orders.
 */
public class GameUOrder {
    /**
     * The game's own order id, sent as cp_order_id.
     */
    private String cpOrderId;
    private String productId;
    private String productName;
    /** Price in fen (600 = 6.00 CNY). */
    private int money;
    /**
     * Null unless set, and then passed to the request as it is.
     */
    private String ext;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
