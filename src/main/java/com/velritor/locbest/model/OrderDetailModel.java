/*
 * Wraps the one order that order_details.php returns. Every scalar is a text as the shop sends it,
 * and the nested payment, shipping and goods lines reuse the types of the payment and cart
 * screens. A screen reading it parses the status digits and fee texts itself, since nothing here
 * converts or checks them.
 */
package com.velritor.locbest.model;

import java.util.List;

/**
 * An order's details (order_details.php): {"order": Order}.
 */
public class OrderDetailModel {

	/**
	 * Null until parsed, and stays null if the answer has no "order" key.
	 */
	private Order order;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * The order. Statuses are texts of digits: order_status (0 unconfirmed, 1 confirmed,
	 * 2 cancelled, 3 invalid, 4 returned, 5 split), pay_status (0 unpaid, 2 paid), shipping_status
	 * (0 not shipped, 1 shipped, 2 received, 3 preparing). pay_time and shipping_time are empty
	 * until they happen. pay names the way to pay, shipping the way to deliver, goods the lines.
	 */
	public static class Order {

		/**
		 * The order number shown to the user, as opposed to any internal id.
		 */
		private String order_sn;
		private String order_status;
		private String pay_status;
		private String shipping_status;
		/**
		 * Repeats pay.pay_id; PayDeliveryModel.Payment lists "3" for cash on delivery and "5" for
		 * online payment.
		 */
		private String pay_id;
		/**
		 * Times are kept as the shop's texts and never turned into dates here.
		 */
		private String add_time;
		private String pay_time;
		private String shipping_time;
		private String consignee;
		private String mobile;
		private String address;
		private String postscript;
		/**
		 * Money as texts such as "12.50": goods_amount for the lines, shipping_fee for delivery,
		 * total_fee and order_amount for the totals. Callers parse them before doing any
		 * arithmetic.
		 */
		private String goods_amount;
		private String shipping_fee;
		private String total_fee;
		private String order_amount;
		/**
		 * pay and shipping are Serializable, so they can be passed on in an Intent. pay has no
		 * setter and is filled only by parsing.
		 */
		private PayDeliveryModel.Payment pay;
		private PayDeliveryModel.Shipping shipping;
		/**
		 * Each line is a cart Goods: goods_number is the quantity ordered and goods_price the unit
		 * price, both texts.
		 */
		private List<ShoppingCartModel.Goods> goods;

		public String getOrder_sn() {
			return order_sn;
		}

		public void setOrder_sn(String order_sn) {
			this.order_sn = order_sn;
		}

		public String getOrder_status() {
			return order_status;
		}

		public void setOrder_status(String order_status) {
			this.order_status = order_status;
		}

		public String getPay_status() {
			return pay_status;
		}

		public void setPay_status(String pay_status) {
			this.pay_status = pay_status;
		}

		public String getShipping_status() {
			return shipping_status;
		}

		public void setShipping_status(String shipping_status) {
			this.shipping_status = shipping_status;
		}

		public String getPay_id() {
			return pay_id;
		}

		public void setPay_id(String pay_id) {
			this.pay_id = pay_id;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getPay_time() {
			return pay_time;
		}

		public void setPay_time(String pay_time) {
			this.pay_time = pay_time;
		}

		/**
		 * Has no setter, so only parsing fills it; it is empty until the order ships.
		 */
		public String getShipping_time() {
			return shipping_time;
		}

		public String getConsignee() {
			return consignee;
		}

		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPostscript() {
			return postscript;
		}

		public void setPostscript(String postscript) {
			this.postscript = postscript;
		}

		public String getGoods_amount() {
			return goods_amount;
		}

		public void setGoods_amount(String goods_amount) {
			this.goods_amount = goods_amount;
		}

		public String getShipping_fee() {
			return shipping_fee;
		}

		public void setShipping_fee(String shipping_fee) {
			this.shipping_fee = shipping_fee;
		}

		public String getTotal_fee() {
			return total_fee;
		}

		public void setTotal_fee(String total_fee) {
			this.total_fee = total_fee;
		}

		public String getOrder_amount() {
			return order_amount;
		}

		public void setOrder_amount(String order_amount) {
			this.order_amount = order_amount;
		}

		public PayDeliveryModel.Payment getPay() {
			return pay;
		}

		public PayDeliveryModel.Shipping getShipping() {
			return shipping;
		}

		public void setShipping(PayDeliveryModel.Shipping shipping) {
			this.shipping = shipping;
		}

		public List<ShoppingCartModel.Goods> getGoods() {
			return goods;
		}

		public void setGoods(List<ShoppingCartModel.Goods> goods) {
			this.goods = goods;
		}
	}
}
