/*
 * Shows a web page under a title bar. start() packs the url and title into intent extras, and
 * onCreate reads them, wires the back and close buttons, runs the inherited init() and loads the
 * url into the inherited webView. A reused instance swaps in the url and title of a new intent and
 * reloads. Back steps through page history; the back key also finishes the activity once no
 * history is left.
 */
package com.solratia.p2pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solratia.p2pm.util.J;

public class BrowserActivity extends NativeActivity {
	private String url;
	private String title;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_close;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_browser"));	
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		J.e("浏览器启动,url:"+url+" title:"+title);
		
		btn_back = (Button) findViewById(J.id("btn_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history to go back to, this button does nothing; only the close button
				// or the back key leaves.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		
		btn_close = (Button) findViewById(J.id("btn_close"));
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if("ykyg".equals("hotel")){
			btn_back.setBackground(J.drawable("btn_back_ykyg"));
			btn_close.setBackground(J.drawable("btn_close_ykyg"));
		}
		
		tv_title = (TextView) findViewById(J.id("tv_title"));
		// The inherited init() runs before the title is set and before webView loads the url.
		init();
		tv_title.setText(title);
		webView.loadurl(url);
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		J.e("ChatActivity onNewIntent"+" url:"+url+" title:"+title);
		// A new intent delivered to a live instance swaps the page and title in place. setIntent
		// keeps it for a recreated activity, whose onCreate reads getIntent().
		setIntent(intent);
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		tv_title.setText(title);
		webView.loadurl(url);
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		J.e("BrowserActivity...... onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	
	public static void start(Context context, String url) {
		// The title defaults to an empty string, so the title bar shows nothing.
		start(context, url, "");
	}
	
	// 点击返回上一页面而不是退出浏览器
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history. For example, after two link clicks it takes two
		// presses to return to the first page, and a third press finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
