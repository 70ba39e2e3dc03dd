/*
 * Implements a quantity stepper whose number is read-only text; tapping that text opens a dialog
 * built around AddSubtracterEditView for typed input. When `type` is 1, each change is posted as a
 * cart update for `recId`. On a button tap the new count is shown at once, and any failure puts
 * back the count the change started from. When `type` is anything else, the count only changes
 * locally. For cart mode, setType and setCartInfo must be called before the user interacts.
 */
package com.velritor.locbest.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.activity.BaseActivity;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.common.callback.OnNumChangeListener;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class AddSubtracterTextView extends RelativeLayout {
	private int number = 1;
	private int maxNumber = 999;
	// 上下文
	private Context mContext;
	private TextView tvAdd;
	private TextView tvSubtract;
	private TextView tvNumber;
	/**
	 * Selects the mode: 1 means each change is posted to the cart; any other value means the count
	 * only changes locally.
	 */
	private int type;
	/**
	 * Sent as rec_id to identify the cart entry being updated; set through setCartInfo.
	 */
	private String recId;
	/**
	 * Called after the server answers an update, whether it reports success or failure. It is not
	 * called when the request itself fails in onFailure.
	 */
	private OnNumChangeListener onNumChangeListener;

	public void setCartInfo(String recId) {
		this.recId = recId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AddSubtracterTextView(Context context) {
		this(context, null);
	}

	public AddSubtracterTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddSubtracterTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setWillNotDraw(false);// 设置后才可以调用onDraw
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_text_addsub, this);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvSubtract = (TextView) findViewById(R.id.tv_subtract);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		tvNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A maxNumber of 0 means nothing is in stock, so the dialog is not opened and a
				// toast is shown instead.
				if (maxNumber == 0) {
					AlertToast.alert("商品售罄");
				}else {
					showAddSubDialog();
				}

			}
		});
		tvAdd.setOnClickListener(new OnButtonClickListener());
		tvSubtract.setOnClickListener(new OnButtonClickListener());
	}

	public void setNum(int num) {
		if (num >= 1) {
			tvNumber.setText(String.valueOf(num));
			number = num;
		} else {
			tvNumber.setText(String.valueOf(1));
			number = 1;
		}
	}

	public int getNum() {
		return number;
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	private class OnButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The same reset as in the edit view: an empty label or a count of zero or less starts
			// again from 1 before the step.
			if (TextUtils.isEmpty(tvNumber.getText()) || number <= 0) {
				setNum(1);
			}

			if (type == 1) {
				if (v.getId() == R.id.tv_add) {
					if (number >= maxNumber) {
						AlertToast.alert("您购买的商品超过最大库存");
					} else {
						// The count is changed locally before the request is sent. A failed request
						// puts back the count it started from.
						setNum(++number);
						// number - 1 is the count before the tap. Going from 3 to 4 passes 3 as
						// the count to put back.
						updateCartRequest(number - 1);
					}
				} else if (v.getId() == R.id.tv_subtract) {
					if (number <= 1) {
						AlertToast.alert("您购买的商品低于最低库存");
					} else {
						setNum(--number);
						// number + 1 is the count before the tap. Going from 4 to 3 passes 4 as
						// the count to put back.
						updateCartRequest(number + 1);
					}
				}
			} else {
				if (v.getId() == R.id.tv_add) {
					if (number >= maxNumber) {
						AlertToast.alert("您购买的商品超过最大库存");
					} else {
						setNum(++number);
					}
				} else if (v.getId() == R.id.tv_subtract) {
					if (number <= 1) {
						AlertToast.alert("您购买的商品低于最低库存");
					} else {
						setNum(--number);
					}
				}
			}
		}
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	/**
	 * 采用update接口更新购物车
	 */
	private void updateCartRequest(final int before) {
		// The request sends the current `number` as goods_number, so callers must set `number`
		// first. `before` is used only to restore the count on failure. User id and Authorization
		// header come from stored preferences and CommonUtils.
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("user_id", PreferenceHelper.readString(
				LocbestAplication.getContext(), "global_preference",
				"user_id"));
		params.addBodyParameter("goods_number", number + "");
		params.addBodyParameter("rec_id", recId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.store.example/api/cart_update.php", params,
				new HttpRequestCallBack<ShoppingCartModel>(mContext,
						ShoppingCartModel.class) {

					@Override
					public void updateSuccess(ShoppingCartModel model) {
						LogUtils.d("onSuccess" + model);
						// Redraws the label from `number`. On the dialog path, `number` was
						// assigned without setNum, so this is the point where the new value first
						// appears.
						setNum(number);
						if (null != onNumChangeListener) {
							onNumChangeListener
									.onNumChange(AddSubtracterTextView.this);
						}
					}

					@Override
					public void updateFaild(String status, String msg) {
						super.updateFaild(status, msg);
						// A failure reported by the server also restores the earlier count, and
						// the listener is then told about it.
						setNum(before);
						if (null != onNumChangeListener) {
							onNumChangeListener
									.onNumChange(AddSubtracterTextView.this);
						}
					}

					/**
					 * 失败
					 */
					@Override
					public void onFailure(HttpException e, String msg) {
						// Puts back the count the request started from. Example: 3, typed 10,
						// then the request fails, so the count returns to 3.
						setNum(before);
						super.onFailure(e, msg);
					}
				});
	}

	/**
	 * 弹出数字加减对话框
	 */
	private void showAddSubDialog() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_edit_addsubtracter, null);
		final AddSubtracterEditView dialogAddsub = (AddSubtracterEditView) mView
				.findViewById(R.id.dialog_addsub);
		// Seeds the dialog with the current count and the same max, so its clamping matches this
		// view.
		dialogAddsub.setNum(getNum());
		dialogAddsub.setMaxNumber(maxNumber);
		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);
		final Dialog dialog = new Dialog(mContext, R.style.Base_Dialog);
		dialog.setContentView(mView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Casts mContext to BaseActivity, so this view must be hosted in such an activity.
				SystemTool.hideSysKeyBoard((BaseActivity) mContext);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					// If the count is unchanged, no request is sent.
					if (dialogAddsub.getNum() == getNum()) {
						setNum(dialogAddsub.getNum());
					} else {
						int before = getNum();
						// `number` changes without setNum, so the label keeps showing `before`
						// until the response. Success then shows the new value, and failure
						// restores `before`.
						number = dialogAddsub.getNum();
						updateCartRequest(before);
					}
				} else {
					// Outside cart mode, the typed count is applied locally at once.
					setNum(dialogAddsub.getNum());
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
