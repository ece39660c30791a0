/*
 * Binds a mobile number to the account named by the bind_type, bind_id and bind_hash extras. The
 * user reads an image code shown in a WebView, requests an SMS or voice verification code, then
 * submits the number and code through the presenter. A Handler-driven countdown in timeCount
 * controls when the send button can be used. The text watchers enable the next button only when
 * the number has 11 characters and a code is entered. On success, the returned token and user data
 * are stored in SPHelper and SetUserActivity opens.
 */
package com.renvalin.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvalin.mall.bean.BaseDataBean;
import com.renvalin.mall.bean.BaseLatestBean;
import com.renvalin.mall.bean.RegisterBean;
import com.renvalin.mall.bean.SendCodeBean;
import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.net.GsonRequestHelper;
import com.renvalin.mall.presenter.BindMobileActvityP;
import com.renvalin.mall.utils.ContentUtil;
import com.renvalin.mall.utils.IncidentRecordUtils;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.view.BindMobilePhoneV;

import java.util.HashMap;
import java.util.Map;

public class BindMobileActivity extends BaseAppCompatActivity implements BindMobilePhoneV {
    private BindMobileActvityP bindMobileActvityP;
    /**
     * Image-code endpoint; InitImageCodeView appends the stored access token to it as a query
     * parameter.
     */
    private static final String GET_IMAGE_CODE_URL = "https://api.shop.example/v2/user/get_sms_validatecode";
    /**
     * Created with the activity on the main thread, so timeCountRunnable updates views on the UI
     * thread; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private TextView nextView;
    private EditText mobileView;
    private EditText verifyCodeView;
    private TextView sendCodeView;
    private TextView sendCodeFailView;
    /**
     * Read from the launching Intent and passed unchanged to the presenter on submit; each is null
     * if its extra is absent.
     */
    private String bind_type;
    private String bind_id;
    private String bind_hash;
    private EditText et_input_image_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_mobile);
        setTitle(R.string.str_bind_mobile);
        et_input_image_code = (EditText)findViewById(R.id.et_input_image_code);

        InitImageCodeView();
        bind_type = getIntent().getStringExtra("bind_type");
        bind_id = getIntent().getStringExtra("bind_id");
        bind_hash = getIntent().getStringExtra("bind_hash");
        sendCodeView = (TextView) findViewById(R.id.sendCodeView);
        // Starts disabled; the mobile watcher enables it once the number reaches 11 characters.
        sendCodeView.setEnabled(false);
        sendCodeFailView = (TextView) findViewById(R.id.sendCodeFailView);
        sendCodeFailView.setText(Html.fromHtml(getString(R.string.str_get_mobile_code)));
        nextView = (TextView) findViewById(R.id.nextView);
        mobileView = (EditText) findViewById(R.id.mobileView);
        bindMobileActvityP = new BindMobileActvityP(this);
        // The presenter reports back through sendLoginCode(BaseLatestBean),
        // doDynamicLogin(RegisterBean) and onError; onDestroy calls detachView to undo this.
        bindMobileActvityP.attachView(this);
        mobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = ContentUtil.deleteSpace(s.toString());

                // Eleven characters after deleteSpace is the only format check. The next button
                // also needs a non-empty verify code, so each watcher checks both fields. While the
                // resend countdown runs (59s down to 1s) the send button stays off until its end.
                if (phone.length() == 11) {
                    sendCodeView.setEnabled(timeCount <= 0 || timeCount >= 60);
                    // verifyCodeView is assigned further down in onCreate, and this watcher only
                    // fires on later edits, by which time it is set.
                    if (ContentUtil.deleteSpace(verifyCodeView.getText().toString()).length() > 0) {
                        nextView.setEnabled(true);
                    }
                } else {
                    nextView.setEnabled(false);
                    sendCodeView.setEnabled(false);
                }
            }
        });
        verifyCodeView = (EditText) findViewById(R.id.verifyCodeView);
        verifyCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty trimmed text counts, so spaces alone keep next disabled; the
                // number check matches the mobile watcher.
                if (s.toString().trim().length() > 0) {
                    String mobile = ContentUtil.deleteSpace(mobileView.getText().toString());
                    if (mobile.length() == 11) {
                        nextView.setEnabled(true);
                    }
                } else {
                    nextView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Shows the image code by loading the endpoint into a WebView; the refresh area reloads the
     * URL built once here, with the token read at that moment.
     */
    private void InitImageCodeView() {
        final WebView webView_image_code = (WebView) findViewById(R.id.iv_image_code);
        FrameLayout fl_refresh_image_code = (FrameLayout) findViewById(R.id.fl_refresh_image_code);
        String access_token = SPHelper.getAccess_token();
        final String image_code_url = GET_IMAGE_CODE_URL + "?access_token=" + access_token;
        webView_image_code.loadUrl(image_code_url);
        fl_refresh_image_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView_image_code.loadUrl(image_code_url);
            }
        });
    }


    public void sendCodeClick(View view) {
        String mobile = ContentUtil.deleteSpace(mobileView.getText().toString());
        // isTTsCode only selects which incident code is recorded; the request parameters are the
        // same either way.
        sendLoginCode(mobile,isTTsCode);
    }

    private void sendLoginCode(String mobile, Boolean isTTs) {
        // Without an image code, nothing is sent and the button state is left as it was.
        if (TextUtils.isEmpty(et_input_image_code.getText().toString())) {
            Toast.makeText(this, "请输入下面的汉字验证码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("type", "2");
            params.put("validatecode", et_input_image_code.getText().toString());
            params.put("access_token", SPHelper.getAccess_token());
            sendCodeView.setText(R.string.str_send_code);
            // The button stays disabled while the request is in flight; onError and a non-zero ret
            // re-enable it, and a zero ret hands it to the countdown.
            sendCodeView.setEnabled(false);
            if (isTTs) {
                IncidentRecordUtils.recordIncidentNew(this, "2", "1.1.7");
            } else {
                IncidentRecordUtils.recordIncidentNew(this, "2", "4.1.1");
            }

            GsonRequestHelper helper = new GsonRequestHelper(this);
            helper.sendPOSTRequest(ApiDefine.KRAPI_USER_SEND_VERIFY_CODE, SendCodeBean.class, params, true,null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText(R.string.str_send_again);
                }

                @Override
                public void onSuccess(Object data) {
                    // Any result that is not a SendCodeBean is ignored, and the button stays
                    // disabled.
                    if (data != null && data instanceof SendCodeBean) {
                        SendCodeBean bean = (SendCodeBean) data;
                        if (bean.getRet() == 0) {
                            // The label shows timeCount before it is reset: 60 on a first send, or
                            // 0 after a finished countdown; the immediate first run of
                            // timeCountRunnable replaces it with 59s.
                            sendCodeView.setText(timeCount + "s");
                            sendCodeView.setEnabled(false);
                            timeCount = 60;
                            // Clearing pending callbacks before posting keeps a single countdown
                            // running when a code is requested again.
                            handler.removeCallbacksAndMessages(null);
                            handler.post(timeCountRunnable);
                        } else {
                            sendCodeView.setEnabled(true);
                            sendCodeView.setText(getText(R.string.str_send_again));
                            Toast.makeText(BindMobileActivity.this, bean.getData().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Seconds left before a resend is allowed: 60 means idle, 1 to 59 a running countdown, 0 a
     * finished one; the mobile watcher relies on these ranges.
     */
    private int timeCount = 60;
    /**
     * Set to true by any tap on sendCodeFailView and never reset.
     */
    private boolean isTTsCode = false;
    /**
     * Decrements before testing. Posted with 60, it shows 59s at once, then 58s a second later,
     * down to 1s after 58 seconds. The next run drops timeCount to 0 and restores the send button.
     */
    private Runnable timeCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (--timeCount > 0) {
                sendCodeView.setText(timeCount + "s");
                handler.postDelayed(this, 1000);
            } else {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(getText(R.string.str_send_again));
                // After the first finished countdown, the voice-code link appears. Once it is
                // visible and a voice code was requested, the next finished countdown turns it
                // into the service-call link with tag 1.
                if (sendCodeFailView.getVisibility() == View.GONE) {
                    //显示语音
                    showTTs();
                } else {
                    if (isTTsCode) {
                        sendCodeFailView.setTag(1);
                        //显示客服电话
                        sendCodeFailView.setEnabled(true);
                        sendCodeFailView.setText(Html.fromHtml(getString(R.string.str_call_service)));
                    }

                }
            }
        }
    };

    public void sendFailClick(View view) {
        // The tag selects the action: 0, set by showTTs, requests a voice code; 1, set when a
        // voice countdown ends, dials the service line.
        int tag = (Integer)view.getTag();
        isTTsCode = true;
        if (tag == 0) {
            sendCodeFailView.setText("");
            sendCodeFailView.setEnabled(false);
            String mobile = ContentUtil.deleteSpace(mobileView.getText().toString());
            // On a bad number, no request is made and the link stays cleared and disabled.
            if(mobile.length() != 11){
                Toast.makeText(this,"手机号格式错误",Toast.LENGTH_SHORT).show();
            }else {
                sendLoginCode(mobile, isTTsCode);
            }

        } else if (tag == 1) {
            // ACTION_CALL needs the call permission; without it startActivity throws
            // SecurityException, which is caught here after the incident has already been
            // recorded.
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                IncidentRecordUtils.recordIncidentNew(this, "2", "1.1.6");
                startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }

    private void doDynamicLogin(String mobile, String dynamic_password) {
        // Sends the bind extras with the number and code; the device and getTuiguangma values are
        // read fresh on each submit.
        bindMobileActvityP.doDynamicLogin(mobile, dynamic_password, bind_type, bind_id, bind_hash,
                IncidentRecordUtils.getUserDevice(this),IncidentRecordUtils.getTuiguangma(),true);
    }

    private void showTTs() {
        // Does nothing once the link is visible, so a later call never turns a tag-1 call link
        // back into tag 0.
        if (sendCodeFailView.getVisibility() == View.GONE) {
            sendCodeFailView.setVisibility(View.VISIBLE);
            sendCodeFailView.setTag(0);
            sendCodeFailView.setText(Html.fromHtml(getString(R.string.str_get_mobile_code)));
        }
    }

    public void nextClick(View view) {
        IncidentRecordUtils.recordIncidentNew(this, "2", "4.1.2");
        // Only the number has spaces removed; the code is sent exactly as typed.
        doDynamicLogin(ContentUtil.deleteSpace(mobileView.getText().toString()), verifyCodeView.getText().toString());
    }

    @Override
    public void sendLoginCode(BaseLatestBean<BaseDataBean> sendCodeBean) {
        // Same handling as the listener in the private sendLoginCode, here for codes requested
        // through the presenter.
        if (sendCodeBean.getRet() == 0) {
            sendCodeView.setText(timeCount + "s");
            sendCodeView.setEnabled(false);
            timeCount = 60;
            handler.removeCallbacksAndMessages(null);
            handler.post(timeCountRunnable);
        } else {
            sendCodeView.setEnabled(true);
            sendCodeView.setText(getText(R.string.str_send_again));
            Toast.makeText(BindMobileActivity.this, sendCodeBean.getData().getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doDynamicLogin(RegisterBean bean) {
        if (bean != null) {
            if (bean.getRet() == 0) {
                IncidentRecordUtils.recordIncidentNew(this, "10", "27");
                // The new access token replaces the stored one, so later requests read it from
                // SPHelper.
                SPHelper.setAccess_token(bean.getData().getAccess_token());
                SPHelper.setUid(bean.getData().getUser_id());
                SPHelper.setUserTag(bean.getData().getUser_tag());
                SPHelper.setIntValue("auth_type", bean.getData().auth_type);
                IncidentRecordUtils.recordIncidentNew(this, "27", "60.3.1");
                if (!TextUtils.isEmpty(bean.getData().getMsg())) {
                    Toast.makeText(this, bean.getData().getMsg(), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(this, SetUserActivity.class);
                // This activity is not finished, so it stays on the back stack below
                // SetUserActivity.
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(bean.getData().getMsg())) {
                    Toast.makeText(this, bean.getData().getMsg(), Toast.LENGTH_SHORT).show();
                }
                // For ret 1005 or 1009, the voice-code link is offered unless it is already
                // visible.
                if (bean.getRet() == 1005 || bean.getRet() == 1009) {
                    showTTs();
                }
            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        // Only failures tagged sendLoginCode, compared ignoring case, restore the send button;
        // other tags are ignored here.
        if ("sendLoginCode".equalsIgnoreCase(tag)) {
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.str_send_again);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindMobileActvityP != null) {
            bindMobileActvityP.detachView();
        }
        // Stops a running countdown so timeCountRunnable does not touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
