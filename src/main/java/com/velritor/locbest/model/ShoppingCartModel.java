package com.velritor.locbest.model;

import java.io.Serializable;
import java.util.List;

/**
 * The cart (cart_list.php, cart_del.php, cart_update.php): {"goods_list": [Goods, ...]}.
 */
public class ShoppingCartModel {

	private List<Goods> goods_list;

	public List<Goods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<Goods> goods_list) {
		this.goods_list = goods_list;
	}

	/**
	 * One cart line, also used for the goods of an order. All values are texts as the shop sends
	 * them: goods_price "12.50", goods_number the quantity, total_number the stock, goods_status a
	 * stock note ("库存充足" when there is enough).
	 */
	public static class Goods implements Serializable {

		private static final long serialVersionUID = 1L;

		private String rec_id;
		private String goods_id;
		private String goods_name;
		private String goods_thumb;
		private String goods_price;
		private String goods_number;
		private String total_number;
		private String goods_status;

		public String getRec_id() {
			return rec_id;
		}

		public void setRec_id(String rec_id) {
			this.rec_id = rec_id;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getGoods_thumb() {
			return goods_thumb;
		}

		public void setGoods_thumb(String goods_thumb) {
			this.goods_thumb = goods_thumb;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(String goods_price) {
			this.goods_price = goods_price;
		}

		public String getGoods_number() {
			return goods_number;
		}

		public void setGoods_number(String goods_number) {
			this.goods_number = goods_number;
		}

		public String getTotal_number() {
			return total_number;
		}

		public String getGoods_status() {
			return goods_status;
		}
	}
}
