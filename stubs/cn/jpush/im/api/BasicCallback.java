// Stand-in for JMessage's BasicCallback (not served): a result, code 0 for success.
package cn.jpush.im.api;

public interface BasicCallback {
    void gotResult(int responseCode, String responseMessage);
}
