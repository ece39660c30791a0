package com.renvalin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.fragment.CollectGoodsFragment;
import com.renvalin.mall.fragment.CollectStoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    /**
     * Each collection fragment's root view is cast to a WebView, and the page is read from the
     * shadow's last loaded URL.
     */
    private static String page(Fragment fragment) {
        return shadowOf((WebView) fragment.getView()).getLastLoadedUrl();
    }

    /**
     * Tab state is read from the label colours: red for the selected tab, gray for the other.
     */
    private static int color(CollectionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchTheFragmentsAndCloseFinishes() {
        CollectionActivity activity = Robolectric.setupActivity(CollectionActivity.class);
        FragmentManager fragments = activity.getSupportFragmentManager();
        int red = activity.getResources().getColor(R.color.background_red);
        int gray = activity.getResources().getColor(R.color.gray_other4);
        // Launch puts the goods fragment in collect_frame and selects its tab.
        Fragment goods = fragments.findFragmentById(R.id.collect_frame);
        assertTrue(goods instanceof CollectGoodsFragment);
        assertEquals(ApiDefine.KRAPI_COLLECT_GOODS, page(goods));
        assertEquals(red, color(activity, R.id.collect_goods_tab_name));

        activity.findViewById(R.id.collect_store_tab).performClick();
        // Clicks only schedule the transaction; executing it here makes the fragment list and
        // visibility current.
        fragments.executePendingTransactions();
        // There are two fragments now: the store one is added second, at index 1, while goods is
        // hidden rather than removed.
        assertEquals(2, fragments.getFragments().size());
        Fragment store = fragments.getFragments().get(1);
        assertTrue(store instanceof CollectStoreFragment && store.isVisible());
        assertEquals(ApiDefine.KRAPI_COLLECT_STORE, page(store));
        assertTrue(goods.isHidden());
        assertEquals(red, color(activity, R.id.collect_store_tab_name));
        assertEquals(gray, color(activity, R.id.collect_goods_tab_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collect_store_tab_icon).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.collect_goods_tab_icon).getVisibility());

        // Three quick switches end on goods, yet the list still holds two fragments and the same
        // store instance, so switching reuses fragments instead of adding new ones.
        activity.findViewById(R.id.collect_goods_tab).performClick();
        activity.findViewById(R.id.collect_store_tab).performClick();
        activity.findViewById(R.id.collect_goods_tab).performClick();
        fragments.executePendingTransactions();
        assertEquals(2, fragments.getFragments().size());
        assertSame(store, fragments.getFragments().get(1));
        assertTrue(goods.isVisible() && store.isHidden());
        assertEquals(red, color(activity, R.id.collect_goods_tab_name));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.collect_store_tab_icon).getVisibility());

        // The close button finishes the activity.
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentFinishOpensTheScoreStore() throws Exception {
        // Needed only so the statistics call has a server; it is closed in finally so the ports
        // are freed even when an assertion fails.
        StandIns hosts = new StandIns();
        try {
            CommentFinishActivity activity = Robolectric.setupActivity(CommentFinishActivity.class);
            activity.findViewById(R.id.btn_jump).performClick();
            // The jump first reports a statistics incident whose form starts with these fields.
            String incident = hosts.await("/v2/stat/incident").getBody().readUtf8();
            assertTrue(incident.startsWith("type=2&code=9.2.2&"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ApiDefine.KRAPI_VMALL, intent.getStringExtra("url"));
            // The started intent is replayed into a real UrlWebViewActivity to check that it loads
            // the url extra and stays open.
            UrlWebViewActivity page = Robolectric.buildActivity(UrlWebViewActivity.class, intent).setup().get();
            assertEquals(ApiDefine.KRAPI_VMALL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertFalse(page.isFinishing());
        } finally {
            hosts.close();
        }
    }
}
