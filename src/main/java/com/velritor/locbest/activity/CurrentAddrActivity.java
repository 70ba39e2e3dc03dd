/*
 * Lets the user pick a nearby address from a map and hand it back to the order screen. When a
 * location fix arrives, the map centres on the device and that point is reverse-geocoded; each
 * time the user finishes moving the map, its new centre is reverse-geocoded again, and both paths
 * fill addrList with points of interest. A keyword search instead fills the same list from
 * suggestion results. Picking a list entry calls refresh, which pans the map to the entry and uses
 * isSelect to skip the one reverse lookup that pan would trigger; the back button then returns the
 * chosen entry's name and address.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.CurrentAddrAdapter;
import com.velritor.locbest.common.callback.RefreshCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.NetWorkUtil;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshBase;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_current_addr)
public class CurrentAddrActivity extends BaseActivity implements RefreshCallBack,OnGetSuggestionResultListener {

    /**
     * Shared backing list for the adapter; reverse-geocode and suggestion results each clear it
     * and refill it before notifying the adapter.
     */
    private List<ReceiverAddressModel> addrList = new ArrayList<ReceiverAddressModel>();

    @ViewInject(R.id.et_search)
    private EditText etSearch;// 搜索词
    @ViewInject(R.id.data_list)
    private PullToRefreshListView pullToRefreshListView;// 检索acticity列表显示

    private CurrentAddrAdapter currentAddrAdapter;// listview数据适配器
    @ViewInject(R.id.rl_search)
    private RelativeLayout rlSearch;

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Registered with the location client in initMap, so every fix, including ones asked for by
     * the locate button, goes through it.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mCurrentMarker;

    // 反地理编码
    private GeoCoder geoCoder;
    /**
     * Reused for every reverse lookup; each call only resets its location before passing it to the
     * geocoder.
     */
    private ReverseGeoCodeOption reverseGeoCodeOption;
    /**
     * Last device position taken from a location fix.
     */
    private LatLng latLng;

    // keyword suggestion
    private SuggestionSearch mSuggestionSearch = null;

    /**
     * False only between refresh starting a pan to a picked entry and the next map-status-finish
     * event, which consumes the flag and sets it back to true so later drags trigger lookups
     * again.
     */
    private boolean isSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMap runs first and starts location updates, while the result listeners notify
        // currentAddrAdapter, which is only created afterwards in initView.
        initMap();
        initView();
    }

    private void initView() {
        topbarLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always returns RESULT_OK; if an entry is picked, the extra holds its name
                // directly followed by its address, and otherwise the intent carries no extra.
                Intent currIntent = new Intent(CurrentAddrActivity.this, OrderConfirmActivity.class);
                if(currentAddrAdapter.getSelectAddr() != null) {
                    currIntent.putExtra("curraddr", currentAddrAdapter.getSelectAddr().getAddress_name() + currentAddrAdapter.getSelectAddr().getAddress());
                }
                setResult(Activity.RESULT_OK, currIntent);
                finish();
            }
        });

        etSearch.setHint(R.string.current_addr_et);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank or whitespace-only input starts no search and shakes the search bar
                    // instead; with no network, an alert is shown and nothing is requested.
                    if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                        if(NetWorkUtil.isNetworkAvailable(CurrentAddrActivity.this)) {
                            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                                    .keyword(etSearch.getText().toString().trim()).city(""));
                        } else {
                            AlertToast.alert(R.string.network_not_exist);
                        }
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(CurrentAddrActivity.this, R.anim.shake);
                        rlSearch.setAnimation(shake);
                    }
                }
                // Returning false leaves the action to the editor's default handling as well.
                return false;
            }
        });

        // Pull-to-refresh is disabled; the list only shows lookup and search results.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        currentAddrAdapter = new CurrentAddrAdapter(this, addrList);
        // The adapter reports a picked entry back through refresh.
        currentAddrAdapter.setRefreshCallBack(this);

        pullToRefreshListView.setAdapter(currentAddrAdapter);
    }

    private void initMap() {
        mMapView.removeViewAt(1);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // 获取地图控件引用
        mBaiduMap = mMapView.getMap();
        // 设置地图状态监听，地图状态改变结束后按中心点反查地址
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态改变结束。
             * @param status 地图状态改变结束时的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (isSelect) {
                    LatLng cenpt = mBaiduMap.getMapStatus().target;
                    // Looks up addresses around the new map centre after a drag or zoom;
                    // geoCoderListener then replaces the list.
                    geoCoder.reverseGeoCode(reverseGeoCodeOption.location(cenpt));
                } else {
                    // This finish event came from a refresh pan, so the picked results stay and
                    // lookups are re-armed for the next move.
                    isSelect = true;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }

        });
        // 初始化搜索模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        reverseGeoCodeOption = new ReverseGeoCodeOption();

        // 初始化搜索模块，注册事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Starts updates; each fix arrives in MyLocationListenner.onReceiveLocation.
        mLocClient.start();
    }

    @OnClick(R.id.iv_locate)
    public void loc(View v) {
        // Asks for a fresh fix, which recentres the map and reloads the nearby list through the
        // same listener.
        mLocClient.requestLocation();
    }

    /**
     * 接收地图定位信息
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so this ignores fixes that arrive after
            // teardown.
            if (location == null || mMapView == null)
                return;

            // Clears map overlays before the location marker is set up again.
            mBaiduMap.clear();

            // Accuracy comes from the fix radius; direction is fixed at 100 rather than read from
            // the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 设置方向信息
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位图标
            mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_map_loc);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true,
                    mCurrentMarker));

            mBaiduMap.setMyLocationData(locData);

            // Centres the map on the fix at zoom 17 and looks up nearby addresses directly;
            // because isSelect is true here, the finish event of this animation can trigger a
            // second lookup of the centre.
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // 设置地图中心点以及缩放级别
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng,
                    17.0f);
            // 以动画方式更新地图状态
            mBaiduMap.animateMapStatus(u);
            geoCoder.reverseGeoCode(reverseGeoCodeOption.location(latLng));
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    @Override
    protected void onDestroy() {
        // Search and location services are released before the map view; mMapView is then nulled
        // so the location listener can detect teardown.
        geoCoder.destroy();
        mSuggestionSearch.destroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A missing, empty or failed result leaves the current list unchanged and only shows
            // an alert.
            if (result == null || result.getPoiList() == null
                    || result.getPoiList().isEmpty()
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                AlertToast.alert("该地址不存在");
                return;
            }
            addrList.clear();
            // Each POI becomes one entry, with its name as address_name and its address and
            // location copied over.
            for (PoiInfo item : result.getPoiList()) {
                ReceiverAddressModel addr = new ReceiverAddressModel();
                addr.setAddress_name(item.name);
                addr.setAddress(item.address);
                addr.setLatLng(item.location);
                addrList.add(addr);
            }
            currentAddrAdapter.notifyDataSetChanged();
            result.getPoiList();
        }
    };

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Only a null result or null list is rejected; an empty list still clears addrList and
        // leaves the view empty.
        if (res == null || res.getAllSuggestions() == null) {
            AlertToast.alert("该地址不存在");
            return;
        }
        addrList.clear();
        for (SuggestionResult.SuggestionInfo suggestionInfo : res.getAllSuggestions()) {
            ReceiverAddressModel addr = new ReceiverAddressModel();
            // The city goes into address_name and the suggestion keyword into address, so the back
            // button returns the city followed by the keyword.
            addr.setAddress_name(suggestionInfo.city);
            addr.setAddress(suggestionInfo.key);
            // This point is what refresh later pans to when the entry is picked.
            addr.setLatLng(suggestionInfo.pt);
            addrList.add(addr);
        }
        currentAddrAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        if(currentAddrAdapter.getSelectAddr() != null) {
            // Cleared before panning so that this pan's finish event does not reverse-geocode the
            // new centre and replace the list the user just picked from.
            isSelect =false;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                    currentAddrAdapter.getSelectAddr().getLatLng(), 17.0f);
            // 以动画方式更新地图状态
            mBaiduMap.animateMapStatus(u);
        }
    }

}
