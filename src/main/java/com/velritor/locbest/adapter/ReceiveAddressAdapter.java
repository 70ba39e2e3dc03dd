/*
 * Shows a user's consignee addresses and lets each row be deleted, edited in another screen, or
 * ticked as the default. Two index-aligned lists are held: the displayed list, whose province,
 * city and district fields end up holding region names, and realList, which keeps the server's
 * region ids and is what the default-address request sends. Each successful delete or default
 * change calls getAllAddress, which refills realList at once and hands a second parse of the same
 * reply to MyAsynctask. That task swaps region ids for names from the local database and then
 * replaces the displayed rows on the UI thread. The hosting Context must be both a BaseActivity
 * and a ConsigneeAddressActivity, since both casts are made on it.
 */
package com.velritor.locbest.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.activity.BaseActivity;
import com.velritor.locbest.activity.ConsigneeAddressActivity;
import com.velritor.locbest.activity.IncreaseAddressActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货人信息列表adapter
 */
public class ReceiveAddressAdapter extends BaseAdapter<ReceiverAddressModel> {
    private Context context;
    /**
     * model down to isDefault are scratch fields shared by getView and every row listener; each
     * listener re-reads its own row by position before using them, because getView overwrites them
     * for whichever row it drew last.
     */
    private ReceiverAddressModel model;
    private ArrayList<ReceiverAddressModel> modelList;
    private String name;
    private String phone;
    private String area;
    private String address;
    private String userId;
    /**
     * Set by a checkbox tap from realList, so addAddress sends region ids rather than the names
     * shown on screen.
     */
    private ReceiverAddressModel realmodel;
    private List<ReceiverAddressModel> realList;
    private String addressId;
    /**
     * Holds "1" or "0" for the last checkbox tap and is read again in addAddress's success
     * callback.
     */
    private String checkboxStatus;
    private String isDefault;
    private String province;
    private String district;
    private String city;
    private DbUtils dbUtils;

    /**
     * list becomes the displayed rows and realList the id-keeping copy; both are changed in place
     * by delete and reload, so the caller's references see those changes.
     */
    public ReceiveAddressAdapter(Context context, ArrayList<ReceiverAddressModel> list, List<ReceiverAddressModel> realList) {
        super(context, list);
        modelList = list;
        this.context = context;
        this.realList = realList;
        // Opened once on the global DAO config; MyAsynctask reads region rows through it.
        this.dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and binds a ViewHolder only for a new row view; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflate(R.layout.item_address, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // After MyAsynctask has run, city and district hold region names, so the address line
        // reads as city, district, then street address.
        model = modelList.get(position);
        province = model.getProvince();
        city = model.getCity();
        district = model.getDistrict();
        viewHolder.name.setText(model.getConsignee());
        name = model.getConsignee();
        viewHolder.address.setText(city + district + model.getAddress());
        viewHolder.phoneNum.setText(model.getTel());
        phone = model.getTel();
        area = model.getDistrict();
        address = model.getAddress();
        userId = model.getUser_id();
        addressId = model.getAddress_id();
        isDefault = model.getIs_default();

        // Final copy so the listeners below reach this row view's checkbox.
        final ViewHolder holder = viewHolder;
        // Tapping the clear icon asks for confirmation before anything is deleted.
        viewHolder.ivClear.setOnClickListener(new MyAdapterListener(position) {

            @Override
            public void onClick(View v) {
                model = modelList.get(position);
                userId = model.getUser_id();
                addressId = model.getAddress_id();
                // Kept for the confirmation: getView rewrites the shared fields while the dialog is open.
                final String tappedId = addressId, tappedUserId = userId;

                LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_main_info, null);
                final Dialog dialog = new AlertDialog.Builder(context).create();
                // The dialog is shown before its window content is replaced, so the custom layout
                // is not overwritten when the AlertDialog builds its own content on first show.
                dialog.show();
                dialog.getWindow().setContentView(ll);
                TextView tvContent = (TextView) ll.findViewById(R.id.message);
                tvContent.setText(R.string.sure_delete_message);

                Button btnSure = (Button) ll.findViewById(R.id.dialog_btn_sure);
                Button btnCancle = (Button) ll.findViewById(R.id.dialog_btn_cancel);

                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the tapped row's ids back into the shared fields that deleteAddress
                        // reads, then removes the same index from both lists so they stay aligned
                        // until the reload after a successful delete refills them.
                        addressId = tappedId;
                        userId = tappedUserId;
                        deleteAddress();
                        modelList.remove(position);
                        realList.remove(position);
                        // Re-enables this view's checkbox; getView sets it again from isDefault
                        // when the list redraws.
                        holder.checkBox.setEnabled(true);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                // Cancel only closes the dialog; nothing is sent or removed.
                btnCancle.setOnClickListener(new MyAdapterListener(position) {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
            }
        });

        // Re-reads every field of the tapped row and passes it to the edit screen as extras; the
        // isDefault extra comes from the checkbox state, as "1" or "0".
        viewHolder.ivChange.setOnClickListener(new MyAdapterListener(position) {
            @Override
            public void onClick(View v) {
                model = modelList.get(position);
                name = model.getConsignee();
                area = model.getDistrict();
                address = model.getAddress();
                userId = model.getUser_id();
                addressId = model.getAddress_id();
                phone = model.getTel();
                province = model.getProvince();
                district = model.getDistrict();
                city = model.getCity();

                Intent intent = new Intent(context, IncreaseAddressActivity.class);
                intent.putExtra("id", addressId);
                intent.putExtra("user_id", userId);
                intent.putExtra("name", name);
                intent.putExtra("address", address);
                intent.putExtra("area", area);
                intent.putExtra("phoneNum", phone);
                intent.putExtra("province", province);
                intent.putExtra("district", district);
                intent.putExtra("city", city);
                intent.putExtra("isDefault", holder.checkBox.isChecked() ? "1" : "0");
                ((ConsigneeAddressActivity) context).startActivityForResult(intent, 12);

            }
        });

        // The checkbox has already toggled when this runs, so checked gives "1"; the realList
        // entry at the same position supplies the id-based fields for the request.
        viewHolder.checkBox.setOnClickListener(new MyAdapterListener(position) {
            @Override
            public void onClick(View v) {
                // The base listener's onClick is empty, so this call does nothing.
                super.onClick(v);
                realmodel = realList.get(position);
                checkboxStatus = (holder.checkBox.isChecked()) ? "1" : "0";
                addAddress();
            }
        });

        // "1" marks the default row: it is checked and disabled so it cannot be unticked directly.
        // Both branches set both properties because convertView is reused across rows.
        if (isDefault.equals("1")) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setEnabled(false);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setEnabled(true);
        }
        return convertView;
    }

    /**
     * 删除收货人信息
     */
    public void deleteAddress() {

        // Needs addressId and userId set by the caller first; posts them with the authorization
        // header.
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());

        params.addBodyParameter("id", addressId);
        params.addBodyParameter("user_id", userId);
        // Only a successful reply triggers the reload of both lists.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address_del.php", params, new HttpRequestCallBack<String>(context, String.class) {

            @Override
            public void updateSuccess(String result) {
                LogUtils.d("onSuccess");
                getAllAddress();

            }
        });
    }

    /**
     * Sends every field of realmodel plus checkboxStatus; user_id comes from global_preference,
     * not from the row.
     */
    private void addAddress() {
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());

        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        params.addBodyParameter("address_id", realmodel.getAddress_id());
        params.addBodyParameter("consignee", realmodel.getConsignee());
        params.addBodyParameter("tel", realmodel.getTel());
        params.addBodyParameter("province", realmodel.getProvince());
        params.addBodyParameter("city", realmodel.getCity());
        params.addBodyParameter("district", realmodel.getDistrict());
        params.addBodyParameter("address", realmodel.getAddress());
        params.addBodyParameter("is_default", checkboxStatus);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address_add.php", params, new HttpRequestCallBack<ReceiverAddressModel>(context, ReceiverAddressModel.class) {

            @Override
            public void updateSuccess(ReceiverAddressModel model) {
                LogUtils.d("onSuccess");
                // When the row was ticked, the address id returned in the reply is stored as
                // default_addr_id before the list is reloaded.
                if (checkboxStatus.equals("1")) {
                    PreferenceHelper.write(context, "global_preference", "default_addr_id", model.getAddress_id());
                }
                getAllAddress();
            }

            @Override
            public void updateFaild(String status, String msg) {
                // A failure only goes to the base callback; no reload follows.
                super.updateFaild(status, msg);

            }
        });
    }


    /**
     * 获取所有收货人信息
     */
    public void getAllAddress() {
        ((BaseActivity) context).showWaitingDialog();
        // The waiting dialog shown above is hidden in the success callback.
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id",PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address.php", params, new HttpRequestCallBack<String>(context, String.class) {
            @Override
            public void updateSuccess(String result) {

                ((BaseActivity) context).hideWaitingDialog();
                // The reply is parsed twice so allList and idList hold separate objects: names
                // written into allList rows by the task never reach realList.
                List<ReceiverAddressModel> allList = GsonUtil.json2Collection(result, new TypeToken<List<ReceiverAddressModel>>() {
                }.getType());
                List<ReceiverAddressModel> idList = GsonUtil.json2Collection(result, new TypeToken<List<ReceiverAddressModel>>() {
                }.getType());
                // realList is replaced in place now, while the displayed list waits for the task
                // to convert region ids.
                realList.clear();
                realList.addAll(idList);
                new MyAsynctask(allList).execute();
            }
        });
    }

    /**
     * Converts region ids to names off the UI thread, then installs the converted rows as the
     * displayed list.
     */
    public class MyAsynctask extends AsyncTask<Void, Void, Void> {
        private List<ReceiverAddressModel> mylist;

        public MyAsynctask(List<ReceiverAddressModel> list) {
            mylist = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty reply converts nothing.
            if (mylist == null || mylist.isEmpty()) {
                return null;
            }
            for (int i = 0; i < mylist.size(); i++) {
                ReceiverAddressModel ram = mylist.get(i);
                String provinceId = ram.getProvince();
                String cityId = ram.getCity();
                String districtId = ram.getDistrict();
                // Rows whose province is "0" keep their raw values.
                if (!provinceId.equals("0")) {
                    try {
                        // All three ids are looked up as primary keys of CityModel.AreaModel in
                        // the local database.
                        CityModel.AreaModel provinceModel = dbUtils.findById(CityModel.AreaModel.class, provinceId);
                        CityModel.AreaModel cityModel = dbUtils.findById(CityModel.AreaModel.class, cityId);
                        CityModel.AreaModel areaModel = dbUtils.findById(CityModel.AreaModel.class, districtId);
                        // A region missing from the local table adds no name.
                        ram.setProvince(provinceModel == null ? "" : provinceModel.getRegion_name());
                        ram.setCity(cityModel == null ? "" : cityModel.getRegion_name());
                        ram.setDistrict(areaModel == null ? "" : areaModel.getRegion_name());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The rows change here, on the UI thread, together with the notification.
            if (mylist != null && !mylist.isEmpty()) {
                // An empty reply leaves the old rows in place, though the list is still notified.
                modelList.clear();
                modelList.addAll(mylist);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Fields are bound by ViewUtils.inject from the view ids in the annotations.
     */
    static class ViewHolder {

        @ViewInject(R.id.tv_name)
        private TextView name;
        @ViewInject(R.id.tv_address)
        private TextView address;
        @ViewInject(R.id.tv_phone)
        private TextView phoneNum;
        @ViewInject(R.id.iv_change)
        private ImageView ivChange;
        @ViewInject(R.id.iv_clear)
        private ImageView ivClear;
        @ViewInject(R.id.checkbox)
        private CheckBox checkBox;

    }

    /**
     * Stores a row position; its own onClick is empty, so each anonymous subclass in getView
     * supplies the behaviour.
     */
    public class MyAdapterListener implements View.OnClickListener {
        private int position;

        public MyAdapterListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

        }
    }

}
