// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): keyword suggestions answered from the places file, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
		listener = l;
	}

	/** Answers with the places whose name holds the keyword, in the given city (any city when empty). */
	public void requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place p : Places.all()) {
			boolean inCity = option.city == null || option.city.isEmpty() || p.city.contains(option.city);
			if (inCity && option.keyword != null && p.name.contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.name;
				info.city = p.city;
				info.pt = new LatLng(p.lat, p.lng);
				found.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
