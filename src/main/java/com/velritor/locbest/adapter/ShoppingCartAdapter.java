/*
 * Shows shopping-cart goods with a select checkbox, a quantity stepper and a thumbnail per row.
 * Selection lives in a SparseBooleanArray keyed by row position; single checkbox taps or
 * setIsAllSelect change it, and getSelectGoods reads it back. Each selection change calls the
 * RefreshCallBack, so setCallBack must be called before any selection change, as neither path
 * checks for null. Quantity changes go straight to the OnNumChangeListener given to each row's
 * stepper.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.callback.OnNumChangeListener;
import com.velritor.locbest.common.callback.RefreshCallBack;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.AddSubtracterTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ShoppingCartAdapter extends BaseAdapter<ShoppingCartModel.Goods> {
    private ArrayList<ShoppingCartModel.Goods> shoppingCartList;
    /**
     * Positions never put read as false, so a new cart starts with nothing selected.
     */
    private SparseBooleanArray selectionMap = new SparseBooleanArray();
    private OnNumChangeListener numChangeListener;
    private BitmapUtils mBitmapUtils;
    private RefreshCallBack callBack;

    public ShoppingCartAdapter(Context context, ArrayList<ShoppingCartModel.Goods> shoppingCartList) {
        super(context, shoppingCartList);
        this.shoppingCartList = shoppingCartList;
        // product_default is shown while an image loads and when loading fails; memory and disk
        // caching are both on.
        mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.product_default);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.product_default);
        mBitmapUtils.configMemoryCacheEnabled(true);
        mBitmapUtils.configDiskCacheEnabled(true);
    }

    public void setNumChangeListener(OnNumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    public void setCallBack(RefreshCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Gives every position the same value, for example positions 0 to 2 all true for a three-item
     * cart, then calls refresh before redrawing.
     */
    public void setIsAllSelect(boolean isAllSelect) {
        if (selectionMap != null) {
            selectionMap.clear();
        }
        for (int i = 0; i < shoppingCartList.size(); i++) {
            selectionMap.put(i, isAllSelect);
        }
        callBack.refresh();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflate(R.layout.item_shopping_cart, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ShoppingCartModel.Goods productModel = getItem(position);
        viewHolder.tvName.setText(productModel.getGoods_name());
        viewHolder.tvPrice.setText(String.format(context.getResources().getText(R.string.shopping_cart_goodsprice).toString(), StringUtils.getPrice(productModel.getGoods_price())));

        viewHolder.tvInventory.setText(String.format(context.getResources().getText(R.string.shopping_cart_inventory).toString(), productModel.getTotal_number()));
        // The status line is blank when the status equals the literal compared here; any other
        // status is shown as text.
        if (TextUtils.equals(productModel.getGoods_status(), "库存充足")) {
            viewHolder.tvStatus.setText("");
        } else {
            viewHolder.tvStatus.setText(productModel.getGoods_status());
        }

        // The stepper starts at goods_number, carries the cart rec_id and takes its maximum from
        // total_number; the listener is whatever setNumChangeListener last set.
        viewHolder.detailAddsub.setNum(StringUtils.toInt(productModel.getGoods_number()));
        viewHolder.detailAddsub.setType(1);
        viewHolder.detailAddsub.setCartInfo(productModel.getRec_id());
        viewHolder.detailAddsub.setMaxNumber(StringUtils.toInt(productModel.getTotal_number(), 1));
        viewHolder.detailAddsub.setOnNumChangeListener(numChangeListener);
        // The listener is attached before setChecked, and setChecked does not fire click
        // listeners, so restoring a recycled row's state neither writes the map nor calls refresh.
        viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                selectionMap.put(position, isChecked);
                callBack.refresh();
            }
        });

        viewHolder.cbSelect.setChecked(selectionMap.get(position));
        // BitmapUtils loads the thumbnail into the reused ImageView, using the caches configured
        // in the constructor.
        mBitmapUtils.display(viewHolder.ivProduct, productModel.getGoods_thumb());
        return convertView;
    }

    /**
     * Walks shoppingCartList in order and returns a new list of the items whose positions are
     * marked true; an empty selection gives an empty list.
     */
    public ArrayList<ShoppingCartModel.Goods> getSelectGoods() {
        ArrayList<ShoppingCartModel.Goods> selectedList = new ArrayList<>();

        for (int i = 0; i < shoppingCartList.size(); i++) {
            if (selectionMap.get(i)) {
                selectedList.add(shoppingCartList.get(i));
            }
        }

        return selectedList;
    }

    /**
     * Fields are bound by ViewUtils.inject from the view ids in the annotations.
     */
    static class ViewHolder {
        @ViewInject(R.id.cb_cart_select)
        private CheckBox cbSelect;
        @ViewInject(R.id.iv_product)
        private ImageView ivProduct;
        @ViewInject(R.id.detail_addsub)
        private AddSubtracterTextView detailAddsub;
        @ViewInject(R.id.tv_product_name)
        private TextView tvName;
        @ViewInject(R.id.tv_product_price)
        private TextView tvPrice;
        @ViewInject(R.id.tv_product_inventory)
        private TextView tvInventory;
        @ViewInject(R.id.tv_product_status)
        private TextView tvStatus;
    }
}
