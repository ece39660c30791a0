/*
 * Bridges a WebView page to native Android features: page script calls pay, onJsCall and
 * showQRCode, which dispatch to payment, screen navigation, listener callbacks, a timed promotion
 * dialog and an avatar change flow. Both payment paths end in mHandler, which toasts and reports
 * to OnPaySuccessListener with the success and fail URLs saved when the payment began: Alipay runs
 * a PayTask on a worker thread, and WeChat pay waits for a local broadcast. The avatar flow runs
 * from selectUserHeadIcon through the host's forwarded onActivityResult calls and cropping, then
 * uploads the file and updates the profile, with imageFilePath carrying the image Uri between
 * steps. The context passed in must be an Activity, because many paths cast it.
 */
package com.renvalin.mall.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalin.mall.BaseWebViewActivity;
import com.renvalin.mall.MainActivity;
import com.renvalin.mall.MessageCenterActivity;
import com.renvalin.mall.NewProfitActivity;
import com.renvalin.mall.OrderActivity;
import com.renvalin.mall.PanicBuyingActivity;
import com.renvalin.mall.R;
import com.renvalin.mall.Result;
import com.renvalin.mall.ShareCodeActivity;
import com.renvalin.mall.ShareEaringActivity;
import com.renvalin.mall.bean.BaseRetBean;
import com.renvalin.mall.bean.JumpToBean;
import com.renvalin.mall.bean.PayDataBean;
import com.renvalin.mall.bean.PromotionRushBean;
import com.renvalin.mall.bean.RenderBean;
import com.renvalin.mall.bean.UpImgBean;
import com.renvalin.mall.bean.WebInfoBean;
import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.net.GsonRequestHelper;
import com.renvalin.mall.utils.IncidentRecordUtils;
import com.renvalin.mall.utils.JumpLoginUtils;
import com.renvalin.mall.utils.LogUtils;
import com.renvalin.mall.utils.PictureUtil;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.utils.ToastUtils;
import com.renvalin.mall.widget.PromotionDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Volley response listener so that getRushGoods can receive its PromotionRushBean
 * result in onSuccess.
 */
public class BaseJavascriptInterface implements GsonRequestHelper.OnResponseListener {
    /**
     * The three constants are compared with the payType string that page script passes to pay.
     */
    public static final String ALIPAY = "0";
    public static final String WXPAY = "1";
    public static final String YEEPAY = "2";
    /**
     * These flags are the Message.what codes that mHandler switches on; they are used only inside
     * this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_WXPAY_SUCCESS_FLAG = 2;
    private static final int SDK_WXPAY_FAIL_FLAG = 3;
    private static final int SDK_WXPAY_CANCEL_FLAG = 4;
    private Context context;
    private Gson gson;
    /**
     * Set by the Alipay server response or by wxPay, and read later in mHandler when the payment
     * result arrives.
     */
    private String paySuccessUrl;
    private OnPaySuccessListener onPaySuccessListener;
    /**
     * Matches only the "WXPayCallBack" local broadcast, which carries the WeChat pay status to
     * MyBroadcastReceiver.
     */
    private IntentFilter filter;
    private OnParseShareDataListener onParseShareDataListener;
    private String payFailUrl;
    private String shopUrl;
    /**
     * Holds the delayed promotionRunnable posted from onSuccess; clearing it cancels a pending
     * promotion dialog.
     */
    private Handler promotionHandler = new Handler();
    /**
     * Stored so that the delayed promotionRunnable can show the bean fetched earlier.
     */
    private PromotionRushBean promotionRushBean;
    /**
     * The three codes are used with startActivityForResult and are checked in onActivityResult.
     * Camera 49 and gallery 48 each lead to crop 47.
     */
    private final int MEDIA_CAMERA_REQUEST_CODE = 49;
    private final int MEDIA_IMAGE_REQUEST_CODE = 48;
    private final int MEDIA_CROP_REQUEST_CODE = 47;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Content Uri of the image being edited: set by the camera branch of selectUserHeadIcon or by
     * the MEDIA_IMAGE result, then used as both input and output of the crop and queried in the
     * MEDIA_CROP branch.
     */
    private Uri imageFilePath;

    public BaseJavascriptInterface(Context context, String shopUrl) {
        this.context = context;
        this.shopUrl = shopUrl;
        gson = new GsonBuilder()
                .create();
        filter = new IntentFilter();
        filter.addAction("WXPayCallBack");
        myBroadcastReceiver = new MyBroadcastReceiver();
        // Clears any callbacks on the promotion handler, so no old promotion dialog is still
        // pending.
        promotionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from page script; chooses Alipay or WeChat pay by comparing payType with the ALIPAY
     * and WXPAY constants. Any other value starts no payment.
     */
    @JavascriptInterface
    public void pay(String jsonData, String payType) {
        if (payType.equals(BaseJavascriptInterface.ALIPAY)) {
            alipay(jsonData);
        } else if (payType.equals(BaseJavascriptInterface.WXPAY)) {
            wxPay(jsonData);
        } else if (payType.equals(BaseJavascriptInterface.YEEPAY)) {

        }
    }


    /**
     * Main entry from page script. The payload arrives URL-encoded and is decoded as UTF-8 before
     * most cases read it, and a decoding error makes the method return without acting.
     */
    @JavascriptInterface
    public void onJsCall(String type, String pJsonData) {
        LogUtils.e("TAG", "type = " + type + " jsonData = " + pJsonData);
        String jsonData;
        try {
            jsonData = URLDecoder.decode(pJsonData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        switch (type) {
            case "wxpay":
                wxPay(jsonData);
                break;
            case "alipay":
                alipay(jsonData);
                break;
            case "setShareData":
                // This case reads the raw, still-encoded pJsonData as a Uri and takes the JSON
                // from its share_data query parameter. If that parameter is empty or absent it
                // breaks without notifying the listener.
                Uri url = null;
                try {
                    url = Uri.parse(pJsonData);
                    if (TextUtils.isEmpty(url.getQueryParameter("share_data"))) {
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                WebInfoBean newWebInfoBean = gson.fromJson(url.getQueryParameter("share_data"), WebInfoBean.class);
                if (newWebInfoBean != null) {
                    parseData(newWebInfoBean);
                }
                break;
            case "share":
                WebInfoBean webInfoBean = gson.fromJson(jsonData, WebInfoBean.class);
                if (webInfoBean != null) {
                    shareData(webInfoBean);
                }
                break;
            // The bean's target names the native screen or action to run. Targets that match no
            // case do nothing.
            case "jumpTo":
                JumpToBean bean = gson.fromJson(jsonData, JumpToBean.class);
                if (bean != null) {
                    switch (bean.getTarget()) {
                        case "oneYuanData":

                            // Drops any promotion dialog still waiting to be shown, so that only
                            // the timer from the new fetch can fire.
                            promotionHandler.removeCallbacksAndMessages(null);
                            getRushGoods(bean.getParams().getGoods_id(),
                                    bean.getParams().getPromotion_id(), bean.getParams().getPromotion_goods_id());
                            break;
                        case "promotion":
                            // If the current screen was opened with fromPromotion=true, finishing
                            // it returns to the earlier screen instead of opening
                            // PanicBuyingActivity again.
                            boolean isFromPromotion = false;
                            if (((Activity) context).getIntent() != null) {
                                isFromPromotion = ((Activity) context).getIntent().getBooleanExtra("fromPromotion", false);
                            }
                            if (isFromPromotion) {
                                ((Activity) context).finish();
                            } else {
                                Intent intent = new Intent(context, PanicBuyingActivity.class);
                                context.startActivity(intent);
                            }
                            break;
                        case "avatar"://个人中心改变头像
                            selectUserHeadIcon();
                            break;
                        case "weixinOrder":
                            weixinOrder();
                            break;
                        // The four tab targets all open MainActivity and differ only in the
                        // "index" extra: index 0, store 1, shoppingcart 2, user 3.
                        case "index":
                            Intent indexIntent = new Intent(context, MainActivity.class);
                            indexIntent.putExtra("index",0);
                            context.startActivity(indexIntent);
                            break;
                        case "store":
                            Intent storeIntent = new Intent(context, MainActivity.class);
                            storeIntent.putExtra("index",1);
                            context.startActivity(storeIntent);
                            break;
                        case "shoppingcart":
                            Intent cartIntent = new Intent(context, MainActivity.class);
                            cartIntent.putExtra("index",2);
                            context.startActivity(cartIntent);
                            break;
                        case "user":
                            Intent userIntent = new Intent(context, MainActivity.class);
                            userIntent.putExtra("index",3);
                            context.startActivity(userIntent);
                            break;
                        case "money": {
                            Intent pursIntent = new Intent(context, NewProfitActivity.class);
                            context.startActivity(pursIntent);
                            break;
                        }
                        case "shareActivity":
                            Intent shareEarning = new Intent(context, ShareEaringActivity.class);
                            context.startActivity(shareEarning);
                            break;
                        case "invitation": {
                            Intent invitationIntent = new Intent(context, ShareCodeActivity.class);
                            String pShopUrl = ApiDefine.KRAPI_SHARE_CODE + SPHelper.getUserTag();
                            invitationIntent.putExtra("shopUrl", pShopUrl);
                            context.startActivity(invitationIntent);
                            break;
                        }
                        case "friends": {

                            break;
                        }
                        case "newsCenter":
                            // jumpLogin returns true when it has sent the user to log in instead;
                            // only when it returns false is the message centre opened.
                            if (!JumpLoginUtils.jumpLogin(context)) {
                                Intent messageIntent = new Intent(context, MessageCenterActivity.class);
                                context.startActivity(messageIntent);
                            }

                            break;
                        case "order_wait_confirm": {
                            Intent intent = new Intent(context, OrderActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        }
                        case "order": {
                            Intent orderIntent = new Intent(context, OrderActivity.class);
                            context.startActivity(orderIntent);
                            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        }
                        case "withdraw": {

                            break;
                        }
                    }
                }
                break;
            case "setRenderData":
                RenderBean renderBean = gson.fromJson(jsonData, RenderBean.class);
                if (renderBean != null) {
                    parseDataType(renderBean);
                }
                break;
            default:
                break;
        }
    }


    //显示二维码
    @JavascriptInterface
    public void showQRCode() {
        IncidentRecordUtils.recordIncident(context, 16, 23, "");
        Intent intent = new Intent(context, ShareCodeActivity.class);
        String pShopUrl = ApiDefine.KRAPI_SHARE_CODE + SPHelper.getUserTag();
        intent.putExtra("shopUrl", pShopUrl);
        context.startActivity(intent);
    }

    /**
     * Each of these private helpers forwards one event to OnParseShareDataListener. When no
     * listener is set the event is dropped.
     */
    private void parseData(WebInfoBean pWebInfoBean) {
        if (onParseShareDataListener != null) {
            onParseShareDataListener.onParse(pWebInfoBean);
        }
    }

    private void parseDataType(Object object) {
        if (onParseShareDataListener != null) {
            onParseShareDataListener.onPareDataType(object);
        }
    }

    private void shareData(WebInfoBean pWebInfoBean) {
        if (onParseShareDataListener != null) {
            onParseShareDataListener.onShare(pWebInfoBean);
        }
    }


    private void weixinOrder() {
        if (onParseShareDataListener != null) {
            onParseShareDataListener.onWeixinOrder();
        }
    }


    /**
     * Step one of Alipay: reads only order_id from the page JSON and posts it to the server with
     * the stored access token. The server's pay_params then supply the payment string and the
     * success and fail URLs.
     */
    public void alipay(String jsonData) {
        LogUtils.e("TAG", " alipay -- " + jsonData);
        PayDataBean bean = gson.fromJson(jsonData, PayDataBean.class);

        String order_id = bean.getOrder_id();
        String access_token = SPHelper.getAccess_token();
        OkHttpUtils
                .post()
                .url("https://api.store.example/v3/order/alipaynative")
                .addParams("order_id", order_id)
                .addParams("payment_code", "alipay")
                .addParams("access_token", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Proceeds only when ret is present and 0 and pay_params is present
                            // and non-null; otherwise the response is ignored.
                            if (json.has("ret") && !json.isNull("ret") && json.getInt("ret") == 0 && json.has("pay_params") && !json.isNull("pay_params")) {
                                String pay_params = json.getString("pay_params");

                                PayDataBean bean = gson.fromJson(pay_params, PayDataBean.class);

                                String payInfo = bean.getPayInfo();
                                paySuccessUrl = bean.getPay_success_url();
                                payFailUrl = bean.pay_fail_url;
                                // PayTask.pay blocks until the Alipay flow finishes, so it runs on
                                // a new thread and its result comes back through mHandler.
                                Runnable payRunnable = doAlipay(payInfo);
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private Runnable doAlipay(final String payInfo) {
        return new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                // The second argument asks the SDK to show its loading UI while it works.
                String result = alipay.pay(payInfo, true);

                // Posting to mHandler moves the result off the worker thread and onto the thread
                // whose Looper mHandler was bound to, where the toasts and listener calls run.
                Message msg = new Message();
                msg.what = BaseJavascriptInterface.SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
    }


    /**
     * Builds a WeChat PayReq straight from the page JSON, whose fields are all signed prepay
     * values. The success and fail URLs are saved for the later result.
     */
    public void wxPay(String jsonData) {
        LogUtils.e("jsonData", jsonData);
        PayDataBean bean = gson.fromJson(jsonData, PayDataBean.class);
        paySuccessUrl = bean.getPay_success_url();
        payFailUrl = bean.pay_fail_url;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        request.packageValue = bean.getPackageValue();
        request.sign = bean.getSign();
        request.extData = "app data";
        api.sendReq(request);
        // The receiver is registered after each request and unregisters itself after its first
        // broadcast, so each payment gets one status delivery.
        LocalBroadcastManager.getInstance(context).registerReceiver(myBroadcastReceiver, filter);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Result parses the raw Alipay result string; only its resultStatus decides
                    // the branch below.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        onPaySuccessListener.onPaySuccess(paySuccessUrl);
                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending status only shows a toast; neither listener method is
                            // called.
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值按支付失败处理
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                            onPaySuccessListener.onPayFail(payFailUrl);
                        }
                    }
                    break;
                }

                case SDK_WXPAY_CANCEL_FLAG: {
                    ToastUtils.makeText(context, "支付取消").show();//取消
                    onPaySuccessListener.onPayFail(payFailUrl);
                    break;
                }
                case SDK_WXPAY_FAIL_FLAG: {
                    ToastUtils.makeText(context, "支付失败").show();
                    onPaySuccessListener.onPayFail(payFailUrl);
                    break;
                }
                case SDK_WXPAY_SUCCESS_FLAG: {
                    ToastUtils.makeText(context, "支付成功").show();
                    onPaySuccessListener.onPaySuccess(paySuccessUrl);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives the final outcome of both payment paths; mHandler calls it without a null check.
     */
    public void setOnPaySuccessListener(OnPaySuccessListener onPaySuccessListener) {
        this.onPaySuccessListener = onPaySuccessListener;
    }

    public void setOnParseShareDataListener(OnParseShareDataListener onParseShareDataListener) {
        this.onParseShareDataListener = onParseShareDataListener;
    }

    /**
     * Fetches the flash-sale data for one promotion; the response reaches onSuccess because this
     * object is set as the helper's listener.
     */
    private void getRushGoods(String goodsId, String promotionId, String promotionGoodsId) {
        GsonRequestHelper helper = new GsonRequestHelper(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", SPHelper.getAccess_token());
        params.put("goods_id", goodsId);
        params.put("promotion_id", promotionId);
        params.put("promotion_goods_id", promotionGoodsId);
        helper.sendPOSTRequest(ApiDefine.KRAPI_RUSH_GOODS, PromotionRushBean.class, params, false, null);
        helper.setOnResponseListener(this);
    }


    @Override
    public void onError(VolleyError error) {
    }

    /**
     * Schedules the promotion dialog from server times in seconds. For example, start 1000 and
     * current 970 give delTime 30, so the dialog is posted after (30-10)*1000 = 20000 ms and
     * current_time becomes 990, the moment it will show. With delTime under 10, including a sale
     * already started, the dialog shows at once, but only while current_time is before end_time.
     */
    @Override
    public void onSuccess(Object data) {
        if (data instanceof PromotionRushBean) {
            promotionRushBean = (PromotionRushBean) data;
            if (promotionRushBean.getRet() == 0) {
                long delTime = promotionRushBean.getData().getPromotion().getStart_time() - promotionRushBean.getData().getPromotion().getCurrent_time();
                if (delTime >= 10) {
                    promotionHandler.postDelayed(promotionRunnable, (delTime - 10) * 1000);
                    long currTime = promotionRushBean.getData().getPromotion().getCurrent_time() + delTime - 10;
                    promotionRushBean.getData().getPromotion().setCurrent_time(currTime);
                } else if (promotionRushBean.getData().getPromotion().getCurrent_time() < promotionRushBean.getData().getPromotion().getEnd_time()) {
                    showPromotion(promotionRushBean);
                }
            } else {
                // A nonzero ret shows nothing; the code is recorded as an incident instead.
                IncidentRecordUtils.recordIncidentNew(context, String.valueOf(promotionRushBean.getRet()), "16");
            }
        }
    }

    /**
     * Runs after the delay set in onSuccess and shows the bean stored at that time.
     */
    private Runnable promotionRunnable = new Runnable() {
        @Override
        public void run() {
            if (promotionRushBean != null) {
                showPromotion(promotionRushBean);
            }

        }
    };

    private void showPromotion(PromotionRushBean bean) {
        PromotionDialog dialog = new PromotionDialog(context, R.style.CustomDialog, bean);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Lets the host swap or reach the handler that holds the delayed promotion callback, for
     * example to cancel it.
     */
    public void setPromotionHandler(Handler promotionHandler) {
        this.promotionHandler = promotionHandler;
    }

    public Handler getPromotionHandler() {
        return promotionHandler;
    }

    /**
     * 用户修改自己头像
     */
    public void updateAvatarInfo(String imgId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPHelper.getAccess_token());
        params.put("field", "avatar");
        params.put("value", imgId);
        OkHttpUtils.post().params(params).url(ApiDefine.KRAPI_UPDATE_USER_PROFILE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.makeText(context, "头像修改失败，请检查您的网络").show();
            }

            @Override
            public void onResponse(String s, int id) {
                LogUtils.e("updateAvatarInfo", " updateAvatarInfo: " + s);
                BaseRetBean baseBean = gson.fromJson(s, BaseRetBean.class);
                if (baseBean != null && baseBean.getRet() == 0) {
                    ToastUtils.makeText(context, "图片上传成功").show();
                    ((BaseWebViewActivity) context).refreshWebView();

                }
            }
        });
    }

    /**
     * 上传图片并且显示
     */
    public void uploadImgAndDisplay(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        ToastUtils.makeText(context, "正在上传图片中请稍后...", Toast.LENGTH_SHORT).show();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPHelper.getAccess_token());
        OkHttpUtils.post().params(params).addFile("filedata", file.getName(), file).url(ApiDefine.KRAPI_ATTACHMENT_UPLOAD).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.d("uploadimg", e.getMessage());
                ToastUtils.makeText(context, "图片上传失败，请检查您的网络").show();
            }

            @Override
            public void onResponse(String s, int id) {
                LogUtils.e("uploadimg", s);
                UpImgBean uploadImgBean = gson.fromJson(s, UpImgBean.class);
                if (uploadImgBean != null && uploadImgBean.getRet() == 0) {
                    updateAvatarInfo(uploadImgBean.getData().getId());
                }
            }
        });
    }

    /**
     * The host activity must forward its results here. Nothing runs unless resultCode is
     * RESULT_OK; the intent and imageUri built first are used only by the PHOTO_PICKED branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri imageUri;
            if (data == null) {
                // With no result data, such as when the image was written to a preset output, the
                // Uri comes from PictureUtil instead.
                imageUri = PictureUtil.getImageUri();
            } else {
                imageUri = data.getData();
            }
            // The crop wrote its output back to imageFilePath, so the file path is looked up in
            // the media store's DATA column for that Uri and then uploaded.
            if (requestCode == MEDIA_CROP_REQUEST_CODE) {
                String[] proj = {MediaStore.Images.Media.DATA};

                //查询裁剪后图片在媒体库中的记录

                Cursor actualimagecursor = ((Activity) context).managedQuery(imageFilePath, proj, null, null, null);

                //获得图片路径所在列的索引值

                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                //将光标移至开头

                actualimagecursor.moveToFirst();

                //最后根据索引值获取图片路径

                String img_path = actualimagecursor.getString(actual_image_column_index);
                uploadImgAndDisplay(img_path);
            } else if (requestCode == MEDIA_IMAGE_REQUEST_CODE) {
                if (data != null) {
                    // The gallery result's Uri becomes imageFilePath, so the crop's output
                    // overwrites that same Uri.
                    imageFilePath = data.getData();
                    cropImageUri(imageFilePath, 100, 100, MEDIA_CROP_REQUEST_CODE);
                }
            } else if (requestCode == MEDIA_CAMERA_REQUEST_CODE) {
                // The camera wrote to the Uri created in selectUserHeadIcon, which imageFilePath
                // still holds, so cropping starts from it.
                cropImageUri(imageFilePath, 100, 100, MEDIA_CROP_REQUEST_CODE);
            } else if (requestCode == PictureUtil.PHOTO_PICKED_REQUEST_CODE) {
                // This gallery path crops to 130x130 with return-data true and uses request code
                // 170, so the bitmap comes back inside the result extras.
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("crop", true);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 130);
                intent.putExtra("outputY", 130);
                intent.putExtra("return-data", true);
                intent.putExtra("output", PictureUtil.getImageCaiUri());
                ((Activity) context).startActivityForResult(intent, 170);
            } else if (requestCode == 170) {

                // Takes the cropped bitmap from the "data" extra, compresses it, and saves it as a
                // PNG with a generated name in PHOTO_DIR before uploading.
                Bitmap myBitmap = (Bitmap) (data.getExtras().get("data"));

                Bitmap bitImage = PictureUtil.comp(myBitmap); //压缩图片
                String fileName = PictureUtil.getCharacterAndNumber();
                File file = new File(PictureUtil.PHOTO_DIR, fileName + ".png");
                PictureUtil.saveMyBitmap(bitImage, file);
                uploadImgAndDisplay(file.getPath());

            }
        }
    }

    /**
     * Starts the system crop on a square 1:1 region scaled to outputX by outputY. The output is
     * written to the same uri with return-data false, which is why the crop result is later read
     * through imageFilePath and not through the result Intent.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 修改头像
     */
    private void selectUserHeadIcon() {
        // Item index 0 is the camera and index 1 the gallery; onClick below relies on this order.
        String[] items = new String[]{"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择头像");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 启动系统相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    //生成一个内容值的对象用来保存新产生的图片

                    ContentValues values = new ContentValues(3);

                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");

                    values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");

                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    //在媒体库中插入一条记录，得到保存图片的路径，并作为相机的输出地址

                    imageFilePath = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                    ((Activity) context).startActivityForResult(intent, MEDIA_CAMERA_REQUEST_CODE);
                } else if (which == 1) {
                    // The gallery pick comes back through onActivityResult with
                    // PictureUtil.PHOTO_PICKED_REQUEST_CODE.
                    PictureUtil.doPickPhotoFromGallery(context);
                }
            }
        });

        builder.create().show();
    }


    /**
     * Gets the URL saved when the payment began: the success URL on a success status, the fail URL
     * on failure or cancel.
     */
    public interface OnPaySuccessListener {
        void onPaySuccess(String successUrl);

        void onPayFail(String failUrl);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the broadcast status to a handler flag: -3 fail, -2 cancel, 0 success; a
            // missing extra defaults to -2 and so counts as a cancel.
            int status = intent.getIntExtra("status", -2);
            switch (status) {
                case -3:
                    mHandler.sendEmptyMessage(SDK_WXPAY_FAIL_FLAG);
                    break;
                case -2:
                    mHandler.sendEmptyMessage(SDK_WXPAY_CANCEL_FLAG);
                    break;
                case 0:
                    mHandler.sendEmptyMessage(SDK_WXPAY_SUCCESS_FLAG);
                    break;
            }
            // Unregisters after any status, matching the single registration made in wxPay.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Receives page events: onParse for setShareData, onShare for share, onPareDataType for
     * setRenderData and onWeixinOrder for the weixinOrder jump target.
     */
    public interface OnParseShareDataListener {
        void onParse(WebInfoBean webInfoBean);

        void onShare(WebInfoBean webInfoBean);

        void onPareDataType(Object object);

        void onWeixinOrder();
    }
}
