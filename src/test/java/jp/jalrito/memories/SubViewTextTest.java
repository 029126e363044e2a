/*
 * Tests drive SubViewActivity's engine calls that place text fields and labels in its layout
 * frame. CreateTextView is called as the engine would call it, and the view is built on the UI
 * thread. For that reason the helper idles the looper before looking the view up by id inside the
 * frame. Edits flow back to the engine as TextViewEdit log lines, which the tests await from a
 * mark, while GetTextViewString reads the stored text. The tests cover input type, filter, border
 * and alignment codes, refusal of an at sign, reuse of an id, removal, and hiding the keyboard on
 * an outside touch.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormefen.wanqianhuiyi.R;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J10: the engine's text views over the game. */
@RunWith(HostRunner.class)
public class SubViewTextTest {

	/**
	 * A fresh child activity for each test, set by launch before the test runs.
	 */
	private SubViewActivity sub;

	@Before
	public void launch() {
		sub = Host.child(Host.launchGroup(), "TOS_SubViewActivity");
	}

	/**
	 * Builds an editable field at 20,40, 200 by 50, with hint text and the given codes. It then
	 * waits 50 ms of looper time for the UI thread to add the field and finds it inside the layout
	 * frame.
	 */
	private EditText edit(int id, int type, int border, int align, int limit, String text) {
		sub.CreateTextView(id, type, border, align, 20, 40, 200, 50, text, "hint", "", limit, true);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return (EditText) ((FrameLayout) sub.findViewById(R.id.layout)).findViewById(id);
	}

	@Test
	public void engineCreatesAnEditAndGetsTheTextTyped() {
		long mark = EngineLog.mark();
		// Codes here: type 0 is text, border 1 a gradient outline, align 1 left, and limit 0 means
		// no length filter.
		EditText view = edit(5, 0, 1, 1, 0, "name");
		assertEquals("name", view.getText().toString());
		assertEquals("hint", view.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, view.getInputType());
		assertEquals(30f, view.getTextSize(), 0.01f);
		assertEquals(Gravity.LEFT, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertTrue(view.getBackground() instanceof GradientDrawable);
		assertEquals(20, view.getLeft());
		assertEquals(40, view.getTop());
		assertEquals(200, view.getWidth());
		assertEquals(50, view.getHeight());

		view.setText("hero");
		// Typing is reported to the engine with the id, the new text and true.
		EngineLog.await(mark, "SubViewActivity.TextViewEdit(5, \"hero\", true)");
		assertEquals("hero", sub.GetTextViewString());
		assertEquals("hero", sub.GetTextViewString(5));

		// Enter hides the keyboard and reports the final text.
		InputMethodManager imm = (InputMethodManager) sub.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
		TextView.OnEditorActionListener enter = shadowOf(view).getOnEditorActionListener();
		// Both the down and the up of Enter are consumed.
		assertTrue(enter.onEditorAction(view, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(enter.onEditorAction(view, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// A done action with no key event is not consumed.
		assertFalse(enter.onEditorAction(view, EditorInfo.IME_ACTION_DONE, null));
	}

	@Test
	public void textWithAnAtSignIsRefusedAndPutBack() {
		EditText view = edit(6, 0, 0, 0, 0, "ok");
		view.setText("okay");
		// The refused text is put back to the previous value and an alert is shown; the engine's
		// copy stays unchanged too.
		view.setText("a@b");
		assertEquals("okay", view.getText().toString());
		assertEquals("javasubviewactivity.text00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("okay", sub.GetTextViewString());
	}

	@Test
	public void typesBordersAlignsAndLimitsSetTheView() {
		EditText sign = edit(1, 2, 3, 0, 4, "");
		assertEquals(InputType.TYPE_CLASS_NUMBER, sign.getInputType());
		InputFilter[] filters = sign.getFilters();
		assertEquals(2, filters.length);
		// A filter returning an empty string drops the typed text: the sign filter accepts #1 but
		// drops a.
		assertEquals("", filters[0].filter("a", 0, 1, null, 0, 0));
		assertEquals("#1", filters[0].filter("#1", 0, 2, null, 0, 0).toString());
		// Limit 4 becomes a length filter after the character filter; with limit 0, the URL field
		// below has only one filter.
		assertEquals(4, ((InputFilter.LengthFilter) filters[1]).getMax());
		// Border 3 gives a transparent colour background, and align 0 centres the text.
		assertEquals(0, ((ColorDrawable) sign.getBackground()).getAlpha());
		assertEquals(Gravity.CENTER, sign.getGravity());

		EditText url = edit(2, 3, 0, 2, 0, "");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, url.getInputType());
		assertEquals(1, url.getFilters().length);
		assertEquals("http://a.b/c", url.getFilters()[0].filter("http://a.b/c", 0, 12, null, 0, 0).toString());
		assertEquals("", url.getFilters()[0].filter("a b", 0, 3, null, 0, 0));
		// Border 0 gives a plain white background, and align 2 aligns right.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) url.getBackground()).getColor());
		assertEquals(Gravity.RIGHT, url.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		EditText mail = edit(3, 4, 2, 0, 0, "");
		assertEquals("a.b@c.d", mail.getFilters()[0].filter("a.b@c.d", 0, 7, null, 0, 0).toString());
		assertEquals("", mail.getFilters()[0].filter("a/b", 0, 3, null, 0, 0));
		// Type 1 gives a visible-password text field; types 5 and 6 both give a phone field.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit(4, 1, 1, 0, 0, "").getInputType());
		assertEquals(InputType.TYPE_CLASS_PHONE, edit(7, 5, 1, 0, 0, "").getInputType());
		assertEquals(InputType.TYPE_CLASS_PHONE, edit(8, 6, 1, 0, 0, "").getInputType());
	}

	@Test
	public void repeatedCreateIsIgnoredUntilFocusChanges() {
		EditText view = edit(9, 0, 0, 0, 0, "first");
		// While the first view still has focus, a second create with its id changes nothing.
		sub.CreateTextView(9, 0, 0, 0, 0, 0, 100, 20, "second", "", "", 0, true);
		assertEquals("first", view.getText().toString());
		view.getOnFocusChangeListener().onFocusChange(view, false);
		// After focus is lost, the same id reuses the existing view and sets the new text.
		sub.CreateTextView(9, 0, 0, 0, 0, 0, 100, 20, "second", "", "", 0, true);
		assertSame(view, sub.findViewById(9));
		assertEquals("second", view.getText().toString());
		// The reused view reports an edit once.
		long mark = EngineLog.mark();
		view.setText("third");
		String edits = EngineLog.await(mark, "TextViewEdit(9, \"third\", true)");
		// Equal first and last positions mean the edit was logged once, not once per create.
		assertEquals(edits.indexOf("TextViewEdit(9"), edits.lastIndexOf("TextViewEdit(9"));
	}

	@Test
	public void setGetAndRemoveTextViews() {
		// Last argument false gives a plain label rather than an edit field.
		sub.CreateTextView(11, 0, 0, 0, 0, 0, 100, 20, "a", "", "", 0, false);
		TextView label = sub.findViewById(11);
		EditText field = edit(12, 0, 0, 0, 0, "b");
		sub.SetTextViewString(12, "known");
		assertEquals("known", field.getText().toString());
		// An id with no view sets every text view and the stored string, as both the label and the
		// field show.
		sub.SetTextViewString(99, "all");
		assertEquals("all", label.getText().toString());
		assertEquals("all", field.getText().toString());
		assertEquals("all", sub.GetTextViewString(99));

		sub.RemoveTextView(12);
		ShadowLooper.idleMainLooper();
		assertNull(sub.findViewById(12));
		assertNotNull(sub.findViewById(11));
		// Without an id, every text view goes and the frame is left empty; removal is posted,
		// hence the idle.
		sub.RemoveTextView();
		ShadowLooper.idleMainLooper();
		assertNull(sub.findViewById(11));
		assertEquals(0, ((FrameLayout) sub.findViewById(R.id.layout)).getChildCount());
	}

	@Test
	public void touchOutsideHidesTheKeyboard() throws Exception {
		EditText view = edit(13, 0, 0, 0, 0, "");
		InputMethodManager imm = (InputMethodManager) sub.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
		// Called statically, it hides the keyboard but leaves the field on screen.
		SubViewActivity.OutAreaTouch();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(View.VISIBLE, view.getVisibility());

		// A touch right after the engine's thread asks for a view the UI thread has not built yet.
		FutureTask<Void> engine = new FutureTask<Void>(() -> {
			sub.CreateTextView(14, 0, 0, 0, 0, 0, 100, 20, "", "", "", 0, true);
			SubViewActivity.OutAreaTouch();
			return null;
		});
		new Thread(engine).start();
		// Waiting with a timeout shows that the touch neither throws nor blocks the engine's
		// thread; the UI thread then builds view 14 once the looper is idled.
		engine.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertNotNull(sub.findViewById(14));
	}
}
