/*
 * Settings screen that clears the saved score history, registers a nickname with the score server
 * and wires the shared menu. onCreate makes sure a 32-character id is stored under "uuid",
 * creating one from an MD5 of a random UUID when needed, and shows the saved nickname. Setting a
 * nickname checks it with IsNicknameFormatOK, then runs MySetNickName on a worker thread. The
 * result code and the nickname travel in a ThreadMsg to _h, which on the main thread stores the
 * nickname only on success and reports the outcome in a dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;
import com.fennorix.android.common.ThreadMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SystemSetting extends Activity {

  private Button btn_clean_score;
  private ImageView btn_finish;
  private Button btn_set_nickname;
  /**
   * Set in onCreate before any click can happen, then read by the nickname thread when it builds
   * the request.
   */
  private String _uuid = "";
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.system_setting);

      btn_clean_score = (Button) this.findViewById(R.id.clean_score);
      btn_clean_score.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
       
          SharedPreferences.Editor settings = SystemSetting.this.getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
          // The history is cleared by storing "" under result_list rather than by removing the
          // key.
          settings.putString("result_list", "");
          settings.commit(); 

        }
    });

      btn_set_nickname = (Button) this.findViewById(R.id.btn_set_nickname);
      btn_set_nickname.setOnClickListener(btnSetNickname);

      btn_finish = (ImageView) this.findViewById(R.id.go_to_end);
      btn_finish.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          SystemSetting.this.finish();
        }
    });

      SharedPreferences settings = this.getSharedPreferences(Constants.SETTING_INFOS,  MODE_PRIVATE);
      _uuid = settings.getString("uuid", "");
      // An MD5 hex string is always 32 characters, so a missing id ("") or a stored value of any
      // other length is replaced and saved.
      if( _uuid.length() != 32 )
      {
        _uuid = GenerateRandomUUID();

        SharedPreferences.Editor editor = SystemSetting.this.getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
        editor.putString("uuid", _uuid);
        editor.commit();     
      }

      String nick_name = settings.getString("nick_name", "");
      EditText edtTexNickname = (EditText) findViewById(R.id.editTextNickname);
      edtTexNickname.setText(nick_name);

      TextView tvMenuMainHistory = (TextView) findViewById(R.id.menu_main_history);
      tvMenuMainHistory.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
          Intent intent = new Intent();
          intent.setClass(SystemSetting.this, Wenda.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);            
        }
      });

      TextView tvMenuMainQuestion = (TextView) findViewById(R.id.menu_main_question);
      tvMenuMainQuestion.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
          Intent intent = new Intent();
          intent.setClass(SystemSetting.this, Questions.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);            
        }
      });
      
      TextView tvMenuMainCatalog = (TextView) findViewById(R.id.menu_main_catalog);
      tvMenuMainCatalog.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
            Intent intent = new Intent();
            intent.setClass(SystemSetting.this, Catalog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);            
        }
      });

      TextView tvMenuMainSetting = (TextView) findViewById(R.id.menu_main_setting);
      tvMenuMainSetting.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
          Intent intent = new Intent();
          intent.setClass(SystemSetting.this, SystemSetting.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);            
        }
      });
      
      TextView tvMenuMainPaihangTotal = (TextView) findViewById(R.id.menu_main_paihang_total);
      tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
            Intent intent = new Intent();
            // Leaderboard screens are started without CLEAR_TOP and pick their board through the
            // SHOW_TYPE extra.
            intent.setClass(SystemSetting.this, ScorePaihang.class); 
            Bundle bundle = new Bundle();
            bundle.putString("SHOW_TYPE", "total");
            intent.putExtras(bundle);
            startActivity(intent);            
        }
      });
      
      TextView tvMenuMainPaihangAverage = (TextView) findViewById(R.id.menu_main_paihang_average);
      tvMenuMainPaihangAverage.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
            Intent intent = new Intent();
            intent.setClass(SystemSetting.this, ScorePaihang.class);
            Bundle bundle = new Bundle();
            bundle.putString("SHOW_TYPE", "average");
            intent.putExtras(bundle);
            startActivity(intent);            
        }
      });

      TextView tvMenuMainScoreList = (TextView) findViewById(R.id.menu_main_score_list);
      tvMenuMainScoreList.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
            Intent intent = new Intent();
            intent.setClass(SystemSetting.this, ScoreList.class);
            startActivity(intent);            
        }
      });

      TextView tvMenuMainHelp = (TextView) findViewById(R.id.menu_main_help);
      tvMenuMainHelp.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
          Intent intent = new Intent();
          intent.setClass(SystemSetting.this, MyWebViewActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);            
        }
      });

  }

  /**
   * Strips the dashes from a random UUID, uppercases it and hashes it, so the stored id is the 32
   * lowercase hex digits produced by md5.
   */
  private String GenerateRandomUUID()
  {
    UUID uuid = UUID.randomUUID();
    String guid = uuid.toString().replace("-", "").toUpperCase(); 

    return md5(guid);
  }

  /**
   * Returns "" for null input; the digest is taken over str's bytes in the platform default
   * charset.
   */
  private String md5(String str) 
  {
    if (str == null)
    {
        return "";
    }
    MessageDigest messageDigest = null;
    try 
    {
        messageDigest = MessageDigest.getInstance("MD5");

        messageDigest.update(str.getBytes());

        byte[] b = messageDigest.digest();
        StringBuffer buf = new StringBuffer("");
        for (int offset = 0; offset < b.length; offset++) 
        {
          // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example, byte -1
          // becomes 255 and prints as "ff".
          int i = b[offset];
          if (i < 0)
          {
              i += 256;
          }    
          // Values below 16 get a leading zero, as 10 gives "0a", so every byte yields two digits
          // and 16 bytes give 32 characters.
          if (i < 16)
          {
              buf.append("0");
          }    
          buf.append(Integer.toHexString(i));
        }
        return buf.toString();

    } 
    catch (NoSuchAlgorithmException ex) 
    {
        ex.printStackTrace();
    }

    // Reached only when the MD5 algorithm is unavailable.
    return null;
  }
  
  /**
   * True only for three or more characters that are all ASCII digits or letters, checked by
   * counting the matches and comparing the count with the length. Examples: "ab" fails on length,
   * "abc" passes, "ab_c" fails on the underscore, and Chinese characters fail because they fall
   * outside every range.
   */
  private boolean IsNicknameFormatOK( String str )
  {
    boolean bReturn = false;
    
    if (str.length() > 2)
    {
      int nLen = 0;
      for( int i = 0; i < str.length(); i++ )
      {
        if(
            (str.charAt(i) >= '0' &&
            str.charAt(i) <= '9') ||
            (str.charAt(i) >= 'a' &&
            str.charAt(i) <= 'z') ||
            (str.charAt(i) >= 'A' &&
            str.charAt(i) <= 'Z')
          )
        {
          nLen++;
        }
      }
      
      if( nLen == str.length() )
      { bReturn = true; }

    }
    
    
    return bReturn;
  }
  
  /**
   * Assigned in a field initializer, so it already exists when onCreate attaches it to the button.
   */
  private View.OnClickListener btnSetNickname = new View.OnClickListener() 
  {
    @Override
    public void onClick(View v) 
    {
      EditText edtTexNickname = (EditText) findViewById(R.id.editTextNickname);
      final String strNickname = edtTexNickname.getText().toString();
      
      if( !IsNicknameFormatOK( strNickname ) )
      {
        // Invalid input only shows a dialog whose button just dismisses it; no request is sent.
        new AlertDialog.Builder(SystemSetting.this)
        .setTitle("昵称格式不对")
        .setMessage("昵称只能为字母和数字，不能包含其他字符，且长度不能小于3。")
        .setIcon(R.drawable.xiaoa)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
              return;
            }
        }
      ).create().show();
        
        return;
      }
      
      // The checked nickname is registered and, on success, saved, whatever the field holds by then.
      Thread thread = new Thread() {
        public void run() 
        {
          // MySetNickName blocks on the HTTP request, which is why it runs on this thread rather
          // than in the click handler.
          int nRet = MySetNickName(strNickname, _uuid);

          ThreadMsg msg_content = new ThreadMsg();
          msg_content.type = nRet; // 0 = failed ; 1 = OK ; 2 = repeat
          msg_content.msg = strNickname;
          // The result travels in obj; what, arg1 and arg2 are fixed at 1 and are not read by _h.
          Message msg = _h.obtainMessage(1, 1, 1, msg_content);
          _h.sendMessage(msg);

        }
      };
      thread.start();
    }
  };

  /**
   * Built on the main thread with the activity, so the dialogs and preference writes in
   * handleMessage happen there.
   */
  private Handler _h = new Handler()
  {
      @Override
      public void handleMessage(Message msg)
      {
          ThreadMsg temp = (ThreadMsg) msg.obj;
          // Code 1 saves the nickname and offers to close the screen. Code 2 gets the name-taken
          // message, and every other code, including 0, gets the try-later message.
          if(temp.type == 1)
          {
            String strNickname = temp.msg;

            // The nickname is saved only after the server accepts it, so a failed attempt keeps
            // the earlier value.
            SharedPreferences.Editor settings = SystemSetting.this.getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
            settings.putString("nick_name", strNickname);
            settings.commit();     

            new AlertDialog.Builder(SystemSetting.this)
            .setTitle("昵称设置完成")
            .setMessage("昵称设置完成，继续查看积分排行榜。")
            .setIcon(R.drawable.xiaoa)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    SystemSetting.this.finish();
                    return;
                }
            }
          ).create().show();
          }
          else
          {
            String strMsg = "昵称设置失败，请稍候再试。";
            if( temp.type == 2 )
            {
              strMsg = "这个昵称已经给别人抢了，换个新的吧！";
            }
          
            new AlertDialog.Builder(SystemSetting.this)
            .setTitle("昵称设置失败")
            .setMessage(strMsg)
            .setIcon(R.drawable.xiaoa)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    return;
                }
            }
          ).create().show();
          }
      }
  };

  /**
   * Returns 0 when DoHttp fails or the status is not 200, 1 when the body contains "OK" anywhere,
   * and 2 for any other 200 body; for example, a body of "EXISTS" counts as a taken name.
   */
  private int MySetNickName(String strNickname, String _uuid)
  {
      int i = 0; // 0 = failed ; 1 = OK ; 2 = repeat

      HttpUtility hu = HttpUtility.GetInstance();
      hu.set_method(HttpMethod.GET);
      hu.set_encode("UTF-8");
      // Both values go into the query string as they are; the id is hex, and IsNicknameFormatOK
      // limits the nickname to ASCII letters and digits.
      hu.set_url("http://m.scoreboard.example/api_zlwd_score.php?action=setnick&uuid=" + _uuid + "&nick=" + strNickname); 

      if( hu.DoHttp() && hu.get_responseCode() == 200 )
      {
        String s = hu.get_responseString();
        if( s.indexOf("OK") != -1 )
        {
            i = 1;
        }
        else
        {
            i = 2;
        }
      }
      else
      {
        Log.e(Constants.TAG_LOG, hu.get_responseString() );
      }

      return i;

  }    
  
  
}
