// Stand-in for JMessage's ContentType (not served).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, custom, prompt
}
