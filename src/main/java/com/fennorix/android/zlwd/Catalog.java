/*
 * Lets the user pick a question catalog from a list stored in shared preferences, records the
 * choice there, and offers a menu of links to other screens. onCreate parses the stored catalogs
 * string into a spinner adapter and a name-to-id map, preselects the saved catalog, and then
 * attaches the selection listener. When a different catalog is picked, the listener saves its id
 * and name and blanks current_question in the same preferences file. The other click handlers each
 * start another activity, most of them with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennorix.android.common.Constants;

import java.util.HashMap;

public class Catalog extends Activity
{
	private Spinner spinner;
    /**
     * Maps each displayed catalog name to its id. A duplicate name keeps only the last id while
     * the spinner still lists both entries.
     */
    private HashMap<String, Integer> spinner_list = new HashMap<String, Integer>();
    private ImageView btn_finish;
    /**
     * Id currently saved in preferences, -1 when none; picks are compared with it to skip
     * redundant writes.
     */
    private int _catalog_id;
    
    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> adapterView,View view, int position, long id)
      {
        Spinner spinner = (Spinner) adapterView;
		Log.d("Test", "id = " + id + "(" + spinner.getSelectedItem().toString() + ")");
		String catalog_name = spinner.getSelectedItem().toString();
		// A name missing from the map returns null, and unboxing it throws.
		int catalog_id = spinner_list.get(catalog_name);
		// Writing only on a change keeps current_question intact when the saved catalog is
		// reported again.
		if (_catalog_id != catalog_id)
		{
			SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putInt("catalog_id", catalog_id);
	    	editor.putString("catalog_name", catalog_name);
	    	// A catalog change blanks current_question, so the old value does not carry over to
	    	// the new catalog.
	    	editor.putString("current_question", "");
	    	editor.commit();
	    	_catalog_id = catalog_id;
		}
      }
      public void onNothingSelected(AdapterView adapterView)
      {
      }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        SharedPreferences settings = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
        _catalog_id = settings.getInt("catalog_id", -1);
		// Entries are separated by ",," and each entry is id||name. Example:
		// "1||History,,2||Science" gives ids 1 and 2 named History and Science.
		String catas = settings.getString("catalogs", "");
		if (catas.length()>0){
			String[] cata_list = catas.split(",,");
			for(String cata_item:cata_list){
				String[] cata_fields = cata_item.split("\\|\\|");
				// Entries that do not have exactly two fields are skipped.
				if (cata_fields.length == 2)
				{
					try
					{
						// The name is added before its id is parsed, so a non-numeric id leaves
						// the name listed but unmapped.
						adapter.add(cata_fields[1]);
						spinner_list.put(cata_fields[1], Integer.valueOf(cata_fields[0]));
					} catch(Exception ex)
					{
						Log.e(Constants.TAG_LOG,ex.toString());
					}
				}
			}//end for(String cata_item:cata_list)
		}
        
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        if (_catalog_id != -1)
        {
        	// Selection is by position, with id 1 at position 0, so this matches the saved catalog
        	// only when ids run 1, 2, 3 in stored order. Example: saved id 2 selects position 1.
        	spinner.setSelection(_catalog_id-1, true);
        }
        // Attached after the preset selection; a later report of the same id is ignored by the
        // change check.
        spinner.setOnItemSelectedListener(listener);
        btn_finish=(ImageView)this.findViewById(R.id.go_to_end);
        btn_finish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Catalog.this.finish();
			}
        });
        
      //历史记录
    	TextView tvMenuMainHistory = (TextView)this.findViewById(R.id.menu_main_history);
    	tvMenuMainHistory.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Catalog.this, Wenda.class);
				 // CLEAR_TOP reuses an existing instance of the target in the back stack and
				 // finishes the activities above it, instead of stacking a duplicate.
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
    			 intent.setClass(Catalog.this, Questions.class);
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
    			 intent.setClass(Catalog.this, Catalog.class);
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
    			 intent.setClass(Catalog.this, SystemSetting.class);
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
    			 intent.setClass(Catalog.this, ScorePaihang.class);
				 // Both ranking entries open ScorePaihang and differ only in the SHOW_TYPE extra,
				 // "total" here and "average" below.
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
    			 intent.setClass(Catalog.this, ScorePaihang.class);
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
    			 // Started without CLEAR_TOP, like the ranking entries, so repeated taps stack new
    			 // instances.
    			 intent.setClass(Catalog.this, ScoreList.class);
				 startActivity(intent);
    		 }
    	});
    	
    	//使用帮助
    	TextView tvMenuMainHelp = (TextView)this.findViewById(R.id.menu_main_help);
    	tvMenuMainHelp.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v)
    		 {
    			 Intent intent = new Intent();
    			 intent.setClass(Catalog.this, MyWebViewActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
    		 }
    	});
    }
}
