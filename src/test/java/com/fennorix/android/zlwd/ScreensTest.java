/*
 * Robolectric tests that each seed the preferences from QuizTest.settings(), build one screen
 * through setup(), which runs it from create to resume, and check either the views it fills from
 * the stored strings or what a click or selection writes back. The seeded values use the
 * separators the screens parse: ",," between catalogs with "||" between id and name, ",,," after
 * each score line, and "<br>" inside a ranking entry with "<br><br>" between entries. Robolectric
 * shadows report the started intent, the latest dialog and the last loaded URL, so no screen
 * beyond the one under test is built unless a test builds it.
 */
package com.fennorix.android.zlwd;

import static com.fennorix.android.zlwd.QuizTest.idleUntil;
import static com.fennorix.android.zlwd.QuizTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that work from what is stored in SETTING_AbotZLWD alone. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Reads a view's text as a String; it throws ClassCastException if the view is not a TextView
	 * or subclass, and NullPointerException if the screen has no view with that id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void catalogListsStoredCatalogsAndSavesTheChoice() {
		// Three catalogs in id||name form joined by ",,", with id 1 stored as the current choice,
		// so the spinner must open on the first name.
		settings().edit().putString("catalogs", "1||历史,,2||地理,,3||科学").putInt("catalog_id", 1).commit();
		Activity catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		Spinner spinner = (Spinner) catalog.findViewById(R.id.spinner);
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("历史", spinner.getSelectedItem());

		// Index 2 is the third entry, 3||科学; idling the main looper runs the queued selection
		// callback, and without it the stored id could still read 1.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, settings().getInt("catalog_id", -1));
		assertEquals("科学", settings().getString("catalog_name", ""));
	}

	@Test
	public void scoreListShowsResultsWithTotalAndAverage() {
		// Each result is "time\tscore/out-of" followed by ",,,", so the string ends in a
		// separator; the expected text still has exactly three lines, each ending in a newline.
		settings().edit().putString("result_list",
				"2026-12-03 10:00:00\t7/10,,,2026-12-02 10:00:00\t4/10,,,2026-12-01 10:00:00\t5/10,,,").commit();
		Activity scores = Robolectric.buildActivity(ScoreList.class).setup().get();
		assertEquals("2026-12-03 10:00:00\t7/10\n2026-12-02 10:00:00\t4/10\n2026-12-01 10:00:00\t5/10\n",
				text(scores, R.id.score_list_text));
		// Only the part before each slash is summed: 7 + 4 + 5 = 16.
		assertEquals("总结分16。", text(scores, R.id.score_text_total));
		// 16 over 3 results is 5.3333…, expected as 5.333, three decimal places.
		assertEquals("平均分5.333。", text(scores, R.id.score_text_average));
	}

	@Test
	public void systemSettingClearsScoresAndChecksTheNicknameFormat() {
		settings().edit().putString("result_list", "2026-12-01 10:00:00\t5/10,,,").commit();
		Activity setting = Robolectric.buildActivity(SystemSetting.class).setup().get();
		// Clearing must leave result_list as an empty string rather than remove the key, since the
		// check reads it with a null default; by this point a uuid of 32 characters must also be
		// stored.
		setting.findViewById(R.id.clean_score).performClick();
		assertEquals("", settings().getString("result_list", null));
		assertEquals(32, settings().getString("uuid", "").length());

		((EditText) setting.findViewById(R.id.editTextNickname)).setText("ab");
		setting.findViewById(R.id.btn_set_nickname).performClick();
		assertEquals("昵称格式不对", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(settings().contains("nick_name"));
	}

	@Test
	public void scorePaihangShowsTheCachedBoardInOrder() {
		// Two well-formed entries, name<br>score, separated by <br><br>, plus a trailing piece
		// with no score, which the board must skip to give 2 rows rather than 3.
		settings().edit()
				.putString("text_paihang_total", "amy<br>90<br><br>ben<br>80<br><br>broken")
				.putLong("text_paihang_log_time", System.currentTimeMillis()).commit();
		// SHOW_TYPE "total" selects the total board, seen in its title and in its reading
		// text_paihang_total.
		Intent intent = new Intent().putExtra("SHOW_TYPE", "total");
		Activity board = Robolectric.buildActivity(ScorePaihang.class, intent).setup().get();
		assertEquals("总积分排行榜", text(board, R.id.text_paihang_title));
		ListView list = (ListView) board.findViewById(R.id.list_paihang);
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		Map<?, ?> second = (Map<?, ?>) list.getAdapter().getItem(1);
		// Rows are numbered from 1 in stored order, the rank joined to the name with 、.
		assertEquals("1、amy", first.get("list_item_nickname"));
		assertEquals("90", first.get("list_item_score"));
		assertEquals("2、ben", second.get("list_item_nickname"));
	}

	@Test
	public void helpLoadsTheHelpPageBehindAProgressDialog() throws Exception {
		// Right after setup the page URL must already be requested and progress_dialog showing;
		// idleUntil from QuizTest is then given the condition that the dialog has closed.
		MyWebViewActivity help = Robolectric.buildActivity(MyWebViewActivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.webView1);
		assertEquals("http://m.sample-site.example/soft_zlwd_help.php?from=app&bgcolor=315316",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(help.progress_dialog.isShowing());
		idleUntil(() -> !help.progress_dialog.isShowing());
		assertFalse(help.progress_dialog.isShowing());
	}

	@Test
	public void headerMenuEntryOpensItsScreen() {
		Activity setting = Robolectric.buildActivity(SystemSetting.class).setup().get();
		// The history entry of the header menu must start Wenda with FLAG_ACTIVITY_CLEAR_TOP and
		// no other flag, since getFlags is compared whole.
		setting.findViewById(R.id.menu_main_history).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(Wenda.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
	}
}
