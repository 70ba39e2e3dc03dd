// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): point-to-places lookup answered from the places file, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
		listener = l;
	}

	/** Answers with up to 10 places nearest the point, nearest first. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		if (option.location != null) {
			for (Places.Place p : Places.nearest(option.location.latitude, option.location.longitude, 10)) {
				PoiInfo poi = new PoiInfo();
				poi.name = p.name;
				poi.address = p.address;
				poi.location = new LatLng(p.lat, p.lng);
				pois.add(poi);
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
