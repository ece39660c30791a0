/*
 * Counts a promotion down from end minus current seconds. The constructor shows the first value at
 * once, the handler reposts the tick each second, and dismiss, reached at zero or from the go
 * button, removes the pending tick. The go button opens PanicBuyingActivity with fromPromotion
 * set.
 */
package com.renvalin.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renvalin.mall.PanicBuyingActivity;
import com.renvalin.mall.R;
import com.renvalin.mall.bean.PromotionRushBean;

/**
 * Counts down the promotion's time left and opens the promotions page.
 */
public class PromotionDialog extends Dialog {
    /**
     * Uses the constructing thread's looper, so the dialog must be built on a thread that has one.
     */
    private final Handler handler = new Handler();
    private TextView timeView;
    private long timeLeft;
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            timeView.setText(android.text.format.DateUtils.formatElapsedTime(timeLeft));
            // Tests the value, then decrements: starting from 2 it shows 00:02, 00:01 and 00:00,
            // and dismisses on that last tick.
            if (timeLeft-- > 0) {
                handler.postDelayed(this, 1000);
            } else {
                dismiss();
            }
        }
    };

    public PromotionDialog(final Context context, int theme, PromotionRushBean bean) {
        super(context, theme);
        setContentView(R.layout.dialog_promotion);
        PromotionRushBean.Promotion promotion = bean.getData().getPromotion();
        timeLeft = promotion.getEnd_time() - promotion.getCurrent_time();
        // Must be found before countDown.run, which writes to it.
        timeView = (TextView) findViewById(R.id.tv_promotion_time);
        findViewById(R.id.btn_promotion_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PanicBuyingActivity.class);
                intent.putExtra("fromPromotion", true);
                context.startActivity(intent);
                dismiss();
            }
        });
        countDown.run();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(countDown);
        super.dismiss();
    }
}
