// Stand-in for JMessage's GroupInfo (not served): a group's id and name, the target of a group message.
package cn.jpush.im.android.api.model;

public class GroupInfo {

    final long groupID;
    final String groupName;

    public GroupInfo(long groupID, String groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }
}
