/*
 * Robolectric tests for the practice-screen views: HeadHolder's number, total and title labels,
 * MaterialView's html images and its expand and collapse toggle, and OptionGroupView's single and
 * multiple choice flow. Every OptionGroupView test shares one view `g` built on a fresh Activity.
 * Its result callback counts calls and records the last right and user flags. `set` resets the
 * view before loading a fixed option list in which the second option is blank. Rows are checked by
 * their text, their enabled state and their ColorDrawable background colour.
 */
package com.renmeren.kaoba.afrag.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PracticeViewsTest {
	/**
	 * Background colours the tests expect on rows marked right and wrong, compared as ARGB ints.
	 */
	static final int RIGHT = 0xFFA5D6A7, WRONG = 0xFFEF9A9A;
	/**
	 * JUnit builds a new instance for each test method, so the activity, the view and the counters
	 * below start fresh in every test.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	int calls;
	boolean right, user;
	/**
	 * `calls` is never cleared by `set` or `reset`, so within a test it keeps counting across
	 * rounds. The checks of 3 and 2 below depend on this.
	 */
	final OptionGroupView g = new OptionGroupView(a, (s, r, u) -> { calls++; right = r; user = u; });

	/**
	 * The empty second option must be skipped, so answer letters "A", "B" and "C" refer to options
	 * "a", "b" and "c", in rows 0 to 2.
	 */
	void set(int mode, String... ans) {
		g.reset();
		g.setOptions(new String[] {"a", "", "b", "c"}, new HashSet<>(Arrays.asList(ans)), mode);
	}

	/**
	 * Only works while row backgrounds are ColorDrawables; an unmarked row reads as colour 0.
	 */
	int col(int i) {
		return ((ColorDrawable) g.rows[i].getBackground()).getColor();
	}

	static String txt(View v) {
		return ((TextView) v).getText().toString();
	}

	void tap(int... rows) {
		for (int i : rows) g.rows[i].performClick();
	}

	@Test // HeadHolder shows number, total and title; clearNumber blanks only the number
	public void headHolder() {
		HeadHolder h = new HeadHolder(a);
		a.setContentView(h.getView());
		// The total is shown with a leading slash, and a second `setData` call must bring back the
		// number that `clearNumber` blanked.
		h.setData(3, 10, "t");
		h.clearNumber();
		View v = h.getView();
		assertEquals("", txt(v.findViewById(R.id.tv_number)));
		assertEquals("/10", txt(v.findViewById(R.id.tv_total)));
		assertEquals("t", txt(v.findViewById(R.id.tv_title)));
		h.setData(3, 10, "t");
		assertEquals("3", txt(v.findViewById(R.id.tv_number)));
	}

	@Test // setHtml completes relative srcs, loads images at the html size; taps expand and collapse
	public void materialView() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free loopback port. Every path returns the same 4×4 PNG,
		// so any image url the view asks for loads.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		try {
			MaterialView m = new MaterialView(a);
			a.setContentView(m);
			String abs = "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png";
			// The relative src must be rewritten against the fixed download base, while the
			// absolute one stays as it is.
			m.setHtml("Text<img src=\"r.png\"><img src=\"" + abs + "\" width=\"40\" height=\"30\">");
			assertTrue(m.html.contains("src=\"http://www.exam-files.example/static/download/qbank/r.png\""));
			// Images load in the background, so the text stays empty until then. Each round runs
			// pending main-looper tasks and sleeps 20 ms, giving up after 250 rounds, about 5
			// seconds.
			for (int i = 0; i < 250 && m.contentView.getText().length() == 0; i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(20);
			}
			Spanned text = (Spanned) m.contentView.getText();
			assertTrue(text.toString().startsWith("Text"));
			ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(abs, spans[1].getSource());
			// The drawable bounds take the width and height attributes of 40 and 30, not the PNG's
			// 4×4 size.
			assertEquals(new Rect(0, 0, 40, 30), spans[1].getDrawable().getBounds());
			m.performClick();
			// 500 ms covers the expand animation. After it, the layout height is fixed at the full
			// content height and the icon switches to the fold image.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			int h = m.contentView.getLayoutParams().height;
			assertTrue(h > 0);
			assertEquals(h, m.contentView.getHeight());
			assertEquals(R.drawable.ico_answer_fold, shadowOf(m.toggleIcon.getDrawable()).getCreatedFromResId());
			m.performClick();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(0, m.contentView.getHeight());
			assertEquals(R.drawable.ico_answer_unfold, shadowOf(m.toggleIcon.getDrawable()).getCreatedFromResId());
			m.performClick();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			// `collapse` right after an expand must still end at height 0.
			m.collapse();
			shadowOf(getMainLooper()).idle();
			assertEquals(0, m.contentView.getHeight());
			// With width="100%", only the pixel height of 20 is checked. The wait below looks for
			// the new "Pct" text, because the old text is not empty.
			m.setHtml("Pct<img src=\"" + abs + "\" width=\"100%\" height=\"20px\">");
			for (int i = 0; i < 250 && !m.contentView.getText().toString().startsWith("Pct"); i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(20);
			}
			text = (Spanned) m.contentView.getText();
			spans = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(abs, spans[0].getSource());
			assertEquals(20, spans[0].getDrawable().getBounds().bottom);
		} finally {
			// The server is stopped in `finally`, so the port is released even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test // non-empty options labelled in order, the rest hidden, confirm only in mode 1
	public void options() {
		a.setContentView(g);
		set(0, "A");
		assertEquals("A. a", txt(g.rows[0]));
		assertEquals("B. b", txt(g.rows[1]));
		assertEquals("C. c", txt(g.rows[2]));
		assertEquals(View.VISIBLE, g.getChildAt(4).getVisibility());
		assertEquals(View.GONE, g.getChildAt(5).getVisibility());
		assertEquals(View.GONE, g.rows[3].getVisibility());
		TextView ok = (TextView) g.getChildAt(g.getChildCount() - 1);
		assertEquals("确定", txt(ok));
		// The confirm button is the last child and shows only in mode 1.
		assertEquals(View.GONE, ok.getVisibility());
		set(1, "A");
		assertEquals(View.VISIBLE, ok.getVisibility());
	}

	@Test // single choice: wrong tap shows the answer and locks rows; a right tap is right
	public void singleChoice() {
		set(0, "B");
		// The wrong tap on row 0 reports once, with user set true. It marks row 1 as the answer
		// and disables the rows, so the tap on row 1 adds no call.
		tap(0, 1);
		assertEquals(1, calls);
		assertFalse(right);
		assertTrue(user);
		assertEquals(WRONG, col(0));
		assertEquals(RIGHT, col(1));
		assertFalse(g.rows[2].isEnabled());
		set(0, "B");
		tap(1);
		assertTrue(right);
	}

	@Test // multiple choice: wrong pick submits, unpick, confirm right on exact set, subset wrong
	public void multipleChoice() {
		TextView ok = (TextView) g.getChildAt(g.getChildCount() - 1);
		set(1, "A", "C");
		// In mode 1 a tap on a correct option only selects it. Confirm is enabled while something
		// is selected, and tapping again unselects the row.
		tap(0);
		assertTrue(ok.isEnabled());
		tap(0);
		assertEquals(0, col(0));
		assertFalse(ok.isEnabled());
		tap(0, 2);
		assertEquals(0, calls);
		// Confirm with exactly {A, C} selected is right; with only A selected, the second round is
		// wrong.
		ok.performClick();
		assertTrue(right);
		set(1, "A", "C");
		tap(0);
		ok.performClick();
		assertFalse(right);
		set(1, "A", "C");
		// Picking a non-answer submits at once without confirm, as call 3, and colours that row
		// wrong.
		tap(1);
		assertEquals(3, calls);
		assertFalse(right);
		assertEquals(WRONG, col(1));
	}

	@Test // showAnswer, markUnselectedAnswers, showChoices replay and reset
	public void answersAndReplay() {
		set(1, "A", "C");
		g.showAnswer();
		assertFalse(g.rows[1].isEnabled());
		assertEquals(RIGHT, col(0));
		assertEquals(RIGHT, col(2));
		assertEquals(0, col(1));
		set(1, "A", "C");
		tap(0);
		// With A picked, this colours the unpicked answer C as right.
		g.markUnselectedAnswers(true);
		assertEquals(RIGHT, col(2));
		set(1, "A", "C");
		// Replayed choices report with user false: {A, C} is right, while B against answer A is
		// wrong and colours row 1.
		g.showChoices(new HashSet<>(Arrays.asList("A", "C")));
		assertTrue(right);
		assertFalse(user);
		set(0, "A");
		g.showChoices(new HashSet<>(Arrays.asList("B")));
		assertEquals(2, calls);
		assertFalse(right);
		assertEquals(WRONG, col(1));
		g.reset();
		assertTrue(g.rows[1].isEnabled());
		assertEquals(0, col(1));
	}
}
