/*
 * Hosts the Cocos2d-x game activity and bridges it to Android: native code calls the static
 * methods to start purchases, open web views, share text or follow links, and Java reports results
 * back through the native methods. Purchases use Google Play Billing: startPurchase calls
 * startBilling, which connects the client if needed, queries the product and hands the answer to
 * SkuDetailsCallback to open the purchase screen. Each onResume queries owned in-app purchases and
 * consumes them; after a successful consume the purchase JSON and signature are URL-encoded and
 * reported to native code as a success. The static helpers that start activities or purchases
 * reach the activity through me, so they need onCreate to have run first. A room id from a view
 * link waits in room until the next onResume forwards it.
 */
package jp.dallaria.Genmono2;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.dallaria.sdk.LMWebView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Genmono2 extends Cocos2dxActivity {

    static {
        // The native methods below are bound from this library, so it is loaded when the class is
        // first initialised, before any of them can be called.
        System.loadLibrary("cocos2dcpp");
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = null;

    /**
     * Package-private so SkuDetailsCallback can launch the billing flow through it; built in
     * onCreate and ended in onDestroy.
     */
    BillingClient billingClient = null;
    /**
     * Set in onCreate to the newest instance; the static bridge methods and SkuDetailsCallback
     * reach the activity through it.
     */
    static Genmono2 me;

    /**
     * Room id from the latest view link; onResume forwards it to native code once and clears it,
     * and a newer link replaces one not yet forwarded.
     */
    private String room = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me = this;

        // A room link that launched the app is read here; one that reaches the running activity
        // comes through onNewIntent. A recreated activity does not read it again.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }

        // The OK branch only logs; reporting a bought item to native code happens through
        // consumeCheck, which onResume runs.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
                Log.d("PBL", "onPurchasesUpdate");
                // An OK code with a null list falls through to the generic branch, which appends
                // the numeric code, e.g. code 6 gives the text ending in AP6.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    Log.d("PBL", "onPurchasesUpdated: BillingResponseCode.OK");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.d("`PBL`", "onPurchasesUpdated: BillingResponseCode.USER_CANCELED");
                    finishPurchaseFailed("\n\nキャンセルされました。");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.d("PBL", "onPurchasesUpdated: BillingResponseCode.ITEM_ALREADY_OWNED");
                    finishPurchaseFailed("\nこのアイテムは既に購入済みです。\n\n処理が完了するまで\nしばらくお待ちください。");
                } else {
                    Log.d("PBL", "onPurchasesUpdated: Another error");
                    finishPurchaseFailed("\nエラーが発生したため\n購入に失敗しました。\n\nエラーコード: AP" + billingResult.getResponseCode());
                }
            }
        };

        // The listener set here receives every result of launchBillingFlow; enablePendingPurchases
        // is required by the library before build.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connects early with no follow-up action so startBilling can skip the connect step when
        // the client is already ready; a failed setup already reports a failure message to native
        // code.
        startServiceConnection(null);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        // Only ACTION_VIEW intents whose URI host is room are used; room gets the id query
        // parameter, which is null when the link has none.
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            if (uri != null) {
                Log.d("url scheme", "uri=" + uri.toString());
                if("room".equals(uri.getHost())) {
                    room = uri.getQueryParameter("id");
                    Log.d("url scheme", "room_id=" + room);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so purchases left unconsumed by an interrupted flow or an earlier
        // session are picked up here as well as fresh ones.
        consumeCheck();

        // Forwarding and then clearing makes each link open its room only once, even across later
        // resumes.
        if( room != null ) {
            lobiGoEnemyRoom(room);
            room = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        billingClient.endConnection();
    }

    //===============================================================================
    // 課金サーバーに接続する
    //===============================================================================
    private void startServiceConnection(final Runnable runner) {
        // Runs runner at once when connected; otherwise connects first and runs runner only on an
        // OK setup result. A failed setup reports a failure message instead, also when runner is
        // null as in the call from onCreate.
        if (billingClient.isReady()) {
            if (runner != null) {
                runner.run();
            }

            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("PBL", "onBillingSetupFinished: Google Play接続成功");
                    if (runner != null) {
                        runner.run();
                    }
                } else {
                    Log.d("PBL", "onBillingSetupFinished: Google Play接続失敗");
                    finishPurchaseFailed("\n\nGoogle Playへの接続に失敗しました。");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; isReady is then false, so the next startServiceConnection call
                // connects again.
                Log.d("play_billing_library", "onBillingServiceDisconnected");
            }
        });
    }

    //===============================================================================
    // 課金アイテムにアイテムIDから商品詳細を取得する
    //===============================================================================
    public void startBilling(String itemId) {
        // The item is queried as a single in-app product; SkuDetailsCallback then opens the
        // purchase screen, and its outcome arrives at purchasesUpdatedListener.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(itemId);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsCallback(Genmono2.this));
            }
        });
    }

    //===============================================================================
    // 課金アイテムの消費をチェックする
    //===============================================================================
    public void consumeCheck() {
        Log.d("PBL", "onResume: quertPurchasesAsync");
        // Every owned in-app purchase returned here is consumed through handlePurchase, which also
        // reports it to native code.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("PBL", "onResume: purchasesの要素数: " + purchases.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases.isEmpty()) {
                        Log.d("PBL", "queryPurchasesAsync: 未消費アイテムなし");
                    } else {
                        for (Purchase purchase : purchases) {
                            // Logs only the first product id of each purchase.
                            Log.d("PBL", "queryPurchasesAsync: " + purchase.getSkus().get(0) + "を所有中");
                            handlePurchase(purchase);
                        }
                    }
                } else {
                    Log.d("PBL", "queryPurchasesAsync: 未消費アイテム取得失敗");
                }
            }
        });
    }

    /**
     * URL-encodes both strings as UTF-8 before handing them to native code, e.g. a plus sign
     * becomes %2B and an equals sign %3D. If encoding throws, the unencoded strings are passed on.
     */
    public void finishBilling(String receipt, String signature) {
        String receiptEncode = receipt;
        String signatureEncode = signature;

        Log.d("finishBilling", "receipt: " + receiptEncode);
        Log.d("finishBilling", "sign: " + signatureEncode);
        try {
            receiptEncode = URLEncoder.encode(receiptEncode, "UTF-8");
            signatureEncode = URLEncoder.encode(signatureEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        finishPurchaseSuccess(receiptEncode, signatureEncode);
    }

    //===============================================================================
    // 未消費のアイテムを消費する
    //===============================================================================
    void handlePurchase(final Purchase purchase) {
        // Consumes by purchase token; only a successful consume leads to a success report, and a
        // failed one reports the retry message instead.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("PBL", "onConsumeResponse: 消費成功");

                    // 古い日付のものはスルーする
                    if (purchase.getPurchaseTime() < 1630904400000L) {
                        return;
                    }

                    // Removes the prefix that toString puts before the purchase JSON, so the
                    // receipt passed on is the JSON text alone.
                    String purchaseStringData = purchase.toString().replace("Purchase. Json: ", "");
                    String signature = purchase.getSignature();
                    finishBilling(purchaseStringData, signature);
                } else {
                    Log.d("PBL", "onConsumeResponse: 消費失敗");
                    finishPurchaseFailed("\n購入済みアイテムの\n処理に失敗しました。\n\nしばらくしてからアプリを\n再起動して再度ご確認ください。");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
        Log.d("PBL", "consumeAsync: " + purchase.getSkus().get(0) + "の消費リクエスト");
    }

    /**
     * These native methods and the static wrappers below are the entry points in both directions;
     * each wrapper forwards its arguments unchanged to the matching native method.
     */
    private static native void nativeDidReceiveNotification(String userInfo);

    private static native void nativeDidRegisterNotificationsWithDeviceToken(String deviceToken);

    public static void didReceiveNotification(final String userInfo) {
        nativeDidReceiveNotification(userInfo);
    }

    public static void didRegisterNotificationsWithDeviceToken(final String deviceToken) {
        nativeDidRegisterNotificationsWithDeviceToken(deviceToken);
    }

    private static native void nativeFinishPurchaseSuccess(String receipt, String signature);

    private static native void nativeFinishPurchaseFailed();

    private static native void nativeFinishPurchaseFailedWithMessage(String errorMessage);

    private static native void nativeLobiNotReadCountUpdate(String lobiNotReadCount);

    private static native void nativeLobiGoEnemyRoom(String roomId);

    public static void finishPurchaseSuccess(String receipt, String signature) {
        nativeFinishPurchaseSuccess(receipt, signature);
    }

    public static void finishPurchaseFailed() {
        nativeFinishPurchaseFailed();
    }

    /**
     * The overload that the billing callbacks use; its message is shown by native code, the
     * no-argument form carries no text.
     */
    public static void finishPurchaseFailed(String errorMessage) {
        nativeFinishPurchaseFailedWithMessage(errorMessage);
    }

    public static void lobiNotReadCountUpdate(String lobiNotReadCount) {
        nativeLobiNotReadCountUpdate(lobiNotReadCount);
    }

    public static void lobiGoEnemyRoom(String roomId) {
        nativeLobiGoEnemyRoom(roomId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int setClipBoard(final String text) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Entry point for native code to start a purchase of itemId on the current activity.
     */
    public static void startPurchase(String itemId) {
        me.startBilling(itemId);
    }

    /**
     * Opens LMWebView with the url extra; SINGLE_TOP lets an LMWebView already on top take the new
     * intent instead of stacking another. If no activity is found the call returns without effect.
     */
    public static void openWebView(String url) {
        try {
            Intent intent = new Intent(me, LMWebView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            me.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openLocalView(String key) {
        try {
            String url = "file:///android_asset/" + key + ".html";
            Intent intent = new Intent(me, LMWebView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            me.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Returns 1 once the intent is started and 0 when encoding or starting throws. The message is
     * URL-encoded into the path, e.g. a space becomes a plus sign.
     */
    public static int openLine(String message) {
        int result = 0;
        try {
            String lineUrl = "line://msg/text/"
                    + URLEncoder.encode(message, "UTF-8");
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(lineUrl));
            me.startActivity(intent);
            result = 1;
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * A plain-text ACTION_SEND lets the user pick the receiving app; exceptions are caught and
     * nothing is returned.
     */
    public static void openTwitter(String message) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            me.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openURL(String url) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            me.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the app's custom scheme when its package has a launch intent, otherwise the web page;
     * both carry the same category and an already URL-encoded return scheme.
     */
    public static void openLobi() {
        try {
            String uri = null;
            PackageManager manager = me.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.kayac.nakamap");
            if (i == null) {
                uri = "https://web.lobi.co/category/218470?backScheme=genmono2%3a%2f%2f";
            } else {
                uri = "lobi://public_groups_tree?category=218470&backScheme=genmono2%3a%2f%2f";
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            me.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
