/*
 * Shows a paged list of the user's orders, fetched by POST from the order endpoint with a fixed
 * status value, inside a pull-to-refresh list. getAllOrders reads the shared page field. The
 * header pull, the footer pull, the two empty-view taps and the order broadcast receiver each set
 * or change that field before calling it. The success callback fills an adapter that wraps the
 * same orderList the fragment holds, and it switches between the list and the empty layout. The
 * first load is sent from onCreate, before onCreateView injects the views, so the callback relies
 * on the view having been built by the time the response arrives.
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

public class MyReceivingOrderFragment extends BaseFragment {
    @ViewInject(R.id.lv_order)
    private ListView lvOrder;

    /**
     * Backing list for orderListAdapter, which is built on this same list in onCreateView and is
     * cleared or appended to through the adapter.
     */
    private List<OrderListModel> orderList = new ArrayList<>();
    private OrderListAdapter orderListAdapter;

    /**
     * Kept after the first inflation so later onCreateView calls hand back the same tree, with its
     * injected fields, listeners and adapter still in place.
     */
    private View rootView;
    @ViewInject(R.id.layout_empty)
    private RelativeLayout layoutEmpty;
    @ViewInject(R.id.pic_empty)
    private ImageView emptyTv;
    @ViewInject(R.id.tv_empty)
    private TextView emptyToast;
    @ViewInject(R.id.btn_empty)
    private Button btnEmpty;

    @ViewInject(R.id.ptrv_order_list)
    private PullToRefreshView ptrvOrderList;
    /**
     * Next 1-based page to request: the header pull and the confirm broadcast reset it to 1, and
     * the footer pull increments it.
     */
    private int page = 1;
    private OrderStatusReceiver orderStatusReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts reach the fragment for its
        // whole lifetime, including while its view is destroyed.
        if (orderStatusReceiver == null) {
            orderStatusReceiver = new OrderStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_order_cancel");
            filter.addAction("action_order_confirm");
            getActivity().registerReceiver(orderStatusReceiver, filter);
        }
        // Starts the first load with page at its initial value of 1, so the callback takes the
        // page-1 path and sets the empty-layout visibility.
        getAllOrders();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On view recreation the kept tree is detached from its previous parent before it is
        // returned, since a view can have only one parent.
        if (rootView != null) {
            removeSelfFromParent(rootView);
            return rootView;
        }
        rootView = inflate(R.layout.fragment_my_order);
        ViewUtils.inject(this, rootView);
        ptrvOrderList.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Refresh stays disabled until updateSuccess turns it back on, which blocks a
                // second header pull while the reload is running. Resetting page to 1 makes the
                // callback clear the adapter.
                ptrvOrderList.setEnablePullTorefresh(false);
                page = 1;
                getAllOrders();

            }
        });
        ptrvOrderList.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Load-more is disabled until updateSuccess re-enables it. Because page is
                // incremented first, a footer pull after page 2 requests page 3.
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
        params.addBodyParameter("user_id", PreferenceHelper.readString(
                LocbestAplication.getContext(), "global_preference",
                "user_id"));
        // The page is captured when the request is sent, so the callback chooses its branch from
        // this request even if a later pull changes the field before the response arrives.
        final int requestPage = page;
        params.addBodyParameter("page", String.valueOf(page));
        // The status is always sent as the same fixed value, so this screen lists only what the
        // server returns for it.
        params.addBodyParameter("status", "3");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/order.php",
                params
                , new HttpRequestCallBack<String>(this, String.class) {

                    @Override
                    public void updateSuccess(String result) {
                        // Both pull directions are re-enabled on every success, whichever of them
                        // started the request.
                        ptrvOrderList.setEnablePullLoadMoreDataStatus(true);
                        ptrvOrderList.setEnablePullTorefresh(true);
                        // The parse result may be null; the checks below treat null as "no data"
                        // and empty as "no orders".
                        List<OrderListModel> list = GsonUtil.json2Collection(result, new
                                TypeToken<List<OrderListModel>>() {
                                }.getType());
                        // Page 1 (the page this request asked for) clears the adapter before
                        // adding, so a reload replaces the rows instead of duplicating them. The
                        // empty layout is shown when page 1 parses to an empty list, and hidden
                        // again when it has orders. A null parse result leaves the layout as it is.
                        if (requestPage == 1) {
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
                            // A later page only ends the footer animation. If that page is empty,
                            // nothing is added and the existing rows stay.
                            ptrvOrderList.onFooterRefreshComplete();
                        }
                        if (list != null && !list.isEmpty()) {
                            orderListAdapter.addAll(list);
                        }
                        // Notified even when nothing was added, so a page-1 clear followed by a
                        // null result still refreshes the list to empty.
                        orderListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // HttpRequestCallBack's own failure handling runs first, then the empty
                        // layout is turned into the network-error page.
                        super.onFailure(e, s);
                        showNetErrorPage();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the activity no longer holds the receiver once
        // the fragment is gone.
        if (orderStatusReceiver != null) {
            getActivity().unregisterReceiver(orderStatusReceiver);
        }
        super.onDestroy();
    }


    /**
     * Reuses the empty layout as an error page by swapping in the no-network image and text. This
     * is the only method that makes the retry button visible.
     */
    private void showNetErrorPage() {
        ptrvOrderList.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
        emptyTv.setBackgroundResource(R.drawable.icon_no_network);
        emptyToast.setText(getText(R.string.empty_no_net));
        btnEmpty.setVisibility(View.VISIBLE);
        btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
    }

    /**
     * Retry from the error page: puts back the no-orders image and text and hides the button, so
     * an empty page-1 reply then shows the ordinary empty state. The request uses the current
     * value of page without resetting it.
     */
    @OnClick(R.id.btn_empty)
    private void btnEmpty(View view) {
        ptrvOrderList.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        emptyTv.setBackgroundResource(R.drawable.icon_order_empty);
        emptyToast.setText(getText(R.string.order_empty_tips));
        btnEmpty.setVisibility(View.GONE);
        getAllOrders();
    }

    /**
     * Tapping anywhere on the empty layout does the same reset and reload as the retry button.
     */
    @OnClick(R.id.layout_empty)
    private void onEmptyClick(View v) {
        ptrvOrderList.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        emptyTv.setBackgroundResource(R.drawable.icon_order_empty);
        emptyToast.setText(getText(R.string.order_empty_tips));
        btnEmpty.setVisibility(View.GONE);
        getAllOrders();
    }
    /**
     * Only the confirm action resets to page 1 and reloads. A cancel broadcast is also delivered
     * here but matches no branch.
     */
    private class OrderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_order_confirm")) {
                page = 1;
                getAllOrders();
            }
        }
    }
}
