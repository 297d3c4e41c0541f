// Stand-in for JMessage's BaseMessageHelper (not served): the two steps OfflineMessageHelper fills in.
package cn.jpush.im.android.helpers.offline;

import cn.jpush.im.android.protocol.sync.entity.SyncMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class BaseMessageHelper {

    protected abstract void cacheMessageIds(String messageId, List<SyncMessage> messages, int trigger);

    protected abstract void handleSendMessages(List<SyncMessage> messages, BasicCallback callback);
}
