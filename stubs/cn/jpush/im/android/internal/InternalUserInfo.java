// Stand-in for JMessage's internal user info (not served): a UserInfo with its app key.
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.model.UserInfo;

public class InternalUserInfo extends UserInfo {

    private final String appKey;

    public InternalUserInfo(String userName, String nickname, String appKey) {
        super(userName, nickname);
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDisplayName() {
        return getNickname().length() > 0 ? getNickname() : getUserName();
    }
}
