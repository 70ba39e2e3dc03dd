// Stand-in for Umeng feedback (com.umeng.fb.model): user replies wait here until sync() "sends" them.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final List<Reply> sent = new ArrayList<Reply>();

	private final List<Reply> pending = new ArrayList<Reply>();

	public void addUserReply(String content) {
		pending.add(new Reply(content));
	}

	/** Sends the pending replies and answers on the main thread; there are never replies from the developer. */
	public void sync(final SyncListener listener) {
		final List<Reply> batch = new ArrayList<Reply>(pending);
		pending.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (sent) {
					sent.addAll(batch);
				}
				listener.onReceiveDevReply(new ArrayList<Reply>());
				listener.onSendUserReply(batch);
			}
		});
	}

	/** Every reply sent so far in this process. */
	public static List<Reply> getSentReplies() {
		synchronized (sent) {
			return new ArrayList<Reply>(sent);
		}
	}
}
