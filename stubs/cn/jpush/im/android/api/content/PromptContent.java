// Stand-in for JMessage's PromptContent (not served): a prompt shown in a conversation.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class PromptContent extends MessageContent {

    public enum PromptType {
        app_rprbs
    }

    private final String promptText;

    public PromptContent(String promptText, PromptType type) {
        this.promptText = promptText;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.prompt;
    }
}
