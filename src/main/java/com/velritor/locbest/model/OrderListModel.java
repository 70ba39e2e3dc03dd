/*
 * Serializable summary of one order for list display: ids, address, order time, status strings,
 * fee amounts, an item count, a payment entry and the goods list. It only stores what its setters
 * receive; no code ties number to the size of goods, or real_pay_fee to total_fee and
 * shipping_fee.
 */
package com.velritor.locbest.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单的显示：订单列表
 * 简单订单信息
 */
public class OrderListModel implements Serializable {
    /**
     * Serialized copies stay readable only while this value is unchanged; changing it makes
     * previously serialized objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1375264364046555008L;

    /**
     * order_id:订单id
     */
    private String order_id;
    /**
     * address:收货地址
     */
    private String address;
    /**
     * order_time:订单下单时间
     */
    private String order_time;

    /**
     * order_sn:订单编号
     */
    private String order_sn;

    /**
     * shipping_status:订单配送状态
     */
    private String shipping_status;
    /**
     * order_status:订单状态
     */
    private String order_status;

    /**
     * This nested type must itself be Serializable, or serializing an order that has a payment set
     * throws NotSerializableException.
     */
    private PayDeliveryModel.Payment payment;
    /**
     * pay_status:支付状态
     */
    private String pay_status;
    /**
     * total_fee:订单总金额
     */
    private String total_fee;

    /**
     * real_pay_fee:实际支付金额
     */
    private String real_pay_fee;

    /**
     * shipping_fee:运费
     */
    private String shipping_fee;

    /**
     * handler:客单
     */
    private String handler;

    // 订单包含的商品总数
    private int number;

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    // 引用数据
    private List<ShoppingCartModel.Goods> goods;

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public PayDeliveryModel.Payment getPayment() {
        return payment;
    }

    public void setPayment(PayDeliveryModel.Payment payment) {
        this.payment = payment;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public void setShipping_status(String shipping_status) {
        this.shipping_status = shipping_status;
    }

    /**
     * Amounts are stored as raw text, so callers must parse them before doing arithmetic, and any
     * string or null is accepted.
     */
    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setReal_pay_fee(String real_pay_fee) {
        this.real_pay_fee = real_pay_fee;
    }

    public String getReal_pay_fee() {
        return real_pay_fee;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getHandler() {
        return handler;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Set independently of goods; replacing the goods list does not update this count.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getGoods.
     */
    public void setGoods(List<ShoppingCartModel.Goods> goods) {
        this.goods = goods;
    }

    /**
     * Returns the stored list itself, or null if setGoods was never called.
     */
    public List<ShoppingCartModel.Goods> getGoods() {
        return goods;
    }

}
