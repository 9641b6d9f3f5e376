/*
 * Shows one finished paper and a menu bar that opens the app's other screens. onCreate reads the
 * PAPER_DETAIL extra and renders it with Html.fromHtml, which turns its "<br>" tags into line
 * breaks. It then gives every menu entry a click listener that starts its target activity. Most
 * entries set FLAG_ACTIVITY_CLEAR_TOP, so an instance of the target already in the task is brought
 * back instead of a new copy being stacked. The two leaderboard entries both open ScorePaihang and
 * differ only in the SHOW_TYPE extra they pass.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one finished paper: the PAPER_DETAIL extra, HTML with "<br>" line breaks.
 */
public class PaperDetail extends Activity
{
    /**
     * The go_to_end image; tapping it finishes this screen and returns to whatever started it.
     */
    private ImageView btn_finish;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_detail);

        // Wenda passes "" when no detail is stored for the chosen id, so an unknown paper shows an
        // empty page rather than failing.
        String paper_detail = this.getIntent().getStringExtra("PAPER_DETAIL");
        TextView text_paper_detail = (TextView) findViewById(R.id.text_paper_detail);
        text_paper_detail.setText(Html.fromHtml(paper_detail));

        btn_finish=(ImageView)this.findViewById(R.id.go_to_end);
        btn_finish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				PaperDetail.this.finish();
			}
        });
        
      //历史记录
    	TextView tvMenuMainHistory = (TextView)this.findViewById(R.id.menu_main_history);
    	tvMenuMainHistory.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(PaperDetail.this, Wenda.class);
				 // With CLEAR_TOP, if Wenda is already in the task, every activity above it (this
				 // one included) is finished and that instance comes to the front.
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
    			 intent.setClass(PaperDetail.this, Questions.class);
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
    			 intent.setClass(PaperDetail.this, Catalog.class);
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
    			 intent.setClass(PaperDetail.this, SystemSetting.class);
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
    			 intent.setClass(PaperDetail.this, ScorePaihang.class);
				 // No CLEAR_TOP here, so the leaderboard opens on top of this screen and Back
				 // returns to it; SHOW_TYPE "total" picks the cumulative ranking.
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
    			 intent.setClass(PaperDetail.this, ScorePaihang.class);
				 Bundle bundle = new Bundle();
				 // Same screen as the entry above; only SHOW_TYPE differs, and "average" picks the
				 // per-paper ranking.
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
    			 // Also started without flags, so the score list stacks above this screen.
    			 intent.setClass(PaperDetail.this, ScoreList.class);
				 startActivity(intent);
    		 }
    	});
    	
    	//使用帮助
    	TextView tvMenuMainHelp = (TextView)this.findViewById(R.id.menu_main_help);
    	tvMenuMainHelp.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 // Help is shown in MyWebViewActivity, reused through CLEAR_TOP like the other
    			 // plain menu entries.
    			 intent.setClass(PaperDetail.this, MyWebViewActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    }
}
