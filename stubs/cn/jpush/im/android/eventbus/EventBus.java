// Stand-in for JMessage's own event bus (not served): greenrobot's EventBus, one instance for the SDK's events.
package cn.jpush.im.android.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }
}
