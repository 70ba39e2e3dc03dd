/*
 * Drives the shop home screen: a banner ViewPager that advances every four seconds, a goods grid
 * fed by paged POST requests for one of three lists ("hot", "best", "new"), and a cart badge
 * refreshed on each resume. onCreate requests the banner first, then initView wires
 * pull-to-refresh, the pinned tab bar and the first goods load. The fields type and page are
 * shared state: the tab handlers and refresh listeners set them, and doGetGoods reads them to
 * build its request and to file the reply into the matching cached list. Each tab keeps its own
 * cache, so switching back to a loaded tab repaints from memory instead of the network.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.DotAdapter;
import com.velritor.locbest.adapter.GoodsShowAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.fragment.PicFragment;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.SpanModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.MyGridView;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshBase;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshMyScrollView;
import com.velritor.locbest.view.vpi.PageIndicator;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：首页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements PullToRefreshMyScrollView.OnScrollListener {

	// 购物车商品数量
	@ViewInject(R.id.tv_cartnum)
	private TextView tvCartnum;
	// 自定义滚动控件
	@ViewInject(R.id.pull_refresh_scrollview)
	private PullToRefreshMyScrollView mPullRefreshScrollView;
	@ViewInject(R.id.frame_homepage)
	private FrameLayout layoutFramelayout;
	// banner 图片区域
	@ViewInject(R.id.rl_banner)
	private RelativeLayout rlBanner;

	/**
	 * Inner scroll view of the pull-to-refresh wrapper, taken in initView; its scroll callbacks
	 * drive onScroll.
	 */
	private PullToRefreshMyScrollView.InternalScrollViewSDK9 scrollView;
	// banner 图片
	@ViewInject(R.id.viewpager_homePager)
	private ViewPager bigpicVp;
	// 商品
	@ViewInject(R.id.gv_goods)
	private MyGridView gvGoods;
	@ViewInject(R.id.layout_goods_nonet)
	private RelativeLayout layoutGoodsNonet;
	@ViewInject(R.id.btn_empty)
	private Button btnEmpty;
	@ViewInject(R.id.pic_empty)
	private ImageView picEmpty;
	@ViewInject(R.id.tv_empty)
	private TextView tvEmpty;
	// banner 滚动指标
	@ViewInject(R.id.indicator)
	private PageIndicator pageIndicator;
	/**
	 * Tab bar that onScroll moves by hand; its y is clamped so it never rises above
	 * linearLayoutJing1's top.
	 */
	@ViewInject(R.id.linearLayout_jing)
	private RadioGroup linearLayoutJing;
	/**
	 * Only its top is read, as the resting position for linearLayoutJing.
	 */
	@ViewInject(R.id.linearLayout_dong)
	private RadioGroup linearLayoutJing1;
	@ViewInject(R.id.parent_layout)
	private LinearLayout parentLayout;
	@ViewInject(R.id.relayout_search)
	private LinearLayout relayoutSearch;
	@ViewInject(R.id.layout_gv_empty)
	private RelativeLayout layoutGvEmpty;
	@ViewInject(R.id.pic_gv_empty)
	private ImageView picGvEmpty;
	@ViewInject(R.id.tv_gv_empty)
	private TextView tvGvEmpty;

	@ViewInject(R.id.iv_login)
	private ImageView iv_login;
	@ViewInject(R.id.btn_hot_sale_foods)
	private Button btn_hot_sale_foods;
	@ViewInject(R.id.btn_recommendation)
	private Button btn_recommendation;
	@ViewInject(R.id.btn_new)
	private Button btn_new;

	// 商品的adapet
	private GoodsShowAdapter adapter;
	/**
	 * Page last requested for the current type; a reply for page 1 replaces that type's cache, and
	 * any other page is appended to it.
	 */
	private int page = 1;
	/**
	 * Sent as the type body parameter and used by doGetGoods to pick which cache the reply goes
	 * into.
	 */
	private String type = "hot";

	private ArrayList<SpanModel> spanList = new ArrayList<SpanModel>();

	/**
	 * Handed to GoodsShowAdapter at construction; the grid is repainted through adapter.clear and
	 * addAll.
	 */
	private List<GoodsModel> goodslist = new ArrayList<GoodsModel>();
	/**
	 * Per-type caches of every page loaded so far, in load order.
	 */
	private ArrayList<GoodsModel> hotGoodslist = new ArrayList<GoodsModel>();
	private ArrayList<GoodsModel> recommendGoodslist = new ArrayList<GoodsModel>();
	private ArrayList<GoodsModel> newGoodslist = new ArrayList<GoodsModel>();

	/**
	 * Filled in step with toList, so index i of each belongs to the same banner entry.
	 */
	private List<String> picList = new ArrayList<String>();
	private List<String> toList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBanner();
		initView();
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setUpdateCheckConfig(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void initView() {

		scrollView = (PullToRefreshMyScrollView.InternalScrollViewSDK9) mPullRefreshScrollView.getRefreshableView();
		scrollView.requestChildFocus(rlBanner, null);
		scrollView.setOnScrollListener(this);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull down restarts at page 1, so the reply replaces the cache for the
						// current type.
						page = 1;
						doGetGoods();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull up asks for the next page; its reply is appended after the cached
						// items.
						page++;
						doGetGoods();
					}
				});

		// A layout pass can put linearLayoutJing back at its layout position, so the pinned
		// position is reapplied after every global layout.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScroll(scrollView.getScrollY());
					}
				});

		// First banner advance in four seconds; the handler then reschedules itself.
		handler.sendEmptyMessageDelayed(0, 4 * 1000);

		adapter = new GoodsShowAdapter(this, goodslist);
		gvGoods.setAdapter(adapter);
		showWaitingDialog();
		doGetGoods();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 判断用户是否登陆，若已登陆查询购物车商品数量，并显示数量
		if (isLogin()) {
			getCartCountRequest();
		} else {
			tvCartnum.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending banner messages so the self-rescheduling loop stops with the activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 购物车的点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_topbar_collect_right)
	private void gotoCart(View view) {
		if (isLogin()) {
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
		} else {
			// 未登陆时去登陆
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("gotologin", 4);
			// Request code 4 lets onActivityResult open the cart once login returns RESULT_OK.
			startActivityForResult(intent, 4);
		}
	}

	/**
	 * 获取热销的商品
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_hot_sale_foods)
	private void hotSaleGoods(View v) {
		type = "hot";
		// Only an empty cache triggers a fetch; otherwise the cached list is shown and page is
		// rebuilt from its size.
		if (hotGoodslist.isEmpty()) {
			page = 1;
			showWaitingDialog();
			doGetGoods();
		} else {
			layoutGvEmpty.setVisibility(View.GONE);
			gvGoods.setVisibility(View.VISIBLE);
			double size = hotGoodslist.size();
			// Treats each page as ten items: 25 cached goods give ceil(2.5) = 3, so the next
			// pull-up asks for page 4.
			page = (int) Math.ceil(size / 10);
			adapter.clear();
			adapter.addAll(hotGoodslist);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取推荐的商品
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_recommendation)
	private void recommendGoods(View view) {
		// The server type value for the recommended tab is "best".
		type = "best";
		if (recommendGoodslist.isEmpty()) {
			page = 1;
			showWaitingDialog();
			doGetGoods();
		} else {
			layoutGvEmpty.setVisibility(View.GONE);
			gvGoods.setVisibility(View.VISIBLE);
			double size = recommendGoodslist.size();
			page = (int) Math.ceil(size / 10);
			adapter.clear();
			adapter.addAll(recommendGoodslist);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取最新的商品
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_new)
	private void newGoods(View view) {
		// Same flow as hotSaleGoods, using newGoodslist.
		type = "new";
		if (newGoodslist.isEmpty()) {
			page = 1;
			showWaitingDialog();
			doGetGoods();
		} else {
			layoutGvEmpty.setVisibility(View.GONE);
			gvGoods.setVisibility(View.VISIBLE);
			double size = newGoodslist.size();
			page = (int) Math.ceil(size / 10);
			adapter.clear();
			adapter.addAll(newGoodslist);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 跳转到“我”的界面
	 * 
	 * @param view
	 */
	@OnClick(R.id.iv_login)
	private void login(View v) {
		Intent intent = new Intent(this, MineActivity.class);
		startActivity(intent);

	}

	/**
	 * 点击搜索按钮实现跳转到搜索页面
	 * 
	 * @param view
	 */
	@OnClick(R.id.relayout_search)
	private void search(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	private void doGetGoods() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Type and page are read here, so changing them after this call does not affect this
		// request.
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("type", type);
		params.addBodyParameter("page", String.valueOf(page));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/index.php", params,
				new HttpRequestCallBack<String>(this, String.class) {

					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						layoutFramelayout.setVisibility(View.VISIBLE);
						layoutGoodsNonet.setVisibility(View.GONE);
						List<GoodsModel> list = GsonUtil.json2Collection(
								result, new TypeToken<List<GoodsModel>>() {
								}.getType());
						List<GoodsModel> oldList = new ArrayList<GoodsModel>();
						// 获取数据
						if (list != null) {
							// 将相同类型的商品保存到同一列表（分段加载）
							if (TextUtils.equals(type, "hot")) {
								if (page != 1) {
									oldList.clear();
									oldList.addAll(list);
									list.clear();
									list.addAll(hotGoodslist);
									list.addAll(oldList);
									hotGoodslist.clear();
									hotGoodslist.addAll(list);
								} else {
									// Page 1 replaces the cache outright.
									hotGoodslist.clear();
									hotGoodslist.addAll(list);
								}

							} else if (TextUtils.equals(type, "best")) {
								if (page != 1) {
									oldList.clear();
									oldList.addAll(list);
									list.clear();
									list.addAll(recommendGoodslist);
									list.addAll(oldList);
									recommendGoodslist.clear();
									recommendGoodslist.addAll(list);
								} else {
									recommendGoodslist.clear();
									recommendGoodslist.addAll(list);
								}

							} else {

								if (page != 1) {
									oldList.clear();
									oldList.addAll(list);
									list.clear();
									list.addAll(newGoodslist);
									list.addAll(oldList);
									newGoodslist.clear();
									newGoodslist.addAll(list);
								} else {
									newGoodslist.clear();
									newGoodslist.addAll(list);
								}

							}

						}

						// 加载数据
						if (null == list || list.isEmpty()) {
							if (page == 1) {
								// 显示加载为空的页面
								picGvEmpty
										.setBackgroundResource(R.drawable.icon_search_nor);
								tvGvEmpty.setText(getText(R.string.empty_main_toast));
								layoutGvEmpty.setVisibility(View.VISIBLE);
								gvGoods.setVisibility(View.GONE);

							}
						} else {
							// 加载数据时显示 商品
							// 隐藏加载数据的页面
							layoutGvEmpty.setVisibility(View.GONE);
							gvGoods.setVisibility(View.VISIBLE);
							adapter.clear();
							adapter.addAll(list);
						}
						// Ends the pull-to-refresh animation whether or not goods came back.
						mPullRefreshScrollView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
						// 显示失败页面
						showNetErrorPage();
						hideWaitingDialog();
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * 显示没网的页面
	 */
	private void showNetErrorPage() {
		layoutFramelayout.setVisibility(View.GONE);
		layoutGoodsNonet.setVisibility(View.VISIBLE);
		tvEmpty.setText(getText(R.string.empty_no_net));
		picEmpty.setBackgroundResource(R.drawable.icon_no_network);
		btnEmpty.setVisibility(View.VISIBLE);
		btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
		// Retry reloads both banner and goods with the current type and page.
		btnEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 刷新重新加载
				getBanner();
				doGetGoods();

			}
		});
	}

	/**
	 * 查询购物车商品
	 */
	private void getCartCountRequest() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter(
				"user_id",
				PreferenceHelper.readString(LocbestAplication.getContext(),
						"global_preference", "user_id"));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/get_cart_count.php", params,
				new HttpRequestCallBack<String>(this, String.class) {

					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						// The reply is the count as plain text; "0" hides the badge and any other
						// value is shown verbatim.
						if (result.equals("0")) {
							tvCartnum.setVisibility(View.GONE);
						} else {
							tvCartnum.setVisibility(View.VISIBLE);
							tvCartnum.setText(result);
						}
					}
				});
	}

	/**
	 * 滚动时将热销 推荐 最新 栏固定在顶部
	 */
	@Override
	public void onScroll(int scrollY) {
		// Pins the tab bar: it rests at linearLayoutJing1's top until scrolling passes it, then
		// follows the scroll. With linearLayoutJing1 at 600 px, scrollY 200 keeps it at 600 and
		// scrollY 900 moves it to 900, the visible top.
		int mBuyLayout2ParentTop = Math.max(scrollY,
				linearLayoutJing1.getTop());
		linearLayoutJing.layout(0, mBuyLayout2ParentTop,
				linearLayoutJing.getWidth(), mBuyLayout2ParentTop
						+ linearLayoutJing.getHeight());
	}

	/**
	 * 用户登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 4 comes from gotoCart; a successful login continues to the cart.
		case 4:
			if (Activity.RESULT_OK == resultCode) {
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * 获取banner图片
	 */
	private void getBanner() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/banner.php", params,
				new HttpRequestCallBack<String>(this, String.class) {

					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						// A null parse leaves all three banner lists empty, so no adapter is set
						// below.
						List<SpanModel> list = GsonUtil.json2Collection(result,
								new TypeToken<List<SpanModel>>() {
								}.getType());
						// 将banner数据添加到列表中
						spanList.clear();
						picList.clear();
						toList.clear();
						if (list != null) {
							spanList.addAll(list);
						}
						// 分配id
						bigpicVp.setId(100);
						for (int i = 0; i < spanList.size(); i++) {
							SpanModel sm = spanList.get(i);
							String adCode = sm.getAd_code();
							String adLink = sm.getAd_link();
							picList.add(adCode);
							toList.add(adLink);
						}
						PicFragment pf1 = null;
						Fragment fm = null;
						List<Fragment> picFragList = new ArrayList<Fragment>();
						// One PicFragment per banner, built from the image code and link at the
						// same index.
						for (int i = 0; i < picList.size(); i++) {
							pf1 = new PicFragment();
							fm = pf1.newInstants(MainActivity.this,
									picList.get(i), toList.get(i));
							picFragList.add(fm);
						}
						if (null == picFragList || picFragList.isEmpty()) {
							// 数据为空
						} else {
							// Adapter and indicator are set only when at least one banner exists.
							bigpicVp.setAdapter(new DotAdapter(
									getSupportFragmentManager(), picFragList));
							bigpicVp.setCurrentItem(0);

							// bind the indicator with the ViewPager
							pageIndicator.setViewPager(bigpicVp);
						}
					}
				});
	}

	/**
	 * handler 实现循环
	 */
	private Handler handler = new Handler() {
		// Advances the banner one page and wraps from the last back to 0: with 3 banners, item 2
		// goes to 0. Each message schedules the next in four seconds, so the loop runs until
		// onDestroy removes pending messages.
		public void handleMessage(Message msg) {
			int totalcount = picList.size();
			int currentItem = bigpicVp.getCurrentItem();
			int index = currentItem + 1 == totalcount ? 0 : currentItem + 1;
			bigpicVp.setCurrentItem(index, true);
			sendEmptyMessageDelayed(1, 4 * 1000);
		};
	};
}
