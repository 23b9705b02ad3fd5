/*
 * Shows a list of seven help topics built from a string array through a SimpleAdapter. Tapping a
 * row opens JianCeHelpDateShow with the row's position as the INDEX extra, and the back button
 * finishes the screen.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.maodu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**********************************************************************************************************************
 * 检测帮助界面
 *********************************************************************************************************************/
public class JianCeHelp extends Activity {
	// 返回按钮
	private ImageView backButton;
	// 帮助项目数据源
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/*****************************************************************************************************************
	 * 单击事件
	 ****************************************************************************************************************/
	/**
	 * 点击选择项目跳转界面
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent mIntent = new Intent();
			mIntent.setClass(JianCeHelp.this, JianCeHelpDateShow.class);
			// Positions 0 to 6 match the seven entries of itemsName and are passed as INDEX; any
			// other position would start the screen without an INDEX extra.
			switch (position) {
			case 0: // 功能与特点
			case 1: // 如何使用
			case 2: // 如何寻找胎心
			case 3: // 常见问题
			case 4: // 常见监护曲线
			case 5: // 仪器操作和使用
			case 6: // 技术参数产品规格
				mIntent.putExtra("INDEX", position);
				break;

			default:
				break;
			}
			startActivity(mIntent);
		}
	};
	/**
	 * 点击返回按钮结束界面
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/*****************************************************************************************************************
	 * 生命周期 onCreate
	 ****************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_jiancehelp);

		backButton = (ImageView) this.findViewById(R.id.jiancehelp_backbtn); // 获取返回按钮
		// The back button only finishes this screen; no result is returned to the caller.
		backButton.setOnClickListener(backClickListener); // 返回按钮点击事件

		// 视图绑定
		ListView contentList = (ListView) findViewById(R.id.jiancehelp_list); // 帮助项目列表
		// 帮助项目名称定义
		String[] itemsName = { 
				"功能与特点", 
				"如何使用", 
				"如何寻找胎心", 
				"常见问题",
				"常见监护曲线", 
				"仪器操作和使用", 
				"技术参数产品规格" 
			};
		// 帮助项目数据源赋值
		for (int i = 0; i < itemsName.length; i++) {
			Map<String, String> temp = new HashMap<String, String>();
			// The key "IntemText" must match the from array given to SimpleAdapter below, or the
			// rows show no text.
			temp.put("IntemText", itemsName[i]);
			items.add(temp);
		}

		// Each map's IntemText value is shown in the view R.id.twov_list of the row layout
		// R.layout.xml_twovlist, in itemsName order, so row order equals INDEX.
		contentList.setAdapter(new SimpleAdapter(this, items, // 绑定条目数据源
				R.layout.xml_twovlist, new String[] { "IntemText" }, new int[] { R.id.twov_list }));

		/**
		 * ListView条目点击事件
		 */
		contentList.setOnItemClickListener(itemClickListener);
	}

}
