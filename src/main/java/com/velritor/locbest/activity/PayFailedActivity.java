/*
 * Shows the failed-payment result and leaves this screen on every exit. Back and the top-bar left
 * icon both return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. The look-order button opens
 * MyOrderActivity instead, and each path finishes this screen.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velritor.locbest.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 支付失败显示结果页面
 */
@ContentView(R.layout.activity_pay_failed)
public class PayFailedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.order_pay_failed_title);
        // Gives the top-bar left icon the same behaviour as onBackPressed below.
        topbarLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayFailedActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @OnClick(R.id.look_order)
    private void lookOrder(View v) {
        Intent intent = new Intent(this, MyOrderActivity.class);
        // Status "1" is passed to MyOrderActivity; the success screen sends no status.
        intent.putExtra("status", "1");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PayFailedActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
