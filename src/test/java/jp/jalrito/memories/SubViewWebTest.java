/*
 * Tests drive SubViewActivity's web views. The engine's create call is built on the UI thread, so
 * the web helper idles the looper and finds the view through SerchViewItem. Page events are fed
 * through the shadow's WebViewClient to drive the loading ProgressDialog, the fade-in and the
 * engine callbacks, which are awaited in the engine log. The tests check the header string, asset
 * and data-folder paths, the one-shot Authorization header, cancel and errors, link clicks, and
 * alpha, move, visibility and removal.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lormefen.wanqianhuiyi.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.network.HTTPConnectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J10: the engine's web views over the game. */
@RunWith(HostRunner.class)
public class SubViewWebTest {

	/**
	 * Kept so a test can pause and resume the whole activity group.
	 */
	private ActivityController<ActivityGroupActivity> group;
	private SubViewActivity sub;

	@Before
	public void launch() {
		group = Host.launch();
		sub = Host.child(group.get(), "TOS_SubViewActivity");
		// Clears the static authorization so no test sends a value set by another.
		HTTPConnectActivity.Authoriz = null;
	}

	private WebView web(int id) {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		ViewData data = sub.SerchViewItem(id);
		// SerchViewItem gives the stored entry for an id, or null when none is held; the entry's
		// view is the web view.
		return data == null ? null : (WebView) data.mView;
	}

	private static WebViewClient client(WebView view) {
		return shadowOf(view).getWebViewClient();
	}

	@Test
	public void engineOpensAPageWithHeadersBehindALoadingDialogThatFades() {
		// The header string splits on #,# into alternating names and values; the unpaired trailing
		// C adds nothing, giving A=1 and B=2.
		sub.CreateWebView(20, "https://news.example/list", 10, 20, 300, 400, "A#,#1#,#B#,#2#,#C", false);
		WebView view = web(20);
		assertEquals("https://news.example/list", shadowOf(view).getLastLoadedUrl());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("A", "1");
		headers.put("B", "2");
		assertEquals(headers, shadowOf(view).getLastAdditionalHttpHeaders());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		// With the last create argument false, the cancel button is hidden.
		assertEquals(View.GONE, ((ProgressDialog) loading).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Robolectric's WebView takes no frame, so the host tells it the page's first size: the
		// fade starts, once a load.
		((SubViewActivity.MyWebView) view).onSizeChanged(300, 391, 0, 0);
		Animation fade = view.getAnimation();
		assertNotNull(fade);
		((SubViewActivity.MyWebView) view).onSizeChanged(300, 400, 300, 391);
		// The second size change leaves the running fade in place; the fade starts once per load.
		assertSame(fade, view.getAnimation());

		client(view).onPageFinished(view, "https://news.example/list");
		// A finished page closes the dialog and shows the view fully opaque.
		assertFalse(loading.isShowing());
		assertEquals(1f, view.getAlpha(), 0f);
	}

	@Test
	public void localPagesComeFromAssetsOrTheDataFolder() {
		sub.CreateWebView(21, "page.html", 0, 0, 100, 100, "", false);
		// A bare file name loads from the assets' Data folder, and a path with a folder loads from
		// the local data folder's _Data. A null header string gives no headers.
		assertEquals("file:///android_asset/Data/page.html", shadowOf(web(21)).getLastLoadedUrl());
		sub.CreateWebView(22, "event/top.html", 0, 0, 100, 100, null, false);
		assertEquals(MainActivity.LocalData_Path + "/_Data/event/top.html", shadowOf(web(22)).getLastLoadedUrl());
		assertTrue(shadowOf(web(22)).getLastAdditionalHttpHeaders().isEmpty());

		sub.CreateWebView_Data(23, "<p>news</p>", 0, 0, 100, 100);
		WebView data = web(23);
		// HTML data loads with the documents' html folder as its base URL.
		assertEquals("file://" + MainActivity.LocalDocuments_Path + "/html/", shadowOf(data).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>news</p>", shadowOf(data).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void storedAuthorizationIsSentWithOneLoadOnly() {
		HTTPConnectActivity.Authoriz = "MAC id=\"k\"";
		sub.CreateWebView(24, "https://a.example/", 0, 0, 100, 100, "X#,#1", false);
		assertEquals("MAC id=\"k\"", shadowOf(web(24)).getLastAdditionalHttpHeaders().get("Authorization"));
		assertEquals("1", shadowOf(web(24)).getLastAdditionalHttpHeaders().get("X"));
		sub.CreateWebView(24, "https://a.example/", 0, 0, 100, 100, "X#,#1", false);
		// The stored Authorization goes with the first load only; the same create again sends X
		// but not the authorization.
		assertNull(shadowOf(web(24)).getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void cancelButtonTellsTheEngineAndErrorsCloseTheDialog() {
		long mark = EngineLog.mark();
		sub.CreateWebView(25, "https://slow.example/", 0, 0, 100, 100, "", true);
		web(25);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("javasubviewactivity.text01", shadowOf(loading).getMessage().toString());
		// Create's last argument true shows this cancel button; its click reports OnWebViewCancel
		// to the engine and closes the dialog.
		loading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		EngineLog.await(mark, "SubViewActivity.OnWebViewCancel()");
		assertFalse(loading.isShowing());

		sub.CreateWebView(26, "https://down.example/", 0, 0, 100, 100, "", false);
		WebView down = web(26);
		ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A load error closes the dialog and leaves the view opaque, as a finished page does.
		client(down).onReceivedError(down, -2, "offline", "https://down.example/");
		assertFalse(second.isShowing());
		assertEquals(1f, down.getAlpha(), 0f);
	}

	@Test
	public void clickedLinkAsksTheEngineAndLoads() {
		long mark = EngineLog.mark();
		sub.CreateWebView(27, "https://a.example/", 0, 0, 100, 100, "", false);
		WebView view = web(27);
		client(view).onPageFinished(view, "https://a.example/");
		// Returning false lets the web view load the link itself; the engine is told the link's
		// address, and a new loading dialog shows.
		assertFalse(client(view).shouldOverrideUrlLoading(view, "https://a.example/next"));
		EngineLog.await(mark, "SubViewActivity.WebViewSelectLink(\"https://a.example/next\", true)");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void alphaMoveVisibilityAndRemove() {
		sub.CreateTextView(30, 0, 0, 0, 0, 0, 100, 20, "t", "", "", 0, false);
		sub.CreateWebView(31, "https://a.example/", 0, 0, 100, 100, "", false);
		WebView view = web(31);
		View text = sub.findViewById(30);
		// While a page loads, text views keep their alpha; web views always take it.
		sub.SetViewAlpha(30, 0.5f);
		sub.SetViewAlpha(31, 0.25f);
		assertEquals(1f, text.getAlpha(), 0f);
		assertEquals(0.25f, view.getAlpha(), 0f);

		sub.MoveWebView(31, 50, 60, 200, 100);
		// The move stores the new place in the view's entry.
		assertEquals(60, sub.SerchViewItem(31).y);
		// The app's resume lays every view out again at its stored place.
		sub.MoveWebView(30, 5, 6, 100, 20);
		// The text view is laid out at 0,0 by hand, so only the resume can put it back at 5,6.
		text.layout(0, 0, text.getWidth(), text.getHeight());
		group.pause().resume();
		assertEquals(5, text.getLeft());
		assertEquals(6, text.getTop());

		sub.SetVisible(30, false);
		assertEquals(View.INVISIBLE, text.getVisibility());
		sub.SetVisible(31, false);
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Id -1 targets the whole layout frame.
		sub.SetVisible(-1, false);
		assertEquals(View.INVISIBLE, sub.findViewById(R.id.layout).getVisibility());
		sub.SetVisible(-1, true);
		sub.SetVisible(30, true);
		assertEquals(View.VISIBLE, text.getVisibility());

		sub.RemoveWebView(31);
		ShadowLooper.idleMainLooper();
		assertNull(sub.findViewById(31));
		// With the loading web view gone, the text view now takes the alpha.
		sub.SetViewAlpha(30, 0.5f);
		assertEquals(0.5f, text.getAlpha(), 0f);
	}
}
