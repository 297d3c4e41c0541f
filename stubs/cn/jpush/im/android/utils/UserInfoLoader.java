// Stand-in for JMessage's UserInfoLoader (not served): the users UserInfoManager knows by id.
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserInfoLoader {

    /**
     * Here users stays empty, as every lookup gives null; JMessage asks its server.
     */
    public static void loadUserInfoList(Set<Long> uids, GetUserInfoListCallback callback) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        for (Long uid : uids) {
            UserInfo user = UserInfoManager.getInstance().getUserInfo(uid);
            if (user != null) {
                users.add(user);
            }
        }
        callback.gotResult(0, "", users);
    }
}
