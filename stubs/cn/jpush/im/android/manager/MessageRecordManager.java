// Stand-in for JMessage's MessageRecordManager (not served): the server message ids already handled, in memory.
package cn.jpush.im.android.manager;

import cn.jpush.im.android.protocol.sync.entity.SyncMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageRecordManager {

    private static final MessageRecordManager INSTANCE = new MessageRecordManager();
    private final Set<String> recorded = new HashSet<String>();

    public static MessageRecordManager getInstance() {
        return INSTANCE;
    }

    public boolean isRecorded(int type, long serverMsgId) {
        return recorded.contains(type + ":" + serverMsgId);
    }

    public void record(int type, List<SyncMessage> messages) {
        for (SyncMessage msg : messages) {
            recorded.add(type + ":" + msg.getServerMsgId());
        }
    }
}
