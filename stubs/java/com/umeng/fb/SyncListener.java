// Stand-in for Umeng feedback (com.umeng.fb): the answer of a conversation sync.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onReceiveDevReply(List<Reply> replies);

	void onSendUserReply(List<Reply> replies);
}
