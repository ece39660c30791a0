/*
 * Plain stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): answers
 * every payment unpaid ("6001", cancelled by the user). Only a test's own call may set another
 * answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer = "6001";

    public PayTask(Activity activity) {
    }

    public static void setAnswerForTest(String resultStatus) {
        answer = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + answer + "};memo={stand-in};result={}";
    }
}
