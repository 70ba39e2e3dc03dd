package com.velritor.locbest.model;

import java.io.Serializable;

/**
 * One goods entry of the home grid (index.php) and of search results; it goes to DetailActivity
 * in an Intent under "goods". Prices are texts as the shop sends them, e.g. "12.50".
 */
public class GoodsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String short_name;
	private String goods_img;
	private String thumb;
	private String url;
	private String shop_price;
	private String promote_price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
}
