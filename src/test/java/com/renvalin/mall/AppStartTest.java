/*
 * Robolectric tests that take activities through setup and check the main screen's web view and
 * that each listed screen opens. launch finds the launcher through the package manager, so the
 * first test also confirms that the manifest's launcher is MainActivity. The last test opens
 * shared hosts first and closes them whatever happens.
 */
package com.renvalin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.webview.BaseJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The unchecked cast lets the caller choose T, and a launcher of another type throws
        // ClassCastException at the assignment.
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate and resume, then makes the activity visible.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsTheHomeTabWithTheBridge() throws Exception {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.web_view);
        // With no index extra the first entry of MAIN_TABS loads, and the bridge is registered
        // under mall.
        assertEquals(ApiDefine.MAIN_TABS[0], shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("mall") instanceof BaseJavascriptInterface);
    }

    @Test
    public void indexExtraPicksTheTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The index extra picks the MAIN_TABS entry by position.
        assertEquals(ApiDefine.MAIN_TABS[2], shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void everyScreenOpensFromItsIntent() throws Exception {
        StandIns hosts = new StandIns();
        try {
            Class<?>[] screens = {BindMobileActivity.class, CollectionActivity.class, CommentFinishActivity.class,
                    CustomerChatActivity.class, UrlWebViewActivity.class, SetUserActivity.class, NewProfitActivity.class,
                    ShareEaringActivity.class, ShareCodeActivity.class, MessageCenterActivity.class, OrderActivity.class,
                    PanicBuyingActivity.class};
            for (Class<?> screen : screens) {
                // Every screen gets the same extras, so one intent shape serves the whole list.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("orgId", "7").putExtra("storeName", "Store").putExtra("url", ApiDefine.KRAPI_VMALL)
                        .putExtra("shopUrl", ApiDefine.KRAPI_SHARE_CODE).putExtra("bind_type", "wx");
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                // A screen that finishes during setup fails the test, which is named by its simple
                // class name.
                assertTrue(screen.getSimpleName(), !activity.isFinishing());
            }
        } finally {
            // Closed in finally, so a failing screen leaves no hosts open.
            hosts.close();
        }
    }
}
