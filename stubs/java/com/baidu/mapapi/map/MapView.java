// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map widget; children are the map surface, the logo, zoom controls and scale bar.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	private TextView zoomControls;
	private TextView scaleControl;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The surface is a plain coloured view with no tiles, unlike the real MapView, which draws
		// the map here.
		View surface = new View(context);
		surface.setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(label(context, "Baidu"), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		zoomControls = label(context, "+ -");
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		scaleControl = label(context, "100m");
		addView(scaleControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	private static TextView label(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		return tv;
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		scaleControl.setVisibility(show ? VISIBLE : GONE);
	}

	public void onDestroy() {
		map.release();
	}
}
