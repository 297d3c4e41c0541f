// Stand-in for JMessage's SyncMessage (not served): a message as the server syncs it.
package cn.jpush.im.android.protocol.sync.entity;

public class SyncMessage {

    private long fromUid;
    private long groupId;
    private long serverMsgId;
    private long createTime;

    public long getFromUid() {
        return fromUid;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getServerMsgId() {
        return serverMsgId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
