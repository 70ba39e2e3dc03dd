// Stand-in for Umeng feedback (com.umeng.fb): holds the default conversation and the user's contact info.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	/** Kept for the whole process, as the SDK keeps them on the device. */
	private static UserInfo userInfo;
	private static UserInfo sentUserInfo;

	private final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	public UserInfo getUserInfo() {
		synchronized (FeedbackAgent.class) {
			return userInfo;
		}
	}

	public void setUserInfo(UserInfo info) {
		synchronized (FeedbackAgent.class) {
			userInfo = info;
		}
	}

	/** "Uploads" the user info: records it as sent. The app calls it on a background thread. */
	public boolean updateUserInfo() {
		synchronized (FeedbackAgent.class) {
			sentUserInfo = userInfo;
			return sentUserInfo != null;
		}
	}
}
