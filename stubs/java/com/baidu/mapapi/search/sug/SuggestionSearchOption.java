// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): the keyword and city to suggest for.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword;
	String city;

	public SuggestionSearchOption keyword(String k) {
		keyword = k;
		return this;
	}

	public SuggestionSearchOption city(String c) {
		city = c;
		return this;
	}
}
