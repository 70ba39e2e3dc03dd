/*
 * Shows the user's saved delivery addresses and lets one be chosen as the default. onCreate opens
 * the local region database, builds the list and requests the addresses from the server. The
 * response is parsed into ReceiverAddressModel entries; setAddress turns their region ids into
 * names and marks the entry whose id matches the stored default. The add button opens
 * IncreaseAddressActivity, and a successful return reloads the list; the back button stores the
 * chosen entry's id as the new default and hands the entry back to the caller.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.DefaultAddrAdapter;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshBase;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_default_addr)
public class DefaultAddrActivity extends BaseActivity {
    /**
     * Backing list for the adapter, refilled only through setAddress after each load.
     */
    private List<ReceiverAddressModel> addrList = new ArrayList<ReceiverAddressModel>();

    @ViewInject(R.id.data_list)
    private PullToRefreshListView pullToRefreshListView;// 检索acticity列表显示

    private DefaultAddrAdapter defaultAddrAdapter;// listview数据适配器
    /**
     * Region lookup used by setAddress; it is created in onCreate before the first load because
     * setAddress queries it.
     */
    private DbUtils dbUtils;//数据库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.default_addr_title);

        dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
        initView();
        getAllAddress();
    }

    private void initView() {
        topbarRightTv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbarRightTv.getLayoutParams();
        layoutParams.height =
                (int) this.getResources().getDimension(R.dimen.addr_add_height);
        layoutParams.width =
                (int) this.getResources().getDimension(R.dimen.addr_add_width);
        // Re-applies the same params object modified above so that the new size takes effect.
        topbarRightTv.setLayoutParams(topbarRightTv.getLayoutParams());
        topbarRightTv.setBackgroundResource(R.drawable.selector_icon_topbar_add);
        topbarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked only when exactly five addresses are listed; request code 13
                // is the one matched in onActivityResult.
                if (addrList.size() != 5) {
                    Intent intent = new Intent(DefaultAddrActivity.this, IncreaseAddressActivity.class);
                    intent.putExtra("gotoaddaddress", 105);
                    startActivityForResult(intent, 13);
                } else {
                    AlertToast.alert(R.string.address_reach_limit);
                }
            }
        });

        topbarLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent defaultIntent = new Intent(DefaultAddrActivity.this, OrderConfirmActivity.class);
                // Saves the chosen id under default_addr_id so the next load marks the same entry,
                // then returns RESULT_OK with the model as an extra; with no choice, the intent
                // has no extra.
                if (defaultAddrAdapter.getDefaultAddr() != null) {
                    PreferenceHelper.write(getApplicationContext(), "global_preference", "default_addr_id",
                            defaultAddrAdapter.getDefaultAddr().getAddress_id());
                    defaultIntent.putExtra("defaultaddr", defaultAddrAdapter.getDefaultAddr());
                }
                setResult(Activity.RESULT_OK, defaultIntent);
                finish();
            }
        });

        defaultAddrAdapter = new DefaultAddrAdapter(this, addrList);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(defaultAddrAdapter);
    }

    private void getAllAddress(){
        showWaitingDialog();
        HttpUtils mHttpUtils= new HttpUtils();
        RequestParams params = new RequestParams();
        // The request carries an authorization header and identifies the user by the stored
        // user_id.
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/api/address.php", params, new HttpRequestCallBack<String>(this, String.class){
            @Override
            public void updateSuccess(String result) {
                LogUtils.d("onSuccess");
                hideWaitingDialog();
                // Cleared before parsing, so an empty or unparseable response leaves an empty
                // list.
                addrList.clear();

                List<ReceiverAddressModel> list = GsonUtil.json2Collection(result, new TypeToken<List<ReceiverAddressModel>>() {
                }.getType());

                if (list != null && !list.isEmpty()) {
                    // setAddress appends to addrList, so clearing it above keeps repeated loads
                    // from duplicating entries.
                    setAddress(list);
                }

                defaultAddrAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces each address with city region name + district region name + street, with no
     * separators. For example "A", "B" and "1 Road" give "AB1 Road". The province is looked up but
     * not used; a region missing from the local table adds no name.
     */
    private void setAddress(List<ReceiverAddressModel> list) {
        SparseBooleanArray selectionMap = new SparseBooleanArray();
        // Id written by the back button when a default was last chosen.
        String addrId  = PreferenceHelper.readString(getApplicationContext(), "global_preference", "default_addr_id");
        for (int i = 0; i < list.size(); i++) {
            try {
                CityModel.AreaModel pro= dbUtils.findById(CityModel.AreaModel.class, list.get(i).getProvince());
                CityModel.AreaModel city = dbUtils.findById(CityModel.AreaModel.class, list.get(i).getCity());
                CityModel.AreaModel dist = dbUtils.findById(CityModel.AreaModel.class, list.get(i).getDistrict());
                String cityDist = (city == null ? "" : city.getRegion_name())
                        + (dist == null ? "" : dist.getRegion_name()) + list.get(i).getAddress();
                list.get(i).setAddress(cityDist);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Keys are list positions and match adapter rows because addrList was emptied before
            // addAll; for example, ids 7 and 9 with 9 stored give {0: false, 1: true}.
            if (TextUtils.equals(list.get(i).getAddress_id(), addrId)) {
                selectionMap.put(i, true);
            } else {
                selectionMap.put(i, false);
            }
        }

        // The selection map is set before the entries are appended, so the adapter sees both when
        // notified.
        defaultAddrAdapter.setSelectionMap(selectionMap);
        addrList.addAll(list);
        defaultAddrAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the server only when the add screen returns OK; other results and request
        // codes are ignored.
        if (13 == requestCode && Activity.RESULT_OK == resultCode) {
            getAllAddress();
        }
    }
}
