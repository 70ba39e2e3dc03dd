// Stand-in helper for the Baidu search SDK (com.baidu.mapapi.search): the places it answers from, read from baidu-places.json on the class path.
package com.baidu.mapapi.search.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	private static List<Place> all;

	public static class Place {
		public String name;
		public String address;
		public String city;
		public double lat;
		public double lng;
	}

	public static synchronized List<Place> all() {
		if (all == null) {
			try {
				InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu-places.json");
				try {
					all = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), new TypeToken<List<Place>>() {
					}.getType());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("baidu-places.json missing or unreadable", e);
			}
		}
		return all;
	}

	/** The places nearest to the point, nearest first, at most max of them. */
	public static List<Place> nearest(final double lat, final double lng, int max) {
		List<Place> sorted = new ArrayList<Place>(all());
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
			}
		});
		return sorted.subList(0, Math.min(max, sorted.size()));
	}

	/** Squared flat-earth distance; enough to order places inside a city. */
	private static double distance(Place p, double lat, double lng) {
		double dy = p.lat - lat;
		double dx = (p.lng - lng) * Math.cos(Math.toRadians(lat));
		return dx * dx + dy * dy;
	}
}
