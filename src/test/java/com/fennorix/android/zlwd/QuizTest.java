/*
 * Plays whole papers through Robolectric against StubServer on port 80, which is started once for
 * the class. The right choice for each question is read from the same data file the server uses.
 * The test waits for Wenda's background catalog fetch and picks a catalog in Catalog. It then
 * answers ten questions in Questions and checks the stored results, the paper detail and the
 * hand-off to PaperDetail. The helpers settings() and idleUntil() are also used by
 * ScoreServerTest.
 */
package com.fennorix.android.zlwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A whole paper, from the catalog list that Wenda fetches to the finished paper's detail. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(80, StubServer.DATA_FILE);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static SharedPreferences settings() {
		// Mode 0 is private mode; the file name is the one whose contents these tests check.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_AbotZLWD", 0);
	}

	/**
	 * Drains the main looper so work posted by background threads runs, then checks the condition
	 * and sleeps 20 ms before trying again. After 10 s it returns without failing, so the caller's
	 * next assertion reports the problem.
	 */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) {
				return;
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void answerAPaperOfTenQuestions() throws Exception {
		// The right choice of each question, by its text, as the server knows it.
		Map<String, Integer> dai = new HashMap<String, Integer>();
		// Data lines are "|"-separated. For a "question" line, field 4 is the question text and
		// field 3 the right choice's index, keyed here by that text.
		for (String line : Files.readAllLines(Paths.get(StubServer.DATA_FILE), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("question")) {
				dai.put(f[4], Integer.valueOf(f[3]));
			}
		}

		Activity wenda = Robolectric.buildActivity(Wenda.class).setup().get();
		// Waits for the fetch that Wenda.onCreate starts on its own thread, since a fresh run has
		// no stored catalog time.
		idleUntil(() -> settings().getString("catalogs", "").length() > 0);
		assertEquals("1||地理常识,,2||中国历史,,3||自然科学", settings().getString("catalogs", ""));

		Activity catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		((Spinner) catalog.findViewById(R.id.spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, settings().getInt("catalog_id", -1));
		// A second Catalog screen opens on the stored catalog; moving to 0 and back to 1 must end
		// on id 2 again.
		Spinner again = (Spinner) Robolectric.buildActivity(Catalog.class).setup().get().findViewById(R.id.spinner);
		again.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		again.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("back to the catalog it opened with", 2, settings().getInt("catalog_id", -1));

		wenda.findViewById(R.id.begin_zlwd).performClick();
		Intent begin = shadowOf(wenda).getNextStartedActivity();
		// The controller is kept so the same Questions instance can be cycled through its
		// lifecycle later.
		ActivityController<Questions> controller = Robolectric.buildActivity(Questions.class, begin).setup();
		Activity questions = controller.get();
		TextView content = (TextView) questions.findViewById(R.id.question_content);
		idleUntil(() -> dai.containsKey(content.getText().toString()));
		assertEquals("中国历史上第一个统一的中央集权王朝是？", content.getText().toString());

		ListView list = (ListView) questions.findViewById(R.id.list_question);
		assertTrue("choices laid out under the banner", list.getHeight() > 0 && list.getChildCount() == 4);
		AlertDialog dialog = answerPaper(questions, dai);
		// Questions 1, 4, 7 and 10 are answered wrongly, which gives 6 right and 4 wrong out of
		// 10.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("您共回答了10道题，其中正确6错误4。"));
		// Expects one entry: a 19-character timestamp, a tab, "6/10" and the ",,," terminator.
		assertTrue(settings().getString("result_list", "").matches("[-0-9 :]{19}\t6/10,,,"));
		// With a single paper, "date_time<br>date_time_id" splits into the date_time and the id
		// used in the detail key.
		String[] paper = settings().getString("paper_detail_list", "").split("<br>");
		String detail = settings().getString("paper_detail_" + paper[1], "");
		assertTrue(detail.startsWith("答题记录ID：" + paper[0] + "<br><br>1、中国历史上第一个统一的中央集权王朝是？<br>答案：秦朝 (回答错误)"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent more = shadowOf(questions).getNextStartedActivity();
		assertEquals(PaperDetail.class.getName(), more.getComponent().getClassName());
		assertEquals(detail, more.getStringExtra("PAPER_DETAIL"));

		// Back from PaperDetail, the same screen starts a paper of its own.
		idleUntil(() -> settings().getString("current_question", "").length() > 0);
		// Simulates coming back from PaperDetail so Questions starts a second paper on the same
		// instance.
		controller.pause().stop().restart().start().resume();
		idleUntil(() -> dai.containsKey(content.getText().toString()));
		answerPaper(questions, dai);
		paper = settings().getString("paper_detail_list", "").split("<br>");
		// The two entries joined by "<br><br>" split on "<br>" into 5 parts: date, id, "", date,
		// id. paper[1] is the newer paper because the list is kept newest first.
		assertEquals(5, paper.length);
		detail = settings().getString("paper_detail_" + paper[1], "");
		assertTrue(detail.startsWith("答题记录ID：" + paper[0] + "<br><br>1、"));
		// Ten answer markers split the text into 11 parts.
		assertEquals(10, detail.split("答案：").length - 1);
	}

	/** Answers the ten questions of a paper, 1, 4, 7 and 10 wrong and the others right; returns the last dialog. */
	private static AlertDialog answerPaper(Activity questions, Map<String, Integer> dai) throws Exception {
		TextView content = (TextView) questions.findViewById(R.id.question_content);
		Set<String> asked = new HashSet<String>();
		AlertDialog dialog = null;
		for (int n = 1; n <= 10; n++) {
			String ask = content.getText().toString();
			// Set.add returns false for a repeat, so any question asked twice within a paper fails
			// here.
			assertTrue(ask, asked.add(ask));
			assertEquals("题库分类：中国历史，当前进度" + n + "/10",
					((TextView) questions.findViewById(R.id.question_progress)).getText().toString());
			int right = dai.get(ask);
			// For n = 1, 4, 7, 10 the choice is (right + 1) % 2, which never equals right. For
			// example, right 0 gives 1, right 1 gives 0 and right 2 gives 1.
			int choice = n % 3 == 1 ? (right + 1) % 2 : right;
			ListView list = (ListView) questions.findViewById(R.id.list_question);
			list.performItemClick(null, choice, choice);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The tenth answer always shows the finish dialog, whether it was right or not.
			assertEquals(n == 10 ? "完成" : choice == right ? "正确" : "错误", shadowOf(dialog).getTitle());
			if (n < 10) {
				// The next question is fetched in the background and kept in current_question;
				// dismissing before it arrives would leave nothing to show.
				idleUntil(() -> settings().getString("current_question", "").length() > 0);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return dialog;
	}

	private static String question(int id, String ask) {
		// Builds a one-question document with choices 1 to 4 and dai="0", in the shape that
		// current_question holds.
		return "<questions><question id=\"" + id + "\" dai=\"0\"><ask>" + ask
				+ "</ask><choice1>甲</choice1><choice2>乙</choice2><choice3>丙</choice3><choice4>丁</choice4></question></questions>";
	}

	@Test
	public void nextQuestionTappedBeforeItArrivesIsShownWhenItDoes() throws Exception {
		// A stored catalog and a cached question let Questions show the first question without any
		// network call.
		settings().edit().putInt("catalog_id", 2).putString("catalog_name", "中国历史")
				.putString("current_question", question(7, "第一问")).commit();
		Activity questions = Robolectric.buildActivity(Questions.class).setup().get();
		TextView content = (TextView) questions.findViewById(R.id.question_content);
		ListView list = (ListView) questions.findViewById(R.id.list_question);
		assertEquals("第一问", content.getText().toString());

		// The question server is slow: it answers only when this test says so.
		server.stop(0);
		try (ServerSocket port80 = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
			list.performItemClick(null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// While the fetch is pending, a waiting message replaces the question and the old
			// choices are removed.
			assertEquals("正在准备问答题，请稍后", content.getText().toString());
			assertNull("no choices of the answered question", list.getAdapter());

			try (Socket socket = port80.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				// The request line names catalog 2 and an ids list starting with 7, the question
				// just answered.
				assertTrue(request.readLine().contains("cata_id=2&ids=7-"));
				// Reads past the headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// An HTTP/1.0 reply without Content-Length; closing the socket marks the end of
				// the body.
				socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + question(8, "第二问")).getBytes(StandardCharsets.UTF_8));
			}
			idleUntil(() -> content.getText().toString().equals("第二问"));
			assertEquals("第二问", content.getText().toString());
			assertEquals(4, list.getAdapter().getCount());
		} finally {
			// The static server is restarted for the tests that follow, even if an assertion above
			// failed.
			server = StubServer.start(80, StubServer.DATA_FILE);
		}
	}

	@Test
	public void questionsWithoutACatalogOffersToChooseOne() throws Exception {
		// With no catalog stored, Questions offers to choose one, and the question fetch fails in
		// the background.
		Activity questions = Robolectric.buildActivity(Questions.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还没有设置知识问答题库的分类，现在设置？", shadowOf(dialog).getMessage().toString());
		TextView content = (TextView) questions.findViewById(R.id.question_content);
		idleUntil(() -> content.getText().toString().equals("获取问答题失败，请尝试刷新！"));
		assertEquals("获取问答题失败，请尝试刷新！", content.getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Catalog.class.getName(), shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
	}
}
