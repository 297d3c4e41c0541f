// Stand-in for JMessage's GetGroupMembersCallback (not served): a group's members.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public interface GetGroupMembersCallback {
    void gotResult(int responseCode, String responseMessage, List<UserInfo> members);
}
