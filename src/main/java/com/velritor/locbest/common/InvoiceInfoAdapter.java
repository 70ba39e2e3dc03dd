/*
 * Lists shipping options, each row showing a name with a checkbox, and allows one choice at a
 * time. A tap on either the checkbox or the whole row rebuilds selectionMap so that only the
 * tapped position is true, then redraws the list. getView reads the map to set each checkbox, and
 * getSelectShip scans it to return the chosen option or null.
 */
package com.velritor.locbest.common;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.adapter.BaseAdapter;
import com.velritor.locbest.model.PayDeliveryModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class InvoiceInfoAdapter extends BaseAdapter<PayDeliveryModel.Shipping> {
    private List<PayDeliveryModel.Shipping> shipList;
    /**
     * Key is list position, value is whether it is chosen; an absent key reads as false, so every
     * row starts unchecked.
     */
    private SparseBooleanArray selectionMap;

    public InvoiceInfoAdapter(Context context, List<PayDeliveryModel.Shipping> data) {
        super(context, data);
        // Selection indexes are positions in this list, so reordering or replacing entries keeps
        // the old positions selected.
        shipList = data;
        selectionMap = new SparseBooleanArray();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are recycled. A new view is inflated and injected only when none is supplied, and
        // the holder is kept in the tag for reuse.
        if (convertView == null) {
            convertView = inflate(R.layout.item_pay_delivery, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayDeliveryModel.Shipping shipModel = getItem(position);
        holder.tvName.setText(shipModel.getShipping_name());
        // Set on every bind because a recycled checkbox keeps the checked state of the row it
        // showed before.
        holder.cbSelect.setChecked(selectionMap.get(position));

        // Listeners are set again on each bind so the captured position matches the row now shown.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选中与否逻辑
                if (selectionMap != null) {
                    // The map is created in the constructor and never set to null. After clearing,
                    // every index is written. With 3 options, tapping index 1 gives {0:false,
                    // 1:true, 2:false}.
                    selectionMap.clear();
                }

                for (int i = 0; i < shipList.size(); i++) {
                    if (i == position) {
                        selectionMap.put(i, true);
                    } else {
                        selectionMap.put(i, false);
                    }
                }

                // A CheckBox toggles itself before this listener runs, so tapping a checked box
                // briefly unchecks it. Redrawing sets it back from the map, so a choice can only
                // be moved, not removed.
                notifyDataSetChanged();
            }
        });

        holder.llPayDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        });

        return convertView;
    }


    /*
    * 获取选中的配送方式
    * */
    public PayDeliveryModel.Shipping getSelectShip() {
        PayDeliveryModel.Shipping selectShip = null;
        // No break is needed because at most one entry is true. The result stays null when nothing
        // was tapped or the list is empty.
        for (int i = 0; i < shipList.size(); i++) {
            if (selectionMap.get(i)) {
                selectShip = shipList.get(i);
            }
        }
        return selectShip;
    }


    static class ViewHolder {

        @ViewInject(R.id.cb_select)
        private CheckBox cbSelect;

        @ViewInject(R.id.tv_name)
        private TextView tvName;

        @ViewInject(R.id.tv_desc)
        private TextView tvDesc;

        @ViewInject(R.id.ll_pay_delivery)
        private LinearLayout llPayDelivery;
    }
}
