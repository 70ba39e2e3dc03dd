// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map's state; a move tells the status listener on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapStatusChangeListener listener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		listener = l;
	}

	/** Moves to the new status at once; the listener hears start, change and finish on the main thread. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
		final MapStatus moved = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMapStatusChangeStart(moved);
					listener.onMapStatusChange(moved);
					listener.onMapStatusChangeFinish(moved);
				}
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	/** Removes overlays; this stand-in draws none, so there is nothing to remove. */
	public void clear() {
	}

	/** The map view is gone: no more status callbacks. */
	void release() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}
}
