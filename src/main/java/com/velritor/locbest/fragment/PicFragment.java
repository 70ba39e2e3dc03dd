/*
 * Displays one image from a URL and, when tapped, opens a second URI with an ACTION_VIEW intent.
 * The image is loaded through xUtils BitmapUtils with memory and disk caching, and a default
 * product picture stands in while loading and after a failure. newInstants builds a new fragment
 * holding both strings. onSaveInstanceState writes them to the bundle and onCreate reads them
 * back, so a recreated fragment keeps its URLs. The ImageView is created in code and stretches its
 * bitmap to its bounds with FIT_XY.
 */
package com.velritor.locbest.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritor.locbest.R;
import com.lidroid.xutils.BitmapUtils;

public class PicFragment extends BaseFragment {

    private BitmapUtils mBitmapUtils;
    private String smallUrlPic;
    private String toUriPic;

    /**
     * Called on an existing instance, it returns a separate new fragment. It stores the URLs in
     * fields rather than in arguments, so keeping them across recreation depends on
     * onSaveInstanceState.
     */
    public PicFragment newInstants(Context context, String smallUrl, String toUri) {
        PicFragment picFragment = new PicFragment();
        picFragment.smallUrlPic = smallUrl;
        picFragment.toUriPic = toUri;
        return picFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates gets both URLs back from its saved state.
        if (savedInstanceState != null) {
            smallUrlPic = savedInstanceState.getString("smallUrlPic");
            toUriPic = savedInstanceState.getString("toUriPic");
        }
        mBitmapUtils = new BitmapUtils(getActivity());
        // The same drawable is used for both the loading and the failed state, so a failed load
        // looks like one still in progress.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.product_default);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.product_default);
        mBitmapUtils.configMemoryCacheEnabled(true);
        mBitmapUtils.configDiskCacheEnabled(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBitmapUtils.display(imageView, smallUrlPic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null target URI makes the tap do nothing.
                if (!TextUtils.isEmpty(toUriPic)) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(toUriPic)));
                }
            }
        });
        return imageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("smallUrlPic", smallUrlPic);
        outState.putString("toUriPic", toUriPic);
    }
}
