/*
 * Runs a ten-question multiple-choice quiz screen, with a banner ad and a menu that opens the
 * app's other screens. Questions arrive as XML from an HTTP request made on a worker thread, which
 * stores the raw body under the "current_question" preference; the Handler then calls SetQuestion
 * on the UI thread to parse it and fill the list. After each answer a dialog shows the result and
 * the next question is fetched at once, sending the ids already shown. After the tenth answer the
 * score and a per-question record are saved to preferences and a summary dialog opens.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;
import com.fennorix.android.common.ThreadMsg;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Questions extends Activity {
	private ImageView btn_finish;
	private ListView listView;

	/**
	 * Ids of the questions shown in this session, each followed by "-" (e.g. "12-34-"), sent as
	 * the ids parameter of the next fetch.
	 */
	private String q_id_list;
	/**
	 * Zero-based, so 0 is choice1 (letter A); it is compared with the clicked list position.
	 */
	private int q_dai; // 答案代码
	/**
	 * Text of the correct choice, shown after a wrong answer and written into the record by
	 * AddItemRecord.
	 */
	private String q_choice; // 答案内容
	/**
	 * Number of answers given in this session; the session ends when it reaches 10.
	 */
	private int q_total;
	private String catalog_name;
	private int catalog_id;
	private int q_right;
	private int q_wrong;
	/**
	 * HTML-like record of this session's answers, built by AddItemRecord and saved after the tenth
	 * answer.
	 */
	private String _paper_detail;
	private AdView adView;
	/**
	 * Set when a fetch starts after an answer and cleared when its handler message arrives;
	 * SetQuestion uses it to choose between waiting and failure text.
	 */
	private boolean q_fetching; // 下一题正在获取

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// Lookup the layout in our xml file
		LinearLayout layout_admob = (LinearLayout) findViewById(R.id.layout_admob);

		// Add the adView to it
		layout_admob.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);

		// A new activity instance always starts an empty session.
		q_id_list = "";
		q_total = 0;
		q_right = 0;
		q_wrong = 0;
		_paper_detail = "";

		btn_finish = (ImageView) findViewById(R.id.go_to_end);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Questions.this.finish();
			}
		});

		/**
		 * 打开答题历史面板
		 */
		TextView tvMenuMainHistory = (TextView)findViewById(R.id.menu_main_history);
		tvMenuMainHistory.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent_history = new Intent();
					intent_history.setClass(Questions.this, Wenda.class);
					// With CLEAR_TOP, any activities above an existing instance of the target in
					// the task are closed instead of stacking a new copy on top.
					intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent_history);
				}
		});
		
		/**
		 * 打开答题页面
		 */
		TextView tvMenuMainQuestion = (TextView)findViewById(R.id.menu_main_question);
		tvMenuMainQuestion.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// Relaunches this same screen through CLEAR_TOP.
					intent.setClass(Questions.this, Questions.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
		});
		
		/**
		 * 打开题库选择界面
		 */
		TextView tvMenuMainCatalog = (TextView)findViewById(R.id.menu_main_catalog);
		tvMenuMainCatalog.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, Catalog.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
		});

		/**
		 * 打开系统设置界面
		 */
		TextView tvMenuMainSetting = (TextView)findViewById(R.id.menu_main_setting);
		tvMenuMainSetting.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, SystemSetting.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
		});
		
		/**
		 * 总分排行
		 */
		TextView tvMenuMainPaihangTotal = (TextView)findViewById(R.id.menu_main_paihang_total);
		tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, ScorePaihang.class);
					Bundle bundle = new Bundle(); 
					// SHOW_TYPE tells ScorePaihang which ranking to show; the average entry below
					// passes "average".
					bundle.putString("SHOW_TYPE", "total");
					intent.putExtras(bundle);
					startActivity(intent);
				}
		});
		
		/**
		 * 平均分排行
		 */
		TextView tvMenuMainPaihangAverage = (TextView)findViewById(R.id.menu_main_paihang_average);
		tvMenuMainPaihangAverage.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, ScorePaihang.class);
					Bundle bundle = new Bundle(); 
					bundle.putString("SHOW_TYPE", "average");
					intent.putExtras(bundle);
					startActivity(intent);
				}
		});
		
		/**
		 * 排行榜导航
		 */
		TextView tvMenuMainScoreList = (TextView)findViewById(R.id.menu_main_score_list);
		tvMenuMainScoreList.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, ScoreList.class);
					startActivity(intent);
				}
		});
		
		/**
		 * 打开帮助面板
		 */
		TextView tvMenuMainHelp = (TextView)findViewById(R.id.menu_main_help);
		tvMenuMainHelp.setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Questions.this, MyWebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume, so a category picked in Catalog takes effect on return.
		GetCataIDAndName();

		// A session that already reached ten answers is discarded when the screen comes back.
		if (q_total >= 10) {
			q_id_list = "";
			q_total = 0;
			q_right = 0;
			q_wrong = 0;
			_paper_detail = "";
		}

		SharedPreferences settings = getSharedPreferences(
				Constants.SETTING_INFOS, MODE_PRIVATE);
		String current_question = settings.getString("current_question", "");
		// An empty cache means no question is ready, so one is fetched with no ids to exclude; the
		// network call runs off the UI thread.
		if (current_question.length() == 0) {
			TextView tv = (TextView) findViewById(R.id.question_content);
			tv.setText("正在准备问答题，请稍后");

			Thread WorkThread = new Thread() {
				public void run() {
					GetOneQuestion(catalog_id, "");

					ThreadMsg msg_content = new ThreadMsg();
					msg_content.type = 1;
					// Type 1 tells the handler to show the question unconditionally.
					Message msg = _h
							.obtainMessage(1, 1, 1,
									msg_content);
					_h.sendMessage(msg);
				}
			};
			WorkThread.start();
		} else {
			// A question is already cached, for example one fetched after the previous answer.
			SetQuestion();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the ad before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Grades a clicked choice, records it, shows a result dialog, and in every case starts
	 * fetching the next question.
	 */
	private AdapterView.OnItemClickListener list_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Counted before grading, so q_total is this answer's number: the third click makes it
			// 3, and AddItemRecord numbers the entry "3、".
			q_total = q_total + 1;

			if (q_total > 10) {
				q_id_list = "";
				q_total = 0;
				q_right = 0;
				q_wrong = 0;
				_paper_detail = "";
				SetQuestion();
			}

			// The tenth answer closes the session: grade it, save the summary and record, and
			// offer details or a restart.
			if (q_total == 10) {
				int answer = position;
				String msg = "";
				if (answer == q_dai) {
					q_right = q_right + 1;
					AddItemRecord(true);
					msg = "回答正确。";
				} else {
					q_wrong = q_wrong + 1;
					AddItemRecord(false);
					// Turns the zero-based answer code into a letter; a code outside 0–5 leaves
					// the default "A".
					String dai_text = "A";
					switch (q_dai) {
					case 0:
						dai_text = "A";
						break;
					case 1:
						dai_text = "B";
						break;
					case 2:
						dai_text = "C";
						break;
					case 3:
						dai_text = "D";
						break;
					case 4:
						dai_text = "E";
						break;
					case 5:
						dai_text = "F";
						break;
					}
					msg = "回答错误，正确答案是";
					msg = msg + "\n" + dai_text + " " + q_choice + "。";
					msg = msg + "\n";
				}

				// E.g. with 7 right the message ends "您共回答了10道题，其中正确7错误3。".
				msg = msg + "您共回答了" + Integer.toString(q_total) + "道题，其中正确"
						+ Integer.toString(q_right) + "错误";
				msg = msg + Integer.toString(q_wrong) + "。";

				SimpleDateFormat dateformat = new SimpleDateFormat(
						Constants.DATE_TIME_FORMAT);
				String date_time = dateformat.format(new Date());
				
				SimpleDateFormat dateformat_id = new SimpleDateFormat(
				"yyyyMMddHHmmss");
				String date_time_id = dateformat_id.format(new Date());

				SharedPreferences settings_list = getSharedPreferences(
						Constants.SETTING_INFOS, MODE_PRIVATE);
				String result_list = settings_list.getString("result_list", "");
				// Newest result goes first, entries separated by ",,,"; e.g. "<date>\t7/10,,,"
				// followed by the older list.
				result_list = date_time + "\t" + Integer.toString(q_right) + "/10" + ",,," + result_list;

				String paper_detail_list = settings_list.getString("paper_detail_list", "");
				// Index of saved records: the readable time, then the id used in the key below,
				// newest first.
				paper_detail_list = date_time + "<br>" + date_time_id + "<br><br>" + paper_detail_list;
				
				SharedPreferences.Editor editor = settings_list.edit();
				editor.putString("result_list", result_list);

				_paper_detail = "答题记录ID：" + date_time + "<br><br>" + _paper_detail;
				// Each session's record is saved under its own key built from the
				// second-resolution timestamp, so older sessions are kept.
				editor.putString("paper_detail_" + date_time_id, _paper_detail);
				editor.putString("paper_detail_list", paper_detail_list);
				// commit writes synchronously, so the saved data is in place before the dialog can
				// open PaperDetail.
				editor.commit();

				new AlertDialog.Builder(Questions.this)
						.setMessage(msg)
						.setTitle("完成")
						.setIcon(R.drawable.question_over)
						.setPositiveButton("查看详情",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent();
										intent.setClass(Questions.this,
												PaperDetail.class);
										Bundle bundle = new Bundle();
										bundle.putString(
												"PAPER_DETAIL",
												_paper_detail);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								})
						.setNegativeButton("重新开始", tryAgain)
						.create().show();
			} else {
				// Answers one to nine show a short result dialog whose button moves on to the next
				// question.
				int answer = position;
				if (answer == q_dai) {
					q_right = q_right + 1;
					AddItemRecord(true);
					new AlertDialog.Builder(Questions.this)
							.setMessage("回答正确")
							.setTitle("正确")
							.setIcon(R.drawable.question_right)
							.setNegativeButton("下一题", nextQuestion).create()
							.show();
				} else {
					q_wrong = q_wrong + 1;
					AddItemRecord(false);
					String dai_text = "A";
					switch (q_dai) {
					case 0:
						dai_text = "A";
						break;
					case 1:
						dai_text = "B";
						break;
					case 2:
						dai_text = "C";
						break;
					case 3:
						dai_text = "D";
						break;
					case 4:
						dai_text = "E";
						break;
					case 5:
						dai_text = "F";
						break;
					}
					String msg = "回答错误，正确答案是";
					msg = msg + "\n" + dai_text + " " + q_choice;
					new AlertDialog.Builder(Questions.this).setMessage(msg)
							.setTitle("错误").setIcon(R.drawable.question_wrong)
							.setNegativeButton("下一题", nextQuestion).create()
							.show();
				}
			}

			// Fetching starts while the result dialog is still open, so the next question is
			// usually cached before "下一题" is pressed.
			q_fetching = true;
			Thread WorkThread = new Thread() {
				public void run() {
					// Reads q_id_list when the thread runs; by then SetQuestion has already added
					// the current question's id.
					GetOneQuestion(catalog_id, q_id_list);

					ThreadMsg msg_content = new ThreadMsg();
					msg_content.type = 2;
					_h.sendMessage(_h.obtainMessage(1, 1, 1, msg_content));
				}
			};
			WorkThread.start();
		}
	};

	/**
	 * Shows the cached question; if the fetch has not finished, SetQuestion shows the waiting text
	 * and clears the list, and the handler fills it once the question arrives.
	 */
	private DialogInterface.OnClickListener nextQuestion = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			SetQuestion();
		}
	};

	/**
	 * Starts a new session from zero; the next question is taken from the cache filled by the
	 * fetch started on the click.
	 */
	private DialogInterface.OnClickListener tryAgain = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			q_id_list = "";
			q_total = 0;
			q_right = 0;
			q_wrong = 0;
			_paper_detail = "";
			SetQuestion();
		}
	};

	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views; worker
	 * threads only post ThreadMsg objects.
	 */
	private Handler _h = new Handler() {
		public void handleMessage(Message msg) {
			ThreadMsg temp = (ThreadMsg) msg.obj;

			if (temp.type == 1) {
				SetQuestion();
			} else if (temp.type == 2) {
				q_fetching = false;
				// 已点下一题而题目刚到达时显示它
				if (((ListView) findViewById(R.id.list_question)).getAdapter() == null) {
					SetQuestion();
				}
			}
		}
	};

	/**
	 * Loads the chosen category from preferences; -1 is the default meaning none has been chosen.
	 */
	private void GetCataIDAndName() {
		SharedPreferences settings = getSharedPreferences(
				Constants.SETTING_INFOS, MODE_PRIVATE);
		catalog_id = settings.getInt("catalog_id", -1);
		catalog_name = settings.getString("catalog_name", "");

		if (catalog_id == -1) {
			// The prompt does not stop onResume, which goes on to fetch with catalog id -1.
			new AlertDialog.Builder(Questions.this)
					.setMessage("还没有设置知识问答题库的分类，现在设置？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.setClass(Questions.this,
											Catalog.class);
									startActivity(intent);
								}
							}).create().show();
		}
	}

	/**
	 * Appends one entry, e.g. "3、<question><br>答案：<correct text> (回答错误)<br><br>"; the answer shown
	 * is always the correct choice, not the one clicked.
	 */
	private void AddItemRecord(boolean bIsRight) {
		// The question text is read back from the view that SetQuestion filled.
		TextView tvQuestion = (TextView) findViewById(R.id.question_content);

		_paper_detail = _paper_detail + String.valueOf(q_total) + "、" + tvQuestion.getText();
		_paper_detail = _paper_detail + "<br>";
		_paper_detail = _paper_detail + "答案：" + q_choice;
		if (bIsRight) {
			_paper_detail = _paper_detail + " (回答正确)";
		} else {
			_paper_detail = _paper_detail + " (回答错误)";
		}
		_paper_detail = _paper_detail + "<br><br>";
	}

	/**
	 * Runs on a worker thread and returns nothing; its only output is the raw response body stored
	 * as "current_question" for SetQuestion.
	 */
	private void GetOneQuestion(int catalog_id, String id_list) {
		try {
			HttpUtility hu = HttpUtility.GetInstance();
			hu.set_method(HttpMethod.GET);
			hu.set_encode("UTF-8");
			String url = "http://m.quiz.example/api_zlwd_question.php?cata_id="
					+ Integer.toString(catalog_id);
			// E.g. catalog 5 after two questions gives "?cata_id=5&ids=12-34-"; the first fetch
			// has no ids parameter.
			if (id_list.length() > 0) {
				url = url + "&ids=" + id_list;
			}
			hu.set_url(url);

			Log.d(Constants.TAG_LOG, url);

			// On a failed request or a non-200 status the cache is left as it was, so SetQuestion
			// then shows the failure text.
			if (hu.DoHttp()) {
				if (hu.get_responseCode() == 200) {
					Log.d(Constants.TAG_LOG, hu.get_responseString());

					SharedPreferences settings = getSharedPreferences(
							Constants.SETTING_INFOS, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("current_question",
							hu.get_responseString());
					editor.commit();
				} else {
					Log.e(Constants.TAG_LOG, hu.get_responseString());
				}
			} else {
				Log.e(Constants.TAG_LOG, hu.get_responseString());
			}
		} catch (Exception e) {
			Log.e(Constants.TAG_LOG, e.toString());
		}
	}

	/**
	 * Shows the cached question, or status text when there is none, then empties the cache so the
	 * next question needs a new fetch.
	 */
	private void SetQuestion() {

		TextView tvProgress = (TextView) findViewById(R.id.question_progress);
		// Progress counts the question about to be answered: after 3 answers it reads "4/10".
		String strProgress = "题库分类：" + catalog_name + "，当前进度"
				+ Integer.toString(q_total + 1) + "/10";
		tvProgress.setText(strProgress);

		try {
			SharedPreferences settings = getSharedPreferences(
					Constants.SETTING_INFOS, MODE_PRIVATE);
			String current_question = settings.getString("current_question", "");
			if (current_question.length() == 0) {
				TextView tv = (TextView) findViewById(R.id.question_content);
				// The list is cleared so the old choices cannot be clicked; the handler's
				// null-adapter check relies on this.
				tv.setText(q_fetching ? "正在准备问答题，请稍后" : "获取问答题失败，请检查网络连接是否正确。");
				((ListView) findViewById(R.id.list_question)).setAdapter(null);
			} else {
				// 解析缓存的问答题 XML
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// getBytes uses the platform default charset before the XML parser sees the bytes.
				InputStream in = new ByteArrayInputStream(
						current_question.getBytes());
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(in));
				NodeList nodeList = doc.getElementsByTagName("question");
				// A valid document with no question element is dropped from the cache, so the next
				// attempt fetches again.
				if (nodeList.getLength() == 0) {

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("current_question", "");
					editor.commit();

					Log.e(Constants.TAG_LOG, "获取问答题失败，再次尝试！");

					TextView tv = (TextView) findViewById(R.id.question_content);
					tv.setText("获取问答题失败，请尝试刷新！");
				} else {
					// Only the first question element is used; its id and dai attributes must
					// exist, or the exception goes to the catch below.
					Node item = nodeList.item(0);
					String id = item.getAttributes().getNamedItem("id")
							.getNodeValue();
					q_id_list = q_id_list + id + "-";
					String strDai = item.getAttributes()
							.getNamedItem("dai").getNodeValue();
					// A non-numeric dai throws NumberFormatException, which is handled by the
					// outer catch.
					q_dai = Integer.parseInt(strDai);
					for (int j = 0; j < item.getChildNodes().getLength(); j++) {
						Node cNode = item.getChildNodes().item(j);
						if (cNode.getNodeType() == Node.ELEMENT_NODE) {
							String strItem = cNode.getNodeName();
							String strItem_child = "";
							// An element with no child text makes item(0) null; the exception is
							// swallowed and the empty string makes the element be skipped.
							try {
								strItem_child = cNode.getChildNodes().item(0)
										.getNodeValue();
							} catch (Exception e) {

							}

							// List positions follow the document order of choices that have text,
							// and the clicked position is compared with q_dai.
							if (strItem_child.length() != 0) {
								if (strItem.equals("ask")) {
									TextView tv = (TextView) findViewById(R.id.question_content);
									tv.setText(strItem_child);
								} else if (strItem.equals("choice1")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.a);
									list.add(map);
									if (q_dai == 0) {
										q_choice = strItem_child;
									}
								} else if (strItem.equals("choice2")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.b);
									list.add(map);
									if (q_dai == 1) {
										q_choice = strItem_child;
									}
								} else if (strItem.equals("choice3")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.c);
									list.add(map);
									if (q_dai == 2) {
										q_choice = strItem_child;
									}
								} else if (strItem.equals("choice4")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.d);
									list.add(map);
									if (q_dai == 3) {
										q_choice = strItem_child;
									}
								} else if (strItem.equals("choice5")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.e);
									list.add(map);
									if (q_dai == 4) {
										q_choice = strItem_child;
									}
								} else if (strItem.equals("choice6")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list_item_title", strItem_child);
									map.put("list_item_img", R.drawable.f);
									list.add(map);
									if (q_dai == 5) {
										q_choice = strItem_child;
									}
								}
							}
						}
					}

					// Each row binds the choice text and its letter image through the two map
					// keys.
					SimpleAdapter adapter = new SimpleAdapter(
							Questions.this,
							list,
							R.layout.list_item_question,
							new String[] { "list_item_title", "list_item_img" },
							new int[] { R.id.list_item_title,
									R.id.list_item_img });
					listView = (ListView) findViewById(R.id.list_question);
					listView.setAdapter(adapter);
					// The same listener is attached again for each question; it reads q_dai and
					// q_choice as they are at click time.
					listView.setOnItemClickListener(list_listener);

					// Cleared only after a successful display, so a question is shown at most once
					// from the cache.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("current_question", "");
					editor.commit();
				}
			}
		} catch (Exception e) {
			// Parse errors such as malformed XML, missing attributes or a bad dai end here; the
			// cache is not cleared, so the same text is parsed again on the next call.
			Log.e(Constants.TAG_LOG, e.toString());
			Log.e(Constants.TAG_LOG, "分析问答题失败（XML），再次尝试！");

			TextView tv = (TextView) findViewById(R.id.question_content);
			tv.setText("分析问答题格式失败，请尝试刷新！");

		}
	}

}
