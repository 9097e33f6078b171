/*
 * Shows a group of users ("motorcade") on a Baidu map and offers push-to-talk over a MINA TCP
 * session. onCreate reads the group id and the own user id, registers for "updateMotorcade" and
 * "uploadRecordData" notifications, polls MessageService every 10 seconds, and starts the talk
 * connection on a pooled thread. Each updateMotorcade note redraws every marker and sorts members
 * into those inside or outside a 1 km box around the current location for the two grids. Buffers
 * posted in uploadRecordData notes reach the server only after the handshake, and onDestroy
 * releases the session, connector, handler and both schedulers.
 */
package com.solratia.p2pm.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.solratia.p2pm.adapter.MotorcadeAdapter;
import com.solratia.p2pm.bean.QunInfo;
import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.interphone.DataHandler;
import com.solratia.p2pm.interphone.Recorder;
import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.BitmapUtil;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;
import com.solratia.p2pm.util.MiscUtil;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.TalkingDialog;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MotorcadeActivity extends BaseActivity {
	
	/** 地图相关 **/
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null; 
	
	/** 网络TCP相关 **/
	private NioSocketConnector connector;
	private DataHandler handler;
	public  IoSession session;
	
	/** 控件及其他相关 **/
	private Button btn_back, btn_quninfo;
	private TextView tv_title;
	private String motorcadeName = "";
	
	/** 变量相关相关 **/
	private long motorcade;
	private long userId;
	/**
	 * Maps each other member's marker to that member's id; the own marker is never put here.
	 */
	private Map<Marker, Long> markers = new HashMap<Marker, Long>(); 
	/**
	 * Descriptors made during one update, kept so clear() can recycle them before the next redraw.
	 */
	private List<BitmapDescriptor> bds = new ArrayList<BitmapDescriptor>();
	/**
	 * Makes UserCache.put run only for the first non-empty member list.
	 */
	private boolean first = true;
	/**
	 * Fallback marker bitmap for members without a cached icon, built once on first use.
	 */
	private Bitmap icon = null;
	
	/** 测距相关 **/
	private int column = 7;
	private TextView onlineInfo, inInfo, lostInfo;
	private GridView inGridView, lostGridView;
	private RelativeLayout controlLayout;
	
	/** 对讲 **/
	private Button talk;
	private TalkingDialog talkDialog;
	private Recorder recorder;
	private ScheduledExecutorService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(J.layoutId("activity_motorcade"));
		
		mMapView = (MapView) findViewById(J.id("bmapView"));
        mBaiduMap = mMapView.getMap();
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .zoom(15)           //缩放比例
                .build();
        //改变地图状态
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        
        mBaiduMap.setOnMarkerClickListener(markerClick);
        
        motorcade = getIntent().getLongExtra("motorcade", 0);
        String c_wego_id = PreferencesUtils.getSharePreStr("c_wego_id");
        // Long.parseLong throws if the stored id is null or not numeric, so the id must be saved
        // before this screen opens.
        userId = Long.parseLong(c_wego_id);
        
        // Records the open group; onDestroy removes this entry again.
        PreferencesUtils.putSharePre("currentMotorcade", String.valueOf(motorcade));
        
        btn_back = (Button)findViewById(J.id("btn_back"));
        btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        
        btn_quninfo = (Button)findViewById(J.id("btn_quninfo"));
        btn_quninfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BrowserActivity.start(MotorcadeActivity.this, Const.APP_P2PM_QUN_INFO_URL+"?toId="+motorcade, motorcadeName);
			}
        });
        
        controlLayout = (RelativeLayout)findViewById(J.id("controlLayout"));
        onlineInfo = (TextView)findViewById(J.id("onlineInfo"));
        inInfo = (TextView)findViewById(J.id("inInfo"));
        lostInfo = (TextView)findViewById(J.id("lostInfo"));
        inGridView = (GridView)findViewById(J.id("inGridView"));
        inGridView.setNumColumns(column);
        lostGridView = (GridView)findViewById(J.id("lostGridView"));
        lostGridView.setNumColumns(column);
        
        talk = (Button)findViewById(J.id("talk"));
        talk.setOnTouchListener(onTalkTouch);
        
        tv_title = (TextView)findViewById(J.id("tv_title"));
        
        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, "updateMotorcade");
		nc.addObserver(this, "uploadRecordData");
		
		// First run after 1 second, then every 10 seconds, until onDestroy shuts the executor
		// down.
		service = Executors.newSingleThreadScheduledExecutor();
	    service.scheduleAtFixedRate(new Runnable(){
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("motorcade", String.valueOf(motorcade));
				map.put("type", "motorcade");
				MessageService.sendCommand(map);
			}
	    }, 1, 10, TimeUnit.SECONDS);
	    
	    // Connecting blocks, so it runs on a pooled thread and not on the UI thread.
	    startServerConnection();
	}
	
	public void updateMotorcade(NSNotification note){
		Map<String, String> map = (Map<String, String>)note.userInfo().get("map");
		String qun = map.get("qun");
		QunInfo qunInfo = CommUtils.stringToObject(qun, QunInfo.class);
		if(qunInfo != null){
			List<User> users = qunInfo.getUsers();
			if(users != null && users.size() > 0){
				if(first){
					first = false;
					UserCache.put(users);
				}
				
				// Removes all overlays and recycles the previous descriptors so markers from the
				// last update do not pile up.
				clear();
				
				if(icon == null){
					icon = BitmapUtil.drawable2Bitmap(J.drawable("logo_ykyg_mini"));
					Matrix matrix = new Matrix();
					matrix.postScale(0.5f, 0.5f);
			    	// Halves the logo on both axes, for example 80x80 to 40x40, before rounding
			    	// its corners with radius 50.
			    	icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true); 
			    	icon = MiscUtil.toRoundCorner(icon, 50);
				}
				
				for(int j=0;j<users.size();j++){
					User user = users.get(j);
					String latitude = user.getLatitude(); //纬度
					String longitude = user.getLongitude();//经度
					
					// Members without both coordinates get no marker, and updateInfo counts them
					// as lost.
					if(StringUtils.isNotEmpty(latitude) && StringUtils.isNotEmpty(longitude)){
						LatLng latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
						
						//构建Marker图标
						if(user.getId() == userId){
							// The own position uses its own icon and recentres the map; it is not
							// put in markers.
							mBaiduMap.addOverlay(new MarkerOptions()
								.position(latlng)
								.icon(BitmapDescriptorFactory
								.fromResource(J.drawableId("myposition"))));
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
						}else{
							BitmapDescriptor bd = null;
							Bitmap bitmap = UserCache.getUserIconBitmap(user);
							if(bitmap != null){
								bd = BitmapDescriptorFactory.fromBitmap(bitmap);
							}else{
								bd = BitmapDescriptorFactory.fromBitmap(icon);
							}
							bds.add(bd);
							// zIndex j+1 draws later members above earlier ones where markers
							// overlap.
							MarkerOptions options = new MarkerOptions().position(latlng).icon(bd).zIndex(j+1).draggable(false);
							Marker marker = (Marker)mBaiduMap.addOverlay(options);
							markers.put(marker, user.getId());
						}
					}
				}
			}
			// Runs whenever the group parsed, even if its user list is empty.
			updateInfo(qunInfo);
		}
	}
	
	BaiduMap.OnMarkerClickListener markerClick = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(final Marker marker) {
        	Long userId = markers.get(marker); // null for my own marker, which markers leaves out
        	J.e("markerClick: "+userId);
        	return true;
        }
    };
	
    private void updateInfo(QunInfo qunInfo){
		// The title is set only once, the first time a group name arrives.
		if(StringUtils.isEmpty(motorcadeName)){
			motorcadeName = qunInfo.getName();
			runOnUiThread(new Runnable(){
    			@Override
    			public void run() {
    				controlLayout.setVisibility(View.VISIBLE);
    				tv_title.setText("活动车队 - "+motorcadeName);
    			}
    		});
		}
		
		List<User> users = qunInfo.getUsers();
		
		// Without a current location the counts and grids keep their previous content.
		if(LocationService.location != null){
			int all = 0;
			final List<User> in = new ArrayList<User>();
			final List<User> lost = new ArrayList<User>();
			if(users != null && users.size() > 0){
				// The comparisons below read the result as {minimum latitude, minimum longitude,
				// maximum latitude, maximum longitude}, so membership is a box test, not a true
				// distance.
				double[] around = CommUtils.getLngLatAround(LocationService.location.getLatitude(), LocationService.location.getLongitude(), 1000);
				for(User user : users){
					// Every member is counted, and each lands in exactly one of in or lost, so all
					// equals in.size() plus lost.size().
					all++;
					if(StringUtils.isNotEmpty(user.getLatitude()) && StringUtils.isNotEmpty(user.getLongitude())){
						double latitude = Double.parseDouble(user.getLatitude()); //纬度
						double longitude = Double.parseDouble(user.getLongitude());//经度
						if(latitude >= around[0] && latitude <= around[2] && 
								longitude >= around[1] && longitude <= around[3]){
							in.add(user);
						}else{
							lost.add(user);
						}
					}else{
						lost.add(user);
					}
				}
			}
			// For example 5 members with 3 inside give "共5台车, 1公里范围内, 3台车，2台车掉队".
			final String summaryText = "共"+all+"台车, 1公里范围内, "+in.size()+"台车，"+lost.size()+"台车掉队";
			final String inText = "1公里范围内, "+in.size()+"台车";
			final String lostText = "已掉队, "+lost.size()+"台车";
			
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					onlineInfo.setText(summaryText);
					inInfo.setText(inText);
					lostInfo.setText(lostText);
					
					
					List<User> datas = getAdapterUsers(in);
					
					MotorcadeAdapter inAdapter = new MotorcadeAdapter(datas);
					inGridView.setAdapter(inAdapter);
					
					datas = getAdapterUsers(lost);
					
					MotorcadeAdapter lostAdapter = new MotorcadeAdapter(datas);
					lostGridView.setAdapter(lostAdapter);
				}
			});
		}
	}
    
    /**
     * Keeps at most column users and puts empty User entries in front: sizes 1, 2 and 3 become 4,
     * 4 and 5, sizes 4 and 5 become 5 and 6, and 6 or 7 stay as they are.
     */
    private List<User> getAdapterUsers(List<User> datas){
    	if(datas.size() > column){
    		datas = datas.subList(0, column);
    	}
		if(datas.size() == 1){
			datas.add(0, new User());
			datas.add(0, new User());
			datas.add(0, new User());
		}else if(datas.size() == 2 || datas.size() == 3){
			datas.add(0, new User());
			datas.add(0, new User());
		}else if(datas.size() == 4 || datas.size() == 5){
			datas.add(0, new User());
		}
		return datas;
    }
    
    /**
     * Must run before markers are rebuilt, since it empties markers and bds together with the map
     * overlays.
     */
    private void clear(){
    	mBaiduMap.clear();
    	for (BitmapDescriptor bd : bds) {
    		bd.recycle();
		}
    	bds.clear();
    	markers.clear();
	}
    
    /**
     * True only once the handshake write has completed; doconnect sets it to false at the start of
     * every attempt.
     */
    private boolean connected = false;
	
	/**
	 * Drops any previous session first, connects with a 10 second timeout, then adds a watchdog
	 * that retries doconnect every 10 seconds while the session is down.
	 */
	public void startServerConnection() {
		ThreadUtil.cacheService.submit(new Runnable() {
			public void run() {
				try {
					J.e("准备连接对讲服务器, ip:"+Const.TALK_HOST+" port:"+Const.TALK_PORT);
					MotorcadeActivity.this.disconnect();
					MotorcadeActivity.this.handler = new DataHandler();
					MotorcadeActivity.this.connector = new NioSocketConnector();
					MotorcadeActivity.this.connector.setConnectTimeoutMillis(10000L);
					MotorcadeActivity.this.connector.setHandler(MotorcadeActivity.this.handler);
					MotorcadeActivity.this.doconnect();
					
					tcpService = Executors.newSingleThreadScheduledExecutor();
				    tcpService.scheduleAtFixedRate(new Runnable(){
						@Override
						public void run() {
							if(!isConnected()){
								doconnect();
							}
						}
				    }, 10, 10, TimeUnit.SECONDS);
					// Left during the connect: onDestroy's disconnect() ran before these were made.
					if (isDestroyed()) MotorcadeActivity.this.disconnect();
				} catch (Exception e) {
					J.e("连接对讲服务器失败");
					e.printStackTrace();
					// If the failure came before the watchdog was created, nothing retries until
					// startServerConnection runs again.
					session = null;
				}
			}
		});
	}
	
	private ScheduledExecutorService tcpService;
	
	/**
	 * The buffer is dropped unless the handshake has finished and the session is still open.
	 */
	public void uploadRecordData(NSNotification note) {
		IoBuffer sendBuf = (IoBuffer)note.userInfo().get("sendBuf");
		if(connected){
			if(isConnected()){
				session.write(sendBuf);
			}
		}
	}
	
	/**
	 * Creates the dialog and recorder on the first touch; returning false lets the button's own
	 * touch handling run as well.
	 */
	View.OnTouchListener onTalkTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(talkDialog == null){
				talkDialog = new TalkingDialog(MotorcadeActivity.this, J.styleId("DialogStyle"));
			}
			if(recorder == null){
				recorder = new Recorder((int)userId);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				talkDialog.start();
				// The isRecording checks keep a repeated press or release from starting or
				// stopping the recorder twice.
				if(!recorder.isRecording()){
					recorder.start();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: // the touch was taken away, or the screen closed, while held
				talkDialog.stop();
				if(recorder.isRecording()){
					recorder.stop();
				}
				
				break;
			}
			return false;
		}
	};
	
	
	public boolean isConnected() {
		return (this.session != null) && (this.session.isConnected());
	}
	
	/**
	 * awaitUninterruptibly blocks until the connect ends, and getSession throws if it failed, so
	 * the handshake is sent only on a live session; the handshake is the user id and group id
	 * serialized by mapToString.
	 */
	private final void doconnect() {
		try {
			// Cleared first so uploadRecordData writes nothing while a reconnect is in progress.
			connected = false;
			J.e("开始连接对讲服务器");
			ConnectFuture cf = this.connector.connect(new InetSocketAddress(
					Const.TALK_HOST, Const.TALK_PORT));
			cf.awaitUninterruptibly();
			this.session = cf.getSession();
			J.e("连接对讲服务器成功");
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(userId));
			map.put("motorcade", String.valueOf(motorcade));
			
			String command = CommUtils.mapToString(map);
			WriteFuture handshakeFuture = this.session.write(LibcMisc.string2IoBuffer(command));
			handshakeFuture.awaitUninterruptibly();
			connected = true;
		} catch (Exception e) {
			e.printStackTrace();
			J.e("连接对讲服务器失败");
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Synchronized because the connect thread and onDestroy both call it; each resource is nulled
	 * after release, so a second call does nothing.
	 */
	public synchronized void disconnect() {
		if (this.session != null) {
			this.session.close(true);
			this.session = null;
		}
		if (this.connector != null) {
			this.connector.dispose();
			this.connector = null;
		}
		if (this.handler != null) {
			this.handler.release();
			this.handler = null;
		}
		if (tcpService != null) {
			this.tcpService.shutdownNow();
			this.tcpService = null;
		}
	}
	
	@Override
	protected void onDestroy(){
		PreferencesUtils.clearSharePreStr("currentMotorcade");
		// Observers are removed before disconnect so no more buffers are written once teardown
		// starts.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		// Sends the current position through MessageService as the screen closes.
		MessageService.sendCommand(LocationService.getPositionString());
		
		disconnect();
		
		mMapView.onDestroy();
		service.shutdownNow();
		super.onDestroy();
	}
}
