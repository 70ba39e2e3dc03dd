/*
 * Collects an invoice title and returns it to the calling screen under "invoiceinfo" with
 * RESULT_OK. On start it posts a payee request carrying only the Authorization header. Its success
 * callback logs and hides the waiting dialog that was shown before the request.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.PayDeliveryModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发票信息页面
 *
 */
@ContentView(R.layout.activity_invoice_information)
public class InvoiceInfoActivity extends BaseActivity{
	@ViewInject(R.id.edit_invoice)
	private DeleteableEditText editInvoice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent("发票信息");
		invoiceInfoRequest();
	}
	@OnClick(R.id.btn_invoice_submit)
	private void gotoOrder(View view){
		// Trimming makes a title made only of spaces count as empty.
		String invoiceInfo = editInvoice.getText().toString().trim();
		if (StringUtils.isEmpty(invoiceInfo)) {
			AlertToast.alert("请填写发票抬头");
		} else {
			// setResult delivers only the extras to the caller's onActivityResult; the class given
			// to the intent does not route the result.
			Intent invoiceIntent = new Intent(InvoiceInfoActivity.this,CurrentAddrActivity.class);
			invoiceIntent.putExtra("invoiceinfo", invoiceInfo);
			setResult(Activity.RESULT_OK, invoiceIntent);
			finish();
		}
	}
	/**
	 * 获取收款人信息
	 */
	private void invoiceInfoRequest() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/payee.php",
				params,
				new HttpRequestCallBack<PayDeliveryModel>(this, PayDeliveryModel.class) {
					@Override
					public void updateSuccess(PayDeliveryModel result) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
					}
				});
	}
}
