// Stand-in for JMessage's UserInfoManager (not served): users here have no numeric ids, so none is found by one.
package cn.jpush.im.android.manager;

import cn.jpush.im.android.internal.InternalUserInfo;

public class UserInfoManager {

    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public InternalUserInfo getUserInfo(long uid) {
        return null;
    }
}
