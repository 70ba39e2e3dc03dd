/*
 * Holds one order's data as three serializable groups: the purchased line items (Goods), the order
 * header with consignee, address, status and payment fields (Order), and the money summary
 * (Total). Every member is a plain field with a getter and setter that store and return values
 * unchanged. There is no validation, derivation or cross-field check, so nothing keeps numeric
 * fields and their formatted string twins in step, or the Order amounts in step with Total.
 * Setters may be called in any order; unset object fields stay null and unset numbers stay zero.
 * Because the whole graph is Serializable, the List placed in goods_list must itself be a
 * serializable implementation for the model to serialize.
 */
package com.velritor.locbest.model;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay compatible across recompiles; changing it makes streams
	 * written earlier fail to deserialize with InvalidClassException. Each nested class declares
	 * its own copy and follows the same rule.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * May be null until set, and an empty list is stored as given. The getter hands back this same
	 * list object, so edits made through it change the model's contents directly.
	 */
	private List<Goods> goods_list;
	private Order order;
	/**
	 * Kept apart from the Order fields with similar meaning (goods_amount, shipping_fee, tax,
	 * integral_money); both sides are set separately and nothing here makes them agree.
	 */
	private Total total;

	public Total getTotal() {
		return total;
	}

	public void setTotal(Total total) {
		this.total = total;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list also show up in this model.
	 */
	public void setGoods_list(List<Goods> goods_list) {
		this.goods_list = goods_list;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * One purchased line. Being a static nested class, it can be created and serialized without an
	 * OrderModel instance. Quantity and line total are strings (goods_number, subtotal) while
	 * prices are doubles, so arithmetic needs parsing first: goods_number "3" with goods_price
	 * 12.5 gives 37.5 only after the string is turned into a number, and a non-numeric string such
	 * as "" makes Integer.parseInt throw NumberFormatException.
	 */
	public static class Goods implements Serializable {
		private static final long serialVersionUID = 1L;
		private String rec_id;
		/**
		 * A String here but an int in Order.user_id, so matching a line to its order's user needs
		 * a conversion on one side.
		 */
		private String user_id;
		private String goods_id;
		private String goods_sn;
		private String goods_name;
		private double market_price;
		private String goods_attr;
		/**
		 * is_real, is_gift and is_shipping are raw strings rather than booleans; no accessor
		 * interprets them, so callers compare the string content themselves.
		 */
		private String is_real;
		private String extension_code;
		private String is_gift;
		private String is_shipping;
		/**
		 * Numeric unit price; setting it does not touch formated_goods_price, which keeps whatever
		 * string it was last given.
		 */
		private double goods_price;
		private String goods_number;
		private String subtotal;
		/**
		 * The formated_* strings are display copies set on their own; none is computed from
		 * market_price, goods_price or subtotal in this class.
		 */
		private String formated_market_price;
		private String formated_goods_price;
		private String formated_subtotal;
		private String goods_thumb;
		/**
		 * parent_id is a String here but an int in Order.parent_id, so the two cannot be compared
		 * without conversion.
		 */
		private String parent_id;
		public String getGoods_sn() {
			return goods_sn;
		}

		public void setGoods_sn(String goods_sn) {
			this.goods_sn = goods_sn;
		}


		public String getFormated_subtotal() {
			return formated_subtotal;
		}

		public void setFormated_subtotal(String formated_subtotal) {
			this.formated_subtotal = formated_subtotal;
		}

		public String getIs_gift() {
			return is_gift;
		}

		public void setIs_gift(String is_gift) {
			this.is_gift = is_gift;
		}

		public String getIs_real() {
			return is_real;
		}

		public void setIs_real(String is_real) {
			this.is_real = is_real;
		}

		public String getGoods_number() {
			return goods_number;
		}

		public void setGoods_number(String goods_number) {
			this.goods_number = goods_number;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getSubtotal() {
			return subtotal;
		}

		public void setSubtotal(String subtotal) {
			this.subtotal = subtotal;
		}

		public String getIs_shipping() {
			return is_shipping;
		}

		public void setIs_shipping(String is_shipping) {
			this.is_shipping = is_shipping;
		}

		/**
		 * A primitive double, so an unset price reads as 0.0 rather than null, and a zero price
		 * cannot be told apart from a missing one.
		 */
		public double getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(double goods_price) {
			this.goods_price = goods_price;
		}

		public String getGoods_attr() {
			return goods_attr;
		}

		public void setGoods_attr(String goods_attr) {
			this.goods_attr = goods_attr;
		}

		public String getFormated_goods_price() {
			return formated_goods_price;
		}

		public void setFormated_goods_price(String formated_goods_price) {
			this.formated_goods_price = formated_goods_price;
		}

		public double getMarket_price() {
			return market_price;
		}

		public void setMarket_price(double market_price) {
			this.market_price = market_price;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getExtension_code() {
			return extension_code;
		}

		public void setExtension_code(String extension_code) {
			this.extension_code = extension_code;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getGoods_thumb() {
			return goods_thumb;
		}

		public void setGoods_thumb(String goods_thumb) {
			this.goods_thumb = goods_thumb;
		}

		public String getFormated_market_price() {
			return formated_market_price;
		}

		public void setFormated_market_price(String formated_market_price) {
			this.formated_market_price = formated_market_price;
		}

		public String getParent_id() {
			return parent_id;
		}

		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}

		public String getRec_id() {
			return rec_id;
		}

		public void setRec_id(String rec_id) {
			this.rec_id = rec_id;
		}

	}

	/**
	 * Order header covering identity, addressing, invoice, payment and shipping data. Status and
	 * flag fields are bare ints with no constants or range checks here, so any int is accepted and
	 * their meaning is defined wherever they are set. Static nested and Serializable with its own
	 * version id, so it can be serialized on its own.
	 */
	public static class Order implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * order_id is a numeric key while order_sn is a separate string identifier; nothing in
		 * this class links the two.
		 */
		private int order_id;
		private int user_id;
		private String province;
		private String city;
		private String order_sn;
		private int surplus;
		/**
		 * shipping_status, order_status and pay_status are independent ints; no setter changes one
		 * when another changes.
		 */
		private int shipping_status;
		private int order_status;
		private int pay_status;
		private int pay_id;
		private String inv_type;
		private String inv_payee;
		private String consignee;
		private String address;
		private String mobile;
		private String shipping_name;
		private String pay_name;
		private String postscript;
		/**
		 * Money fields mix types: goods_amount, integral_money and insure_fee are doubles,
		 * shipping_fee is an int and order_amount a String, so adding them needs conversions; a
		 * fee of 8.5 cast to int to fit shipping_fee becomes 8.
		 */
		private double goods_amount;
		private double integral_money;
		private int shipping_fee;
		private String order_amount;
		/**
		 * add_time, confirm_time and pay_time are 32-bit ints, holding values only up to
		 * 2147483647; a larger long cast into them wraps around to a negative number.
		 */
		private int add_time;
		private double insure_fee;
		private int agency_id;
		/**
		 * bonus and integral are ints here, while Total keeps bonus as a double, so the same
		 * amount can carry a fractional part in one place and not the other.
		 */
		private int bonus;
		private int bonus_id;
		private int card_id;
		private String card_message;
		private int confirm_time;
		private String country;
		private String discount;
		private String district;
		private String from_ad;
		private String how_oos;
		private int integral;
		private String inv_content;
		/**
		 * need_insure and need_inv act as flags but are ints; nothing here limits them to 0 or 1.
		 */
		private int need_insure;
		private int need_inv;
		private int pack_id;
		private int parent_id;
		private int pay_time;
		private String referer;
		private int shipping_id;
		private int tax;

		public String getInv_type() {
			return inv_type;
		}

		public void setInv_type(String inv_type) {
			this.inv_type = inv_type;
		}

		public String getInv_payee() {
			return inv_payee;
		}

		public void setInv_payee(String inv_payee) {
			this.inv_payee = inv_payee;
		}

		public String getConsignee() {
			return consignee;
		}

		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}

		public String getPostscript() {
			return postscript;
		}

		public void setPostscript(String postscript) {
			this.postscript = postscript;
		}

		public double getInsure_fee() {
			return insure_fee;
		}

		public void setInsure_fee(double insure_fee) {
			this.insure_fee = insure_fee;
		}

		public String getCard_message() {
			return card_message;
		}

		public void setCard_message(String card_message) {
			this.card_message = card_message;
		}

		public int getOrder_id() {
			return order_id;
		}

		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}

		public int getCard_id() {
			return card_id;
		}

		public void setCard_id(int card_id) {
			this.card_id = card_id;
		}

		public double getGoods_amount() {
			return goods_amount;
		}

		public void setGoods_amount(double goods_amount) {
			this.goods_amount = goods_amount;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public int getPay_status() {
			return pay_status;
		}

		public void setPay_status(int pay_status) {
			this.pay_status = pay_status;
		}

		public int getIntegral() {
			return integral;
		}

		public void setIntegral(int integral) {
			this.integral = integral;
		}

		/**
		 * Returns the amount as a String, unlike getGoods_amount's double, so callers parse it
		 * before any arithmetic.
		 */
		public String getOrder_amount() {
			return order_amount;
		}

		public void setOrder_amount(String order_amount) {
			this.order_amount = order_amount;
		}

		public int getAgency_id() {
			return agency_id;
		}

		public void setAgency_id(int agency_id) {
			this.agency_id = agency_id;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public int getShipping_status() {
			return shipping_status;
		}

		public void setShipping_status(int shipping_status) {
			this.shipping_status = shipping_status;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getInv_content() {
			return inv_content;
		}

		public void setInv_content(String inv_content) {
			this.inv_content = inv_content;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public int getPay_id() {
			return pay_id;
		}

		public void setPay_id(int pay_id) {
			this.pay_id = pay_id;
		}

		public int getSurplus() {
			return surplus;
		}

		public void setSurplus(int surplus) {
			this.surplus = surplus;
		}

		public double getIntegral_money() {
			return integral_money;
		}

		public void setIntegral_money(double integral_money) {
			this.integral_money = integral_money;
		}

		public int getParent_id() {
			return parent_id;
		}

		public void setParent_id(int parent_id) {
			this.parent_id = parent_id;
		}

		public String getHow_oos() {
			return how_oos;
		}

		public void setHow_oos(String how_oos) {
			this.how_oos = how_oos;
		}

		public int getPack_id() {
			return pack_id;
		}

		public void setPack_id(int pack_id) {
			this.pack_id = pack_id;
		}

		public int getNeed_insure() {
			return need_insure;
		}

		public void setNeed_insure(int need_insure) {
			this.need_insure = need_insure;
		}

		public int getPay_time() {
			return pay_time;
		}

		public void setPay_time(int pay_time) {
			this.pay_time = pay_time;
		}

		public int getBonus_id() {
			return bonus_id;
		}

		public void setBonus_id(int bonus_id) {
			this.bonus_id = bonus_id;
		}

		/**
		 * Whole numbers only; any fractional shipping fee has to be held elsewhere, such as
		 * Total.shipping_fee_formated.
		 */
		public int getShipping_fee() {
			return shipping_fee;
		}

		public void setShipping_fee(int shipping_fee) {
			this.shipping_fee = shipping_fee;
		}

		public int getNeed_inv() {
			return need_inv;
		}

		public void setNeed_inv(int need_inv) {
			this.need_inv = need_inv;
		}

		public int getOrder_status() {
			return order_status;
		}

		public void setOrder_status(int order_status) {
			this.order_status = order_status;
		}

		public String getFrom_ad() {
			return from_ad;
		}

		public void setFrom_ad(String from_ad) {
			this.from_ad = from_ad;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public int getShipping_id() {
			return shipping_id;
		}

		public void setShipping_id(int shipping_id) {
			this.shipping_id = shipping_id;
		}

		public int getTax() {
			return tax;
		}

		public void setTax(int tax) {
			this.tax = tax;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getOrder_sn() {
			return order_sn;
		}

		public void setOrder_sn(String order_sn) {
			this.order_sn = order_sn;
		}

		public String getShipping_name() {
			return shipping_name;
		}

		public void setShipping_name(String shipping_name) {
			this.shipping_name = shipping_name;
		}

		public int getBonus() {
			return bonus;
		}

		public void setBonus(int bonus) {
			this.bonus = bonus;
		}

		public String getReferer() {
			return referer;
		}

		public void setReferer(String referer) {
			this.referer = referer;
		}

		public int getAdd_time() {
			return add_time;
		}

		public void setAdd_time(int add_time) {
			this.add_time = add_time;
		}

		public int getConfirm_time() {
			return confirm_time;
		}

		public void setConfirm_time(int confirm_time) {
			this.confirm_time = confirm_time;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getPay_name() {
			return pay_name;
		}

		public void setPay_name(String pay_name) {
			this.pay_name = pay_name;
		}
    }

	/**
	 * Money summary for the order. Most amounts have a numeric field plus a *_formated string,
	 * each set separately. Several values appear twice under swapped names (goods_price_formated
	 * and formated_goods_price, market_price_formated and formated_market_price, saving_formated
	 * and formated_saving); each pair is two distinct fields, so setting one leaves the other
	 * unchanged and readers must pick the same one the writer used.
	 */
	public static class Total implements Serializable {
		private static final long serialVersionUID = 1L;
		private double goods_price;
		private String goods_price_formated;
		private double market_price;
		/**
		 * discount is a String while the other amounts are doubles, so it needs parsing before it
		 * can be combined with them.
		 */
		private String discount;
		private double pay_fee;
		private double shipping_insure;
		private double card_fee;
		private double surplus;
		private double tax;
		/**
		 * will_get_integral is a double but integral is an int and will_get_bonus a String; the
		 * three are unrelated fields with no conversion between them.
		 */
		private double will_get_integral;
		private double integral_money;
		private String formated_goods_price;
		private String formated_market_price;
		private String formated_saving;
		private String saving_formated;
		private String bonus_formated;
		private String card_fee_formated;
		/**
		 * Stored as given; it is not computed from saving and market_price here.
		 */
		private String save_rate;
		private String will_get_bonus;
		private String pay_fee_formated;
		private String integral_formated;
		private String shipping_insure_formated;
		private String tax_formated;
		private String discount_formated;
		private String surplus_formated;
		/**
		 * An int, like Order.shipping_fee, while the other fees beside it are doubles.
		 */
		private int shipping_fee;
		private String shipping_fee_formated;
		private int integral;
		private double bonus;
		private double cod_fee;
		private double pack_fee;
		private String pack_fee_formated;
		/**
		 * real_goods_count and gift_amount are counts kept as ints; neither is derived from
		 * goods_list.
		 */
		private int real_goods_count;
		private int gift_amount;
		private double saving;
		/**
		 * Never computed from the other fields; getAmount returns exactly what setAmount received,
		 * even when it disagrees with the parts.
		 */
		private double amount;
		private String amount_formated;
		private String market_price_formated;

		public int getGift_amount() {
			return gift_amount;
		}

		public void setGift_amount(int gift_amount) {
			this.gift_amount = gift_amount;
		}

		public String getPack_fee_formated() {
			return pack_fee_formated;
		}

		public void setPack_fee_formated(String pack_fee_formated) {
			this.pack_fee_formated = pack_fee_formated;
		}

		public String getBonus_formated() {
			return bonus_formated;
		}

		public void setBonus_formated(String bonus_formated) {
			this.bonus_formated = bonus_formated;
		}

		public String getCard_fee_formated() {
			return card_fee_formated;
		}

		public void setCard_fee_formated(String card_fee_formated) {
			this.card_fee_formated = card_fee_formated;
		}

		public double getPay_fee() {
			return pay_fee;
		}

		public void setPay_fee(double pay_fee) {
			this.pay_fee = pay_fee;
		}

		public String getSaving_formated() {
			return saving_formated;
		}

		public void setSaving_formated(String saving_formated) {
			this.saving_formated = saving_formated;
		}

		public int getReal_goods_count() {
			return real_goods_count;
		}

		public void setReal_goods_count(int real_goods_count) {
			this.real_goods_count = real_goods_count;
		}

		public String getAmount_formated() {
			return amount_formated;
		}

		public void setAmount_formated(String amount_formated) {
			this.amount_formated = amount_formated;
		}

		/**
		 * Reads market_price_formated, a different field from the one getFormated_market_price
		 * returns.
		 */
		public String getMarket_price_formated() {
			return market_price_formated;
		}

		public void setMarket_price_formated(String market_price_formated) {
			this.market_price_formated = market_price_formated;
		}

		public double getCard_fee() {
			return card_fee;
		}

		public void setCard_fee(double card_fee) {
			this.card_fee = card_fee;
		}

		public double getPack_fee() {
			return pack_fee;
		}

		public void setPack_fee(double pack_fee) {
			this.pack_fee = pack_fee;
		}

		public int getIntegral() {
			return integral;
		}

		public void setIntegral(int integral) {
			this.integral = integral;
		}

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public double getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(double goods_price) {
			this.goods_price = goods_price;
		}

		/**
		 * Reads formated_goods_price, not goods_price_formated read by getGoods_price_formated.
		 */
		public String getFormated_goods_price() {
			return formated_goods_price;
		}

		public void setFormated_goods_price(String formated_goods_price) {
			this.formated_goods_price = formated_goods_price;
		}

		public String getSave_rate() {
			return save_rate;
		}

		public void setSave_rate(String save_rate) {
			this.save_rate = save_rate;
		}

		public double getSurplus() {
			return surplus;
		}

		public void setSurplus(double surplus) {
			this.surplus = surplus;
		}

		/**
		 * Reads goods_price_formated, a different field from the one getFormated_goods_price
		 * returns.
		 */
		public String getGoods_price_formated() {
			return goods_price_formated;
		}

		public void setGoods_price_formated(String goods_price_formated) {
			this.goods_price_formated = goods_price_formated;
		}

		public double getIntegral_money() {
			return integral_money;
		}

		public void setIntegral_money(double integral_money) {
			this.integral_money = integral_money;
		}

		public String getSurplus_formated() {
			return surplus_formated;
		}

		public void setSurplus_formated(String surplus_formated) {
			this.surplus_formated = surplus_formated;
		}

		public String getIntegral_formated() {
			return integral_formated;
		}

		public void setIntegral_formated(String integral_formated) {
			this.integral_formated = integral_formated;
		}

		public String getShipping_insure_formated() {
			return shipping_insure_formated;
		}

		public void setShipping_insure_formated(
				String shipping_insure_formated) {
			this.shipping_insure_formated = shipping_insure_formated;
		}

		public double getShipping_insure() {
			return shipping_insure;
		}

		public void setShipping_insure(double shipping_insure) {
			this.shipping_insure = shipping_insure;
		}

		public String getWill_get_bonus() {
			return will_get_bonus;
		}

		public void setWill_get_bonus(String will_get_bonus) {
			this.will_get_bonus = will_get_bonus;
		}

		public double getCod_fee() {
			return cod_fee;
		}

		public void setCod_fee(double cod_fee) {
			this.cod_fee = cod_fee;
		}

		public String getShipping_fee_formated() {
			return shipping_fee_formated;
		}

		public void setShipping_fee_formated(String shipping_fee_formated) {
			this.shipping_fee_formated = shipping_fee_formated;
		}

		public int getShipping_fee() {
			return shipping_fee;
		}

		public void setShipping_fee(int shipping_fee) {
			this.shipping_fee = shipping_fee;
		}

		public String getPay_fee_formated() {
			return pay_fee_formated;
		}

		public void setPay_fee_formated(String pay_fee_formated) {
			this.pay_fee_formated = pay_fee_formated;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		/**
		 * Reads formated_saving, distinct from saving_formated read by getSaving_formated.
		 */
		public String getFormated_saving() {
			return formated_saving;
		}

		public void setFormated_saving(String formated_saving) {
			this.formated_saving = formated_saving;
		}

		public double getWill_get_integral() {
			return will_get_integral;
		}

		public void setWill_get_integral(double will_get_integral) {
			this.will_get_integral = will_get_integral;
		}

		public double getTax() {
			return tax;
		}

		public void setTax(double tax) {
			this.tax = tax;
		}

		public String getTax_formated() {
			return tax_formated;
		}

		public void setTax_formated(String tax_formated) {
			this.tax_formated = tax_formated;
		}

		public double getMarket_price() {
			return market_price;
		}

		public void setMarket_price(double market_price) {
			this.market_price = market_price;
		}

		public String getDiscount_formated() {
			return discount_formated;
		}

		public void setDiscount_formated(String discount_formated) {
			this.discount_formated = discount_formated;
		}

		public double getSaving() {
			return saving;
		}

		public void setSaving(double saving) {
			this.saving = saving;
		}

		public double getBonus() {
			return bonus;
		}

		public void setBonus(double bonus) {
			this.bonus = bonus;
		}

		public String getFormated_market_price() {
			return formated_market_price;
		}

		public void setFormated_market_price(String formated_market_price) {
			this.formated_market_price = formated_market_price;
		}

	}

}
