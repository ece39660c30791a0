/*
 * Runs a customer-service chat screen that connects a shopper to a store's support over a
 * WebSocket and shows the conversation in a RecyclerView. Startup is a strict chain: onCreate
 * builds the views, getStoreIcon fetches the store avatar, getUserBaseInfo loads the nickname,
 * avatar and secret key, getUserToken trades a signed request for an access token, and
 * connectSystem opens the socket with a login message. Incoming messages, typed text, picked emoji
 * GIFs and uploaded photos all append ChatBaseBean rows to the shared chatList, which is handed
 * again to ChatAdapter before the list scrolls to the end. Row type "0" marks the support side,
 * "1" the customer and "2" a notice row. Pull-to-refresh pages older history into the top of the
 * list, using the offset start, which received Socket.IO messages, picked photos and loaded
 * history batches advance.
 */
package com.renvalin.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvalin.mall.adapter.ChatAdapter;
import com.renvalin.mall.adapter.EmojiAdapter;
import com.renvalin.mall.bean.AssignCustomerBean;
import com.renvalin.mall.bean.ChatBaseBean;
import com.renvalin.mall.bean.ChatHistoryBaseBean;
import com.renvalin.mall.bean.ChatHistoryBean;
import com.renvalin.mall.bean.ChatMessageBean;
import com.renvalin.mall.bean.ChatUserInfoBaseBean;
import com.renvalin.mall.bean.CustomerInfoBean;
import com.renvalin.mall.bean.MessageNewBean;
import com.renvalin.mall.bean.MessageNewInfoBean;
import com.renvalin.mall.bean.TokenBaseBean;
import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.listener.MessageResponeListener;
import com.renvalin.mall.model.ChatModel;
import com.renvalin.mall.net.GsonRequestHelper;
import com.renvalin.mall.utils.AdapterUtils;
import com.renvalin.mall.utils.ContentUtil;
import com.renvalin.mall.utils.DateUtils;
import com.renvalin.mall.utils.LogUtils;
import com.renvalin.mall.utils.Md5;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.utils.UIResize;
import com.renvalin.mall.utils.Util;
import com.renvalin.mall.widget.ItemDecorationDivider;
import com.renvalin.mall.widget.SwipeRefreshLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * 聊天界面
 */
public class CustomerChatActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the last measured screen size is shared by every instance and written again on
     * each onCreate through getScreenMatrix.
     */
    public static int screenWidth, screenHeight;
    /**
     * Ratios of screen height to 1136 and screen width to 640; see getScreenMatrix for a worked
     * value.
     */
    public static double scaleRate, scaleRate_W;

    private ChatAdapter adapter;
    private EmojiAdapter emojiAdapter;
    private Toolbar toolbar;
    private TextView text_notice;
    private EditText edit_chat;
    private LinearLayout layout_emoji_grid;
    private Button btn_image;
    private ViewPager face_viewpager;
    private RecyclerView chat_recyclerview, emoji_recyclerview;
    private SwipeRefreshLoadLayout swipeRefreshLayout;
    private WebSocketClient webSocket;
    /**
     * Numeric org id parsed from the "orgId" extra, defaulting to 1; it is sent in requests and is
     * part of the token signature.
     */
    int orgId;
    /**
     * Holds the same "orgId" extra as text; it is the site id in the store-logo URL, the user-info
     * query and every WebSocket payload.
     */
    private String storeId;
    private String storeName;
    private String offiOrgId;
    private String offiStoreId;
    private String offiStoreName;
    private int guestId;
    private String token;
    /**
     * Tracks whether the emoji grid is shown; the input box, list taps, the emoji button and
     * back() change it together with layout_emoji_grid's visibility so the two stay in step.
     */
    private boolean isVisbilityEmoji = false;
    private List<Integer> emojiList = new ArrayList<>();
    /**
     * Ten drawables shown in the emoji grid; position i here is paired with gifUrls[i] when an
     * emoji is picked, so both arrays must keep the same length and order.
     */
    private int[] res = {R.drawable.emoji_2600, R.drawable.emoji_2601,
            R.drawable.emoji_2602, R.drawable.emoji_2603, R.drawable.emoji_2604, R.drawable.emoji_2605,
            R.drawable.emoji_2606, R.drawable.emoji_2607, R.drawable.emoji_2608, R.drawable.emoji_2609};
    /**
     * GIF address per emoji position, sent as an image message when that emoji is picked.
     */
    private String[] gifUrls = {
            "http://support-assets.example/assets/img/global/face/糗大了.gif",
            "http://support-assets.example/assets/img/global/face/飞吻.gif",
            "http://support-assets.example/assets/img/global/face/hi.gif",
            "http://support-assets.example/assets/img/global/face/害怕.gif",
            "http://support-assets.example/assets/img/global/face/派红包.gif",
            "http://support-assets.example/assets/img/global/face/送玫瑰.gif",
            "http://support-assets.example/assets/img/global/face/生气.gif",
            "http://support-assets.example/assets/img/global/face/伤心.gif",
            "http://support-assets.example/assets/img/global/face/挖鼻孔.gif",
            "http://support-assets.example/assets/img/global/face/晕.gif"
    };
    /**
     * Raw "chat_params" extra; assignCustomer adds it to its JSON only when it is non-empty.
     */
    String chat_params_str = "";

    private static final String GET_STORE_ICON = "http://api.storefront.example/h5/get_site_logo/";
    /**
     * Replaced in onCreate by the chat_server_url string resource before any connection is made.
     */
    private String webSocketUrl = "wss://203.0.113.10:8686";
    /**
     * Store avatar URL filled by getStoreIcon; it stays empty if that request fails and is used as
     * the icon on every message received over the WebSocket.
     */
    private String storeIconUrl = "";
    /**
     * Login JSON built by connectSystem; onOpen sends it on each open, including automatic
     * reconnections, so the server identifies the user again after a drop.
     */
    private String loginMessage;
    private Gson gson;
    private Socket mSocket;
    private CustomerInfoBean kfInfo;
    private String retMsg;
    /**
     * Each Socket.IO listener below moves its work onto the UI thread with runOnUiThread, because
     * Toasts and views may only be touched there.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CustomerChatActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                }
            });
        }
    };
    /**
     * When the Socket.IO connection opens, assignCustomer runs on the UI thread.
     */
    private Emitter.Listener connect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assignCustomer();
                }
            });
        }
    };
    /**
     * Reads args[0] as a JSON string; a non-empty retMsg is only shown as a Toast, otherwise each
     * entry of msgList becomes a row typed by its msgType and the list scrolls to the last row.
     */
    private Emitter.Listener assignCustomer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CustomerChatActivity.this, "分配客服", Toast.LENGTH_SHORT).show();
                    String jsonData = (String) args[0];
                    AssignCustomerBean bean = gson.fromJson(jsonData, new TypeToken<List<AssignCustomerBean>>() {
                    }.getType());
                    if (bean != null) {
                        String retMsg = bean.getRetMsg();
                        if (!TextUtils.isEmpty(retMsg)) {
                            Toast.makeText(CustomerChatActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            List<ChatHistoryBaseBean> msgList = bean.getMsgList();
                            for (ChatHistoryBaseBean chatBean : msgList) {
                                ChatBaseBean chatBaseBean = new ChatBaseBean(chatBean.getMsg(),
                                        chatBean.getKfHeadImg(), chatBean.getMsgType(), 0);
                                chatList.add(chatBaseBean);
                            }
                            adapter.setChatList(chatList);
                            adapter.notifyDataSetChanged();
                            chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
                        }
                    }
                }
            });
        }
    };
    /**
     * Only logs the disconnect; no row is added and no reconnect is started here.
     */
    private Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("TAG", "listener disconnect ");
                }
            });
        }
    };
    /**
     * Single backing list for the chat RecyclerView; every append path adds here, calls
     * adapter.setChatList and notifyDataSetChanged, then scrolls to size - 1.
     */
    List<ChatBaseBean> chatList = new ArrayList<>();
    private String testImageUrl = "http://down.tutu001.com/d/file/20101129/2f5ca0f1c9b6d02ea87df74fcc_560.jpg";
    String nickName, headImg, secretKey;
    /**
     * Read when the activity object is created; getUserToken later parses it into guestId, so it
     * must be a decimal integer string.
     */
    String uid = SPHelper.getUid();
    ChatModel chatModel;
    private String krMobile = null;
    private boolean isHasQueryChat = false;
    /**
     * Handles a Socket.IO message whose args[0] is a JSONObject. msgType "1" is the customer's own
     * message and is ignored, and "0" is the support side and becomes a row. Text goes through
     * Html.fromHtml to strip markup. For images, parseHtml pulls out the first link, which is then
     * decoded from a base64 data URI into a Bitmap or kept as a remote URL.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    System.out.println("msg data:" + data);
                    if (data != null) {
                        MessageNewInfoBean bean = gson.fromJson(data.toString(),new TypeToken<MessageNewInfoBean>(){}.getType());
                        MessageNewBean msgBean = bean.getMsgInfo();
                        if (msgBean != null) {
                            String type = msgBean.getMsgType();
                            if (type.equals("1")) {// 客户
                                //customer is self,no do any thing!
                            } else if (type.equals("0")) {// 客服
                                ChatBaseBean chatBaseBean;
                                boolean isHasBase = Util.isHasImg(msgBean.getMsg());//判断是文字还是图片
                                if (!isHasBase) {//文字消息
                                    String msg = Html.fromHtml(msgBean.getMsg()).toString();
                                    chatBaseBean = new ChatBaseBean(msg, msgBean.getKfHeadImg(), type, 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                } else {//图片消息
                                    // Image rows carry placeholder text, with the picture itself
                                    // in the Bitmap or the URL set below.
                                    chatBaseBean = new ChatBaseBean("显示图片", msgBean.getKfHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                    String imgUrl = parseHtml(msgBean.getMsg());
                                    if (Util.isBase64(imgUrl)) {//是否为图片的base64
                                        chatBaseBean.setBitmap(Util.getBitmap(parseBase64(imgUrl)));
                                    } else {
                                        chatBaseBean.setImgUrl(imgUrl);
                                    }
                                }
                                chatList.add(chatBaseBean);
                                adapter.setChatList(chatList);
                                adapter.notifyDataSetChanged();
                                chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
                                // Each received support message also moves the history offset, so
                                // the next page does not return it again.
                                start++;
                            }
                        }

                    }
                }
            });
        }
    };
    /**
     * Server offset for history paging; it is sent as "start" with each history request.
     */
    private int start = 0;
    /**
     * Page size sent as "count" with each history request.
     */
    private int count = 6;
    /**
     * Scroll correction for refreshChatHistory: after a batch is prepended the list scrolls to
     * size - 1 - index, then index grows by the batch size, and it resets to 1 when the server has
     * no more.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_customer_chat);
        // storeId and orgIdStr both come from the same "orgId" extra; one is kept as text, the
        // other parsed.
        storeId = getIntent().getStringExtra("orgId");
        storeName = getIntent().getStringExtra("storeName");
        if (TextUtils.isEmpty(storeName)) {
            storeName = "示例店官方客服";
        }
        String orgIdStr = getIntent().getStringExtra("orgId");
        if (!TextUtils.isEmpty(orgIdStr)) {
            // Throws NumberFormatException if the extra is not a decimal integer; a missing or
            // empty extra falls back to org 1.
            orgId = Integer.parseInt(orgIdStr);
        } else {
            orgId = 1;
        }
        chat_params_str = getIntent().getStringExtra("chat_params");
        // Replaces the field default, so this resource string is the address startWebSocket
        // actually uses.
        webSocketUrl = getString(R.string.chat_server_url);
        LogUtils.e("TAG", chat_params_str);
        gson = new Gson();
        // Must run before initView, because the view sizing there reads the scale factors this
        // stores in SPHelper.
        getScreenMatrix();
        // initView ends by calling getStoreIcon, which starts the whole login chain.
        initView();

    }

    /**
     * Fetches the logo URL for site storeId and keeps the response's "data" field in storeIconUrl.
     * Every outcome, whether a network error, a response, or a body that fails JSON parsing, goes
     * on to getUserBaseInfo, so a missing logo never blocks the chat; it only leaves received
     * messages without an icon.
     */
    public void getStoreIcon() {
        OkHttpUtils.get()
                .url(GET_STORE_ICON + storeId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //头像获取失败也继续请求客户信息
                        Log.d("webSocket:异常", e.toString());

                        getUserBaseInfo();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("webSocket:", response);
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            if (json.has("data") && !json.isNull("data")) {//会话中会用到的店家头像
                                storeIconUrl = json.getString("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //获取头像之后再请求客户信息
                        getUserBaseInfo();
                    }
                });
    }

    /**
     * Builds the WebSocket client for webSocketUrl and connects it. A malformed URI is logged and
     * leaves webSocket null, and then attemptSend and sendImageMsg only log instead of sending.
     * loginMessage must be set before this call, because onOpen sends it as soon as the socket
     * opens.
     */
    private void startWebSocket() {
        URI uri;
        try {
            uri = new URI(webSocketUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();

            return;
        }
        webSocket = new WebSocketClient(uri) {
            @Override
            public void onOpen() {
                Log.e("webSocket", "连接成功");
                // Runs on every successful open, including automatic reconnects, so the login is
                // sent again each time.
                send(loginMessage);
            }

            @Override
            public void onTextReceived(final String message) {
                Log.e("webSocket", "回复：" + message);

                // The row is built on the UI thread because chatList and the adapter are also
                // changed there by every other path.
                CustomerChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            JSONObject jsonObject;
                            ChatMessageBean msgBean = null;
                            try {
                                jsonObject = new JSONObject(message);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A payload whose data object has an "init" key adds no row.
                                if(data.has("init")){
                                    return;
                                }

                                // If the text is not JSON or has no "data" object, the
                                // JSONException is caught, msgBean stays null and nothing is
                                // shown.
                                msgBean = gson.fromJson(data.toString(), ChatMessageBean.class);

                            }  catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(msgBean!=null){
                                ChatBaseBean mMessage = new ChatBaseBean();
                                // Type "text" puts the content in the message body; any other type
                                // treats the content as an image URL.
                                if(msgBean.getType().equals("text")){
                                    mMessage.setMsgContent(msgBean.getContent());
                                }else {
                                    mMessage.setImgUrl(msgBean.getContent());
                                }

                                // Received rows always use the store logo and type "0", marking
                                // them as support-side messages.
                                mMessage.setUserIcon(storeIconUrl);
                                mMessage.setType("0");
                                mMessage.setTime(msgBean.getSend_time());
                                chatList.add(mMessage);
                                adapter.setChatList(chatList);
                                adapter.notifyDataSetChanged();
                                chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
                            }
                        }
                    }
                });

            }

            @Override
            public void onBinaryReceived(byte[] data) {
                //收到二进制消息时的回调
                Log.e("webSocket", "onBinaryReceived：" + data.toString());

            }

            @Override
            public void onPingReceived(byte[] data) {

            }

            @Override
            public void onPongReceived(byte[] data) {
            }

            @Override
            public void onException(Exception e) {
                //错误回调
                Log.e("webSocket", "onException：" + e.toString());
            }

            @Override
            public void onCloseReceived() {
                //当连接关闭时回调
                Log.e("webSocket", "关闭webSocket");

            }
        };
        //设置WebSocket的参数
        webSocket.setConnectTimeout(10000);
        // Timeouts are in milliseconds: 10 s to connect and 60 s for reads; automatic reconnection
        // retries every 5 s, and each success runs onOpen again.
        webSocket.setReadTimeout(60000);
        //设置自动重连的时间间隔
        webSocket.enableAutomaticReconnection(5000);
        //连接
        webSocket.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // webSocket stays null until the token step reaches startWebSocket, so this check covers a
        // screen closed before login finished.
        if (webSocket != null) {
            //关闭WebSocket
            webSocket.close();
        }
    }

    /**
     * Second step of the startup chain: loads the user's nickname, avatar and support secret key
     * for this org and site, then calls getUserToken. The request carries its values in the URL
     * query string. A network error shows a Toast, and a ret other than 0 ends the chain with no
     * socket connection.
     */
    private void getUserBaseInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPHelper.getAccess_token());
        params.put("uid", SPHelper.getUid());
        params.put("orgid", String.valueOf(orgId));
        params.put("site_id", storeId);
        // 获取用户基本信息
        String url = ApiDefine.KRAPI_CHAT_USER_INFO + "?uid=" + SPHelper.getUid() + "&orgid=" + orgId + "&site_id=" + storeId;
        System.out.println("get_user_info url:" + url);
        GsonRequestHelper helper = new GsonRequestHelper(this);
        helper.sendGETRequest(url, ChatUserInfoBaseBean.class, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(CustomerChatActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object data) {
                ChatUserInfoBaseBean bean = (ChatUserInfoBaseBean) data;
                if (bean != null && bean.getRet() == 0) {
                    nickName = bean.getNickName();
                    headImg = bean.getHeadImg();
                    // secretKey is used only in the token signature, so getUserToken must run
                    // after this assignment.
                    secretKey = bean.getKf_secret_key();
                    //获取token
                    getUserToken();
                }
            }
        });

    }

    /**
     * 获取分辨率矩阵
     */
    private void getScreenMatrix() {
        // Example: a 1080 x 1920 screen gives scaleRate_W = 1080 / 640 = 1.6875 and scaleRate =
        // 1920 / 1136 ≈ 1.690, which are saved so the sizing helpers can scale views from a 640 x
        // 1136 design.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scaleRate_W = screenWidth * 1.0 / 640;
        scaleRate = screenHeight * 1.0 / 1136;
        SPHelper.setScaleRate((float) scaleRate);
        SPHelper.setScaleRate_W((float) scaleRate_W);

        System.out.println("screenW=" + screenWidth + " screenH=" + screenHeight
                + " scaleRate_W=" + scaleRate_W + " scaleRate_H=" + scaleRate);

    }

    /**
     * Sets up the title text, the close button and, when the layout has a comm_toolbar, the
     * Toolbar; every close control goes through back(), so an open emoji panel is dismissed before
     * the screen finishes.
     */
    private void initToolbar() {

        TextView text_chat_title = (TextView) findViewById(R.id.text_chat_title);
        text_chat_title.requestFocus();
        // The title width comes from 330 design units and the stored width factor.
        text_chat_title.getLayoutParams().width = (int) AdapterUtils.getImageWidth(SPHelper.getScaleRate_W(), 330);//可用空间
        text_chat_title.setText(storeName);

        ImageButton img_chat_close = (ImageButton) findViewById(R.id.img_chat_close);
        UIResize.setLinearResizeUINew3(img_chat_close, 22, 12);//放大缩小

        LinearLayout layout_close = (LinearLayout) findViewById(R.id.layout_close);
        layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        View v = this.findViewById(R.id.comm_toolbar);
        if (v != null) {
            // comm_toolbar may be the Toolbar itself or a wrapper that contains base_toolbar.
            if (v instanceof Toolbar) {
                toolbar = (Toolbar) v;
            } else {
                toolbar = (Toolbar) v.findViewById(R.id.base_toolbar);
            }
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.img_chat_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });


            TextView toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(storeName);
            toolbarTitle.requestFocus();
            if (toolbarTitle != null) {
                // Hides the action bar's built-in title so only the custom toolbar_title text
                // shows.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Binds and sizes the input bar, emoji panel and chat list, wires their listeners, and starts
     * the network chain with getStoreIcon as its last step, after the adapter exists, so later
     * callbacks have a list to append to.
     */
    private void initView() {
        initToolbar();
        text_notice = (TextView) findViewById(R.id.text_notice);

        // edit_chat
        UIResize.setLinearResizeUINew3(findViewById(R.id.rl_chat_opt), 640, 85);//底部输入栏整体尺寸
        edit_chat = (EditText) findViewById(R.id.edit_chat);

        edit_chat.getLayoutParams().height = (int) AdapterUtils.getImageHeight(SPHelper.getScaleRate_W(), 60);//输入框高度

        // Touching the input box closes the emoji panel; returning false lets the EditText still
        // handle the touch and bring up the keyboard.
        edit_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isVisbilityEmoji = false;
                layout_emoji_grid.setVisibility(View.GONE);
                return false;
            }
        });

        // btn_image
        btn_image = (Button) findViewById(R.id.btn_image);
        UIResize.setLinearResizeUINew3(btn_image, 50, 50);
        btn_image.setOnClickListener(this);
        findViewById(R.id.btn_emoji).setOnClickListener(this);

        // btn_send
        Button btn_send = (Button) findViewById(R.id.btn_send);
        UIResize.setRelativeResizeUI(btn_send, 110, 62);
        btn_send.setOnClickListener(this);

        // layout_emoji_grid
        layout_emoji_grid = (LinearLayout) findViewById(R.id.layout_emoji_grid);
        // Sizes here use the same 640-wide design units as scaleRate_W.
        UIResize.setLinearResizeUINew3(layout_emoji_grid, 640, 255);

        // face_viewpager
        face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
        UIResize.setLinearResizeUINew3(face_viewpager, 640, 220);

        // emoji_recyclerview
        emoji_recyclerview = (RecyclerView) findViewById(R.id.emoji_recyclerview);
        // emojiList must be filled before the adapter is built from it.
        addEmojiList();
        setEmojiRecyclerView(emoji_recyclerview, emojiList);

        // chat_recyclerview
        chat_recyclerview = (RecyclerView) findViewById(R.id.chat_recyclerview);
        // chat history pull down refresh;
        swipeRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.recycler_swipe);
        // Pulling down loads older history into the top of the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshChatHistory();
            }
        });

        swipeRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {
            @Override
            public void loadMore() {
                //已全部加载
                swipeRefreshLayout.setLoadMore(false);
            }
        });

        setTitle(storeName);
        // Creates adapter over chatList; every later append depends on this having run.
        setChatRecyclerView(chat_recyclerview, chatList);

        //获取头像,获取完头像后再请求用户信息并连接webSocket
        getStoreIcon();
    }

    private void addEmojiList() {
        for (int i = 0; i < res.length; i++) {
            emojiList.add(res[i]);
        }
    }

    /**
     * Lays out the emoji drawables four to a row. Picking position pos sends gifUrls[pos], after
     * Util.parseHttpMsg, as a WebSocket image message and shows the unprocessed URL as the user's
     * own image row.
     */
    private void setEmojiRecyclerView(RecyclerView recycler_view, List<Integer> emojiList) {
        recycler_view.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);//每行4个表情
        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.addItemDecoration(new ItemDecorationDivider(this, R.drawable.recycler_view_divide, 0));
        emojiAdapter = new EmojiAdapter(this, emojiList);
        emojiAdapter.setOnEmojiSelectListener(new EmojiAdapter.OnEmojiSelectListener() {
            @Override
            public void onEmojiSelect(int pos) {
                String gifHttpUrl = Util.parseHttpMsg(gifUrls[pos]);
                getChatJson(gifHttpUrl);
                sendImageMsg(gifHttpUrl, gifUrls[pos]);
            }
        });
        recycler_view.setAdapter(emojiAdapter);
    }

    /**
     * Vertical list over chatList, scrolled to the last row at start; tapping the list hides the
     * keyboard and closes the emoji panel if it is open.
     */
    private void setChatRecyclerView(RecyclerView recycler_view, List<ChatBaseBean> chatList) {
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.addItemDecoration(new ItemDecorationDivider(this, R.drawable.recycler_view_divide, 0));
        adapter = new ChatAdapter(this, chatList);
        recycler_view.setAdapter(adapter);
        recycler_view.getLayoutManager().scrollToPosition(chatList.size() - 1);//先到底

        adapter.setOnRecyclerViewClickListener(new ChatAdapter.OnRecyclerViewClickListener() {
            @Override
            public void onRecyclerClick() {
                hideInputManager(CustomerChatActivity.this);
                if (isVisbilityEmoji) {
                    //如果表情选择框处于显示状态,此时列表被点击,则让其隐藏
                    isVisbilityEmoji = false;
                    layout_emoji_grid.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                attemptSend();
                break;
            case R.id.btn_image:
                selectImages();
                break;
            case R.id.btn_emoji:
                // Toggles the emoji panel; the flag and the visibility change together.
                isVisbilityEmoji = !isVisbilityEmoji;
                layout_emoji_grid.setVisibility(isVisbilityEmoji ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * PNG is lossless, so compress ignores the quality value of 100.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Request code that ties selectImages to onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Last picked paths, offered as the preselected list the next time the picker opens.
     */
    private ArrayList<String> mSelectPath;

    /**
     * For each picked path this advances start, builds a base64 copy through Util with a size
     * argument of 500, and uploads the file. sendImageMsg sends the path and adds the image row
     * only when the upload replies with ret 0 and a data.path. Rows therefore appear in the order
     * uploads finish, not the order they were picked, and a failed upload only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                for (String p : mSelectPath) {
                    start++;
                    String imgBase64 = Util.parseImgMsg(Util.imgToBase64(Util.decodeUriAsBitmap(p), 500));

                    File file = new File(p);
                    OkHttpUtils.postFile()
                            .file(file)
                            .url("http://support.storefront.example/upload")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.e("webSocket", e.toString());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(response);
                                        if (json.has("ret") && !json.isNull("ret")) {
                                            int ret = json.getInt("ret");
                                            if (ret == 0) {
                                                if (json.has("data") && !json.isNull("data")) {
                                                    String imageData = json.getString("data");
                                                    // "data" is itself a JSON string, so it is parsed a
                                                    // second time to reach "path".
                                                    JSONObject jsonObject = new JSONObject(imageData);
                                                    if (jsonObject.has("path") && !jsonObject.isNull("path")) {
                                                        String imagePath = jsonObject.getString("path");
                                                        Log.e("webSocket", "发送图片返回的地址：" + imagePath);

                                                        sendImageMsg(imagePath, imagePath);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    JSONObject chatJson = getChatJson(imgBase64);
                    System.out.println("chatJson:" + chatJson.toString());
                }
            }
        }
    }

    /**
     * Sends the image message over the WebSocket and shows the image as the user's own row.
     */
    private void sendImageMsg(String message, String imagePath) {
        // message is what goes to the server and imagePath what the row shows; uploads pass the
        // server path for both, emoji pass the URL after and before Util.parseHttpMsg.
        if (webSocket != null) {
            webSocket.send(getWebSocketSendMessage(message));
        } else {
            Log.e("webSocket", "断开连接");
        }
        // The row is added even when no client exists, so the image appears although nothing was
        // sent.
        ChatBaseBean mMessage = new ChatBaseBean();
        mMessage.setType("1");
        mMessage.setTime(DateUtils.getDateDetail(System.currentTimeMillis()));
        mMessage.setUserIcon(headImg);
        mMessage.setImgPath(imagePath);
        chatList.add(mMessage);
        adapter.setChatList(chatList);
        adapter.notifyDataSetChanged();
        chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
    }

    /**
     * Opens the multi-image picker with the camera allowed, up to 9 images in multi-select mode,
     * preselecting the previous choice; results return to onActivityResult under REQUEST_IMAGE.
     */
    private void selectImages() {
        Intent intent = new Intent(CustomerChatActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 9);
        // 设置模式为多选
        intent.putExtra("select_count_mode", 1);
        // 默认选择图片
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The first back press only closes an open emoji panel; with the panel closed it finishes the
     * screen with a slide-down animation.
     */
    private void back() {
        if (isVisbilityEmoji) {
            isVisbilityEmoji = false;
            layout_emoji_grid.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInputManager(Context context) {
        // Any failure, for example getCurrentFocus returning null when nothing has focus, is
        // caught and logged so a tap on the list cannot crash the screen; context must be an
        // Activity.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(((Activity) context)
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("CHAT", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Third step of the chain: posts uid, orgId, a millisecond timestamp and an MD5 sign to get an
     * access token, then connects. The sign is md5s over orgId, the timestamp and secretKey joined
     * as text; for example, orgId 1 and timestamp "123" give md5s("1123" + secretKey).
     */
    private void getUserToken() {
        //请求获取token
        String url = "https://api.storefront.example/h5/kefu_gettoken";
        System.out.println("url:" + url);
        Map<String, String> params = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = new Md5().md5s(orgId + timestamp + secretKey);
        System.out.println("sign:" + sign);
        System.out.println("orgId:" + orgId + "\ntimestamp:" + timestamp);

        params.put("uid", uid);
        params.put("orgId", String.valueOf(orgId));
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("webSocket tokken:", e.toString());
                        Toast.makeText(CustomerChatActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            if (json.has("ret") && !json.isNull("ret")) {
                                int ret = json.getInt("ret");
                                if (ret == 0) {
                                    if (json.has("data") && !json.isNull("data")) {
                                        String data = json.getString("data");
                                        JSONObject jsonObject = new JSONObject(data);
                                        if (jsonObject.has("access_token") && !jsonObject.isNull("access_token")) {
                                            token = jsonObject.getString("access_token");

                                            // uid must be a decimal integer, because a
                                            // NumberFormatException here is not caught; only
                                            // JSONException is handled.
                                            guestId = Integer.parseInt(uid);
                                            //连接websocket(界面已关闭则不再连接)
                                            if (!isFinishing()) {
                                                // Skips connecting once the screen is finishing,
                                                // because onDestroy only closes a client that
                                                // already exists.
                                                connectSystem(token);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the login payload in loginMessage (token, guestId, site, nickname, event "query",
     * content "init") and then starts the socket. The field must be set first because onOpen sends
     * it. onTextReceived drops payloads whose data has an "init" key.
     */
    private void connectSystem(String token) {
        JSONObject json_login = new JSONObject();
        try {
            json_login.put("token", token);
            json_login.put("uid", guestId);
            json_login.put("site_id", storeId);
            json_login.put("nickname", nickName);
            json_login.put("event", "query");
            json_login.put("content", "init");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出token
        Log.e("webSocket", "connectSystem: uid=" + guestId + " site_id=" + storeId);

        loginMessage = json_login.toString();
        //连接websocket,连接成功(及每次重连成功)后在onOpen中发送登录消息
        startWebSocket();
    }

    /**
     * Builds an assignment JSON with chat_params when present, guestId, orgId, the platform
     * "android" and the app version code, and logs it; the Socket.IO connect listener calls it.
     */
    private void assignCustomer() {//不会走
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(chat_params_str)) {
                jsonObject.put("chat_params", chat_params_str);
            }
            jsonObject.put("guestId", guestId);
            jsonObject.put("orgId", orgId);
            jsonObject.put("ostype", "android");
            jsonObject.put("version", ContentUtil.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.e("assignCustomer", jsonObject.toString());
    }

    /**
     * Creates ChatModel on first use and reports a message as read; a retCode of "200" is logged
     * as success. Each response replaces the shared gson field with a new instance.
     */
    private void noticeMsgRead(int orgId, String token, int guestId, String msgType, String messageId, String kfCode) {
        if (chatModel == null) {
            chatModel = new ChatModel(this);
        }
        chatModel.noticeRead(orgId, token, guestId, msgType, messageId, kfCode, new MessageResponeListener() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.e("TAG", "error");
            }

            @Override
            public void onMessageRespone(String json, String url, Object tag) {
                gson = new Gson();
                TokenBaseBean bean = gson.fromJson(json, TokenBaseBean.class);
                if (bean.getRetCode().equals("200")) {
                    LogUtils.e("TAG", "success");
                }
            }
        });
    }

    /**
     * Appends a type "2" notice row that carries retMsg and krMobile with the current time, then
     * clears the input box.
     */
    private void noticeOpt(String retMsg) {
        String time = DateUtils.getDateDetail(System.currentTimeMillis());
        ChatBaseBean mMessage = new ChatBaseBean();
        mMessage.setTime(time);
        mMessage.setMsgContent(retMsg);
        mMessage.setType("2");
        mMessage.krMobile = krMobile;
        chatList.add(mMessage);
        adapter.setChatList(chatList);
        adapter.notifyDataSetChanged();
        chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
        edit_chat.setText("");
    }

    /**
     * Sends the message.
     */
    private void attemptSend() {
        String message = edit_chat.getText().toString();
        // An empty box only moves focus back to the input; nothing is sent or shown.
        if (TextUtils.isEmpty(message)) {
            edit_chat.requestFocus();
        } else {
            // 通过webSocket发送消息
            if (webSocket != null) {
                webSocket.send(getWebSocketSendMessage(message));
            } else {
                Log.e("webSocket", "断开连接");
            }
            // addMsg reads the text from the box again and then clears it, so the box must still
            // hold the text at this point.
            addMsg();
        }
    }

    @NonNull
    private String getWebSocketSendMessage(String message) {
        JSONObject json_login = new JSONObject();
        try {
            json_login.put("token", token);
            json_login.put("uid", guestId);
            json_login.put("site_id", storeId);
            json_login.put("nickname", nickName);
            json_login.put("event", "query");
            json_login.put("content", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_login.toString();
    }

    /**
     * 组装客户发送消息的JSON
     */
    private JSONObject getChatJson(String msg) {
        // Builds the customer message JSON for the assigned support agent. Without kfInfo the
        // agent fields fall back to kfCode "-1" and empty strings. msgType is always "1", the
        // customer, and clientMsgId is the current time in milliseconds, so two calls in the same
        // millisecond share an id.
        String kfCode = "-1";
        String kfName = "";
        String kfHeadImg = "";
        if (kfInfo != null) {
            kfCode = kfInfo.getKfCode();
            kfName = kfInfo.getNickName();
            kfHeadImg = kfInfo.getHeadImg();
        }
        String msgType = "1";
        String clientMsgId = String.valueOf(System.currentTimeMillis());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kfCode", kfCode);
            jsonObject.put("kfName", kfName);
            jsonObject.put("kfHeadImg", kfHeadImg);
            jsonObject.put("guestId", guestId);
            jsonObject.put("gName", nickName);
            jsonObject.put("gHeadImg", headImg);
            jsonObject.put("msgType", msgType);
            jsonObject.put("orgId", orgId);
            jsonObject.put("clientMsgId", clientMsgId);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the customer's own text row from the input box with the local time and the user's
     * avatar, appends it, scrolls to it and clears the box.
     */
    private void addMsg() {
        ChatBaseBean mMessage = new ChatBaseBean();
        mMessage.setMsgContent(edit_chat.getText().toString());
        mMessage.setType("1");
        mMessage.setTime(DateUtils.getDateDetail(System.currentTimeMillis()));
        mMessage.setUserIcon(headImg);
        chatList.add(mMessage);
        adapter.setChatList(chatList);
        adapter.notifyDataSetChanged();
        chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
        edit_chat.setText("");
    }

    /**
     * Loads one page of history from offset start with count entries and appends it to the end of
     * chatList. The server list is walked from last to first, so [A, B, C] is appended as C, B, A.
     * On retCode "200" with a non-empty batch, start grows by the batch size. A notice row with
     * retMsg is added on either outcome.
     */
    private void queryChatHistory() {
        String url = ApiDefine.QUERY_CHAT_RECORD;
        System.out.println("url:" + url);
        Map<String, String> params = new HashMap<>();
        params.put("guestId", String.valueOf(guestId));
        params.put("orgId", String.valueOf(orgId));
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        params.put("token", token);
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        gsonHelper.sendPOSTRequest(url, ChatHistoryBean.class, params, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object data) {
                ChatHistoryBean bean = (ChatHistoryBean) data;
                //return_code: 200
                if (bean.getRetCode().equals("200")) {
                    List<ChatHistoryBaseBean> historyList = bean.getChatList();

                    if (historyList != null && historyList.size() > 0) {
                        for (int j = historyList.size() - 1; j >= 0; j--) {
                            ChatHistoryBaseBean msgBean = historyList.get(j);
                            ChatBaseBean chatBaseBean;
                            boolean isHasBase = Util.isHasImg(msgBean.getMsg());
                            if (msgBean.getMsgType().equals("0")) {//客服消息
                                if (!isHasBase) {//文字消息
                                    String msg = Html.fromHtml(msgBean.getMsg()).toString();
                                    chatBaseBean = new ChatBaseBean(msg, msgBean.getKfHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                } else {
                                    chatBaseBean = new ChatBaseBean("显示图片", msgBean.getKfHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                    String imgUrl = parseHtml(msgBean.getMsg());
                                    if (Util.isBase64(imgUrl)) {
                                        chatBaseBean.setBitmap(Util.getBitmap(parseBase64(imgUrl)));
                                    } else {
                                        chatBaseBean.setImgUrl(imgUrl);
                                    }
                                }
                            } else {//客户自己的消息
                                if (!isHasBase) {//文字消息
                                    String msg = Html.fromHtml(msgBean.getMsg()).toString();
                                    chatBaseBean = new ChatBaseBean(msg, msgBean.getgHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                } else {
                                    chatBaseBean = new ChatBaseBean("显示图片", msgBean.getgHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                    String imgUrl = parseHtml(msgBean.getMsg());
                                    if (Util.isBase64(imgUrl)) {
                                        chatBaseBean.setBitmap(Util.getBitmap(parseBase64(imgUrl)));
                                    } else {
                                        chatBaseBean.setImgPath(imgUrl);
                                    }
                                }
                            }
                            chatList.add(chatBaseBean);
                            adapter.setChatList(chatList);
                        }
                        adapter.notifyDataSetChanged();
                        chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1);
                        start += historyList.size();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    noticeOpt(retMsg);
                } else {
                    noticeOpt(retMsg);
                }
            }
        });
    }

    /**
     * 提取html中的第一个http或data链接
     */
    private String parseHtml(String html) {
        String regex = "(http|data):\"?(.*?)(\"|>|\\s+)";
        String imgUrl = null;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(html);
        if (m.find()) {
            imgUrl = m.group().split("\"")[0];

        }
        LogUtils.e("imgUrl", "" + imgUrl);
        return imgUrl;
    }

    /**
     * Keeps the text after the first comma up to any second comma, which for a data URI such as
     * data:image/png;base64,AAAA is the payload AAAA; input with no comma throws
     * ArrayIndexOutOfBoundsException.
     */
    private String parseBase64(String imgUrl) {
        System.out.println("html :" + imgUrl);
        String imgUrlNew = imgUrl.split(",")[1];//取,后第一个
        System.out.println("imgUrlNew :" + imgUrlNew);
        return imgUrlNew;
    }

    /**
     * Sends the same request as queryChatHistory but inserts each batch at the top for
     * pull-to-refresh. Walking the server list from last to first with position = size - 1 - j
     * places, for [A, B, C], C at 0, B at 1 and A at 2, ahead of the rows already shown.
     */
    private void refreshChatHistory() {
        String url = ApiDefine.QUERY_CHAT_RECORD;
        System.out.println("url:" + url);
        Map<String, String> params = new HashMap<>();
        params.put("guestId", String.valueOf(guestId));
        params.put("orgId", String.valueOf(orgId));
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        params.put("token", token);
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        gsonHelper.sendPOSTRequest(url, ChatHistoryBean.class, params, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // A failed request leaves start and index unchanged, so pulling again retries the
                // same page.
                error.printStackTrace();
                Toast.makeText(CustomerChatActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object data) {
                ChatHistoryBean bean = (ChatHistoryBean) data;
                //return_code: 200
                if (bean.getRetCode().equals("200")) {
                    List<ChatHistoryBaseBean> historyList = bean.getChatList();
                    System.out.println();
                    if (historyList != null && historyList.size() > 0) {
                        for (int j = historyList.size() - 1; j >= 0; j--) {
                            ChatHistoryBaseBean msgBean = historyList.get(j);
                            System.out.println("msg:" + msgBean.getMsg());
                            ChatBaseBean chatBaseBean;
                            boolean isHasBase = Util.isHasImg(msgBean.getMsg());
                            if (msgBean.getMsgType().equals("0")) {//客服消息
                                if (!isHasBase) {//文字消息
                                    String msg = Html.fromHtml(msgBean.getMsg()).toString();
                                    chatBaseBean = new ChatBaseBean(msg, msgBean.getKfHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                } else {
                                    chatBaseBean = new ChatBaseBean("显示图片", msgBean.getKfHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                    String imgUrl = parseHtml(msgBean.getMsg());
                                    if (Util.isBase64(imgUrl)) {
                                        chatBaseBean.setBitmap(Util.getBitmap(parseBase64(imgUrl)));
                                    } else {
                                        chatBaseBean.setImgUrl(imgUrl);
                                    }
                                }
                            } else {//客户自己的消息
                                if (!isHasBase) {//文字消息
                                    String msg = Html.fromHtml(msgBean.getMsg()).toString();
                                    chatBaseBean = new ChatBaseBean(msg, msgBean.getgHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                } else {
                                    chatBaseBean = new ChatBaseBean("显示图片", msgBean.getgHeadImg(), msgBean.getMsgType(), 0);
                                    chatBaseBean.setTime(msgBean.getSendTime());
                                    String imgUrl = parseHtml(msgBean.getMsg());
                                    if (Util.isBase64(imgUrl)) {
                                        chatBaseBean.setBitmap(Util.getBitmap(parseBase64(imgUrl)));
                                    } else {
                                        chatBaseBean.setImgPath(imgUrl);
                                    }
                                }
                            }
                            // 历史消息插入到列表顶部
                            int position = historyList.size() - 1 - j;
                            chatList.add(position, chatBaseBean);
                            adapter.setChatList(chatList);
                        }
                        adapter.notifyDataSetChanged();
                        // Example: 5 rows plus a batch of 6 make 11 rows; with index 1 the list
                        // scrolls to row 9, and index becomes 7 for the next batch.
                        chat_recyclerview.getLayoutManager().scrollToPosition(chatList.size() - 1 - index);
                        start += historyList.size();
                        swipeRefreshLayout.setRefreshing(false);
                        index += historyList.size();

                    } else {
                        // An empty batch resets the scroll correction and stops the spinner; start
                        // is unchanged, so the next pull asks for the same offset.
                        index = 1;
                        Toast.makeText(CustomerChatActivity.this, "已没有更多消息记录", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // A code other than "200" is reported the same way as the end of history.
                    Toast.makeText(CustomerChatActivity.this, "已没有更多消息记录", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);

                }
            }
        });
    }

}
