/*
 * Shows the score history stored in shared preferences, with its total and average, and links to
 * the other screens of the app. The two ranking buttons first need a stored nickname, then upload
 * the total and average on a background thread, then open the ranking page in a browser. onCreate
 * must run first because it fills _uuid, _nTotalScore and _fAverage, which UpdateScore later
 * sends. The two boolean flags are shared state that stop repeated nickname checks and repeated
 * uploads within one instance. md5 is used both to build the 32-character device id and to build
 * the upload checksum.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.UUID;

public class ScoreList extends Activity {
	/**
	 * Device id as 32 hex characters from md5, kept in preferences under "uuid" so it survives
	 * restarts.
	 */
	private String _uuid = "";
	/**
	 * Total and average are computed once in onCreate and read later on the upload thread; they
	 * are not refreshed if the history changes while this screen is open.
	 */
	private int _nTotalScore = 0;
	private float _fAverage = 0;
	/**
	 * Becomes true when a stored nickname is found or a nickname dialog succeeds; once true, later
	 * clicks skip the preferences check.
	 */
	private boolean _bFlagSetNickname = false;
	/**
	 * Set only after a 200 reply whose body contains "OK", so later clicks in this instance do not
	 * upload again.
	 */
	private boolean _bFlagUpdateScore = false;
	private Button score_list_total_check;
	private Button score_list_average_check;
	private ImageView btn_finish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		
		score_list_total_check = (Button) this.findViewById(R.id.score_list_total_check);
		score_list_average_check = (Button) this.findViewById(R.id.score_list_average_check);
		score_list_total_check.setOnClickListener(btnCheckTotalScoreList);
		score_list_average_check.setOnClickListener(btnCheckAverageScoreList);


		//读取历史积分记录和设备标识
		SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
		String result_list = settings.getString("result_list", "");
		this._uuid = settings.getString("uuid", "");
    	// A stored id is reused only if it has exactly 32 characters, the length md5 returns.
    	// Anything else, including the "" default, gets a new id, which is committed before the
    	// rest of the screen is built.
    	if(this._uuid.length() != 32) {
    		this._uuid = this.GenerateRandomUUID();
    		SharedPreferences.Editor editor = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
    		editor.putString("uuid", this._uuid);
    		editor.commit();
    	}
		String nick_name = settings.getString("nick_name"
				, "");
		TextView score_list_nickname_welcome = (TextView) this.findViewById(R.id.score_list_nickname_welcome);
		score_list_nickname_welcome.setText(nick_name + "您好，您的历史积分记录如下：");
		
		String[] score_list;
		String strListToShow = "";
		int nCount = 0;
		// History entries are joined by ",,,". Only the first 10 entries are shown, but every
		// entry counts toward the total and the average.
		if(result_list.length() > 0) {
			score_list = result_list.split(",,,");
			for(int i=0;i<score_list.length;i++) {
				if(nCount < 10)
					strListToShow += score_list[i] + "\n";
				nCount++;
				// The score is the text after the tab and before the first slash. For example,
				// "...\t7/10" gives "7/10" and then 7.
				String strScore = score_list[i].split("\t")[1].split("/")[0];
				this._nTotalScore += Integer.parseInt(strScore);
			}
		}
		TextView score_list_text = (TextView) this.findViewById(R.id.score_list_text);
		score_list_text.setText(strListToShow);
		TextView score_text_total = (TextView) this.findViewById(R.id.score_text_total);
		score_text_total.setText("总结分" + String.valueOf(this._nTotalScore) + "。");
		
		// With an empty history the average is 0. Otherwise, a total of 17 over 3 entries gives
		// 5.6666665, which the "#.###" format shows as "5.667".
		this._fAverage = nCount > 0 ? (float)this._nTotalScore / nCount : 0;
		DecimalFormat decimal=new DecimalFormat("#.###");
		String strAverage = decimal.format(this._fAverage);
		TextView score_text_average = (TextView) this.findViewById(R.id.score_text_average);
		score_text_average.setText("平均分" + strAverage + "。");

		this.btn_finish = (ImageView) this.findViewById(R.id.go_to_end);
		this.btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreList.this.finish();
			}});

		TextView tvMenuMainHistory = (TextView) this.findViewById(R.id.menu_main_history);
		tvMenuMainHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Most menu entries use FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the
				// target screen is brought forward and the screens above it are closed. The two
				// ranking entries pass SHOW_TYPE instead, and the score-list entry opens a fresh
				// copy of this screen without the flag.
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, Wenda.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainQuestion = (TextView) this.findViewById(R.id.menu_main_question);
		tvMenuMainQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, Questions.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainCatalog = (TextView) this.findViewById(R.id.menu_main_catalog);
		tvMenuMainCatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, Catalog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainSetting = (TextView) this.findViewById(R.id.menu_main_setting);
		tvMenuMainSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, SystemSetting.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainPaihangTotal = (TextView) this.findViewById(R.id.menu_main_paihang_total);
		tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, ScorePaihang.class);
				Bundle bundle = new Bundle();
				bundle.putString("SHOW_TYPE", "total");
				intent.putExtras(bundle);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainPaihangAverage = (TextView) this.findViewById(R.id.menu_main_paihang_average);
		tvMenuMainPaihangAverage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, ScorePaihang.class);
				Bundle bundle = new Bundle();
				bundle.putString("SHOW_TYPE", "average");
				intent.putExtras(bundle);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainScoreList = (TextView) this.findViewById(R.id.menu_main_score_list);
		tvMenuMainScoreList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, ScoreList.class);
				ScoreList.this.startActivity(intent);
			}
		});
		TextView tvMenuMainHelp = (TextView) this.findViewById(R.id.menu_main_help);
		tvMenuMainHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreList.this, MyWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ScoreList.this.startActivity(intent);
			}
		});
	}
	
	private View.OnClickListener btnCheckTotalScoreList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On the first click without a stored nickname, this opens the settings screen and
			// leaves the flag false, so the click only logs. The user has to click again after
			// setting a nickname.
			if(!_bFlagSetNickname)
				CheckNicknameOrOpenSetting();
			if(!_bFlagSetNickname)
				Log.e(Constants.TAG_LOG, "Not set nick name.");
			else {
				// The device id in the query lets the ranking page find this device's entry.
				UpdateScoreAndOpen("http://m.quizrank.example/zlwd_score.php?action=listtotal&uuid=" + _uuid);
			}
        }};
	private View.OnClickListener btnCheckAverageScoreList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!_bFlagSetNickname)
				CheckNicknameOrOpenSetting();
			if(!_bFlagSetNickname)
				Log.e(Constants.TAG_LOG, "Not set nick name.");
			else {
				UpdateScoreAndOpen("http://m.quizrank.example/zlwd_score.php?action=listaverage&uuid=" + _uuid);
			}
        }};
	/**
	 * Uploads the scores off the UI thread, then opens the ranking page, so the page shows them.
	 */
	private void UpdateScoreAndOpen(final String strUrl) {
		// UpdateScore makes a blocking HTTP call, so it runs on a plain thread. The browser is
		// opened afterward on the UI thread, whether or not the upload succeeded.
		new Thread() {
			public void run() {
				UpdateScore();
				runOnUiThread(new Runnable() {
					public void run() {
			            Uri uri = Uri.parse(strUrl);
			            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			            startActivity(intent);
					}
				});
			}
		}.start();
	}
	/**
	 * Builds a UUID from the hash of ANDROID_ID as the high 64 bits, and from the device-id hash
	 * shifted left 32 bits ORed with the SIM-serial hash as the low 64 bits. It then returns the
	 * md5 hex of that UUID's text.
	 */
	private String GenerateNewUUID() {
		// 唯一设备ID：
		// GSM手机的IMEI和CDMA手机的ESN.
		// 唯一的ＳＩＭ卡Ｓｅｒｉａｌ　ＩＤ：ＳＩＭ卡的Ｓｅｒｉａｌ
		// 唯一的和Ａｎｄｒｏｉｄ＿Ｉｄ连在一起后的２进制数
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String new_uuid = deviceUuid.toString();
		Log.d("debug", "uuid=" + new_uuid);
		return this.md5(new_uuid);
	}
	private String GenerateRandomUUID() {
		UUID uuid = UUID.randomUUID();
		// The dashes are removed and the text is uppercased before hashing, so the stored id is
		// md5's 32 lowercase hex characters, which is what the length check in onCreate expects.
		String guid = uuid.toString().replace("-", "").toUpperCase();
		return this.md5(guid);
	}
	/**
	 * Blocking call that returns 1 for a 200 reply containing "OK", 2 for a 200 reply without it,
	 * and 0 when the request fails or the status is not 200.
	 */
	private int SetNickName(String strNickname) {
		// GetInstance returns a shared object, so the method, encoding and URL are set again on
		// every call before DoHttp.
		HttpUtility hu = HttpUtility.GetInstance();
		hu.set_method(HttpMethod.GET);
		hu.set_encode("UTF-8");
		hu.set_url("http://m.quizrank.example/api_zlwd_score.php?action=setnick&uuid=" + _uuid + "&nick=" + strNickname);
		if(hu.DoHttp() && hu.get_responseCode() == 200) {
			if(hu.get_responseString().indexOf("OK") != -1)
				return 1;
			else
				return 2;
		}
		else {
			Log.e(Constants.TAG_LOG, hu.get_responseString());
		}
		return 0;
	}
	private void UpdateScore() {
		if(!_bFlagUpdateScore) {
			HttpUtility hu = HttpUtility.GetInstance();
			hu.set_method(HttpMethod.GET);
			hu.set_encode("UTF-8");
			
			// The average is sent as whole hundredths, truncated. For example, 5.6666665 * 100
			// becomes 566.
			int nAverage = (int) (_fAverage * 100);
			// The checksum is md5 of "uuid,total,average,," built from the same values sent in the
			// query. If either side changes, the checksum changes with it.
			String strValid = _uuid + "," + String.valueOf(_nTotalScore) + ","
					+ String.valueOf(nAverage) + ","
					+ ",";
			strValid = this.md5(strValid);
			String strUrl = "http://m.quizrank.example/api_zlwd_score.php?action=setscore&";
			strUrl += "uuid=" + _uuid + "&total=" + String.valueOf(_nTotalScore)
				+ "&average=" + String.valueOf(nAverage);
			strUrl += "&valid=" + strValid;
			hu.set_url(strUrl);
			if(hu.DoHttp() && hu.get_responseCode() == 200) {
				if(hu.get_responseString().indexOf("OK") != -1)
					_bFlagUpdateScore = true;
			}
			else {
				Log.e(Constants.TAG_LOG, hu.get_responseString());
			}
		}
	}
	/**
	 * Only sets the flag when a nickname is stored. Otherwise it opens the settings screen with
	 * the device id as the "_uuid" extra and leaves the flag false.
	 */
	private void CheckNicknameOrOpenSetting() {
		SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
		String nick_name = settings.getString("nick_name"
				, "");
		if(nick_name.length() > 0)
			_bFlagSetNickname = true;
		else {
			//启动设置昵称的界面
			try {
	            Intent intent = new Intent();
	            intent.setClass(ScoreList.this, SystemSetting.class);
               Bundle bundle = new Bundle();
               bundle.putString("_uuid", _uuid);
               intent.putExtras(bundle);
	            this.startActivity(intent);
           } catch(Exception ex) {
           	Log.e(Constants.TAG_LOG, ex.toString());
           }
		}
	}
	/**
	 * Sets the flag from preferences, then always shows the nickname dialog, whatever the stored
	 * value is.
	 */
	private void CheckNickname() {
		SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
		String nick_name = settings.getString("nick_name"
				, "");
		if(nick_name.length() > 0)
			_bFlagSetNickname = true;

		LayoutInflater factory = LayoutInflater.from(ScoreList.this);
		final View viewSetNickname = factory.inflate(R.layout.set_nickname_alert, null);
		AlertDialog dialog = new AlertDialog.Builder(ScoreList.this)
		.setTitle("设置昵称")
		.setView(viewSetNickname)
		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d(Constants.TAG_LOG, "personal dialog");
				//读取昵称设置文本
				EditText edtTexNickname = (EditText)viewSetNickname.findViewById(R.id.editTextNickname);
				String strNickname = edtTexNickname.getText().toString();
				//向服务器注册昵称，看是否能通过
				int nRet = ScoreList.this.SetNickName(strNickname);
				if(nRet == 1) {
					_bFlagSetNickname = true;
					new AlertDialog.Builder(ScoreList.this)
					.setTitle("昵称设置完成")
					.setMessage("昵称设置完成，继续查看积分排行榜。")
					.setIcon(R.drawable.xiaoa)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create()
					.show();
				}
				else {
					_bFlagSetNickname = false;
					String strMsg = "昵称设置不正确，请重新设置一个。";
					if(nRet == 2)
						strMsg = "这个昵称已经给别人抢了，换个新的吧！";
					new AlertDialog.Builder(ScoreList.this)
					.setTitle("昵称设置失败")
					.setMessage(strMsg)
					.setIcon(R.drawable.xiaoa)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create()
					.show();
				}
			}
		})
		.create();
		dialog.show();
	}
	/**
	 * Returns "" for null input, and null if no MD5 implementation is available.
	 */
	private String md5(String str) {
		if(str == null)
			return "";

		byte[] digest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes with no argument encodes with the platform default charset, so the digest
			// depends on that charset for non-ASCII text.
			messageDigest.update(str.getBytes());
			digest = messageDigest.digest();
			StringBuffer buf = new StringBuffer("");    
			for (int offset = 0; offset < digest.length; offset++) {    
				// Each signed byte is mapped to 0–255 and written as two hex digits. For example,
				// -1 becomes 255, giving "ff", and 10 gives "0a". The 16 digest bytes therefore
				// give 32 characters.
				int i = digest[offset];    
				if (i < 0)    
					i += 256;    
				if (i < 16)    
					buf.append("0");    
				buf.append(Integer.toHexString(i));    
			}    
			return buf.toString();
		} catch(NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
