/*
 * Collects a feedback message and sends it through the feedback agent's default conversation.
 * Submitting adds the trimmed text as a user reply, sets the saved phone number as the user's
 * contact, uploads that user info on a separate thread and syncs the conversation. The send
 * callback then confirms, clears the input and closes the screen. A text watcher keeps a character
 * counter beside the input.
 */
package com.velritor.locbest.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity {
    /**
     * The agent and conversation are created in onCreate and shared by the submit handler and
     * sync.
     */
    private FeedbackAgent agent;

    private Conversation mComversation;

    @ViewInject(R.id.content_edit_text)
    private EditText editContent;
    @ViewInject(R.id.tv_input_number)
    private TextView tvInputNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleContent(R.string.setting_feedback);


        agent = new FeedbackAgent(this);
        mComversation = agent.getDefaultConversation();

        setRightBtnContent(R.string.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = editContent.getText().toString().trim();
                final String contact = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "mobile_phone");
                // Text that is empty after trimming, such as "   ", only shakes the field and
                // sends nothing.
                if (TextUtils.isEmpty(content)) {
                    editContent.startAnimation(AnimationUtils.loadAnimation(
                            FeedBackActivity.this, R.anim.shake));
                } else {
                    //将用户的输入的内容作为新的一条请求用户反馈列表的一个Item
                    mComversation.addUserReply(content);
                    // Reuses any user info and contact map the agent already holds, creating empty
                    // ones when absent, then overwrites the "phone" entry with the stored number.
                    UserInfo info = agent.getUserInfo();
                    if (info == null) {
                        info = new UserInfo();
                    }
                    Map<String, String> contactMap = info.getContact();
                    if (contactMap == null) {
                        contactMap = new HashMap<String, String>();
                    }
                    contactMap.put("phone", contact);
                    info.setContact(contactMap);
                    agent.setUserInfo(info);
                    // 在后台线程上传用户信息
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The upload runs off the UI thread, so the click returns at once;
                            // sync starts without waiting for it.
                            agent.updateUserInfo();
                        }
                    }).start();
                    sync();
                }
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, "hello" shows "5/200" and cleared text shows "0/200".
                String text = editable.toString();
                if (!TextUtils.isEmpty(text)) {
                    tvInputNumber.setText(text.length() + "/200");
                } else {
                    tvInputNumber.setText("0/200");
                }
            }
        });
    }

    /**
     * 从服务器同步数据
     */
    void sync() {

        SyncListener listener = new SyncListener() {

            // Replies arriving from the other side are ignored; only a successful send of the
            // user's reply acts.
            @Override
            public void onReceiveDevReply(List<Reply> arg0) {
            }

            @Override
            public void onSendUserReply(List<Reply> arg0) {//发送用户反馈成功
                // Runs only after the send succeeds: it confirms with a toast, clears the text,
                // hides the keyboard and finishes, so the screen stays open if the send never
                // completes.
                AlertToast.alert(R.string.submit_success);
                editContent.getEditableText().clear();
                SystemTool.hideSysKeyBoard(FeedBackActivity.this);
                finish();
            }
        };
        mComversation.sync(listener);
    }
}
