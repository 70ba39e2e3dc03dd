package com.velritor.locbest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritor.locbest.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * One goods picture of DetailActivity, loaded from its URL (kept in the arguments under "url").
 */
public class BigPicFragment extends BaseFragment {

	private static final String ARG_URL = "url";

	public static BigPicFragment newInstants(Context context, String url) {
		BigPicFragment fragment = new BigPicFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.product_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_default);
		String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
		bitmapUtils.display(imageView, url);
		return imageView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A page with nothing saved makes the support library's state saving fail, so the URL is
		// saved with it, as PicFragment saves its URLs.
		outState.putString(ARG_URL, getArguments() != null ? getArguments().getString(ARG_URL) : null);
	}
}
