/*
 * Tests nickname setup, score upload and the leaderboards against StubServer, started afresh
 * before each test and stopped after it. setNickname drives SystemSetting and returns the dialog
 * message. upload() calls the score API directly with a computed MD5 check value. board() opens
 * ScorePaihang with a cleared refresh time and reads its rows back as text. The shared preference
 * and idle helpers come from QuizTest.
 */
package com.fennorix.android.zlwd;

import static com.fennorix.android.zlwd.QuizTest.idleUntil;
import static com.fennorix.android.zlwd.QuizTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Nicknames, score uploads and leaderboards against the score server. */
@RunWith(RobolectricTestRunner.class)
public class ScoreServerTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(80, StubServer.DATA_FILE);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Returns the response string whether or not the request succeeded.
	 */
	private static String get(String url) {
		HttpUtility hu = HttpUtility.GetInstance();
		hu.set_method(HttpMethod.GET);
		hu.set_url(url);
		hu.DoHttp();
		return hu.get_responseString();
	}

	private static String setNickname(String nickname) throws Exception {
		Activity setting = Robolectric.buildActivity(SystemSetting.class).setup().get();
		((EditText) setting.findViewById(R.id.editTextNickname)).setText(nickname);
		setting.findViewById(R.id.btn_set_nickname).performClick();
		// The nickname check runs off the main thread, so the test waits until a dialog appears.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void nicknameIsSavedWhenFreeAndRefusedWhenTaken() throws Exception {
		assertEquals("昵称设置完成，继续查看积分排行榜。", setNickname("alice1"));
		assertEquals("alice1", settings().getString("nick_name", ""));

		// Reset so the next wait sees the new dialog rather than the earlier one. Clearing
		// preferences and planting another uuid makes the same nickname belong to someone else.
		ShadowAlertDialog.reset();
		settings().edit().clear().putString("uuid", "0123456789abcdef0123456789abcdef").commit();
		assertEquals("这个昵称已经给别人抢了，换个新的吧！", setNickname("alice1"));
		assertFalse(settings().contains("nick_name"));
	}

	@Test
	public void scoreListUploadsScoresAndOpensTheRanking() throws Exception {
		setNickname("carol");
		// Two results, 7/10 and 4/10, give a total of 11 and an average of 5.50, as asserted
		// below.
		settings().edit().putString("result_list", "2026-12-02 10:00:00\t7/10,,,2026-12-01 10:00:00\t4/10,,,").commit();
		Activity scores = Robolectric.buildActivity(ScoreList.class).setup().get();
		scores.findViewById(R.id.score_list_total_check).performClick();
		// Right after the click nothing has started yet, which shows the upload runs
		// asynchronously.
		assertNull("the upload runs off the screen's thread", shadowOf(scores).peekNextStartedActivity());
		idleUntil(() -> shadowOf(scores).peekNextStartedActivity() != null);
		Intent ranking = shadowOf(scores).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ranking.getAction());
		assertEquals("http://m.quizrank.example/zlwd_score.php?action=listtotal&uuid=" + settings().getString("uuid", ""),
				ranking.getDataString());
		assertEquals("carol<br>11", get("http://m.scoreboard.example/api_zlwd_score.php?action=listtotal"));
		assertEquals("carol<br>5.50", get("http://m.scoreboard.example/api_zlwd_score.php?action=listaverage"));
	}

	@Test
	public void scoreListWithoutNicknameOpensSettings() {
		Activity scores = Robolectric.buildActivity(ScoreList.class).setup().get();
		scores.findViewById(R.id.score_list_average_check).performClick();
		assertEquals(SystemSetting.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
	}

	private static void upload(String uuid, String nickname, int total, int average) throws Exception {
		// The check value is the MD5 of "uuid,total,average,,". %032x pads with leading zeros, so
		// a digest starting with a zero byte still gives 32 hex digits.
		String valid = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest((uuid + "," + total + "," + average + ",,").getBytes("UTF-8"))));
		String url = "http://m.quizrank.example/api_zlwd_score.php?uuid=" + uuid;
		assertEquals("OK", get(url + "&action=setnick&nick=" + nickname));
		assertEquals("OK", get(url + "&action=setscore&total=" + total + "&average=" + average + "&valid=" + valid));
	}

	private static String board(String showType) throws Exception {
		// Clearing the last refresh time makes the board fetch from the server instead of showing
		// a cached ranking.
		settings().edit().putLong("text_paihang_log_time", 0).commit();
		Activity board = Robolectric.buildActivity(ScorePaihang.class, new Intent().putExtra("SHOW_TYPE", showType)).setup().get();
		ListView list = (ListView) board.findViewById(R.id.list_paihang);
		idleUntil(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each adapter item is a row map holding list_item_nickname and list_item_score.
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			sb.append(row.get("list_item_nickname")).append(' ').append(row.get("list_item_score")).append(';');
		}
		return sb.toString();
	}

	@Test
	public void leaderboardsShowTheServerRankingAfterRefresh() throws Exception {
		upload("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "dave", 30, 500);
		upload("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb", "erin", 20, 800);
		assertEquals("1、dave 30;2、erin 20;", board("total"));
		// An uploaded average of 800 shows as 8.00 and 500 as 5.00, so the score is divided by 100
		// and shown with two decimals, highest first.
		assertEquals("1、erin 8.00;2、dave 5.00;", board("average"));
	}
}
