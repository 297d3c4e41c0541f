// Stand-in for JMessage's MessageDispatcher (not served): hands an incoming message to the receivers as a MessageEvent.
package cn.jpush.im.android.common;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

public class MessageDispatcher {

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int responseCode, String responseMessage, Message message) {
        EventBus.getDefault().post(new MessageEvent(message));
    }
}
