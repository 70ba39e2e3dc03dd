/*
 * Renders the goods lines of one order: thumbnail, name, a formatted price and a formatted
 * quantity. OrderListAdapter creates one of these per order row and binds it to that row's nested
 * list, so each instance covers only that order's goods.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.model.ShoppingCartModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 商品列表 adapter
 */
public class OrderGoodsAdapter extends BaseAdapter<ShoppingCartModel.Goods> {
	private BitmapUtils mBitmapUtils;

	public OrderGoodsAdapter(Context context, List<ShoppingCartModel.Goods> list) {
		super(context, list);

		// Memory and disk caching are turned on for this instance's thumbnails. product_default
		// stands in while an image loads and when it fails.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.product_default);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.product_default);
		mBitmapUtils.configMemoryCacheEnabled(true);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.adapter_order_goods, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShoppingCartModel.Goods goodsModel = getItem(position);
		viewHolder.goodsName.setText(goodsModel.getGoods_name());
		viewHolder.goodsPrice.setText(String.format(context.getResources().getText(R.string.tape_price).toString(), goodsModel.getGoods_price()));
		// The goods number is turned into a String before it fills the quantity format string.
		viewHolder.goodsCount.setText(String.format(context.getResources().getText(R.string.order_confirm_goodsnum).toString(), "" + goodsModel.getGoods_number()));
		mBitmapUtils.display(viewHolder.goodsSmallPic, goodsModel.getGoods_thumb());

		return convertView;

	}

	static class ViewHolder {
		@ViewInject(R.id.item_goods_smallpic)
		private ImageView goodsSmallPic;
		@ViewInject(R.id.item_goods_name)
		private TextView goodsName;
		@ViewInject(R.id.item_goods_price)
		private TextView goodsPrice;
		@ViewInject(R.id.item_goods_count)
		private TextView goodsCount;
	}
}
