// Stand-in for JMessage's NotificationClickEvent (not served): the message of a clicked notification, posted on the SDK's EventBus.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {

    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
