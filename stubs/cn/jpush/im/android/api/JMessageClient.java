// Stand-in for JMessage's JMessageClient (IM service, not served): an in-memory client, no server.
// Login takes any non-empty user name and password; a failure is a non-zero code. Sent messages go
// into the conversations; incoming ones are MessageEvents posted on the SDK's EventBus.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.manager.ConversationManager;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {

    private static UserInfo myInfo;
    private static String lastUserName;

    /**
     * Starts empty, as a new process: nobody logged in, no conversations.
     */
    public static void init(Context context) {
        myInfo = null;
        lastUserName = null;
        ConversationManager.getInstance().clear();
        registerEventReceiver(ConversationManager.getInstance());
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Another user than the last one starts without the last one's conversations.
     */
    public static void login(String userName, String password, BasicCallback callback) {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            callback.gotResult(1, "user name or password is empty");
            return;
        }
        if (!userName.equals(lastUserName)) {
            ConversationManager.getInstance().clear();
        }
        lastUserName = userName;
        myInfo = new UserInfo(userName, "");
        callback.gotResult(0, "Success");
    }

    public static void logout() {
        myInfo = null;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!EventBus.getDefault().isRegistered(receiver)) {
            EventBus.getDefault().register(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    /**
     * Messages that come into the entered conversation are not counted unread.
     */
    public static void enterSingleConversation(String userName) {
        ConversationManager.getInstance().enter(ConversationType.single, userName);
    }

    public static void enterGroupConversation(long groupId) {
        ConversationManager.getInstance().enter(ConversationType.group, String.valueOf(groupId));
    }

    public static void exitConversation() {
        ConversationManager.getInstance().enter(null, null);
    }

    /**
     * No notifications are shown here.
     */
    public static void setNotificationFlag(int flag) {
    }

    /**
     * Empty while nobody is logged in.
     */
    public static List<Conversation> getConversationList() {
        if (myInfo == null) {
            return new ArrayList<Conversation>();
        }
        return ConversationManager.getInstance().getConversationList();
    }

    /**
     * -1 while nobody is logged in.
     */
    public static int getAllUnReadMsgCount() {
        if (myInfo == null) {
            return -1;
        }
        int count = 0;
        for (Conversation cvs : ConversationManager.getInstance().getConversationList()) {
            count += cvs.getUnReadMsgCnt();
        }
        return count;
    }

    /**
     * The members known here: the senders of the group's messages, in the order they first wrote.
     */
    public static void getGroupMembers(long groupId, GetGroupMembersCallback callback) {
        Map<String, UserInfo> members = new LinkedHashMap<String, UserInfo>();
        Conversation cvs = ConversationManager.getInstance().getGroupConversation(groupId);
        if (cvs != null) {
            for (Message msg : cvs.getAllMessage()) {
                members.put(msg.getFromUser().getUserName(), msg.getFromUser());
            }
        }
        callback.gotResult(0, "Success", new ArrayList<UserInfo>(members.values()));
    }

    public static Message createGroupCustomMessage(long groupId, Map<String, String> values) {
        return new Message(new GroupInfo(groupId, ""), myInfo, new CustomContent(values));
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        return new Message(new GroupInfo(groupId, ""), myInfo, new TextContent(text));
    }

    public static Message createSingleTextMessage(String userName, String text) {
        return new Message(new UserInfo(userName, ""), myInfo, new TextContent(text));
    }

    /**
     * Nothing is sent while nobody is logged in.
     */
    public static void sendMessage(Message message) {
        if (myInfo != null) {
            ConversationManager.getInstance().add(message, false);
        }
    }
}
