/*
 * Shows one leaderboard, total or average, from text cached in SharedPreferences, and refreshes
 * that cache from the score server when it is stale. onCreate picks the board from the SHOW_TYPE
 * extra and renders the cached text at once through SetScorePaihangList. If the stored fetch time
 * is older than Constants.UPDATE_SPAN, it also starts a thread that downloads both boards with
 * GetPaihangByHttp, stores them with a new time and posts a type-1 message. The Handler _h
 * receives that message on the main thread and renders again from the updated cache, while the
 * rest of onCreate wires the shared menu to other screens.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;
import com.fennorix.android.common.ThreadMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScorePaihang extends Activity {

  /**
   * Chosen once in onCreate and read by the title, the "more" link and SetScorePaihangList, which
   * uses it to pick the text_paihang_total or text_paihang_average key.
   */
  private boolean _is_show_total = false;
  private ImageView btn_finish;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.score_paihang);
      
      btn_finish = (ImageView) this.findViewById(R.id.go_to_end);
      btn_finish.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ScorePaihang.this.finish();
        }
    });

    // The activity expects a SHOW_TYPE extra, which both leaderboard menu items below supply; only
    // the exact value "total" selects the total board, and any other value, such as "average",
    // selects the average board.
    Bundle bundle = this.getIntent().getExtras();
    String strShowType = bundle.getString("SHOW_TYPE");
    if( strShowType.equals("total") )
    {
      _is_show_total = true;
    }
    else
    {
      _is_show_total = false;
    }
    
    SharedPreferences settings = this.getSharedPreferences(Constants.SETTING_INFOS,  MODE_PRIVATE);
    // A missing timestamp reads as 0, so the measured age becomes the whole of currentTimeMillis
    // when it is compared against Constants.UPDATE_SPAN below.
    long text_paihang_log_time = settings.getLong("text_paihang_log_time", 0);
    // refresh the cached rankings at most once a day
    if( System.currentTimeMillis() - text_paihang_log_time > Constants.UPDATE_SPAN )
    {
      // The download runs off the main thread, and both boards are fetched whichever one is shown,
      // so the other board finds a fresh cache when it is opened later.
      new Thread()    
      {
        public void run()
        {
          String strPaihangTotal = GetPaihangByHttp("http://m.scoreboard.example/api_zlwd_score.php?action=listtotal");
          String strPaihangAverage = GetPaihangByHttp("http://m.scoreboard.example/api_zlwd_score.php?action=listaverage");
          
          SharedPreferences.Editor settings = ScorePaihang.this.getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
          // A failed request gives "", and that empty text is still stored with the new time;
          // SetScorePaihangList ignores text under 10 characters, so the list already on screen
          // stays as it is.
          settings.putString("text_paihang_total", strPaihangTotal);
          settings.putString("text_paihang_average", strPaihangAverage);
          settings.putLong("text_paihang_log_time", System.currentTimeMillis());
          // commit writes before the message below is sent, so the handler's re-render reads the
          // new values rather than the old ones.
          settings.commit();
          
          ThreadMsg msg_content = new ThreadMsg();
          msg_content.type = 1;
          // Type 1 is the only value _h acts on; the what and arg fields of the message are not
          // read.
          Message msg = _h.obtainMessage(1, 1, 1, msg_content);
          _h.sendMessage(msg);                  
        }
      }.start();
    }
    
    // Draws from the cache right away, so a stale list shows until the refresh thread's message
    // arrives and the list is rebuilt.
    SetScorePaihangList();

    TextView text_paihang_title = (TextView) findViewById(R.id.text_paihang_title);
    if( _is_show_total )
    {
      text_paihang_title.setText("总积分排行榜");      
    }
    else
    {
      text_paihang_title.setText("平均分排行榜");      
    }
    
    TextView text_paihang_more = (TextView) findViewById(R.id.text_paihang_more);
    text_paihang_more.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        // The web page matches the board on screen and opens in whatever app handles ACTION_VIEW
        // for that URL.
        String strUrl = "http://m.scoreboard.example/zlwd_score.php?action=listtotal";
        if( !_is_show_total )
        {
          strUrl = "http://m.scoreboard.example/zlwd_score.php?action=listaverage";
        }
        Uri uri = Uri.parse(strUrl);      
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
      }
    });

    TextView tvMenuMainHistory = (TextView) findViewById(R.id.menu_main_history);
    tvMenuMainHistory.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        Intent intent = new Intent();
        intent.setClass(ScorePaihang.this, Wenda.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target
        // instead of stacking a duplicate; the other menu items that set it work the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);            
      }
    });

    TextView tvMenuMainQuestion = (TextView) findViewById(R.id.menu_main_question);
    tvMenuMainQuestion.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        Intent intent = new Intent();
        intent.setClass(ScorePaihang.this, Questions.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);            
      }
    });
    
    TextView tvMenuMainCatalog = (TextView) findViewById(R.id.menu_main_catalog);
    tvMenuMainCatalog.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
          Intent intent = new Intent();
          intent.setClass(ScorePaihang.this, Catalog.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);            
      }
    });

    TextView tvMenuMainSetting = (TextView) findViewById(R.id.menu_main_setting);
    tvMenuMainSetting.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        Intent intent = new Intent();
        intent.setClass(ScorePaihang.this, SystemSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);            
      }
    });
    
    TextView tvMenuMainPaihangTotal = (TextView) findViewById(R.id.menu_main_paihang_total);
    tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
          Intent intent = new Intent();
          // Without CLEAR_TOP, each tap pushes another leaderboard screen onto the back stack,
          // with its board picked by the extra below.
          intent.setClass(ScorePaihang.this, ScorePaihang.class); 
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
          intent.setClass(ScorePaihang.this, ScorePaihang.class);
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
          intent.setClass(ScorePaihang.this, ScoreList.class);
          startActivity(intent);            
      }
    });

    TextView tvMenuMainHelp = (TextView) findViewById(R.id.menu_main_help);
    tvMenuMainHelp.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        Intent intent = new Intent();
        intent.setClass(ScorePaihang.this, MyWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);            
      }
    });

  }
  
  /**
   * Created in a field initializer while the activity is built on the main thread, so
   * handleMessage runs there and may touch views, which the worker thread must not do.
   */
  private Handler _h = new Handler()
  {
      @Override
      public void handleMessage(Message msg)
      {
        ThreadMsg temp = (ThreadMsg) msg.obj;
        if(temp.type == 1)
        {
          SetScorePaihangList();
        }
      }
  };

  /**
   * Rebuilds the list from cached text. Example: "Tom<br>120<br><br>Bob<br><br>Amy<br>95" splits
   * into "Tom<br>120", "Bob" and "Amy<br>95". "Bob" has one field, so it is skipped without taking
   * a rank, which gives the rows "1、Tom" with 120 and "2、Amy" with 95.
   */
  private void SetScorePaihangList()
  {
    SharedPreferences settings = ScorePaihang.this.getSharedPreferences(Constants.SETTING_INFOS,  MODE_PRIVATE);
    String strCurrentPaihang = "";
    if( _is_show_total )
    {
      strCurrentPaihang = settings.getString("text_paihang_total", "");
    }
    else
    {
      strCurrentPaihang = settings.getString("text_paihang_average", "");
    }

    // Text under 10 characters, including the "" default and a failed fetch, leaves the current
    // adapter untouched.
    if( strCurrentPaihang.length()  >= 10 )
    {
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      int iSeq = 0;

      // entries are separated by "<br><br>", nickname and score by "<br>"
      String[] entry_list = strCurrentPaihang.split("<br><br>");
      for( String entry_item : entry_list )
      {
        String[] entry_fields = entry_item.split("<br>");
        if( entry_fields.length == 2 ) 
        {
          iSeq++;
          try
          {
            Map<String, Object> map = new HashMap<String, Object>();
            String strTitle = String.valueOf(iSeq) + "、" + entry_fields[0];
            map.put("list_item_nickname", strTitle);
            map.put("list_item_score", entry_fields[1]);
            list.add(map);
          }
          catch (Exception e)
          {
            Log.e(Constants.TAG_LOG, e.toString() );
          }
        }
      }

      // Each map's two keys fill the two TextViews of list_item_score in order.
      SimpleAdapter adapter = new SimpleAdapter(ScorePaihang.this, list, R.layout.list_item_score, new String[] { "list_item_nickname", "list_item_score" }, new int[] { R.id.list_item_nickname, R.id.list_item_score });
      ListView listView = (ListView)ScorePaihang.this.findViewById(R.id.list_paihang);
      listView.setAdapter(adapter);
      // A transparent cache color hint keeps the list's scrolling cache from painting a solid
      // background over the layout's own.
      listView.setCacheColorHint(0);
    }      
  }
  
  /**
   * Returns the response body only when DoHttp succeeds and the status is 200; otherwise it logs
   * the response text and returns "", which the caller stores as it is.
   */
  private String GetPaihangByHttp( String url )
  {
    String s = "";
    
    HttpUtility hu = HttpUtility.GetInstance();
    // Two boards refreshing at once take turns with the shared instance.
    synchronized( hu )
    {
      hu.set_method(HttpMethod.GET);
      hu.set_encode("UTF-8");
      hu.set_url(url);

      if( hu.DoHttp() && hu.get_responseCode() == 200 )
      {
        s = hu.get_responseString();
      }
      else
      {
        Log.e(Constants.TAG_LOG, hu.get_responseString() );
      }
    }
    return s;
  }
  
}
