/*
 * Holds one search hit with every value a text as sent, prices such as "12.50". It has only
 * getters and setters, which SearchActivity reads when it builds the GoodsModel for the result
 * list.
 */
package com.velritor.locbest.model;

/**
 * One search.php result; SearchActivity turns it into a GoodsModel.
 */
public class SearchModel {

	/**
	 * The goods id used to open the detail screen.
	 */
	private String goods_id;
	private String goods_name;
	/**
	 * A thumbnail URL, the counterpart of GoodsModel's thumb.
	 */
	private String goods_thumb;
	private String shop_price;
	private String promote_price;
	private String url;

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

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
