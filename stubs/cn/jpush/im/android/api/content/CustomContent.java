// Stand-in for JMessage's CustomContent (not served): a message body of string values.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {

    private final Map<String, String> allStringValues;

    public CustomContent(Map<String, String> values) {
        allStringValues = new HashMap<String, String>(values);
    }

    public Map<String, String> getAllStringValues() {
        return allStringValues;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
