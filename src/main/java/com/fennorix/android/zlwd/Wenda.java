/*
 * Home screen: it lists finished papers, starts new ones and keeps the stored catalog list fresh.
 * All state lives in the Constants.SETTING_INFOS preferences. onCreate wires the start button, the
 * history list and the menu bar. If the stored catalogs are older than Constants.UPDATE_SPAN, it
 * fetches them again on a background thread. onResume rebuilds the history list every time the
 * screen returns to the front. It fills _paper_ids in step with the adapter rows, so the item
 * click listener can turn a row position into the key of that paper's stored detail.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennorix.android.basic.HttpUtility;
import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: starts a paper, lists the finished papers, and refreshes the stored catalog list at
 * most once per Constants.UPDATE_SPAN.
 */
public class Wenda extends Activity
{
	private Button btn_begin;
	private ImageView btn_finish;
	private ListView listView;
	// date_time_id of each listed paper, by list position
	private List<String> _paper_ids = new ArrayList<String>();

	/**
	 * Looks up the tapped row's id in _paper_ids and passes the stored "paper_detail_<id>" text to
	 * PaperDetail. This depends on SetHistoryList having added ids in the same order as the rows.
	 * A missing key yields "".
	 */
	private AdapterView.OnItemClickListener list_listener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
			Intent intent = new Intent();
			intent.setClass(Wenda.this, PaperDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("PAPER_DETAIL", settings.getString("paper_detail_" + _paper_ids.get(position), ""));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        btn_begin = (Button) findViewById(R.id.begin_zlwd);
        btn_begin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Wenda.this, Questions.class);
				startActivity(intent);
			}
        });

        listView = (ListView) findViewById(R.id.list_history);
        listView.setOnItemClickListener(list_listener);

        SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first launch always refreshes. If the last fetch
        // was at time T, a launch at exactly T + UPDATE_SPAN does not refresh, and one a
        // millisecond later does.
        long catalogs_log_time = settings.getLong("catalogs_log_time", 0);
        if (System.currentTimeMillis() - catalogs_log_time > Constants.UPDATE_SPAN)
        {
        	// UpdateCatalogs blocks on a network request, which Android forbids on the main
        	// thread. The thread only writes preferences and touches no views, so it can outlive
        	// this activity.
        	new Thread()
        	{
        		public void run()
        		{
        			UpdateCatalogs();
        		}
        	}.start();
        }

        btn_finish=(ImageView)this.findViewById(R.id.go_to_end);
        btn_finish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Wenda.this.finish();
			}
        });
        
      //历史记录
    	TextView tvMenuMainHistory = (TextView)this.findViewById(R.id.menu_main_history);
    	tvMenuMainHistory.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 // This entry targets this same class; CLEAR_TOP finishes anything stacked above
    			 // the existing home screen and brings it back.
    			 intent.setClass(Wenda.this, Wenda.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    	
    	//题库逛逛
    	TextView tvMenuMainQuestion = (TextView)this.findViewById(R.id.menu_main_question);
    	tvMenuMainQuestion.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, Questions.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    	
    	//选择知识库
    	TextView tvMenuMainCatalog = (TextView)this.findViewById(R.id.menu_main_catalog);
    	tvMenuMainCatalog.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, Catalog.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    	
    	//设置
    	TextView tvMenuMainSetting = (TextView)this.findViewById(R.id.menu_main_setting);
    	tvMenuMainSetting.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, SystemSetting.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    	
    	//排行榜累计
    	TextView tvMenuMainPaihangTotal = (TextView)this.findViewById(R.id.menu_main_paihang_total);
    	tvMenuMainPaihangTotal.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 // Leaderboard entries add no flags and differ only in SHOW_TYPE ("total" here,
    			 // "average" below).
    			 intent.setClass(Wenda.this, ScorePaihang.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("SHOW_TYPE", "total");
				 intent.putExtras(bundle);
				 startActivity(intent);
    		 }
    	});
    	
    	//排行榜平均
    	TextView tvMenuMainPaihangAverage = (TextView)this.findViewById(R.id.menu_main_paihang_average);
    	tvMenuMainPaihangAverage.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, ScorePaihang.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("SHOW_TYPE", "average");
				 intent.putExtras(bundle);
				 startActivity(intent);
    		 }
    	});
    	
    	//查看所有发分记录
    	TextView tvMenuMainScoreList = (TextView)this.findViewById(R.id.menu_main_score_list);
    	tvMenuMainScoreList.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, ScoreList.class);
				 startActivity(intent);
    		 }
    	});
    	
    	//使用帮助
    	TextView tvMenuMainHelp = (TextView)this.findViewById(R.id.menu_main_help);
    	tvMenuMainHelp.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Wenda.this, MyWebViewActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilding in onResume rather than onCreate makes a paper finished on another screen
		// appear as soon as the user comes back here.
		SetHistoryList();
	}

	/**
	 * Lists the papers stored in paper_detail_list: "date_time<br>date_time_id" entries joined by
	 * "<br><br>", newest first.
	 */
	private void SetHistoryList()
	{
		SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
		String paper_detail_list = settings.getString("paper_detail_list", "");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Cleared before refilling so that ids from an earlier resume do not pile up and shift the
		// position-to-id mapping.
		_paper_ids.clear();
		// Example: "t2<br>id2<br><br>t1<br>id1" splits into "t2<br>id2" and "t1<br>id1", which
		// give titles t2, t1 and ids id2, id1. An empty preference splits into one "" item with a
		// single field, so the list ends up empty.
		for (String paper_item : paper_detail_list.split("<br><br>"))
		{
			String[] paper_fields = paper_item.split("<br>");
			// Items that do not have exactly two fields are dropped from both lists, which keeps
			// rows and ids aligned.
			if (paper_fields.length == 2)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("list_item_title", paper_fields[0]);
				list.add(map);
				_paper_ids.add(paper_fields[1]);
			}
		}
		// SimpleAdapter binds each map's "list_item_title" value to the list_item layout's
		// list_item_title TextView.
		SimpleAdapter adapter = new SimpleAdapter(Wenda.this, list, R.layout.list_item,
				new String[] { "list_item_title" }, new int[] { R.id.list_item_title });
		listView.setAdapter(adapter);
	}

	/**
	 * Fetches the catalog list ("id||name" entries joined by ",,") and stores it with the time it
	 * was fetched; a failed fetch keeps the old list. Call it only off the UI thread.
	 */
	private void UpdateCatalogs()
	{
		HttpUtility hu = HttpUtility.GetInstance();
		hu.set_method(HttpMethod.GET);
		hu.set_encode("UTF-8");
		hu.set_url("http://m.quiz.example/api_zlwd_catalog.php");
		// Only a 200 counts as success. A redirect, which DoHttp still reports as true, or an
		// error leaves both the list and its timestamp unchanged, so the next stale launch tries
		// again.
		if (hu.DoHttp() && hu.get_responseCode() == 200)
		{
			SharedPreferences.Editor editor = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE).edit();
			editor.putString("catalogs", hu.get_responseString());
			editor.putLong("catalogs_log_time", System.currentTimeMillis());
			// The list and its fetch time are written in one commit, so the staleness check in
			// onCreate always refers to the stored list. commit blocks, which is acceptable on
			// this background thread.
			editor.commit();
		}
		else
		{
			// On failure the response string holds the error text, as HttpUtilityTest shows for a
			// refused connection.
			Log.e(Constants.TAG_LOG, hu.get_responseString());
		}
	}
}
