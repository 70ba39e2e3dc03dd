/*
 * Shows the first page of goods of type new in a grid, loaded once when the view is first built.
 * onCreateView inflates and injects the layout, wraps newGoodslist in a GoodsShowAdapter and calls
 * doGetGoods. The success callback appends the parsed goods to that same list and refreshes the
 * adapter. Because rootView is kept, later onCreateView calls return the existing tree without
 * sending another request.
 */
package com.velritor.locbest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritor.locbest.R;
import com.velritor.locbest.adapter.GoodsShowAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.view.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新品上市标题栏的显示商品界面中的Fragment
 */
public class NewFoodsItemFragment extends BaseFragment {


	private GoodsShowAdapter adapter;
	private View rootView;
	/**
	 * Set by the one-argument constructor. After the no-argument constructor it stays null until
	 * onCreateView falls back to the activity, which happens before the adapter or the request
	 * uses it.
	 */
	private Context context;
	/**
	 * Shared with the adapter and only appended to in this class, so each successful load adds its
	 * goods after any already shown.
	 */
	private ArrayList<GoodsModel> newGoodslist = new ArrayList<GoodsModel>();

	/**
	 * The constructor the system uses when it recreates the fragment; the context is then the
	 * fragment's activity.
	 */
	public NewFoodsItemFragment() {
	}

	public NewFoodsItemFragment(Context context){
		this.context=context;

	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView != null) {
			removeSelfFromParent(rootView);
			return rootView;
		}
		rootView = inflate(R.layout.main_item);
		ViewUtils.inject(this, rootView);
		if (context == null) {
			context = getActivity();
		}
		adapter = new GoodsShowAdapter(context, newGoodslist);
		MyGridView refreshHome = (MyGridView) rootView.findViewById(R.id.refresh_homepage);
		refreshHome.setAdapter(adapter);
		doGetGoods();
		return rootView;
	}



	/**
	 * Opens a waiting dialog that the success callback closes. Every request asks for page 1 of
	 * type new.
	 */
	private void doGetGoods() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("type", "new");
		params.addBodyParameter("page", "1");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/index.php",
				params, new HttpRequestCallBack<String>(context,String.class) {

					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
						List<GoodsModel> list = GsonUtil.json2Collection(result, new TypeToken<List<GoodsModel>>() {
						}.getType());
						// A null or empty parse leaves the list unchanged, but the adapter is
						// still notified.
						if (list != null && !list.isEmpty()) {
							newGoodslist.addAll(list);

						}
						adapter.notifyDataSetChanged();
					}

				});
	}

}
