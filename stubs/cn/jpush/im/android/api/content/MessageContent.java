// Stand-in for JMessage's MessageContent (not served): a message body with its string extras.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {

    private final Map<String, String> stringExtras = new HashMap<String, String>();

    public Map<String, String> getStringExtras() {
        return stringExtras;
    }

    public abstract ContentType getContentType();
}
