/*
 * Drives the page's instant-messaging handlers through PageTestBase.call and checks what they
 * leave behind: the "lock" preferences holding the saved user and login flag, the JSON each
 * handler answers, the DOM events the app dispatches and the launcher badge broadcasts. Incoming
 * traffic is simulated by posting MessageEvent and NotificationClickEvent objects on the default
 * EventBus, where the activity registered with JMessageClient picks them up. Most tests log in
 * first through setUserInfo, because the logged-out test shows the handlers answer "" or -1 and
 * send nothing without a login. After each test the activity's receiver is unregistered so it
 * cannot take the next test's events.
 */
package com.synovia.blackbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImTest extends PageTestBase {
    /**
     * Group with id 7 that most incoming messages target; the page refers to it as groupId '7',
     * and the events built from it end in 7.
     */
    private static final GroupInfo TEAM = new GroupInfo(7, "Team");

    @After
    public void leave() {
        // openHome only unregisters activities left on the app's stack, so the activity opened for
        // this test is unregistered here as soon as the test ends.
        JMessageClient.unRegisterEventReceiver(activity);
    }

    private SharedPreferences lock() {
        // Mode 0 is private mode; this file holds the username, password and ZYJMLogin flag the
        // tests read back, with "" as the fallback for missing keys.
        return app.getSharedPreferences("lock", 0);
    }

    private void login() throws JSONException {
        // Logs in as zyky0001 through the page's own handler, which the first test shows stores
        // both credentials and sets ZYJMLogin to "yes".
        call("setUserInfo", new JSONObject("{username:'zyky0001',password:'pw'}"));
    }

    /**
     * Pairs alternating arguments into keys and values, e.g. map("a", "1", "b", "2") gives {a=1,
     * b=2}; callers always pass an even count.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Message message(Object target, String from, MessageContent content) {
        // The sender's nickname is "N" plus its username, which is why member lists below read
        // "Nzyky0009".
        return new Message(target, new UserInfo(from, "N" + from), content);
    }

    private static void receive(Object target, String from, MessageContent content) {
        // Delivers the message as if it had just arrived, to every receiver registered on the
        // default EventBus.
        EventBus.getDefault().post(new MessageEvent(message(target, from, content)));
    }

    private static CustomContent custom(String text) {
        // Custom text content marked as coming from a "pc" device; the hadNewMes event echoes its
        // type, text and device.
        return new CustomContent(map("content", text, "type", "text", "fromDevice", "pc"));
    }

    private void assertEvent(String name, String info) {
        // The whole script must match, with info escaped by JSONObject.quote, so any change in the
        // app's spacing or newlines around info fails the assertion.
        assertEquals("document.dispatchEvent(new CustomEvent(\"" + name + "\", {'detail': {\ninfo:"
                + JSONObject.quote(info) + "\n}}));", script());
    }

    private void assertAnswer(String handler, Object expected) throws JSONException {
        call(handler, null);
        // Both sides go through String.valueOf, so an int 0 matches a JSON number 0 and a missing
        // answer compares as "null".
        assertEquals(String.valueOf(expected), String.valueOf(answer()));
    }

    @Test
    public void setUserInfoSavesAndLogsInAnEmptyNameLogsOut() throws JSONException {
        login();
        assertEquals("zyky0001", lock().getString("zyusername", ""));
        assertEquals("pw", lock().getString("zypassword", ""));
        // A successful login leaves the flag "yes" and an unread count of 0.
        assertEquals("yes", lock().getString("ZYJMLogin", ""));
        assertAnswer("JMGetUnreadNumber", 0);
        // An empty username logs out: the unread count turns to -1 and the flag to "no".
        call("setUserInfo", new JSONObject("{username:'',password:''}"));
        assertAnswer("JMGetUnreadNumber", -1);
        assertEquals("no", lock().getString("ZYJMLogin", ""));
    }

    @Test
    public void loginJMLogsInAndAFailedLoginLeavesNo() throws JSONException {
        call("loginJM", new JSONObject("{name:'zyky0002',pwd:'pw'}"));
        assertEquals("yes", lock().getString("ZYJMLogin", ""));
        // An empty pwd makes the login fail, and the flag drops back to "no" after the earlier
        // success.
        call("loginJM", new JSONObject("{name:'zyky0002',pwd:''}"));
        assertEquals("no", lock().getString("ZYJMLogin", ""));
    }

    @Test
    public void sentTextsAreTheLatestOfTheirConversationsAndImageShowsAsPicture() throws JSONException {
        login();
        call("sendJMMes", new JSONObject("{type:'single',name:'zyky0003',info:'hi'}"));
        // A group send takes its target from groupId, here 8, with an empty name.
        call("sendJMMes", new JSONObject("{type:'group',name:'',groupId:'8',info:'hello'}"));
        // JMChatGroup sends an image to group 7 as custom content rather than text.
        call("JMChatGroup", new JSONObject("{type:'img',groupId:'7',content:'a.png'}"));
        call("JMGetAllMsg", null);
        // Conversations come back newest first, with no unread counts for one's own messages and
        // the image shown as a placeholder text; double quotes are swapped for single ones so the
        // expected string needs no escapes.
        assertEquals("[{'type':'group','number':0,'gid':'7','content':'[图片]'},"
                + "{'type':'group','number':0,'gid':'8','content':'hello'},"
                + "{'type':'single','number':0,'gid':'zyky0003','content':'hi'}]",
                answer().toString().replace('"', '\''));
        // The newest conversation is group 7; its stored custom values carry fromDevice "phone",
        // and the logged-in user appears as sender.
        List<Message> sent = JMessageClient.getConversationList().get(0).getAllMessage();
        assertEquals(map("content", "a.png", "type", "img", "fromDevice", "phone"),
                ((CustomContent) sent.get(0).getContent()).getAllStringValues());
        assertEquals("zyky0001", sent.get(1).getFromName());
    }

    /** The count in the last badge broadcast to the launcher. */
    private int badge() {
        // Callers must have caused at least one broadcast, since the last intent is read; -1 means
        // that intent carried no badge_count.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void incomingMessagesCountUnreadUntilReadAndSetTheBadge() throws JSONException {
        // Registers a launcher that answers BADGE_COUNT_UPDATE so the badge broadcast has a
        // receiver; without one, as in the next test, nothing is broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Badge";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        login();
        receive(TEAM, "zyky0009", custom("one"));
        receive(TEAM, "zyky0009", custom("two"));
        // A single-chat target is the sender's own UserInfo.
        receive(new UserInfo("zyky0004", ""), "zyky0004", new TextContent("hey"));
        // Two group messages plus one single message make 3 unread, and the badge carries the same
        // count.
        assertAnswer("JMGetUnreadNumber", 3);
        assertEquals(3, badge());
        call("JMGetAllMsg", null);
        JSONArray list = (JSONArray) answer();
        // The single chat is newest, so it comes first with 1 unread and its text; the group
        // follows with 2.
        assertEquals(1, list.getJSONObject(0).getInt("number"));
        assertEquals("hey", list.getJSONObject(0).getString("content"));
        assertEquals(2, list.getJSONObject(1).getInt("number"));
        // Marking everything read sends a badge of 0 and resets the count.
        call("JMReadAllMes", null);
        assertEquals(0, badge());
        assertAnswer("JMGetUnreadNumber", 0);
    }

    @Test
    public void messagesIntoTheEnteredConversationAreReadAndNoLauncherTakesTheBadge() throws JSONException {
        login();
        // While group 7's chat is open its incoming message counts as read, so only group 8's
        // message is unread.
        call("enterJMChat", new JSONObject("{type:'group',name:'7'}"));
        receive(TEAM, "zyky0009", custom("seen"));
        receive(new GroupInfo(8, ""), "zyky0009", custom("unseen"));
        assertAnswer("JMGetUnreadNumber", 1);
        // No launcher is registered in this test, so no badge intent is sent at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void groupNumberListsTheMembersSeen() throws JSONException {
        login();
        receive(TEAM, "zyky0009", custom("a"));
        receive(TEAM, "zyky0010", custom("b"));
        receive(TEAM, "zyky0009", custom("c"));
        call("getGroupNumber", new JSONObject("{groupId:'7'}"));
        // zyky0009 sent twice yet is listed once; each member appears as the username's digits,
        // #$#, and the nickname, joined by &*&.
        assertEvent("reqGroupNumber", "0009#$#Nzyky0009&*&0010#$#Nzyky0010");
    }

    @Test
    public void incomingGroupCustomAndSingleMessagesReachThePage() throws JSONException {
        login();
        receive(TEAM, "zyky0009", custom("hello"));
        // A group custom message reaches the page as kind, type, text, sender, group id and
        // device, joined by &*&.
        assertEvent("hadNewMes", "group&*&text&*&hello&*&zyky0009&*&7&*&pc");
        // A text message from admin whose extras carry these fields is delivered as a system
        // notice: title, content, the two fields of the link JSON, then the type.
        TextContent system = new TextContent("");
        system.getStringExtras().putAll(map("title", "T", "content", "C", "type", "YU_YUE_DAN_TEMPLATE",
                "link", "{\"preSheetNo\":\"P1\",\"phoneNumber\":\"139\"}"));
        receive(new UserInfo("admin", ""), "admin", system);
        assertEvent("hadNewSystem", "T&*&C&*&P1&*&139&*&YU_YUE_DAN_TEMPLATE");
    }

    @Test
    public void notificationClickGivesThePageTheGroup() throws Exception {
        // No login is needed for a click; the poll runs the main looper every 100 ms for up to
        // about 5 seconds, since the page event may be dispatched later than the post returns.
        EventBus.getDefault().post(new NotificationClickEvent(message(TEAM, "zyky0009", custom("x"))));
        for (int i = 0; i < 50 && !String.valueOf(script()).contains("clickPush"); i++) {
            Thread.sleep(100);
            idle();
        }
        // The click event gives the page the group's name and id.
        assertEvent("clickPush", "Team&*&7");
    }

    @Test
    public void loggedOutHandlersAnswerAsTheCodeSaysAndSendNothing() throws JSONException {
        // Before any login the list answers "" and the unread count -1.
        assertAnswer("JMGetAllMsg", "");
        assertAnswer("JMGetUnreadNumber", -1);
        login();
        call("setUserInfo", new JSONObject("{username:'',password:''}"));
        // After a logout this send must store nothing: the list still answers "".
        call("sendJMMes", new JSONObject("{type:'single',name:'zyky0003',info:'hi'}"));
        assertAnswer("JMGetAllMsg", "");
        assertEquals("no", lock().getString("ZYJMLogin", ""));
        // getGroupNumber evaluates no script while logged out, so the last script is unchanged.
        String before = script();
        call("getGroupNumber", new JSONObject("{groupId:'7'}"));
        assertEquals(before, script());
        login();
        // Logging in again yields an empty list, confirming the logged-out send never reached a
        // conversation.
        assertAnswer("JMGetAllMsg", "[]");
    }
}
