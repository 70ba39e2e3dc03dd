/*
 * Builds the goods rows, each showing a thumbnail, a formatted price and a short name. Tapping a
 * row opens DetailActivity with the whole goods model. Rows are recycled through a tagged
 * ViewHolder, and one BitmapUtils instance per adapter loads every thumbnail.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.activity.DetailActivity;
import com.velritor.locbest.model.GoodsModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 商品列表 adapter
 */
public class GoodsShowAdapter extends BaseAdapter<GoodsModel> {

	private Context context;
	private List<GoodsModel> list;
	private BitmapUtils mBitmapUtils;

	public GoodsShowAdapter(Context context, List<GoodsModel> list) {
		super(context, list);
		this.context = context;
		this.list = list;
		// Both the loading image and the failed image are product_default, so a slow or broken
		// thumbnail still leaves a placeholder in the ImageView.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.product_default);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.product_default);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.goods_item, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GoodsModel model = list.get(position);

		// The price resource is a format string filled with shop_price.
		viewHolder.tvPrice.setText(String.format(
				context.getResources().getText(R.string.product_detail_price)
						.toString(), model.getShop_price()));
		viewHolder.tvIntroduction.setText(model.getShort_name());

		viewHolder.layoutGoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The model goes into the Intent under "goods", so GoodsModel has to be a type
				// putExtra accepts, such as Serializable or Parcelable. The captured final model
				// ties each listener to its own row.
				Intent goodsIntent = new Intent(context, DetailActivity.class);
				goodsIntent.putExtra("goods", model);
				context.startActivity(goodsIntent);
			}
		});

		// Runs on every bind, recycled views included, so the image view always points at this
		// row's thumbnail.
		mBitmapUtils.display(viewHolder.iv, model.getThumb());

		return convertView;

	}

	static class ViewHolder {
		@ViewInject(R.id.layout_goto)
		private LinearLayout layoutGoto;
		@ViewInject(R.id.iv_image)
		private ImageView iv;
		@ViewInject(R.id.tv_price)
		private TextView tvPrice;
		@ViewInject(R.id.tv_introduction)
		private TextView tvIntroduction;

	}
}
