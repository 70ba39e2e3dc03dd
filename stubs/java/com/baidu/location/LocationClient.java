// Stand-in for the Baidu location SDK (com.baidu.location): a device whose fix comes from baidu-location.properties on the class path.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption locOption) {
		option = locOption;
	}

	/** Starts the device and delivers one fix. */
	public void start() {
		started = true;
		deliverFix();
	}

	/** Delivers one more fix while started. */
	public void requestLocation() {
		if (started) {
			deliverFix();
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void deliverFix() {
		Properties p = new Properties();
		try {
			InputStream in = getClass().getClassLoader().getResourceAsStream("baidu-location.properties");
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("baidu-location.properties missing or unreadable", e);
		}
		// The street address comes only when the option asks for it, as on a device.
		final BDLocation fix = new BDLocation(Double.parseDouble(p.getProperty("latitude")),
				Double.parseDouble(p.getProperty("longitude")),
				Float.parseFloat(p.getProperty("radius")),
				option.needAddress ? p.getProperty("address") : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}
}
