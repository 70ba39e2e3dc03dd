/*
 * Lists the user's receiving addresses. It posts the stored user id with an Authorization header
 * and parses the JSON reply twice. realreceiverAddressList keeps the server's region ids, while a
 * second copy is rewritten by MyAsynctask, which looks up province, city and district names in the
 * local database off the UI thread. Only then does it replace receiverAddressList and refresh the
 * adapter. Adding goes through IncreaseAddressActivity and reloads on its result; a network
 * failure shows a retry page.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.ReceiveAddressAdapter;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_consignee_address)
public class ConsigneeAddressActivity extends BaseActivity {
    @ViewInject(R.id.list_address)
    private ListView listView;
    @ViewInject(R.id.layout_empty)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.tv_empty)
    private TextView emptyToast;
    @ViewInject(R.id.btn_empty)
    private Button btnEmpty;
    @ViewInject(R.id.pic_empty)
    private ImageView emptyTv;
    @ViewInject(R.id.right_tv)
    private ImageView right_tv;
    private DbUtils dbUtils;
    private ReceiveAddressAdapter adapter;
    /**
     * Display list whose province, city and district fields hold region names once MyAsynctask has
     * run.
     */
    private ArrayList<ReceiverAddressModel> receiverAddressList = new ArrayList<>();
    /**
     * Holds the addresses as the server returned them, with region ids unchanged. The adapter
     * receives both lists.
     */
    private List<ReceiverAddressModel> realreceiverAddressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView starts the request before dbUtils exists. The database is only used in
        // MyAsynctask, which starts from the response callback after onCreate has returned.
        initView();
        dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        setTitleContent(R.string.receive_address);
        getAllAddress();
        listView.setVisibility(View.VISIBLE);
        adapter = new ReceiveAddressAdapter(this, receiverAddressList, realreceiverAddressList);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.right_tv)
    private void add(View view) {
        // Exactly five loaded addresses blocks adding, and an alert is shown instead.
        if (receiverAddressList.size() != 5) {
            Intent intent = new Intent(this, IncreaseAddressActivity.class);
            // Request code 12 is matched in onActivityResult.
            startActivityForResult(intent, 12);
        } else {
            AlertToast.alert(R.string.address_reach_limit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when IncreaseAddressActivity returns result code 11. Any other result
        // leaves the list as it is.
        if (requestCode == 12 && resultCode == 11) {
            getAllAddress();
        }
    }

    public void getAllAddress() {
        showWaitingDialog();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address.php", params, new HttpRequestCallBack<String>(this, String.class) {
            @Override
            public void updateSuccess(String result) {
                LogUtils.d("onSuccess");
                hideWaitingDialog();
                emptyLayout.setVisibility(View.GONE);
                // Parsing the same JSON twice gives two separate sets of objects. MyAsynctask's
                // rewrite of the region fields in ralist therefore leaves idlist's ids intact.
                List<ReceiverAddressModel> ralist = GsonUtil.json2Collection(result, new TypeToken<List<ReceiverAddressModel>>() {
                }.getType());
                List<ReceiverAddressModel> idlist = GsonUtil.json2Collection(result, new TypeToken<List<ReceiverAddressModel>>() {
                }.getType());
                // The id list is updated at once on the UI thread. The display list changes later,
                // in onPostExecute.
                realreceiverAddressList.clear();
                realreceiverAddressList.addAll(idlist);

                new MyAsynctask(ralist).execute();

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // Swaps the list for the no-network page before the base callback handles the
                // failure.
                showNetErrorPage();
                super.onFailure(e, msg);
            }
        });
    }

    private void showNetErrorPage() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyToast.setText(getText(R.string.empty_no_net));
        emptyTv.setBackgroundResource(R.drawable.icon_no_network);
        btnEmpty.setVisibility(View.VISIBLE);
        btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
        listView.setVisibility(View.GONE);
        // A retry reruns initView, which fetches again and sets a new adapter on the list.
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
            }
        });
    }

    public class MyAsynctask extends AsyncTask<Void, Void, Void> {
        /**
         * The list this task rewrites in the background. It is never the adapter's list, so the
         * adapter is not touched off the UI thread.
         */
        private List<ReceiverAddressModel> mylist;

        public MyAsynctask(List<ReceiverAddressModel> lralist) {
            mylist = lralist;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty reply does no lookups, and onPostExecute then skips the copy as
            // well.
            if (mylist == null || mylist.isEmpty()) {
                return null;
            }
            for (int i = 0; i < mylist.size(); i++) {
                ReceiverAddressModel ram = mylist.get(i);
                String provinceId = ram.getProvince();
                String cityId = ram.getCity();
                String districtId = ram.getDistrict();
                try {
                    // Each id is looked up by primary key. An id with no matching row gives null
                    // and is stored as an empty string.
                    CityModel.AreaModel provinceModel = dbUtils.findById(CityModel.AreaModel.class, provinceId);
                    CityModel.AreaModel cityModel = dbUtils.findById(CityModel.AreaModel.class, cityId);
                    CityModel.AreaModel areaModel = dbUtils.findById(CityModel.AreaModel.class, districtId);
                    ram.setProvince(provinceModel == null ? "" : provinceModel.getRegion_name());
                    ram.setCity(cityModel == null ? "" : cityModel.getRegion_name());
                    ram.setDistrict(areaModel == null ? "" : areaModel.getRegion_name());

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter's list changes only here, on the UI thread.
            if (mylist != null && !mylist.isEmpty()) {
                // Clearing and refilling in place keeps the same list object that the adapter
                // holds.
                receiverAddressList.clear();
                receiverAddressList.addAll(mylist);
            }
            // Runs even when the copy was skipped, so the adapter always redraws after a load.
            adapter.notifyDataSetChanged();
        }
    }
}
