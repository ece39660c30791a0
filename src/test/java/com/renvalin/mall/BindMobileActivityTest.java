package com.renvalin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvalin.mall.bean.BaseDataBean;
import com.renvalin.mall.bean.BaseLatestBean;
import com.renvalin.mall.bean.RegisterBean;
import com.renvalin.mall.presenter.BindMobileActvityP;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.view.BindMobilePhoneV;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    /**
     * Paths are matched exactly against each request's encoded path, so answers queued under these
     * serve only these two calls.
     */
    private static final String SEND = "/v2/user/send_verify_code";
    private static final String BIND = "/v2/user/bind_mobile";
    private StandIns hosts;
    private BindMobileActivity activity;

    @Before
    public void setUp() throws Exception {
        // The servers start before the activity, because the activity loads the image code as soon
        // as it is set up.
        hosts = new StandIns();
        // Stored before launch so the image-code URL and both forms carry tok1.
        SPHelper.setAccess_token("tok1");
        // These three extras come back unchanged as bind_type, bind_id and bind_hash in the bind
        // form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class)
                .putExtra("bind_type", "wx").putExtra("bind_id", "id9").putExtra("bind_hash", "h9");
        activity = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the servers lets the next test bind ports 80 and 443 again.
        hosts.close();
    }

    /**
     * The generic findViewById is resolved to TextView here, so an id whose view is not a TextView
     * would throw ClassCastException.
     */
    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Types a number with spaces and the image code, clicks send and answers it. */
    private RecordedRequest sendCode(String answer) {
        // Spaces are stripped before sending: this input goes out as mobile=13800138000.
        type(R.id.mobileView, "138 0013 8000");
        type(R.id.et_input_image_code, "字");
        // Queued before the click, because the dispatcher answers from the queue the moment the
        // request arrives.
        hosts.answer(SEND, answer);
        view(R.id.sendCodeView).performClick();
        return hosts.await(SEND);
    }

    /**
     * 59s is the first label after a successful send, so seeing it means the reply was handled and
     * the timer has started.
     */
    private void awaitCountdown() {
        StandIns.idleUntil(() -> "59s".contentEquals(view(R.id.sendCodeView).getText()));
    }

    /**
     * Advances the paused main looper's clock, firing the countdown's delayed posts at once with
     * no real waiting.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void imageCodeLoadsWithTheTokenAndTheFrameReloadsIt() {
        WebView imageCode = activity.findViewById(R.id.iv_image_code);
        String url = "https://api.shop.example/v2/user/get_sms_validatecode?access_token=tok1";
        assertEquals(url, shadowOf(imageCode).getLastLoadedUrl());
        // Blanking the WebView first makes the next assertion prove a fresh load rather than the
        // one from launch.
        imageCode.loadUrl("about:blank");
        activity.findViewById(R.id.fl_refresh_image_code).performClick();
        assertEquals(url, shadowOf(imageCode).getLastLoadedUrl());
    }

    @Test
    public void sendNeedsElevenCharactersAndNextACodeAsWell() {
        // Twelve characters but only ten digits keep send off, so spaces do not count toward the
        // length.
        type(R.id.mobileView, "138 0013 800");
        assertFalse(view(R.id.sendCodeView).isEnabled());
        // Eleven digits with spaces turn send on; next stays off until a verify code is typed as
        // well.
        type(R.id.mobileView, "138 0013 8000");
        assertTrue(view(R.id.sendCodeView).isEnabled());
        assertFalse(view(R.id.nextView).isEnabled());
        type(R.id.verifyCodeView, "1234");
        assertTrue(view(R.id.nextView).isEnabled());
        // Twelve digits turn both buttons off again, even though a code is still typed.
        type(R.id.mobileView, "138001380001");
        assertFalse(view(R.id.sendCodeView).isEnabled());
        assertFalse(view(R.id.nextView).isEnabled());
    }

    @Test
    public void emptyImageCodeOnlyToasts() {
        type(R.id.mobileView, "13800138000");
        // With no image code the click only toasts; no request is queued or awaited, and the
        // button stays usable.
        view(R.id.sendCodeView).performClick();
        assertEquals("请输入下面的汉字验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.sendCodeView).isEnabled());
    }

    @Test
    public void sentCodeStartsTheCountdown() {
        RecordedRequest request = sendCode("{\"ret\":0}");
        // fields returns these names in this order; the image code goes out percent-encoded as
        // UTF-8.
        assertEquals("mobile=13800138000&type=2&validatecode=%E5%AD%97&access_token=tok1",
                StandIns.fields(request.getBody().readUtf8(), "mobile", "type", "validatecode", "access_token"));
        awaitCountdown();
        assertEquals("59s", view(R.id.sendCodeView).getText().toString());
        assertFalse(view(R.id.sendCodeView).isEnabled());
        // One looper second takes the label from 59s to 58s, so the timer ticks once per second.
        idleFor(1);
        assertEquals("58s", view(R.id.sendCodeView).getText().toString());
    }

    @Test
    public void refusedOrFailedSendTurnsTheButtonBackOn() {
        // A non-zero ret shows data.msg as the toast and restores the button with the send-again
        // text.
        sendCode("{\"ret\":4001,\"data\":{\"msg\":\"操作太频繁\"}}");
        StandIns.idleUntil(() -> view(R.id.sendCodeView).isEnabled());
        assertEquals("操作太频繁", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.str_send_again), view(R.id.sendCodeView).getText().toString());

        // An HTTP 500 takes the failure path: the button is off while the request runs and comes
        // back on once it fails. The number and code typed by sendCode are reused.
        hosts.answer(SEND, new MockResponse().setResponseCode(500));
        view(R.id.sendCodeView).performClick();
        assertFalse(view(R.id.sendCodeView).isEnabled());
        hosts.await(SEND);
        StandIns.idleUntil(() -> view(R.id.sendCodeView).isEnabled());
        assertTrue(view(R.id.sendCodeView).isEnabled());
    }

    @Test
    public void expiredCountdownOffersTheFallbackThenTheCall() {
        sendCode("{\"ret\":0}");
        awaitCountdown();
        // Sixty looper seconds from 59s run the countdown out, which reveals the fallback view
        // with tag 0.
        idleFor(60);
        TextView fallback = view(R.id.sendCodeFailView);
        assertEquals(View.VISIBLE, fallback.getVisibility());
        assertEquals(0, fallback.getTag());

        hosts.answer(SEND, "{\"ret\":0}");
        // With tag 0 the fallback sends the code again and stays disabled until that countdown is
        // done.
        fallback.performClick();
        assertFalse(fallback.isEnabled());
        hosts.await(SEND);
        awaitCountdown();
        idleFor(60);
        // After one fallback send the tag is 1, and a click then starts a phone call instead of a
        // send.
        assertEquals(1, fallback.getTag());
        assertTrue(fallback.isEnabled());
        fallback.performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
    }

    @Test
    public void nextBindsTheNumberWithoutSpacesAndOpensSetUser() {
        type(R.id.mobileView, "138 0013 8000");
        type(R.id.verifyCodeView, "1234");
        // The bind reply carries the new session: token, user id, user tag and auth type.
        hosts.answer(BIND, "{\"ret\":0,\"data\":{\"access_token\":\"tok2\",\"user_id\":\"42\",\"user_tag\":\"t42\",\"auth_type\":3}}");
        view(R.id.nextView).performClick();
        // fields lists these names in the order asked, so the check holds whatever order the form
        // uses; the number has lost its spaces.
        String body = hosts.await(BIND).getBody().readUtf8();
        assertEquals("mobile=13800138000&dynamic_password=1234&bind_type=wx&bind_id=id9&bind_hash=h9&access_token=tok1",
                StandIns.fields(body, "mobile", "dynamic_password", "bind_type", "bind_id", "bind_hash", "access_token"));
        // The device and flavour fields are only checked for presence, since the device value is
        // not fixed by the test.
        assertTrue(body.contains("user_device=") && body.contains("tuiguangma=" + BuildConfig.FLAVOR));
        // The reply is handled asynchronously, and the stored token changing to tok2 shows it has
        // been applied.
        StandIns.idleUntil(() -> "tok2".equals(SPHelper.getAccess_token()));
        assertEquals("42", SPHelper.getUid());
        assertEquals("t42", SPHelper.getUserTag());
        // auth_type is read from the private preferences file mall, with 0 as the default when it
        // is absent.
        assertEquals(3, activity.getSharedPreferences("mall", Context.MODE_PRIVATE).getInt("auth_type", 0));
        assertEquals(SetUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedBindShowsItsMessageAndTheFallback() {
        type(R.id.mobileView, "13800138000");
        type(R.id.verifyCodeView, "1234");
        hosts.answer(BIND, "{\"ret\":1005,\"data\":{\"msg\":\"验证码错误\"}}");
        view(R.id.nextView).performClick();
        // A refused bind (ret 1005) makes the fallback view visible and toasts data.msg.
        StandIns.idleUntil(() -> view(R.id.sendCodeFailView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.sendCodeFailView).getVisibility());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // No next screen is started when the bind is refused.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void presenterAnswersTheAttachedViewOnly() {
        // Collects the tag of each onError call; the success callbacks are left empty.
        final List<String> errors = new ArrayList<>();
        BindMobilePhoneV view = new BindMobilePhoneV() {
            public void sendLoginCode(BaseLatestBean<BaseDataBean> sendCodeBean) {
            }

            public void doDynamicLogin(RegisterBean bean) {
            }

            public void onError(String error, String tag) {
                errors.add(tag);
            }
        };
        // The presenter takes the live activity as its context but reports to the hand-made view.
        BindMobileActvityP presenter = new BindMobileActvityP(activity);
        presenter.attachView(view);
        hosts.answer(BIND, new MockResponse().setResponseCode(500));
        // A 500 on the bind path reaches onError with the tag doDynamicLogin.
        presenter.doDynamicLogin("13800138000", "1", "wx", "id", "h", "dev", "code", false);
        hosts.await(BIND);
        StandIns.idleUntil(() -> !errors.isEmpty());
        assertEquals("doDynamicLogin", errors.get(0));

        // Once detached, the same failure must not reach the view.
        presenter.detachView();
        hosts.answer(BIND, new MockResponse().setResponseCode(500));
        presenter.doDynamicLogin("13800138000", "1", "wx", "id", "h", "dev", "code", false);
        hosts.await(BIND);
        // Half a second of real time with the looper running gives a late callback the chance to
        // arrive; the count staying at 1 shows none did.
        StandIns.idleFor(500);
        assertEquals(1, errors.size());
    }
}
