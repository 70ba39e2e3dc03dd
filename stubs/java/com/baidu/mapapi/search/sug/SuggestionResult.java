// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
	private final List<SuggestionInfo> suggestions;

	/** No match gives a not-found result without a list. */
	SuggestionResult(List<SuggestionInfo> found) {
		if (found.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
			suggestions = null;
		} else {
			suggestions = found;
		}
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	public static class SuggestionInfo {
		public String key;
		public String city;
		public LatLng pt;
	}
}
