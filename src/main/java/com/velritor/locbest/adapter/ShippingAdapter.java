/*
 * Lists shipping options as rows of which at most one is selected, recording the choice in a
 * position-to-boolean map. A shipping id passed to setShipId preselects the matching row the first
 * time that row is drawn. Row taps select through the same checkShipping, and getSelectShip reads
 * the choice back.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.model.PayDeliveryModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ShippingAdapter extends BaseAdapter<PayDeliveryModel.Shipping> {

    /**
     * Keyed by row position; positions never put read as false.
     */
    private SparseBooleanArray selectionMap;
    private List<PayDeliveryModel.Shipping> shipList;
    /**
     * Cleared once matched, so the preselection runs a single time and does not override later
     * taps.
     */
    private String shipId;

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public ShippingAdapter(Context context, List<PayDeliveryModel.Shipping> list) {
        super(context, list);
        shipList = list;
        selectionMap = new SparseBooleanArray();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflate(R.layout.item_pay_delivery, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PayDeliveryModel.Shipping shipModel = getItem(position);
        viewHolder.tvName.setText(shipModel.getShipping_area_name());

        // The fee line appears only when both configure and item_fee are present; otherwise it is
        // blanked so a recycled row shows no stale fee.
        if (shipModel.getConfigure() != null && shipModel.getConfigure().getItem_fee() != null) {
            viewHolder.tvDesc.setText(String.format(context.getResources().getText(R.string.shipping_fee).toString(), shipModel.getConfigure().getItem_fee()));
        } else {
            viewHolder.tvDesc.setText("");
        }

        // The checkbox only mirrors the map; it is made unclickable and the whole row takes the
        // tap.
        viewHolder.cbSelect.setChecked(selectionMap.get(position));
        viewHolder.cbSelect.setClickable(false);

        // TextUtils.equals also matches when both values are null.
        if (TextUtils.equals(shipModel.getShipping_id(), shipId)){
            shipId = null;
            checkShipping(position);
        }

        viewHolder.llPayDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkShipping(position);
            }
        });

        return convertView;
    }

    /**
     * Rebuilds the map with true only at position; for 3 options and position 1 it holds {0:false,
     * 1:true, 2:false}, then the list redraws.
     */
    private void checkShipping(int position) {
        if (selectionMap != null) {
            selectionMap.clear();
        }
        for (int i = 0; i < shipList.size(); i++) {
            if (i == position) {
                selectionMap.put(i, true);
            } else {
                selectionMap.put(i, false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the selected option, or null when none is selected; since checkShipping leaves at
     * most one true entry, the loop finds that one.
     */
    public PayDeliveryModel.Shipping getSelectShip(){
        PayDeliveryModel.Shipping shipping = null;

            for (int i = 0; i < shipList.size(); i++) {
                if (selectionMap.get(i)){
                    shipping = shipList.get(i);
                }
            }

        return shipping;
    }

    static class ViewHolder {
        @ViewInject(R.id.cb_select)
        private CheckBox cbSelect;
        @ViewInject(R.id.ll_pay_delivery)
        private LinearLayout llPayDelivery;
        @ViewInject(R.id.tv_name)
        private TextView tvName;
        @ViewInject(R.id.tv_desc)
        private TextView tvDesc;
    }
}
