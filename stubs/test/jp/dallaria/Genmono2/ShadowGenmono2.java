// Stand-in for the game's native library (libcocos2dcpp, its C++ side, not part of this project):
// a Robolectric shadow of Genmono2 that receives each of its native methods and logs the call,
// with its arguments, under the tag "cocos2dcpp". Named in robolectric.properties.
package jp.dallaria.Genmono2;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@Implements(Genmono2.class)
public class ShadowGenmono2 extends ShadowActivity {
    public static final String TAG = "cocos2dcpp";

    /** What the game received so far in this test, one call a line. */
    public static List<String> received() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static void receive(String call, String... args) {
        Log.i(TAG, args.length == 0 ? call : call + " " + String.join(" ", args));
    }

    @Implementation
    protected static void nativeDidReceiveNotification(String userInfo) {
        receive("didReceiveNotification", userInfo);
    }

    @Implementation
    protected static void nativeDidRegisterNotificationsWithDeviceToken(String deviceToken) {
        receive("didRegisterNotificationsWithDeviceToken", deviceToken);
    }

    @Implementation
    protected static void nativeFinishPurchaseSuccess(String receipt, String signature) {
        receive("finishPurchaseSuccess", receipt, signature);
    }

    @Implementation
    protected static void nativeFinishPurchaseFailed() {
        receive("finishPurchaseFailed");
    }

    @Implementation
    protected static void nativeFinishPurchaseFailedWithMessage(String errorMessage) {
        receive("finishPurchaseFailedWithMessage", errorMessage);
    }

    @Implementation
    protected static void nativeLobiNotReadCountUpdate(String lobiNotReadCount) {
        receive("lobiNotReadCountUpdate", lobiNotReadCount);
    }

    @Implementation
    protected static void nativeLobiGoEnemyRoom(String roomId) {
        receive("lobiGoEnemyRoom", roomId);
    }
}
