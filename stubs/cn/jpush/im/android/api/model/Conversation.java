// Stand-in for JMessage's Conversation (not served): one conversation's messages and unread count, in memory.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages and the unread count live only in this object, while JMessage keeps conversations in
 * its local database.
 */
public class Conversation {

    protected final ConversationType type;
    protected final String targetId;
    protected final Object targetInfo;
    protected final List<Message> messages = new ArrayList<Message>();
    protected int unReadMsgCnt;

    protected Conversation(ConversationType type, String targetId, Object targetInfo) {
        this.type = type;
        this.targetId = targetId;
        this.targetInfo = targetInfo;
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public void resetUnreadCount() {
        unReadMsgCnt = 0;
    }

    public List<Message> getAllMessage() {
        return messages;
    }

    /**
     * The latest message's text, "" when it is not a text.
     */
    public String getLatestText() {
        MessageContent content = messages.get(messages.size() - 1).getContent();
        return content instanceof TextContent ? ((TextContent) content).getText() : "";
    }
}
