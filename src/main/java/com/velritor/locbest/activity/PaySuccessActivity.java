/*
 * Shows a paid order's summary taken from the caller's extras and sends every exit to
 * MyOrderActivity. onCreate hides the top-bar back icon and turns the right-hand text into an OK
 * action. That action, the look-order button and the back key each start MyOrderActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_pay_success)
@SuppressWarnings("deprecation")
public class PaySuccessActivity extends BaseActivity {
    @ViewInject(R.id.order_pay_amount)
    private TextView orderPayAmount;
    @ViewInject(R.id.order_pay_address)
    private TextView orderPayAddress;
    @ViewInject(R.id.order_pay_number)
    private TextView orderPayNumber;
    @ViewInject(R.id.order_pay_time)
    private TextView orderPayTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.order_pay_success_title);
        // The back icon is hidden so that the top bar offers only the OK action.
        topbarLeftImg.setVisibility(View.GONE);
        topbarRightTv.setText(R.string.ok);
        topbarRightTv.setVisibility(View.VISIBLE);
        topbarRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, MyOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // The amount extra is shown after the price_code string as a prefix; address, order number
        // and creation time are shown exactly as passed.
        orderPayAmount.setText(getString(R.string.price_code) + getIntent().getStringExtra("amount"));
        orderPayAddress.setText(getIntent().getStringExtra("address"));
        orderPayNumber.setText(getIntent().getStringExtra("order_sn"));
        orderPayTime.setText(getIntent().getStringExtra("created"));
    }

    @OnClick(R.id.look_order)
    private void lookOrder(View v) {
        Intent intent = new Intent(this, MyOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back does not return to the payment flow; it opens the order list, just as the OK and
     * look-order actions do.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PaySuccessActivity.this, MyOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

}
