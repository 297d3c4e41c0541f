// Stand-in for JMessage's internal conversation (not served): a Conversation that takes messages.
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public class InternalConversation extends Conversation {

    public InternalConversation(ConversationType type, String targetId, Object targetInfo) {
        super(type, targetId, targetInfo);
    }

    public void add(Message message, boolean unread) {
        messages.add(message);
        if (unread) {
            unReadMsgCnt++;
        }
    }

    /**
     * Drops fromAppKey, createTime and serverMsgId, which JMessage's messages carry.
     */
    public Message createMessage(MessageContent content, String fromName, String fromId, String fromAppKey,
                                 long createTime, long serverMsgId, String extras) {
        return new Message(targetInfo, new UserInfo(fromId, fromName), content);
    }
}
