package com.velritor.locbest.model;

import java.io.Serializable;
import java.util.List;

/**
 * Delivery choices (shipping.php, payee.php): {"shipping": [Shipping, ...]}. Payment and Shipping
 * travel between screens in Intents, so they are Serializable.
 */
public class PayDeliveryModel {

	private List<Shipping> shipping;

	public List<Shipping> getShipping() {
		return shipping;
	}

	public void setShipping(List<Shipping> shipping) {
		this.shipping = shipping;
	}

	/**
	 * A way to pay: pay_id "3" is cash on delivery, "5" online payment.
	 */
	public static class Payment implements Serializable {

		private static final long serialVersionUID = 1L;

		private String pay_id;
		private String pay_name;

		public String getPay_id() {
			return pay_id;
		}

		public void setPay_id(String pay_id) {
			this.pay_id = pay_id;
		}

		public String getPay_name() {
			return pay_name;
		}

		public void setPay_name(String pay_name) {
			this.pay_name = pay_name;
		}
	}

	/**
	 * A way to deliver, with its fees in configure.
	 */
	public static class Shipping implements Serializable {

		private static final long serialVersionUID = 1L;

		private String shipping_id;
		private String shipping_name;
		private String shipping_area_name;
		private Configure configure;

		public String getShipping_id() {
			return shipping_id;
		}

		public void setShipping_id(String shipping_id) {
			this.shipping_id = shipping_id;
		}

		public String getShipping_name() {
			return shipping_name;
		}

		public void setShipping_name(String shipping_name) {
			this.shipping_name = shipping_name;
		}

		public String getShipping_area_name() {
			return shipping_area_name;
		}

		public Configure getConfigure() {
			return configure;
		}

		/**
		 * The fees of a shipping as texts, e.g. "10.00": base_fee and item_fee (the fee added to
		 * an order).
		 */
		public static class Configure implements Serializable {

			private static final long serialVersionUID = 1L;

			private String base_fee;
			private String item_fee;

			public String getBase_fee() {
				return base_fee;
			}

			public String getItem_fee() {
				return item_fee;
			}
		}
	}
}
