/*
 * Shows a web page chosen by title. The "title" extra from the intent sets the screen title, then
 * an about-us request returns a JSON list of entries with titles and URLs. The WebView loads the
 * URL of the first entry whose title equals that extra. If parsing gives null or no entry matches,
 * the WebView loads nothing.
 */
package com.velritor.locbest.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.AboutUsModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_show_webview)
public class ShowWebviewActivity extends BaseActivity {

	@ViewInject(R.id.wv_content)
	private WebView wvContent;
	
	/**
	 * Set in initview and compared later in the response callback, so initview must run before
	 * getAboutus.
	 */
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		getAboutus();
	}

	private void initview() {
		title = getIntent().getStringExtra("title");
		setTitleContent(title);
	}
	
	private void getAboutus(){
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/about_us.php", params,
				new HttpRequestCallBack<String>(this,String.class) {
					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						// The TypeToken keeps the generic element type, so Gson builds
						// AboutUsModel objects and not untyped maps.
						List<AboutUsModel> aboutUsModels = GsonUtil.json2Collection(result,new TypeToken<List<AboutUsModel>>(){}.getType());
						if(aboutUsModels != null){
							// load the first entry whose title matches this page
							for(AboutUsModel aboutUsModel : aboutUsModels){
								if(title.equals(aboutUsModel.getTitle())){
									wvContent.loadUrl(aboutUsModel.getUrl());
									return;
								}
							}
						}
					}
				});
	}
}
