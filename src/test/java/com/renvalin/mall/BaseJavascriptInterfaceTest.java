/*
 * Drives the bridge of UrlWebViewActivity as page script would, through onJsCall and its direct
 * methods, and checks the intents, toasts, dialogs, loaded pages and HTTP requests that follow.
 * setUp starts the hosts, stores token tok1 and tag t42, then opens the activity; open rebinds
 * activity, webView and bridge whenever a test reopens. hosts.answer queues a reply by path,
 * hosts.await returns the recorded request, and looper idling flushes posted work before each
 * check.
 */
package com.renvalin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.webview.BaseJavascriptInterface;
import com.renvalin.mall.widget.PromotionDialog;
import com.renvalin.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseJavascriptInterfaceTest {
    /**
     * Both result pages are spliced into every pay reply, so the page that loads shows which way a
     * payment went.
     */
    private static final String PAGES = "\"pay_success_url\":\"https://m.shop.example/ok\",\"pay_fail_url\":\"https://m.shop.example/fail\"";
    private StandIns hosts;
    private UrlWebViewActivity activity;
    private WebView webView;
    private BaseJavascriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        hosts = new StandIns();
        // Set before open so that every call below sees them; tok1 shows up in request bodies and
        // t42 in the share-code URL.
        SPHelper.setAccess_token("tok1");
        SPHelper.setUserTag("t42");
        activity = open(new Intent());
    }

    private UrlWebViewActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), UrlWebViewActivity.class).putExtra("url", ApiDefine.KRAPI_VMALL);
        activity = Robolectric.buildActivity(UrlWebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.web_view);
        bridge = (BaseJavascriptInterface) shadowOf(webView).getJavascriptInterface("mall");
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        // Restores the SDK answers that the unpaid halves of the pay tests run with, so a paid
        // answer set in one test cannot leak into the next.
        PayTask.setAnswerForTest("6001");
        WXAPIFactory.setAnswerForTest(-2);
        hosts.close();
    }

    private void awaitPage(String url) {
        // Pages load after background replies, so the test idles until the URL matches before
        // asserting.
        StandIns.idleUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private String jumpTo(String target) {
        bridge.onJsCall("jumpTo", "{\"target\":\"" + target + "\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the call started nothing, as when login is required.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void alipayFailsUnpaidAndSucceedsWhenPaid() {
        String order = "/v3/order/alipaynative";
        hosts.answer(order, "{\"ret\":0,\"pay_params\":{\"payInfo\":\"info\"," + PAGES + "}}");
        // The direct pay method here and the alipay name below cover both entry points.
        bridge.pay("{\"order_id\":\"o1\"}", BaseJavascriptInterface.ALIPAY);
        // The form fields come in order: order id, payment_code alipay, then the stored token.
        assertEquals("order_id=o1&payment_code=alipay&access_token=tok1", hosts.await(order).getBody().readUtf8());
        awaitPage("https://m.shop.example/fail");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        PayTask.setAnswerForTest("9000");
        hosts.answer(order, "{\"ret\":0,\"pay_params\":{\"payInfo\":\"info\"," + PAGES + "}}");
        bridge.onJsCall("alipay", "{\"order_id\":\"o2\"}");
        hosts.await(order);
        awaitPage("https://m.shop.example/ok");
    }

    private void wxPay(String call) {
        String json = "{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"sign\":\"s\"," + PAGES + "}";
        if (call.equals("pay")) {
            bridge.pay(json, BaseJavascriptInterface.WXPAY);
        } else {
            bridge.onJsCall("wxpay", json);
        }
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXPayEntryActivity from the started intent must run through onResp and finish
        // at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get().isFinishing());
        // The status goes out as a local broadcast posted to the main looper, and idling delivers
        // it before the toast and page checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatPayAnswersThroughItsEntryActivity() {
        wxPay("pay");
        // Answer -2 ends on the fail page and answer 0 on the success page, each with its own
        // toast.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.shop.example/fail", shadowOf(webView).getLastLoadedUrl());
        WXAPIFactory.setAnswerForTest(0);
        wxPay("wxpay");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.shop.example/ok", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareDataIsKeptAndSharedAndRenderDataSetsTheTitle() throws Exception {
        String data = "{\"title\":\"Sale\",\"link\":\"https://m.shop.example/s\"}";
        // share_data in the query is URL-encoded JSON, so encoding the JSON here round-trips it.
        bridge.onJsCall("setShareData", "mall://share?share_data=" + URLEncoder.encode(data, "UTF-8"));
        bridge.onJsCall("share", "{}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a space, then the link.
        assertEquals("Sale https://m.shop.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        // Runs on a thread named JavaBridge, like WebView's own bridge calls, so the title change
        // must hop to the main thread; both loopers are idled before the check.
        new Handler(javaBridge.getLooper()).post(() -> bridge.onJsCall("setRenderData", "{\"title\":\"Page\"}"));
        shadowOf(javaBridge.getLooper()).idle();
        javaBridge.quit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page", activity.getSupportActionBar().getTitle().toString());
        assertEquals(OrderActivity.class.getName(), jumpTo("weixinOrder"));
    }

    @Test
    public void jumpToOpensEachScreen() {
        String[] tabs = {"index", "store", "shoppingcart", "user"};
        for (int i = 0; i < tabs.length; i++) {
            // The tab targets reopen MainActivity with index 0 to 3, in array order.
            bridge.onJsCall("jumpTo", "{\"target\":\"" + tabs[i] + "\"}");
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
            assertEquals(i, tab.getIntExtra("index", -1));
        }
        assertEquals(NewProfitActivity.class.getName(), jumpTo("money"));
        assertEquals(ShareEaringActivity.class.getName(), jumpTo("shareActivity"));
        assertEquals(OrderActivity.class.getName(), jumpTo("order"));
        assertEquals(OrderActivity.class.getName(), jumpTo("order_wait_confirm"));
        assertEquals(PanicBuyingActivity.class.getName(), jumpTo("promotion"));
        assertEquals(MessageCenterActivity.class.getName(), jumpTo("newsCenter"));
        bridge.onJsCall("jumpTo", "{\"target\":\"invitation\"}");
        bridge.showQRCode();
        // invitation and showQRCode each queue a ShareCodeActivity start, read back here in order,
        // and both use KRAPI_SHARE_CODE plus tag t42.
        for (int i = 0; i < 2; i++) {
            Intent code = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareCodeActivity.class.getName(), code.getComponent().getClassName());
            assertEquals(ApiDefine.KRAPI_SHARE_CODE + "t42", code.getStringExtra("shopUrl"));
        }
    }

    @Test
    public void newsCenterAsksToLogInAndPromotionPageCloses() {
        SPHelper.setAccess_token("");
        // Without a token, newsCenter starts nothing and shows the login toast.
        assertNull(jumpTo("newsCenter"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        open(new Intent().putExtra("fromPromotion", true));
        // Reopened with fromPromotion, the promotion target finishes this screen instead of
        // starting another one.
        assertNull(jumpTo("promotion"));
        assertTrue(activity.isFinishing());
    }

    private RecordedRequest rush(String answer) {
        hosts.answer("/v2/promotion/rush_goods", answer);
        bridge.onJsCall("jumpTo", "{\"target\":\"oneYuanData\",\"params\":{\"goods_id\":\"g\",\"promotion_id\":\"p\",\"promotion_goods_id\":\"pg\"}}");
        RecordedRequest request = hosts.await("/v2/promotion/rush_goods");
        // Lets the reply be handled on the main looper before the caller checks dialogs.
        StandIns.idleFor(300);
        return request;
    }

    private static String promotion(long start, long current, long end) {
        // Times are in seconds, and the dialog counts end minus current.
        return "{\"ret\":0,\"data\":{\"promotion\":{\"start_time\":" + start + ",\"current_time\":" + current + ",\"end_time\":" + end + "}}}";
    }

    @Test
    public void rushGoodsShowsThePromotionNowOrTenSecondsBeforeItStarts() {
        // Start 105 is 5 s after current 100, under ten seconds, so the dialog shows now with 200
        // minus 100 = 100 s, shown as 01:40.
        String body = rush(promotion(105, 100, 200)).getBody().readUtf8();
        assertTrue(body.contains("goods_id=g") && body.contains("promotion_id=p") && body.contains("promotion_goods_id=pg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromotionDialog && dialog.isShowing());
        assertEquals("01:40", ((TextView) dialog.findViewById(R.id.tv_promotion_time)).getText().toString());
        dialog.findViewById(R.id.btn_promotion_go).performClick();
        Intent panic = shadowOf(activity).getNextStartedActivity();
        assertTrue(panic.getBooleanExtra("fromPromotion", false));
        assertFalse(dialog.isShowing());

        // A current time equal to the end time, and a reply with ret 3, must not open another
        // dialog.
        rush(promotion(100, 200, 200));
        rush("{\"ret\":3}");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Start 200 is 100 s ahead, so nothing shows yet; after 90 s, ten seconds before start, a
        // new dialog shows 300 minus 190 = 110 s, shown as 01:50.
        rush(promotion(200, 100, 300));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later != dialog && later.isShowing());
        assertEquals("01:50", ((TextView) later.findViewById(R.id.tv_promotion_time)).getText().toString());
    }

    @Test
    public void albumAvatarIsCroppedUploadedAndSaved() {
        bridge.onJsCall("jumpTo", "{\"target\":\"avatar\"}");
        // Item 1 is the album choice, which starts ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI comes back under the pick request and starts the crop action.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        hosts.answer("/v2/attachment/upload", "{\"ret\":0,\"data\":{\"id\":\"a1\"}}");
        // The crop's bitmap returns in the data extra and is uploaded as multipart field filedata
        // with the token; the id a1 from the reply then goes to update_profile as the avatar.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888)));
        String upload = hosts.await("/v2/attachment/upload").getBody().readUtf8();
        assertTrue(upload.contains("name=\"filedata\"") && upload.contains("tok1"));
        assertEquals("access_token=tok1&field=avatar&value=a1", hosts.await("/v2/user/update_profile").getBody().readUtf8());
        StandIns.idleUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After both requests a toast shows and the page reloads exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A path with no file gets its own toast.
        bridge.uploadImgAndDisplay("/no/such/file.png");
        assertEquals("文件不存在，请修改文件路径", ShadowToast.getTextOfLatestToast());
    }
}
