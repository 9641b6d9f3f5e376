/*
 * Shows a help web page inside a WebView, with an ad banner above it and a menu of text items that
 * open other screens. onCreate loads the page through RequestUrl, which shows an indeterminate
 * progress dialog and starts a background thread. The dialog is hidden by mHandler when either
 * that thread finishes its three one-second waits or the WebView reports a download start. The
 * dialog field is shared between RequestUrl, mHandler and onDestroy.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennorix.android.common.Constants;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MyWebViewActivity extends Activity {
	WebView webView = null;
	ProgressDialog progress_dialog = null;
	private String _url = "";
	private AdView adView;
	/**
	 * Built as a field initializer, so it is tied to the thread that creates the activity, the UI
	 * thread, and handleMessage can touch the dialog there. Any message, whatever its contents,
	 * hides the dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress_dialog.hide();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_webview);

		// 导入Admob广告
		String a_id = "YOUR_ADMOB_PUBLISHER_ID";
		// The banner is created in code and added to the layout_admob container before the ad
		// request is made.
		adView = new AdView(this, AdSize.BANNER, a_id);
		LinearLayout layout_admob = (LinearLayout) findViewById(R.id.layout_admob);
		layout_admob.addView(adView);
		adView.loadAd(new AdRequest());

		webView = (WebView) findViewById(R.id.webView1);
		_url = "http://m.sample-site.example/soft_zlwd_help.php?from=app&bgcolor=315316";
		// Must run after webView is assigned on the line above, because RequestUrl calls loadUrl
		// on it.
		RequestUrl(_url);

		/**
		 * 菜单的点击事件
		 */
		// Menu Main History
		TextView tvMenuMainHistory = (TextView) findViewById(R.id.menu_main_history);
		tvMenuMainHistory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, Wenda.class);
				// With CLEAR_TOP, an instance of the target already on the back stack is brought
				// forward and the activities above it are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Menu Main Question
		TextView tvMenuMainQuestion = (TextView) findViewById(R.id.menu_main_question);
		tvMenuMainQuestion.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, Questions.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Menu Main Catalog
		TextView tvMenuMainCatalog = (TextView) findViewById(R.id.menu_main_catalog);
		tvMenuMainCatalog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, Catalog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Menu Main Setting
		TextView tvMenuMainSetting = (TextView) findViewById(R.id.menu_main_setting);
		tvMenuMainSetting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, SystemSetting.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Menu Main PaiHang Total
		TextView tvMenuMainPaihangTotal = (TextView) findViewById(R.id.menu_main_paihang_total);
		tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, ScorePaihang.class);
				Bundle bundle = new Bundle();
				// 排行类型：总分排行
				bundle.putString("SHOW_TYPE", "total");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Menu Main PaiHang Average
		TextView tvMenuMainPaihangAverage = (TextView) findViewById(R.id.menu_main_paihang_average);
		tvMenuMainPaihangAverage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, ScorePaihang.class);
				Bundle bundle = new Bundle();
				// 排行类型：平均分排行
				bundle.putString("SHOW_TYPE", "average");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Menu Main Score List
		TextView tvMenuMainScoreList = (TextView) findViewById(R.id.menu_main_score_list);
		tvMenuMainScoreList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyWebViewActivity.this, ScoreList.class);
				startActivity(intent);
			}
		});

		// Menu Main Help
		TextView tvMenuMainHelp = (TextView) findViewById(R.id.menu_main_help);
		tvMenuMainHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// Starts this same activity with CLEAR_TOP, so the help page is reopened and
				// reloaded.
				intent.setClass(MyWebViewActivity.this, MyWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// progress_dialog is not null here, because onCreate always calls RequestUrl, which
		// creates it.
		progress_dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Shows the dialog, starts loading strUrl, and hands one WebDownloadListener to both the
	 * WebView and a new thread, so whichever comes first can end the wait.
	 */
	private void RequestUrl(String strUrl) {
		// The dialog is created once and reused if RequestUrl runs again.
		if (progress_dialog == null) {
			progress_dialog = new ProgressDialog(MyWebViewActivity.this);
		}

		progress_dialog.setMessage("正在加载内容，请稍后……");
		progress_dialog.setIndeterminate(true);
		// The user can cancel the dialog with Back without waiting for the thread.
		progress_dialog.setCancelable(true);
		progress_dialog.show();

		webView.loadUrl(strUrl);
		WebDownloadListener dlUtil = new WebDownloadListener(MyWebViewActivity.this);
		webView.setDownloadListener(dlUtil);
		Thread thread = new Thread(dlUtil);
		thread.start();
	}

	/**
	 * Serves both as the WebView's download listener and as the timer thread's body. Both paths
	 * post to the outer activity's mHandler.
	 */
	class WebDownloadListener implements Runnable, DownloadListener {
		MyWebViewActivity wd;

		WebDownloadListener(MyWebViewActivity wd) {
			this.wd = wd;
		}

		public void onDownloadFailed(String url, int errorCode) {
			Log.d(Constants.TAG_LOG, "Download Faild _=> " + url);
		}

		public void onDownloadFinished(String url) {
			Log.d(Constants.TAG_LOG, "Download Finished => " + url);
		}

		/**
		 * A download start ends the loading wait right away by posting the same hide message as
		 * the timer.
		 */
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long rawContentLength) {
			Log.d(Constants.TAG_LOG, "onDownloadStart _=> " + url);
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
		}

		public void onDownloadSuspended(String url, Message arg1) {
			Log.d(Constants.TAG_LOG, "Download Faild _=> " + url);
		}

		// 等待约三秒后通知关闭进度对话框
		public void run() {
			// The counter tracks completed one-second sleeps; the buffer grows by one dot per tick
			// for the log line.
			int i = 0;
			StringBuffer sb = new StringBuffer();
			sb.append("正在连接网络");
			while (true) {
				try {
					Thread.sleep(1000);

					i++;
					sb.append(".");
					Log.d(Constants.TAG_LOG, sb.toString());
					// The loop exits after the third successful sleep, roughly three seconds after
					// RequestUrl.
					if (i == 3)
						break;
				} catch (Throwable e) {
					// On an exception the counter is not increased, so the loop repeats that same
					// second rather than exiting early.
					Log.d(Constants.TAG_LOG, e.toString());
					e.printStackTrace();
				}
			}

			// The message is posted from the background thread, and mHandler handles it on the UI
			// thread.
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
		}
	}
}
