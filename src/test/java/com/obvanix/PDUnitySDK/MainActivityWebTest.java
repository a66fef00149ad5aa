/*
 * In setUp each test waits for init, calls GameStart with a role and idles the main looper, so the
 * role fields are set before any page opens. A test opens a page through a MainActivity method and
 * takes the started activity through openedPage. It finds the page's WebView with findWebView and
 * reads the loaded URL from the WebView shadow. It then acts as the page's script through js or
 * taps a close control, and waits for the callback the game receives. The BBS and store-review
 * tests read the started intent directly instead.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.BBSWebActivity;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Web pages from MainActivity: user page, BBS, store review, FB fan page, questionnaire, customer service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWebTest {
    private static final String ROLE = "{\"RoleId\":\"r-77\",\"GameUid\":\"g-77\",\"RoleLevel\":\"9\",\"ServerId\":\"s1\",\"ServerName\":\"S1\"}";
    private Game game;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        game.activity.GameStart(ROLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web page the SDK started (webview_ingame_flag 0: on its own screen), as Android shows it. */
    private PlatformBaseWebActivity openedPage() {
        // The main looper is idled first, so work the SDK queued there has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        // If no activity was started, intent is null and this line throws instead of failing the
        // assertion.
        assertEquals(PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
    }

    /** What the page's script calls on the JS bridge the SDK added to the web view. */
    private static void js(WebView web, String name, String method, Object... args) throws Exception {
        // The shadow returns the object the SDK registered under this name with
        // addJavascriptInterface.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        // getMethods lists only public methods, inherited ones included. The first method with the
        // right name and argument count is called, and the argument types are not checked.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void userPageCommitEndsInCallWebViewSuccessAndItsCloseInCancel() throws Exception {
        // A title flag of 0 and the action "event" with empty JSON; the action appears as
        // action=event in the loaded URL.
        game.activity.callWebView("", 0, 0, "event", "{}");
        PlatformBaseWebActivity page = openedPage();
        WebView web = findWebView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/html/dispatch/list.html?action=event&"));
        // commit on the pdActv bridge must reach the game as oncallWebViewSuccess, with state code
        // 1600 and the committed text, and finish the page.
        js(web, "pdActv", "commit", "joined");
        JSONObject done = game.waitFor("oncallWebViewSuccess");
        assertEquals(1600, done.getInt("state_code"));
        assertTrue(done.toString().contains("joined"));
        assertTrue(page.isFinishing());

        // title flag 3: the page shows its close icon, which the player taps
        game.activity.callWebView("", 0, 3, "event", "{}");
        page = openedPage();
        // With title flag 3 the page shows a close icon; tapping it reports 1602 through
        // oncallWebViewCancel.
        Game.tapClose(page);
        assertEquals(1602, game.waitFor("oncallWebViewCancel").getInt("state_code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void bbsReportsOpenAndCloseWithTheBbsCodes() throws Exception {
        // The value given to initBBS is appended to the board URL as the customparams query
        // parameter.
        game.activity.initBBS("cp1");
        game.activity.openBBS(BBSWebActivity.LANDSCAPE_FULLSCREEN, "https://bbs.example/board", "");
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(BBSWebActivity.class.getName(), intent.getComponent().getClassName());
        BBSWebActivity bbs = Robolectric.buildActivity(BBSWebActivity.class, intent).setup().get();
        WebView web = findWebView(bbs.getWindow().getDecorView());
        assertEquals("https://bbs.example/board?customparams=cp1", shadowOf(web).getLastLoadedUrl());
        // The shadow WebView loads nothing, so the test calls the client's onPageFinished itself.
        // That call is what produces onOpenBBSSuccess.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(2600, game.waitFor("onOpenBBSSuccess").getInt("state_code"));

        // The close icon is found by its resource id; tapping it reports 2601 and finishes the BBS
        // screen.
        bbs.findViewById(ResourcesUtil.getId("pd_webview_close_iv")).performClick();
        assertEquals(2601, game.waitFor("onOpenBBSCancel").getInt("state_code"));
        assertTrue(bbs.isFinishing());
    }

    @Test
    public void storeReviewAndFanPageOpenTheirPages() throws Exception {
        game.activity.doOpenRequestReview();
        Intent review = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link is the Play Store details URL built from the app's own package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + game.activity.getPackageName(), review.getDataString());

        game.activity.doOpenFBFanPage();
        Intent fan = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("https://www.facebook.com/100000000000001", fan.getDataString());
    }

    @Test
    public void questionnaireEndsInDoQuestionSuccessOrFailedAndTheGameStays() throws Exception {
        // Both answers run against one game. Messages are cleared each round so the earlier
        // round's callback is not picked up again.
        for (String answer : new String[]{"commit", "cancel"}) {
            UnityPlayer.messages.clear();
            // WebInvestigation is not public, so it is reached with getDeclaredMethod and
            // setAccessible.
            Method investigation = MainActivity.class.getDeclaredMethod("WebInvestigation");
            investigation.setAccessible(true);
            investigation.invoke(game.activity);
            PlatformBaseWebActivity page = openedPage();
            WebView web = findWebView(page.getWindow().getDecorView());
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/html/dispatch/list.html?"));
            js(web, "pdActv", answer);
            JSONObject result = game.waitFor("onDoQuestionSuccess", "onDoQuestionFailed");
            // commit maps to 1300 through onDoQuestionSuccess and cancel to 1301 through
            // onDoQuestionFailed.
            assertEquals(answer.equals("commit") ? 1300 : 1301, result.getInt("state_code"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
            assertFalse("the questionnaire closed the game", game.activity.isFinishing());
        }
    }

    @Test
    public void customerServiceWebOpensTheFaqPageOfThePlayer() throws Exception {
        game.activity.callCustomerServiceWeb();
        WebView web = findWebView(openedPage().getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The FAQ URL carries the user id and the role id, level and server id that GameStart set
        // in setUp.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/passport/faq?action=faq&userid="));
        assertTrue(url, url.contains("&roleid=r-77&rolelevel=9&serverid=s1&"));
    }
}
