// Stand-in for JMessage's conversation store (not served): the conversations in memory, most
// recent first. An incoming message (a MessageEvent on the SDK's bus) is kept unread unless its
// conversation is the one entered.
package cn.jpush.im.android.manager;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.internal.InternalConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager {

    private static final ConversationManager INSTANCE = new ConversationManager();
    private final Map<String, InternalConversation> conversations = new LinkedHashMap<String, InternalConversation>();
    private String entered;

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    /**
     * appKey is ignored here, so one user name under two apps shares one conversation, while
     * JMessage tells them apart by app key.
     */
    public InternalConversation getSingleConversation(String userName, String appKey) {
        return conversations.get(ConversationType.single + userName);
    }

    public InternalConversation getGroupConversation(long groupId) {
        return conversations.get(ConversationType.group + String.valueOf(groupId));
    }

    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    public void clear() {
        conversations.clear();
        entered = null;
    }

    /**
     * A null type leaves the conversation entered.
     */
    public void enter(ConversationType type, String targetId) {
        entered = type == null ? null : type + targetId;
    }

    public void add(Message message, boolean unread) {
        String key = message.getTargetType() + message.getTargetID();
        InternalConversation cvs = conversations.remove(key);
        if (cvs == null) {
            cvs = new InternalConversation(message.getTargetType(), message.getTargetID(), message.getTargetInfo());
        }
        conversations.put(key, cvs);
        cvs.add(message, unread && !key.equals(entered));
    }

    public void onEvent(MessageEvent event) {
        add(event.getMessage(), true);
    }
}
