// Stand-in for JMessage's GetUserInfoListCallback (not served): a list of users.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public interface GetUserInfoListCallback {
    void gotResult(int responseCode, String responseMessage, List<UserInfo> users);
}
