package com.velritor.locbest.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velritor.locbest.view.WaitingDialog;
import com.lidroid.xutils.util.LogUtils;

/**
 * Base of the app's fragments: layout inflation, reuse of a kept root view, and the waiting
 * dialog, as BaseActivity has it.
 */
public class BaseFragment extends Fragment {

	private WaitingDialog mWaitingDialog;

	/**
	 * Inflates a layout with the activity's inflater, without a parent.
	 */
	protected View inflate(int layoutId) {
		return LayoutInflater.from(getActivity()).inflate(layoutId, null);
	}

	/**
	 * Detaches a view kept from an earlier onCreateView from its old parent, so it can be
	 * returned again.
	 */
	protected void removeSelfFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	/**
	 * 显示dialog
	 */
	public void showWaitingDialog() {
		if (getActivity() == null) {
			return;
		}
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(getActivity());
		}
		mWaitingDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	public void hideWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			try {
				mWaitingDialog.dismiss();
			} catch (Exception e) {
				LogUtils.e("Dialog dissmiss error.");
			}
		}
	}
}
