/*
 * Lets the user search goods: on creation it fetches suggested keywords into a tag cloud, and a
 * tag tap, the keyboard's search action or the btn_back click sends a keyword to the search
 * endpoint. Results arrive as SearchModel records, which are copied into GoodsModel items in
 * searchList; the grid adapter shows that list. searchRequest reads the shared fields keywords and
 * pageIndex, so callers set them first. Pulling down restarts at page 1, and pulling up asks for
 * the next page and appends it. Empty answers and network failures swap the grid for one shared
 * empty layout, with different text, icon and button.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.adapter.GoodsShowAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.SearchModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.view.flowlayout.FlowLayout;
import com.velritor.locbest.view.flowlayout.TagAdapter;
import com.velritor.locbest.view.flowlayout.TagFlowLayout;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshBase;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search_product)
public class SearchActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.et_search)
	private EditText etSearch;
	@ViewInject(R.id.refresh_home)
	private PullToRefreshGridView pullToRefreshGridView;
	@ViewInject(R.id.layout_empty)
	private RelativeLayout emptyLayout;
	@ViewInject(R.id.pic_empty)
	private ImageView emptyTv;
	@ViewInject(R.id.tv_empty)
	private TextView emptyToast;
	@ViewInject(R.id.ll_search)
	private LinearLayout llSearch;
	@ViewInject(R.id.id_flowlayout)
	private TagFlowLayout flowLayout;
	@ViewInject(R.id.tv_search)
	private TextView tvSearch;
	/**
	 * Feeds the tag cloud from the tagList object itself, so a refresh means changing tagList in
	 * place and calling notifyDataChanged rather than replacing the list.
	 */
	private TagAdapter<String> tagAdapter;
	@ViewInject(R.id.rl_search)
	private RelativeLayout rlSearch;

	@ViewInject(R.id.btn_empty)
	private Button btnEmpty;

	private GoodsShowAdapter searchAdapter;
	/**
	 * Backing list of the grid adapter: cleared on a fresh search, appended to on each later page,
	 * and indexed by grid position on item click.
	 */
	private List<GoodsModel> searchList = new ArrayList<GoodsModel>();
	/**
	 * 1-based page number sent with each search; reset to 1 for a new search and incremented
	 * before a load-more request.
	 */
	private int pageIndex = 1;
	/**
	 * Keyword sent by searchRequest; every caller assigns it before the request goes out.
	 */
	private String keywords = "";
	private List<String> tagList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		hotSearchRequest();
	}

	private void initView() {

		// Starts with the suggestion area visible and the result grid hidden until a search
		// returns items.
		tvSearch.setVisibility(View.VISIBLE);
		pullToRefreshGridView.setVisibility(View.GONE);
		// 初始化TagFlowLayout
		tagAdapter = new TagAdapter<String>(tagList) {

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) LayoutInflater.from(
						SearchActivity.this).inflate(
						R.layout.layout_search_key, flowLayout, false);
				tv.setText(s);
				return tv;
			}
		};
		flowLayout.setAdapter(tagAdapter);
		flowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					@Override
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {
						// The tapped tag becomes both the visible text and the keyword;
						// searchRequest is called directly, so pageIndex and searchList keep their
						// current values.
						etSearch.setText(tagList.get(position));
						keywords = tagList.get(position);
						searchRequest();
						return true;
					}
				});
		etSearch.setHint(R.string.search_product_hint);
		etSearch.addTextChangedListener(new TextWatcher() {
			// Text as it was before the current edit; afterTextChanged compares against it to
			// decide whether to rewrite.
			String tmp = "";

			// characters stripped from the input
			String digits = "～！@#￥%，";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the cursor at the end after every change, including the rewrite done in
				// afterTextChanged.
				etSearch.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Any change rewrites the text through setText, which re-enters this watcher;
				// beforeTextChanged then stores the text being replaced, and the recursion stops
				// once a pass finds the text equal to tmp. Example: typing "%" after "a" rewrites
				// to "a", that pass rewrites "a" once more, and the next pass sees "a" equal to
				// tmp.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) < 0)
							sb.append(str.charAt(i));
					}
					tmp = sb.toString();
					etSearch.setText(tmp);
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; a blank or whitespace-only entry
				// gets the shake animation instead of a request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 搜索功能代码。
					if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						keywords = etSearch.getText().toString().trim();
						loadDatas(false);
					} else {
						Animation animation = AnimationUtils.loadAnimation(
								SearchActivity.this, R.anim.shake);
						rlSearch.setAnimation(animation);
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		// The adapter is given searchList itself, so later in-place changes appear after
		// notifyDataSetChanged.
		searchAdapter = new GoodsShowAdapter(this, searchList);
		pullToRefreshGridView.setAdapter(searchAdapter);
		pullToRefreshGridView.setOnRefreshListener(this);
		pullToRefreshGridView.getRefreshableView().setOnItemClickListener(this);
	}

	@OnClick(R.id.btn_back)
	public void onSearch(View v) {
		// Unlike the keyboard action, this sends the trimmed text even when it is empty.
		keywords = etSearch.getText().toString().trim();
		loadDatas(false);
	}

	/**
	 * Prepares paging state before each search. A fresh search (false) resets to page 1, empties
	 * the results and re-enables both pull directions, which a short page may have turned off.
	 * Load more (true) only advances the page, so new results are appended.
	 */
	private void loadDatas(boolean isLoadMore) {
		if (isLoadMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
			searchList.clear();
			pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		searchRequest();
	}

	// 获取推荐搜索key
	private void hotSearchRequest() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", CommonUtils.getAuthorization());

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/hot_search.php", params,
				new HttpRequestCallBack<String>(SearchActivity.this,
						String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess" + result);

						hideWaitingDialog();
						// Old suggestions are dropped before parsing so repeat calls don't
						// duplicate tags; a null or empty list shows the empty page instead.
						tagList.clear();
						List<String> list = GsonUtil.json2Collection(result,
								new TypeToken<List<String>>() {
								}.getType());

						if (list == null || list.isEmpty()) {
							showEmptyPage();
						} else {
							tagList.addAll(list);
							tagAdapter.notifyDataChanged();
						}
					}

					// Shows the network-error page, whose retry button runs loadDatas(false), a
					// search, rather than reloading suggestions.
					public void onFailure(HttpException e, String str) {
						showNetErrorPage();
						super.onFailure(e, str);
					};
				});

	}

	private void searchRequest() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", CommonUtils.getAuthorization());
		// keywords and page come from the fields set by the caller; sort and order are sent as
		// empty strings.
		params.addBodyParameter("keywords", keywords);
		params.addBodyParameter("page", pageIndex + "");
		params.addBodyParameter("sort", "");
		params.addBodyParameter("order", "");

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/search.php", params,
				new HttpRequestCallBack<String>(SearchActivity.this,
						String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess" + result);
						hideWaitingDialog();
						// Stops any pull spinner before the body is parsed, whatever the outcome.
						pullToRefreshGridView.onRefreshComplete();

						List<SearchModel> list = GsonUtil.json2Collection(
								result, new TypeToken<List<SearchModel>>() {
								}.getType());
						// The suggestion area is hidden as soon as any search answers.
						llSearch.setVisibility(View.GONE);
						if (list == null || list.isEmpty()) {
							// An empty later page keeps the results loaded so far.
							if (pageIndex == 1) {
								showEmptyPage();
							}
						} else {
							// A page shorter than 20 items is treated as the last one, so pull-up
							// is turned off. Example: 12 items on page 2 leave only pull-down; the
							// next fresh search restores both directions.
							if (list.size() < 20) {
								pullToRefreshGridView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							pullToRefreshGridView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);

							// Each SearchModel becomes a GoodsModel; the goods name fills both
							// name fields and the thumbnail fills both image fields.
							for (SearchModel searchModel : list) {
								GoodsModel goodsModel = new GoodsModel();
								goodsModel.setId(searchModel.getGoods_id());
								goodsModel.setUrl(searchModel.getUrl());
								goodsModel.setShort_name(searchModel
										.getGoods_name());
								goodsModel.setName(searchModel
										.getGoods_name());
								goodsModel.setPromote_price(searchModel
										.getPromote_price());
								goodsModel.setThumb(searchModel
										.getGoods_thumb());
								goodsModel.setGoods_img(searchModel
										.getGoods_thumb());
								goodsModel.setShop_price(searchModel
										.getShop_price());

								searchList.add(goodsModel);
							}

							searchAdapter.notifyDataSetChanged();
						}
					}

					// The base callback runs first, then the pull spinner is stopped and the error
					// page replaces the grid.
					public void onFailure(HttpException e, String str) {
						super.onFailure(e, str);
						pullToRefreshGridView.onRefreshComplete();
						showNetErrorPage();
					};
				});
	}

	@OnClick(R.id.btn_empty)
	public void btnEmpty(View v) {
		loadDatas(false);
	}

	@OnClick(R.id.tv_empty)
	public void onEmptyClick(View v) {
		loadDatas(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		// Position indexes searchList directly because the grid shows that list in order; the
		// chosen GoodsModel goes to DetailActivity as the "goods" extra.
		intent.putExtra("goods", searchList.get(position));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDatas(false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDatas(true);
	}

	/**
	 * Shown when the suggestion list or the first result page comes back empty; the retry button
	 * is hidden in this case.
	 */
	private void showEmptyPage() {
		llSearch.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyToast.setText(getText(R.string.empty_search_toast));
		emptyTv.setBackgroundResource(R.drawable.icon_search_nor);
		btnEmpty.setVisibility(View.GONE);
		pullToRefreshGridView.setVisibility(View.GONE);
	}

	/**
	 * Same layout as the empty page, but with the no-network text and icon and a visible retry
	 * button carrying its own label.
	 */
	private void showNetErrorPage() {
		llSearch.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyToast.setText(getText(R.string.empty_no_net));
		emptyTv.setBackgroundResource(R.drawable.icon_no_network);
		btnEmpty.setVisibility(View.VISIBLE);
		btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
		pullToRefreshGridView.setVisibility(View.GONE);
	}
}
