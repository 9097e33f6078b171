/*
 * Lists customer-service conversations for the account id stored under "c_wego_id". onCreate
 * registers for two notifications, binds an empty list, then sends a syncCustomerService command
 * through MessageService. The reply comes back as a syncCustomerService notification that replaces
 * the list with the parsed messages. Later receiveNewCustomerMessage notifications move or insert
 * a message at the top, and onDestroy removes the observers.
 */
package com.solratia.p2pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solratia.p2pm.adapter.CustomerServiceAdapter;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends BaseActivity {
	private TextView tv_title;
	/**
	 * Shared between the notification handlers and the adapter; the sync handler replaces the
	 * whole list rather than editing it.
	 */
	private LinkedList<Message> messages = new LinkedList<Message>();
	private ListView listView;
	private Button btn_back;
	private LoadingView loadingView;
	private CustomerServiceAdapter adapter;
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_customer_service"));
		// Long.parseLong throws NumberFormatException when the stored value is missing or not
		// numeric, so the screen cannot open without a valid id.
		id = Long.parseLong(PreferencesUtils.getSharePreStr("c_wego_id"));
		J.e("进入客服界面，c_wego_id:"+id);
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// The names registered here are the same as the two public handler methods below, each
		// taking an NSNotification.
		nc.addObserver(this, "syncCustomerService");
		nc.addObserver(this, "receiveNewCustomerMessage");
		
		init();
		loadDataFromServer();
	}
	
	/**
	 * 接受到后台的消息，刷新第一条的回复消息
	 */
	public void receiveNewCustomerMessage(NSNotification note){
		try{
			final Message message = (Message)note.userInfo().get("message");
			J.e("客服收到新消息，刷新消息显示面板："+message.getUuid()+" fromId:"+message.getFromId()+" toId:"+message.getToId()+" userid:"+message.getUserId());
			// The message's fromId is set to its userId so that it matches the key used below when
			// a later message from the same user arrives.
			message.setFromId(message.getUserId());
			
			
			// The list and adapter are changed on the UI thread, where the ListView reads them.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					synchronized(messages){
						int index=-1;
						for(int i=0;i<messages.size();i++){
							Message m = messages.get(i);
							if(m.getFromId()==message.getUserId()){
								index = i;
								break;
							}
						}
						// The conversation from this user is replaced by the new message at the
						// top. For example, with fromIds [7, 3, 9] and a new message from user 3,
						// index is 1 and the list becomes [new, 7, 9].
						if(index != -1){
							List<Message> reordered = new ArrayList<Message>(messages.size());
							reordered.add(message);
							for(int i=0;i<messages.size();i++){
								if(i!=index)
									reordered.add(messages.get(i));
							}
							messages.clear();
							messages.addAll(reordered);
						}else{
							messages.addFirst(message);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void syncCustomerService(NSNotification note) {
		try {
			J.e("服务器返回客服列表");
			// A fresh list is built, and a new adapter is bound to it below, because the old
			// adapter still holds the old list.
			messages = new LinkedList<Message>();
			Message[] list = CommUtils.stringToObject((String)((Map)note.userInfo().get("map")).get("messages"), Message[].class);
			for (Message m : list) {
				// addFirst reverses the server order: received [a, b, c] is shown as [c, b, a].
				messages.addFirst(m);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter = new CustomerServiceAdapter(CustomerServiceActivity.this,
							messages);
					listView.setAdapter(adapter);
					loadingView.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDataFromServer() {
		J.e("同步客服：id:"+id);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		map.put("type", "syncCustomerService");
		MessageService.sendCommand(map);
	}

	private void init() {
		btn_back = (Button) findViewById(J.id("btn_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(J.id("tv_title"));
		tv_title.setText("客服");

		listView = (ListView) findViewById(J.id("lv_news"));
		loadingView = (LoadingView) findViewById(J.id("loading"));
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setText("loading");
		adapter = new CustomerServiceAdapter(CustomerServiceActivity.this,
				messages);
		listView.setAdapter(adapter);
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Observers are removed before teardown so that no notification reaches a destroyed
		// activity.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();
	}
}
