/*
 * Shows the app version and opens ShowWebviewActivity for each of four entries. Each click handler
 * passes a different string resource as the "title" extra.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_aboutus)
public class AboutusActivity extends BaseActivity {
    @ViewInject(R.id.aboutus_version_text)
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.setting_about_us);
        // The label from R.string.version is joined directly to the version name from SystemTool,
        // with no separator added here.
        tvVersion.setText(getString(R.string.version) + SystemTool.getAppVersionName(this));
    }

    /**
     * xUtils binds this private method during ViewUtils.inject in BaseActivity.onCreate. The same
     * binding applies to the three handlers below.
     */
    @OnClick(R.id.aboutus_dispatching)
    private void delivery(View view){
        // Only a "title" extra is sent, so the four handlers differ in nothing but that string.
        startActivity(new Intent(this, ShowWebviewActivity.class).putExtra("title", getString(R.string.aboutus_dispatching)));
    }
    @OnClick(R.id.aboutus_payment)
    private void payment(View view){
        startActivity(new Intent(this,ShowWebviewActivity.class).putExtra("title", getString(R.string.aboutus_payment)));
    }
    @OnClick(R.id.aboutus_returned_purchase)
    private void returnGoods(View view){
        startActivity(new Intent(this,ShowWebviewActivity.class).putExtra("title",getString(R.string.aboutus_returned_purchase)));
    }
    @OnClick(R.id.aboutus_certified_products)
    private void qualityGoods(View view){
        startActivity(new Intent(this,ShowWebviewActivity.class).putExtra("title",getString(R.string.aboutus_certified_products)));
    }
}
