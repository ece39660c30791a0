package com.renvalin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvalin.mall.utils.Md5;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.widget.SwipeRefreshLoadLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerChatActivityTest {
    private static final String HISTORY = "/v2/chat/query_record";
    private StandIns hosts;
    /**
     * Kept so tearDown can destroy the activity before the servers shut down.
     */
    private ActivityController<CustomerChatActivity> controller;
    private CustomerChatActivity activity;
    private RecyclerView list;

    /** Opens the chat of store 7 for user 42, through icon, user info and token to the WebSocket's init. */
    @Before
    public void open() throws Exception {
        // The chat server must be listening before the activity is set up, since opening leads on
        // to the WebSocket.
        hosts = new StandIns();
        hosts.startChat();
        SPHelper.setUid("42");
        SPHelper.setAccess_token("tok1");
        // The icon path carries the orgId; this logo URL is fetched again once service rows
        // appear.
        hosts.answer("/h5/get_site_logo/7", "{\"data\":\"http://api.storefront.example/logo.png\"}");
        // kf_secret_key feeds the token request's signature; nickName goes into the init query,
        // and headImg is loaded on own rows.
        hosts.answer("/v2/chat/user_info", "{\"ret\":0,\"nickName\":\"Ann\",\"headImg\":\"http://api.storefront.example/ann.png\",\"kf_secret_key\":\"k\"}");
        hosts.answer("/h5/kefu_gettoken", "{\"ret\":0,\"data\":{\"access_token\":\"chat-tok\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerChatActivity.class)
                .putExtra("orgId", "7").putExtra("storeName", "Store Seven").putExtra("chat_params", "p");
        controller = Robolectric.buildActivity(CustomerChatActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.chat_recyclerview);
        assertEquals("Store Seven", ((TextView) activity.findViewById(R.id.text_chat_title)).getText().toString());
        // The emoji grid is filled at creation with ten entries.
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.emoji_recyclerview)).getAdapter().getItemCount());
        hosts.await("/h5/get_site_logo/7");
        // User info is a GET whose query carries the uid and carries the orgId twice, as orgid and
        // as site_id.
        assertEquals("uid=42&orgid=7&site_id=7", hosts.await("/v2/chat/user_info").getRequestUrl().query());
        RecordedRequest token = hosts.await("/h5/kefu_gettoken");
        String form = token.getBody().readUtf8();
        // The token request is made over HTTPS.
        assertEquals("https", token.getRequestUrl().scheme());
        // The sign is the MD5 of orgId, the timestamp value and the secret key. fields gives
        // timestamp=..., and substring(10) drops the ten characters of timestamp=, so a timestamp
        // of 123 would make the input 7123k.
        assertEquals("uid=42&orgId=7&sign=" + new Md5().md5s("7" + StandIns.fields(form, "timestamp").substring(10) + "k"), StandIns.fields(form, "uid", "orgId", "sign"));
        // The first socket message is the init query; it is consumed here, so later chatMessage
        // calls see only what each test itself causes.
        JSONObject init = new JSONObject(hosts.chatMessage());
        assertEquals("chat-tok", init.getString("token"));
        // uid is sent as a number, while site_id stays a string.
        assertEquals(42, init.getInt("uid"));
        assertEquals("7", init.getString("site_id"));
        assertEquals("Ann", init.getString("nickname"));
        assertEquals("query", init.getString("event"));
        assertEquals("init", init.getString("content"));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken down before the servers it talks to.
        controller.destroy();
        hosts.close();
    }

    private View row(int position) {
        // A short looper run lets the RecyclerView lay out new rows; a position that has not been
        // laid out gives a null holder and a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.chat_text)).getText().toString();
    }

    private void awaitRows(int count) {
        // idleUntil gives up quietly after 10 s, so the assertion after it fails with the actual
        // count.
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void openingConnectsAndSendsTheInitQuery() {
        // The init reply is not listed, so a freshly opened chat shows no rows; the opening checks
        // themselves are in open().
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void failedStoreIconStillGoesOnToTheUserInfo() {
        // A second chat for org 8 gets a 500 for its icon, yet its user-info request for org 8
        // still follows.
        hosts.answer("/h5/get_site_logo/8", new MockResponse().setResponseCode(500));
        Robolectric.buildActivity(CustomerChatActivity.class, new Intent(activity, CustomerChatActivity.class).putExtra("orgId", "8")).setup();
        hosts.await("/h5/get_site_logo/8");
        assertEquals("uid=42&orgid=8&site_id=8", hosts.await("/v2/chat/user_info").getRequestUrl().query());
    }

    @Test
    public void closedBeforeTheTokenStartsNoSocket() {
        hosts.answer("/h5/kefu_gettoken", "{\"ret\":0,\"data\":{\"access_token\":\"t2\"}}");
        // This second activity's token is answered, but the activity is closed first, and its
        // socket must never open.
        CustomerChatActivity closed = Robolectric.buildActivity(CustomerChatActivity.class, new Intent(activity, CustomerChatActivity.class).putExtra("orgId", "8")).setup().get();
        hosts.await("/v2/chat/user_info");
        closed.onBackPressed();
        // The token request still arrives after closing. A second of idling then leaves time for
        // any socket attempt, and the chat server's count stays at the single upgrade made by
        // open().
        hosts.await("/h5/kefu_gettoken");
        StandIns.idleFor(1000);
        assertEquals(1, hosts.chat.getRequestCount());
    }

    @Test
    public void sendGoesOverTheWebSocketAndShowsAsOwn() throws Exception {
        // Send with an empty box only focuses the box and sends nothing, since the next message
        // the server gets is hello.
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(activity.findViewById(R.id.edit_chat).hasFocus());
        ((EditText) activity.findViewById(R.id.edit_chat)).setText("hello");
        activity.findViewById(R.id.btn_send).performClick();
        // The typed text goes over the socket as the message's content.
        assertEquals("hello", new JSONObject(hosts.chatMessage()).getString("content"));
        View row = row(0);
        assertEquals("hello", text(row));
        // Own messages are laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, row.findViewById(R.id.chat_row).getLayoutDirection());
        // The row's avatar is the headImg from user info.
        hosts.await("/ann.png");
        assertFalse(((TextView) row.findViewById(R.id.chat_time)).getText().toString().isEmpty());
        // Nothing more arrives within 300 ms, so one click sends one message.
        assertNull(hosts.chatReceived.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void serviceMessagesJoinTheListButNotInitReplies() {
        // A reply whose data holds init is not shown, so these three pushes make two rows.
        hosts.chatSocket.send("{\"data\":{\"init\":1}}");
        hosts.chatSocket.send("{\"data\":{\"type\":\"text\",\"content\":\"hi there\",\"send_time\":\"10:00\"}}");
        hosts.chatSocket.send("{\"data\":{\"type\":\"image\",\"content\":\"http://api.storefront.example/a.png\"}}");
        awaitRows(2);
        View row = row(0);
        assertEquals("hi there", text(row));
        // Service rows are left to right and load the store icon as their avatar.
        assertEquals(View.LAYOUT_DIRECTION_LTR, row.findViewById(R.id.chat_row).getLayoutDirection());
        hosts.await("/logo.png");
        // Image messages load their content URL.
        hosts.await("/a.png");
    }

    @Test
    public void selectedImagesAreUploadedAndSent() throws Exception {
        // The image button opens the multi-image picker with a limit of nine.
        activity.findViewById(R.id.btn_image).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(9, select.getIntExtra("max_select_count", 0));
        // A real 8x8 PNG is written to disk, because the upload sends the file's bytes.
        File image = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        hosts.answer("/upload", "{\"ret\":0,\"data\":{\"path\":\"http://support.storefront.example/u/1.png\"}}");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        // The picker's result is fed back with the path list under select_result.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The upload body has exactly the file's length.
        assertEquals(image.length(), hosts.await("/upload").getBodySize());
        // The path from the upload reply is what goes over the socket, and one own row appears for
        // it.
        assertEquals("http://support.storefront.example/u/1.png", new JSONObject(hosts.chatMessage()).getString("content"));
        awaitRows(1);
        hosts.await("/u/1.png");
    }

    private void pull() throws Exception {
        SwipeRefreshLoadLayout swipe = activity.findViewById(R.id.recycler_swipe);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 to 400 in 30-pixel steps, all stamped with the same time, starts the
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner tells the listener at its animation's end, which the host reaches in drawing only.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
    }

    @Test
    public void pullPutsTheHistoryOnTop() throws Exception {
        ((EditText) activity.findViewById(R.id.edit_chat)).setText("now");
        activity.findViewById(R.id.btn_send).performClick();
        // A 4x4 PNG is inlined as a base64 data URL inside an img tag, the form in which this
        // history reply carries images.
        String png = Base64.getEncoder().encodeToString(pngBytes());
        // History comes newest first: the newer text, then the older image.
        hosts.answer(HISTORY, "{\"retCode\":\"200\",\"chatList\":[{\"msg\":\"newer\",\"msgType\":\"0\",\"kfHeadImg\":\"http://api.storefront.example/k.png\",\"sendTime\":\"t2\"},"
                + "{\"msg\":\"<img src=\\\"data:image/png;base64," + png + "\\\">\",\"msgType\":\"1\",\"sendTime\":\"t1\"}]}");
        pull();
        // The history form asks for six records from start 0, with the chat token.
        assertEquals("guestId=42&orgId=7&start=0&count=6&token=chat-tok", StandIns.fields(hosts.await(HISTORY).getBody().readUtf8(), "guestId", "orgId", "start", "count", "token"));
        awaitRows(3);
        // The history is shown reversed above the message sent earlier: image, then newer, then
        // now. The inline image is decoded into the row's NetworkImageView.
        assertNotNull(((NetworkImageView) row(0).findViewById(R.id.chat_image)).getDrawable());
        assertEquals("newer", text(row(1)));
        assertEquals("now", text(row(2)));
        // The refresh spinner stops once the history is in.
        assertFalse(((SwipeRefreshLoadLayout) activity.findViewById(R.id.recycler_swipe)).isRefreshing());
    }

    @Test
    public void noMoreHistoryToastsAndStopsRefreshing() throws Exception {
        // Two answers are queued in order: the first pull gets an empty list, the second a failing
        // retCode.
        hosts.answer(HISTORY, "{\"retCode\":\"200\",\"chatList\":[]}");
        hosts.answer(HISTORY, "{\"retCode\":\"500\"}");
        SwipeRefreshLoadLayout swipe = activity.findViewById(R.id.recycler_swipe);
        for (int i = 0; i < 2; i++) {
            // Reset so that each round's toast is checked on its own.
            ShadowToast.reset();
            pull();
            hosts.await(HISTORY);
            StandIns.idleUntil(() -> !swipe.isRefreshing());
            assertFalse(swipe.isRefreshing());
            // Both cases end the same way: the no-more-records toast and the spinner stopped.
            assertEquals("已没有更多消息记录", ShadowToast.getTextOfLatestToast());
        }
        // Neither answer adds any rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emojiClickSendsItsGifAndShowsAsOwn() throws Exception {
        activity.findViewById(R.id.btn_emoji).performClick();
        RecyclerView emoji = activity.findViewById(R.id.emoji_recyclerview);
        // Lets the grid lay out before the holder at position 2 is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        emoji.findViewHolderForAdapterPosition(2).itemView.performClick();
        JSONObject sent = new JSONObject(hosts.chatMessage());
        assertEquals("query", sent.getString("event"));
        // An emoji is sent as an img tag pointing at its gif.
        assertEquals("<img src=\"http://support-assets.example/assets/img/global/face/hi.gif\">", sent.getString("content"));
        awaitRows(1);
        // It shows as an own row, right to left, which loads the gif and the own avatar.
        assertEquals(View.LAYOUT_DIRECTION_RTL, row(0).findViewById(R.id.chat_row).getLayoutDirection());
        hosts.await("/assets/img/global/face/hi.gif");
        hosts.await("/ann.png");
    }

    @Test
    public void backHidesTheEmojiGridThenFinishes() {
        activity.findViewById(R.id.btn_emoji).performClick();
        View grid = activity.findViewById(R.id.layout_emoji_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The first back only hides the open emoji grid; the second one finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listEndCallsLoadMoreUntilSwitchedOff() {
        // Thirty own messages make the list longer than the screen, so it can be scrolled to its
        // end.
        for (int i = 0; i < 30; i++) {
            ((EditText) activity.findViewById(R.id.edit_chat)).setText("m" + i);
            activity.findViewById(R.id.btn_send).performClick();
        }
        SwipeRefreshLoadLayout swipe = activity.findViewById(R.id.recycler_swipe);
        int[] calls = {0};
        // Counts calls to the load-more listener; an array is used so the lambda can change the
        // count.
        swipe.setLoadMoreListener(() -> calls[0]++);
        // Laying out the last row, scrolling back to the top, then scrolling down past the end
        // triggers load-more exactly once.
        row(29);
        list.scrollToPosition(0);
        row(0);
        list.scrollBy(0, 100000);
        assertEquals(1, calls[0]);
        // With load-more switched off, a fresh scroll to the end makes no further call.
        swipe.setLoadMore(false);
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertEquals(1, calls[0]);
    }

    /**
     * Small PNG bytes for the inline history image.
     */
    private static byte[] pngBytes() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
