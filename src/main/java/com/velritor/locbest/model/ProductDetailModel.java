/*
 * Holds the three parts of a goods_detail.php answer: the goods' facts, an HTML story and the
 * picture list. All values are texts taken as sent, including price and stock, and the HTML fields
 * are shown as given.
 */
package com.velritor.locbest.model;

import java.util.List;

/**
 * A goods detail (goods_detail.php): {"goods": Goods, "article": Article, "pictures": [Pictures]}.
 */
public class ProductDetailModel {

	private Goods goods;
	private Article article;
	/**
	 * Any key missing from the answer leaves its field null, so callers check for null before
	 * reading it.
	 */
	private List<Pictures> pictures;

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public Article getArticle() {
		return article;
	}

	public List<Pictures> getPictures() {
		return pictures;
	}

	/**
	 * The goods itself; goods_number is the stock, goods_desc an HTML description.
	 */
	public static class Goods {

		private String goods_name;
		private String goods_sn;
		private String goods_brand;
		private String shop_price;
		/**
		 * The stock as a text of digits; callers parse it before comparing it with a quantity.
		 */
		private String goods_number;
		private String goods_weight;
		/**
		 * goods_desc and Article.content both hold HTML, meant for a web view rather than a text
		 * view.
		 */
		private String goods_desc;

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getGoods_sn() {
			return goods_sn;
		}

		public void setGoods_sn(String goods_sn) {
			this.goods_sn = goods_sn;
		}

		public String getGoods_brand() {
			return goods_brand;
		}

		public String getShop_price() {
			return shop_price;
		}

		public void setShop_price(String shop_price) {
			this.shop_price = shop_price;
		}

		public String getGoods_number() {
			return goods_number;
		}

		public void setGoods_number(String goods_number) {
			this.goods_number = goods_number;
		}

		public String getGoods_weight() {
			return goods_weight;
		}

		public String getGoods_desc() {
			return goods_desc;
		}
	}

	/**
	 * The goods' story: HTML content.
	 */
	public static class Article {

		private String content;

		public String getContent() {
			return content;
		}
	}

	/**
	 * One picture of the goods: img_url.
	 */
	public static class Pictures {

		/**
		 * Each img_url is a picture's URL, loaded as one page of the detail pictures.
		 */
		private String img_url;

		public String getImg_url() {
			return img_url;
		}
	}
}
