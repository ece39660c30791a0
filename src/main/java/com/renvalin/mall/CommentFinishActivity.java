/*
 * Offers a single button that records an incident and opens UrlWebViewActivity at the KRAPI_VMALL
 * address, passed as the "url" extra, with a left-push transition.
 */
package com.renvalin.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.utils.IncidentRecordUtils;

public class CommentFinishActivity extends BaseAppCompatActivity implements View.OnClickListener {

    TextView btn_jump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_finish);
        btn_jump = (TextView) findViewById(R.id.btn_jump);
        btn_jump.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Only btn_jump is handled; clicks from any other view id are ignored.
        switch (viewID){
            case R.id.btn_jump:
                skipToScoreStore();
                break;
        }
    }

    /**
     * 跳转到积分商城
     */
    public void skipToScoreStore() {
        //记录操作
        IncidentRecordUtils.recordIncidentNew(this, "2", "9.2.2");
        Intent intent = new Intent(CommentFinishActivity.this,UrlWebViewActivity.class);
        intent.putExtra("url",ApiDefine.KRAPI_VMALL);
        startActivity(intent);
        // Called right after startActivity so the push-left animations apply to this transition.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

}
