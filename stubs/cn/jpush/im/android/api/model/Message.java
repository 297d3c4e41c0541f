// Stand-in for JMessage's Message (not served): a message in the conversation with its target,
// a GroupInfo for a group, the other user's UserInfo for a single conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

public class Message {

    private final Object targetInfo;
    private final UserInfo fromUser;
    private final MessageContent content;

    public Message(Object targetInfo, UserInfo fromUser, MessageContent content) {
        this.targetInfo = targetInfo;
        this.fromUser = fromUser;
        this.content = content;
    }

    public ConversationType getTargetType() {
        return targetInfo instanceof GroupInfo ? ConversationType.group : ConversationType.single;
    }

    public String getTargetID() {
        if (targetInfo instanceof GroupInfo) {
            return String.valueOf(((GroupInfo) targetInfo).groupID);
        }
        return ((UserInfo) targetInfo).getUserName();
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getFromName() {
        return fromUser.getUserName();
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }
}
