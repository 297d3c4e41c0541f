/*
 * Turns a batch of synced offline messages into prompt messages in their conversations.
 * cacheMessageIds collects sender uids into a set that handleSendMessages then hands to
 * UserInfoLoader, so those calls must come first for the lookup to cover the batch. Once user info
 * loads, messages are grouped by a conversation key, each group is turned into prompt messages in
 * the matching conversation, and the group is recorded in MessageRecordManager. The persistOnly
 * flag chooses between dispatching every prompt at once through MessageDispatcher and posting each
 * conversation's prompts together as one OfflineMessageEvent on the EventBus.
 */
package cn.jpush.im.android.helpers.offline;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.MessageDispatcher;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.InternalUserInfo;
import cn.jpush.im.android.manager.ConversationManager;
import cn.jpush.im.android.manager.MessageRecordManager;
import cn.jpush.im.android.manager.UserInfoManager;
import cn.jpush.im.android.protocol.sync.entity.SyncMessage;
import cn.jpush.im.android.utils.CallbackHelper;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.UserInfoLoader;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineMessageHelper extends BaseMessageHelper {
    //运行时还原的字符串
    private static final String[] decodedStrings = {
            decode("", 115, 15, 51, 121, 95),
            decode("", 115, 15, 51, 121, 95),
            decode("", 115, 15, 51, 121, 95),
            decode("", 115, 15, 51, 121, 95),
            decode("", 115, 15, 51, 121, 95)
    };
    //userInfo 回调中使用的字符串
    private static final String[] callbackStrings = {
            decode("", 3, 63, 38, 78, 85),
            decode("", 3, 63, 38, 78, 85)
    };
    private static final String logTag = OfflineMessageHelper.class.getSimpleName();
    /**
     * Sender uids from getFromUid; the LinkedHashSet drops duplicates, and its size is the count
     * of user infos the loader callback must return.
     */
    private Set<Long> pendingMessageIds = new LinkedHashSet<Long>(); //请求 userInfo
    /**
     * When true, the already-recorded check is skipped and prompts are gathered into one event per
     * conversation instead of being dispatched one by one.
     */
    private boolean persistOnly;

    public OfflineMessageHelper(boolean persistOnly) {
        this.persistOnly = persistOnly;
    }

    //逐字符按位置循环异或还原字符串
    private static String decode(String encoded, int mask0, int mask1, int mask2, int mask3, int mask4) {
        // Each char is XORed with one of five masks picked by position mod 5; for example, index 7
        // gives 7 % 5 = 2, so mask2 applies.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = mask0;
                    break;
                case 1:
                    mask = mask1;
                    break;
                case 2:
                    mask = mask2;
                    break;
                case 3:
                    mask = mask3;
                    break;
                default:
                    mask = mask4;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * messageId and trigger are ignored; only each message's sender uid is kept, so two messages
     * from one sender add one entry.
     */
    @Override
    protected final void cacheMessageIds(String messageId, List<SyncMessage> messages, int trigger) {
        for (SyncMessage msg : messages) {
            pendingMessageIds.add(msg.getFromUid());
        }
    }

    /**
     * True for 999 and for no other code.
     */
    static boolean isSpecialErrorCode(int errorCode) {
        return errorCode == 999;
    }

    @Override
    protected final void handleSendMessages(final List<SyncMessage> messages, final BasicCallback callback) {
        // Only the first message's server id is checked, so the whole batch is skipped if that one
        // message was recorded before.
        if (!persistOnly && MessageRecordManager.getInstance().isRecorded(0, messages.get(0).getServerMsgId())) { //消息已记录过则直接回调
            Logger.debug(logTag, decodedStrings[4] + messages.get(0).getServerMsgId());
            CallbackHelper.invoke(callback, 0, decodedStrings[3]);
            return;
        }

        // Everything after this runs in the loader's callback, so handleSendMessages returns
        // before the messages are handled.
        UserInfoLoader.loadUserInfoList(pendingMessageIds, new GetUserInfoListCallback() {
            @Override
            public final void gotResult(int responseCode, String msg, List<UserInfo> result) {
                // With 3 uids pending and 2 user infos returned, the batch fails with 871105, and
                // nothing is dispatched or recorded.
                if (result == null || (result != null && result.size() != pendingMessageIds.size())) { //get userInfo failed, ignore current message
                    CallbackHelper.invoke(callback, 871105, callbackStrings[1]);
                } else {
                    Map<String, List<SyncMessage>> messagesMap = new HashMap<String, List<SyncMessage>>();
                    for (SyncMessage msg1 : messages) {
                        String cId;
                        // A groupId of 0 marks a single chat keyed by sender uid plus suffix; any
                        // other groupId is used as the key in decimal.
                        if (msg1.getGroupId() == 0) {
                            cId = msg1.getFromUid() + decodedStrings[0];
                        } else {
                            cId = "" + msg1.getGroupId();
                        }
                        List<SyncMessage> messagesList = messagesMap.get(cId);
                        if (messagesList == null) {
                            messagesList = new ArrayList<SyncMessage>();
                        }
                        messagesList.add(msg1);
                        messagesMap.put(cId, messagesList);
                    }
                    for (Map.Entry<String, List<SyncMessage>> entry : messagesMap.entrySet()) {
                        // Each group is recorded after its prompts are made, even if no
                        // conversation was found for it.
                        dispatchOfflineMessages(entry.getKey(), entry.getValue());
                        MessageRecordManager.getInstance().record(0, entry.getValue());
                    }
                    CallbackHelper.invoke(callback, 0, callbackStrings[0]);
                }
            }
        });
    }

    //    group conversation id: groupId   single conversation id: fromUid 加后缀
    private void dispatchOfflineMessages(String conversationId, List<SyncMessage> messages) {
        String[] ids = conversationId.split("");
        InternalConversation cvs = null;
        InternalUserInfo userInfo = null;
        if (ids.length > 1) {
            userInfo = UserInfoManager.getInstance().getUserInfo(Long.parseLong(ids[0]));
            // A sender unknown to UserInfoManager leaves cvs null, so that group yields no
            // prompts.
            if (userInfo != null) {
                cvs = ConversationManager.getInstance().getSingleConversation(userInfo.getUserName(), userInfo.getAppKey());
            }
        } else {
            cvs = ConversationManager.getInstance().getGroupConversation(Long.parseLong(ids[0]));
        }

        if (cvs != null) {
            List<Message> offlineMessages = new ArrayList<Message>();
            for (SyncMessage msg : messages) {
                Logger.info(logTag, decodedStrings[1] + msg.getServerMsgId());

                // Group chats look up each message's sender, but single chats reuse the user info
                // found for the key.
                if (ids.length <= 1) {
                    userInfo = UserInfoManager.getInstance().getUserInfo(msg.getFromUid());
                }
                // If user info is missing, these stay null, and string concatenation puts the text
                // "null" at the start of the prompt.
                String sendUser = null, userName = null, appKey = null;
                if (userInfo != null) {
                    sendUser = userInfo.getDisplayName();
                    userName = userInfo.getUserName();
                    appKey = userInfo.getAppKey();
                }

                // The prompt keeps the synced message's create time and server id, but its content
                // is always a PromptContent rather than the original payload.
                Message reminderMsg = cvs.createMessage(new PromptContent(sendUser + decodedStrings[2], PromptContent.PromptType.app_rprbs), "", userName, appKey, msg.getCreateTime(),
                        msg.getServerMsgId(), "");
                // In dispatch mode, offlineMessages stays empty, so no event is posted below.
                if (!persistOnly) {
                    MessageDispatcher.getInstance().dispatch(0, decodedStrings[3], reminderMsg);
                } else {
                    offlineMessages.add(reminderMsg);
                }
            }
            // An event is posted only in persistOnly mode and only when at least one prompt was
            // created.
            if (!offlineMessages.isEmpty()) {
                OfflineMessageEvent event = new OfflineMessageEvent(cvs, offlineMessages);
                EventBus.getDefault().post(event);
            }

        }
    }
}
