/*
 * Shows the user's shopping cart from the server, lets the user select items, and sends either a
 * checkout or a delete request for the selection. cartListRequest refills localeCartList in place;
 * the adapter holds that same list, and this activity is registered as its refresh and
 * quantity-change listener. refresh recomputes the select-all box, the total price and the
 * selection count from the adapter's selected goods. isEdit decides whether the settlement button
 * deletes or checks out. type stops the select-all listener from clearing every item when the box
 * is unchecked from code.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.ShoppingCartAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.common.callback.OnNumChangeListener;
import com.velritor.locbest.common.callback.RefreshCallBack;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.NetWorkUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshBase;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_shopping_cart)
public class ShoppingCartActivity extends BaseActivity implements
		RefreshCallBack, OnNumChangeListener{

	/**
	 * When true, the settlement button deletes the selected items instead of checking them out;
	 * the top-bar right text flips it.
	 */
	private boolean isEdit = false;
	
	@ViewInject(R.id.data_list)
	private PullToRefreshListView pullToRefreshListView;

	@ViewInject(R.id.cb_cart_all)
	private CheckBox cbCartAll;

	@ViewInject(R.id.tv_cart_total_price)
	private TextView totalPrice;

	@ViewInject(R.id.tv_cart_settlement)
	private TextView tvSettlement;

	@ViewInject(R.id.ll_cart)
	private RelativeLayout rlBottomCart;

	@ViewInject(R.id.btn_empty)
	private Button btnCartShopping;

	@ViewInject(R.id.pic_empty)
	private ImageView emptyTv;

	@ViewInject(R.id.tv_empty)
	private TextView emptyToast;

	@ViewInject(R.id.layout_empty)
	private RelativeLayout emptyLayout;

	@ViewInject(R.id.tv_cart_freight)
	private TextView tvFreight;

	/**
	 * Handed to the adapter at construction, so it must be refilled in place; assigning a new list
	 * would leave the adapter showing the old one.
	 */
	private ArrayList<ShoppingCartModel.Goods> localeCartList;
	private ShoppingCartAdapter adapter;

	/**
	 * 0 lets the select-all listener push its state into the adapter; refresh sets 1 around a
	 * setChecked call to stop that.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must build the adapter and list before cartListRequest, because the request's
		// success callback fills both.
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.shopping_cart_title);
		initView();
		cartListRequest();
	}

	private void initView(){
		// The edit toggle stays hidden until a non-empty cart arrives.
		topbarRightTv.setVisibility(View.GONE);
		topbarRightTv.setText(getResources().getString(R.string.shopping_cart_right));
		topbarRightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode restores the checkout label with the current selection count,
				// e.g. three selected items format the balance string with "3".
				if(isEdit){
					isEdit = false;
					topbarRightTv.setText(getResources().getString(R.string.shopping_cart_right));
					tvSettlement.setText(String.format(getResources().getText(
							R.string.shopping_cart_balance).toString(),
							String.valueOf(adapter.getSelectGoods().size())));
				}else{
					isEdit = true;
					tvSettlement.setText("删除");
					topbarRightTv.setText("完成");
				}
			}
		});
		
		// Starts with a zero total and a count of "0" until data and a selection exist.
		totalPrice.setText(String.format(getResources()
				.getText(R.string.tape_price).toString(),
				StringUtils.getPrice(0.00d)));
		tvSettlement.setText(String.format(getResources()
				.getText(R.string.shopping_cart_balance).toString(), "0"));

		cbCartAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// While type is 1, a programmatic uncheck leaves the adapter's selection as it is.
				if (type == 0)
					adapter.setIsAllSelect(isChecked);
			}
		});

		// Pull gestures are off; the list reloads only through explicit requests.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		localeCartList = new ArrayList<ShoppingCartModel.Goods>();
		adapter = new ShoppingCartAdapter(this, localeCartList);
		adapter.setCallBack(this);
		adapter.setNumChangeListener(this);
		pullToRefreshListView.setAdapter(adapter);
		
		// Until the first response arrives, the empty-cart page shows if a network is present,
		// otherwise the network-error page.
		if(NetWorkUtil.isNetworkAvailable(this)){
			showEmptyPage();
		}else{
			showNetErrorPage();
		}
	}

	@OnClick(R.id.tv_cart_settlement)
	public void settlement(View v){
		// Both modes need a non-null, non-empty selection; the null check runs first so isEmpty is
		// never called on null.
		if(isEdit){
			if(adapter.getSelectGoods() == null || adapter.getSelectGoods().isEmpty()){
				AlertToast.alert("请选择要删除的商品");
			}else{
				deleteCartRequest();
			}
		}else{
			if(adapter.getSelectGoods() == null || adapter.getSelectGoods().isEmpty()){
				AlertToast.alert("请选择要结算的商品");
			}else{
				buyRequest();
			}
		}
	}
	
	private void cartListRequest(){
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Each request sends the auth header and the user_id stored under "global_preference".
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("user_id", PreferenceHelper.readString(
				LocbestAplication.getContext(),
				"global_preference", "user_id"));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/cart_list.php", params,
				new HttpRequestCallBack<ShoppingCartModel>(this,ShoppingCartModel.class) {

					public void updateSuccess(ShoppingCartModel model) {
						LogUtils.d("onSuccess" + model);
						hideWaitingDialog();
						// A null or empty goods list hides the edit toggle and shows the empty
						// page; otherwise the list and bottom bar are shown.
						if (model.getGoods_list() != null
								&& !model.getGoods_list().isEmpty()) {
							topbarRightTv.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							rlBottomCart.setVisibility(View.VISIBLE);
							// Clear then addAll keeps the adapter's list reference;
							// notifyDataSetChanged then redraws.
							localeCartList.clear();
							localeCartList.addAll(model.getGoods_list());
							adapter.notifyDataSetChanged();
							totalPrice.setText(String.format(getResources().getText(R.string.tape_price).toString(),getTotalPrice()));
						} else {
							topbarRightTv.setVisibility(View.GONE);
							showEmptyPage();
						}
					}
					
					// A network failure swaps the content for the error page, whose button retries
					// through onEmptyClick.
					public void onFailure(
							HttpException error,
							String msg) {
						super.onFailure(error, msg);
						showNetErrorPage();
					};
				});
	}
	
	private void deleteCartRequest(){
		// Checked again here, so a call with nothing selected only shows the toast and sends
		// nothing.
		if(!adapter.getSelectGoods().isEmpty()){
			showWaitingDialog();
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", CommonUtils.getAuthorization());
			params.addBodyParameter("user_id", PreferenceHelper.readString(
					LocbestAplication.getContext(),
					"global_preference", "user_id"));
			// Adds one "id[]" field per selected item, so two items send two rec_id values as an
			// array.
			for(ShoppingCartModel.Goods goods : adapter.getSelectGoods()){
				params.addBodyParameter("id[]", goods.getRec_id());
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/cart_del.php", params,
					new HttpRequestCallBack<ShoppingCartModel>(this,ShoppingCartModel.class) {

						public void updateSuccess(ShoppingCartModel model) {
							LogUtils.d("onSuccess" + model);
							hideWaitingDialog();
							// After deletion, resets the select-all gate, unchecks the box, clears
							// the selection and zeroes the total before reloading the cart.
							type = 0;
							cbCartAll.setChecked(false);
							adapter.setIsAllSelect(false);
							totalPrice.setText(String.format(getResources().getText(R.string.tape_price).toString(),StringUtils.getPrice(0.00)));
							cartListRequest();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							showNetErrorPage();
						}
					});
		}else{
			AlertToast.alert("请选择要删除的商品");
			return;
		}
	}
	
	private void buyRequest(){
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("user_id", PreferenceHelper.readString(
				LocbestAplication.getContext(),
				"global_preference", "user_id"));
		// Same array pattern as deletion, but under "rec_id[]".
		for(ShoppingCartModel.Goods goods : adapter.getSelectGoods()){
			params.addBodyParameter("rec_id[]", goods.getRec_id());
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/buy.php", params,
				new HttpRequestCallBack<String>(this,String.class) {

					public void updateSuccess(String result) {
						LogUtils.d("onSuccess" + result);
						hideWaitingDialog();
						// On success, passes the selected goods as "cartlist" with istobuy false
						// to the order confirmation screen.
						Intent intent = new Intent(ShoppingCartActivity.this,OrderConfirmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("cartlist", adapter.getSelectGoods());
						intent.putExtras(bundle);
						intent.putExtra("istobuy", false);
						startActivity(intent);
					}
					
					// When the server reports a failure, the cart reloads so it matches the
					// server's state.
					public void updateFaild(String status, String msg) {
						super.updateFaild(status,msg);
						cartListRequest();
					};
					
					public void onFailure(
							HttpException error,
							String msg) {
						super.onFailure(error, msg);
						showNetErrorPage();
					};
				});
	}
	
	
	@Override
	public void refresh() {
		// Select-all is checked only when the selection size equals the list size. With 3 items
		// and 2 selected it is unchecked. With an empty list and no selection, 0 equals 0, so it
		// is checked.
		if (localeCartList.size() != adapter.getSelectGoods().size()) {
			// type 1 keeps the select-all listener from clearing every item
			type = 1;
			cbCartAll.setChecked(false);
			type = 0;
		} else {
			type = 0;
			cbCartAll.setChecked(true);
		}
		totalPrice.setText(String.format(getResources()
				.getText(R.string.tape_price).toString(),
				getTotalPrice()));
		// In edit mode the settlement button keeps its delete label.
		if (!isEdit) {
			tvSettlement.setText(String.format(getResources()
					.getText(R.string.shopping_cart_balance).toString(),
					String.valueOf(adapter.getSelectGoods().size())));
		}
	}
	
	private String getTotalPrice(){
		double sumAmount = 0.0D;
		int j = 0;
		while (true) {
			if (j >= adapter.getSelectGoods().size())
				return StringUtils.getPrice(sumAmount);
			ShoppingCartModel.Goods goods = adapter.getSelectGoods().get(j);
			double quantity = StringUtils.toDouble(goods.getGoods_number());
			double price = StringUtils.toDouble(goods.getGoods_price());
			sumAmount += quantity * price;
			j++;
		}
	}
	
	/**
	 * The empty or error page button reloads the cart.
	 */
	@OnClick(R.id.btn_empty)
	public void onEmptyClick(View v){
		cartListRequest();
	}

	/**
	 * With a network, the icon opens the main screen; without one, it retries loading the cart.
	 */
	@OnClick(R.id.pic_empty)
	public void gotoMain(View v) {
		if(NetWorkUtil.isNetworkAvailable(this)){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}else{
			cartListRequest();
		}
	}
	
	/**
	 * Shares its layout with showNetErrorPage; only the text, icon and button label differ.
	 */
	private void showEmptyPage(){
		emptyLayout.setVisibility(View.VISIBLE);
		rlBottomCart.setVisibility(View.GONE);
		emptyToast.setText(getText(R.string.empty_shoppingcart_toast));
		emptyTv.setBackgroundResource(R.drawable.icon_shoppingcar_nor);
		btnCartShopping.setVisibility(View.VISIBLE);
		btnCartShopping.setText(getResources().getText(R.string.empty_shoppingcart_btn_text));
		pullToRefreshListView.setVisibility(View.GONE);
	}
	
	private void showNetErrorPage(){
		emptyLayout.setVisibility(View.VISIBLE);
		rlBottomCart.setVisibility(View.GONE);
		emptyToast.setText(getText(R.string.empty_no_net));
		emptyTv.setBackgroundResource(R.drawable.icon_no_network);
		btnCartShopping.setVisibility(View.VISIBLE);
		btnCartShopping.setText(getResources().getText(R.string.empty_btn_no_net));
		pullToRefreshListView.setVisibility(View.GONE);
	}

	/**
	 * Any quantity change reloads the whole cart from the server.
	 */
	@Override
	public void onNumChange(View v) {
		cartListRequest();
	}
}
