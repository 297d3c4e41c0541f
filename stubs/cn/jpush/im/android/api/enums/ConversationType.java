// Stand-in for JMessage's ConversationType (not served).
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
