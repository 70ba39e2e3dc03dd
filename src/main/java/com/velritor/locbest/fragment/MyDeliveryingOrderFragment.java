/*
 * Lists the signed-in user's orders a page at a time, sending a fixed status of "2" with each POST
 * and numbering pages from 1. Pull-down reloads from page 1, pull-up fetches the next page and
 * appends it, and both run through getAllOrders. The success callback compares the page it
 * requested with 1 to decide between replacing and extending the adapter's rows. A receiver on the
 * host activity listens for cancel and confirm broadcasts but reloads only on cancel. After a
 * failed request the empty layout shows a no-network message until it or its button is tapped to
 * retry.
 */
package com.velritor.locbest.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.OrderListAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.OrderListModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyDeliveryingOrderFragment extends BaseFragment {


    @ViewInject(R.id.lv_order)
    private ListView lvOrder;
    @ViewInject(R.id.ptrv_order_list)
    private PullToRefreshView ptrvOrderList;
    /**
     * Given to the adapter in onCreateView; the callback changes rows only through the adapter's
     * clear and addAll.
     */
    private List<OrderListModel> orderList = new ArrayList<>();
    private OrderListAdapter orderListAdapter;
    /**
     * Cached root view; returning it on later onCreateView calls keeps the listeners, adapter and
     * loaded rows.
     */
    private View rootView;
    private OrderStatusReceiver orderStatusReceiver;
    /**
     * Page number for the next request; header refresh and the receiver set it to 1, and footer
     * refresh increments it.
     */
    private int page = 1;
    private
    @ViewInject(R.id.tv_empty)
    TextView emptyToast;
    private
    @ViewInject(R.id.pic_empty)
    ImageView emptyTv;
    private
    @ViewInject(R.id.btn_empty)
    Button btnEmpty;
    @ViewInject(R.id.layout_empty)
    private RelativeLayout layoutEmpty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the receiver at most once per fragment instance; onDestroy undoes the
        // registration.
        if (orderStatusReceiver == null) {
            orderStatusReceiver = new OrderStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_order_cancel");
            filter.addAction("action_order_confirm");
            getActivity().registerReceiver(orderStatusReceiver, filter);
        }
        getAllOrders();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view still attached to an old parent cannot be added to a new container, so the cached
        // root goes through removeSelfFromParent first.
        if (rootView != null) {
            removeSelfFromParent(rootView);
            return rootView;
        }
        rootView = inflate(R.layout.fragment_my_order);
        // Fills the annotated fields and click handlers from rootView; ptrvOrderList is null until
        // this runs.
        ViewUtils.inject(this, rootView);
        ptrvOrderList.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Disabled here and re-enabled in updateSuccess, so only one pull-down load runs
                // at a time.
                ptrvOrderList.setEnablePullTorefresh(false);
                page = 1;   //下拉刷新，第一页
                getAllOrders();
            }
        });
        ptrvOrderList.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: page 1 is loaded and a pull-up makes page 2 the next request; load-more
                // stays off until it succeeds.
                ptrvOrderList.setEnablePullLoadMoreDataStatus(false);
                page++;
                getAllOrders();

            }
        });
        orderListAdapter = new OrderListAdapter(getActivity(), orderList);
        lvOrder.setAdapter(orderListAdapter);
        return rootView;
    }

    private void getAllOrders() {
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        // Freezes the page for this request so the callback still knows it was, say, page 1 even
        // if page has changed by the time the response arrives.
        final int requestPage = page;
        params.addBodyParameter("page", String.valueOf(page));
        // Fixed status filter for this fragment; the sibling fragments send "0" and "1".
        params.addBodyParameter("status", "2");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-app.example/api/order.php", params, new HttpRequestCallBack<String>(this, String.class) {
            @Override
            public void updateSuccess(String result) {
                ptrvOrderList.setEnablePullLoadMoreDataStatus(true);
                ptrvOrderList.setEnablePullTorefresh(true);
                List<OrderListModel> list = GsonUtil.json2Collection(result, new TypeToken<List<OrderListModel>>() {
                }.getType());
                // Page 1 replaces everything: the adapter is cleared and the header spinner
                // closed. An empty result swaps the list for the empty layout, and a null result
                // leaves visibility untouched.
                if (requestPage == 1) {  //第一页
                    orderListAdapter.clear();
                    ptrvOrderList.onHeaderRefreshComplete();
                    if (list != null && list.isEmpty()) {
                        layoutEmpty.setVisibility(View.VISIBLE);
                        ptrvOrderList.setVisibility(View.GONE);
                    } else if (list != null) {
                        layoutEmpty.setVisibility(View.GONE);
                        ptrvOrderList.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other page only closes the footer spinner, and its rows, if any, are
                    // appended below.
                    ptrvOrderList.onFooterRefreshComplete();
                }
                if (list != null && !list.isEmpty()) {
                    orderListAdapter.addAll(list);
                }
                // Called on every success, so clearing page 1 is shown even when nothing is added
                // back.
                orderListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // After the base callback's handling, the list is hidden and the empty layout is
                // switched to its no-network look.
                super.onFailure(e, s);
                showNetErrorPage();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate on the same activity.
        if (orderStatusReceiver != null) {
            getActivity().unregisterReceiver(orderStatusReceiver);
        }
        super.onDestroy();
    }

    private class OrderStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits action_order_confirm, but only a cancel resets to page 1 and
            // reloads; confirm broadcasts are received and ignored.
            if (intent.getAction().equals("action_order_cancel")) {
                page = 1;
                getAllOrders();
            }
        }
    }

    /**
     * Turns the shared empty layout into a network-error page; the click handlers below turn it
     * back into the empty-order page.
     */
    private void showNetErrorPage() {
        ptrvOrderList.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
        emptyTv.setBackgroundResource(R.drawable.icon_no_network);
        emptyToast.setText(getText(R.string.empty_no_net));
        btnEmpty.setVisibility(View.VISIBLE);
        btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
    }

    @OnClick(R.id.btn_empty)
    private void btnEmpty(View view) {
        // Resets the placeholder to its empty-order image and text, then reloads using whatever
        // page holds now; after a failed page 2 request, page 2 is fetched again.
        ptrvOrderList.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        emptyTv.setBackgroundResource(R.drawable.icon_order_empty);
        emptyToast.setText(getText(R.string.order_empty_tips));
        btnEmpty.setVisibility(View.GONE);
        getAllOrders();
    }

    @OnClick(R.id.layout_empty)
    private void onEmptyClick(View view) {
        ptrvOrderList.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        emptyTv.setBackgroundResource(R.drawable.icon_order_empty);
        emptyToast.setText(getText(R.string.order_empty_tips));
        btnEmpty.setVisibility(View.GONE);
        getAllOrders();
    }
}
