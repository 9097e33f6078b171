/*
 * Runs a chat screen for a private or group conversation. It works out the peer from a pending
 * push-start preference or from intent extras, fetches user and group info over HTTP, and asks the
 * message service for pages of history, which arrive through the syncMessage notification and are
 * shown by ChatAdapter in a pull-to-refresh list. Text and location go out as service commands,
 * while photos and voice clips are uploaded on a background pool. Each outgoing message waits in
 * the static messageMap, keyed by uuid, until a success result moves it onto the list. Service
 * events reach the public handler methods by the names registered in onCreate, and list changes
 * are posted to the UI thread; onDestroy unregisters them and stops the expiry task.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solratia.p2pm.adapter.ChatAdapter;
import com.solratia.p2pm.adapter.FaceVPAdapter;
import com.solratia.p2pm.bean.QunInfo;
import com.solratia.p2pm.bean.SendingMessage;
import com.solratia.p2pm.bean.ToInfo;
import com.solratia.p2pm.bean.UserInfo;
import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.sound.AudioPlayer;
import com.solratia.p2pm.sound.TalkPlayer;
import com.solratia.p2pm.util.ActionModelUtil;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.DensityUtil;
import com.solratia.p2pm.util.EmojiUtil;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MessageUtil;
import com.solratia.p2pm.util.NetWorkUtil;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.TalkingDialog;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.TimeUtil;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.DropdownListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        DropdownListView.OnRefreshListenerHeader, View.OnTouchListener {

    /**
     * Request code passed to startActivityForResult in takePhoto and matched again in
     * onActivityResult.
     */
    private final static int TAKE_PICTURE = 1;

    /**
     * Current user. The id is read from preferences in init; name and icon are only filled in when
     * the first HTTP request in init succeeds, so early messages may carry whatever User starts
     * with.
     */
    public User self = null;

    /**
     * Conversation target, rebuilt on every start(). Its lastMessageId drives paging: 0 is treated
     * as the first page in syncMessage, and -1 means all history is loaded, which stops
     * loadDataFromServer and onRefresh from asking again.
     */
    public ToInfo toInfo = null;

    /**
     * Set to true only when the peer-info request returns a non-empty body, even if that body
     * could not be parsed.
     */
    public boolean ready = false;

    private DropdownListView dropdownListView;

    private EditText input;

    private TextView send;

    private ImageView image_add, image_emoji, image_sound, image_keyboard;

    private TextView tv_title;

    private Button btn_notice, btn_quninfo, btn_back, btn_record;

    private LinearLayout chat_emoji_container;

    private LinearLayout chat_add_container;

    /**
     * 是否为下拉刷新加载
     */
    public boolean isReflashLoad = false;

    private ChatAdapter chatAdapter;

    /**
     * Model list shared with the adapter, kept oldest first: history pages are pushed onto the
     * head, sent and received messages are appended to the tail. It is set to null by start() so
     * that loadDataFromServer creates a fresh list and adapter.
     */
    private LinkedList<Message> messageData;

    /**
     * Static, so every instance shares it: outgoing messages waiting for server confirmation,
     * keyed by uuid and stamped with the time they were queued. A concurrent map, because the
     * upload threads, the expiry task and the UI thread all touch it.
     */
    public static final Map<String, SendingMessage> messageMap = new ConcurrentHashMap<String, SendingMessage>(256);

    private ViewPager addViewPager;

    private List<View> addViews;

    private LinearLayout addDotsLayout;

    private ViewPager emojiViewPager;

    private List<View> emojiViews;

    private LinearLayout emojiDotsLayout;

    private List<Button> emojiButtons;

    private LinearLayout emojiList;

    private LayoutInflater inflater;

    /**
     * Local folder for sent photos and their thumbnails; created in onCreate.
     */
    private String photoPath;

    /**
     * Local folder for recorded .pcm voice clips; created in onCreate.
     */
    private String audioPath;

    /**
     * Uuid of the capture in progress. It is set when a recording, album pick or camera shot
     * starts and read again when that result arrives, so starting a new capture replaces the one
     * being waited for.
     */
    private String uuid;

    /**
     * Single-thread scheduler for the pending-message expiry sweep; shut down in onDestroy.
     */
    private ScheduledExecutorService expiryTimer;

    /**
     * Pixel bound for uploaded photos: an image 600 or more on either side is scaled to fit before
     * upload.
     */
    private int originalSize = 600;

    /**
     * Pixel bound used when a large photo is scaled down for its thumbnail.
     */
    private int thumbnailSize = 160;

    private AudioPlayer audioPlayer;

    private TalkPlayer talkPlayer;

    /**
     * Wall-clock time when the record button was pressed; used both for the too-short check on
     * release and for the clip length in recordSuccess.
     */
    private long recordTick;

    /**
     * Target id from the intent; stays 0 when the extra is missing or not all digits.
     */
    private long to;

    /**
     * Chat kind from the intent (1 or 3 private, 2 group, as used in syncMessage and motorcade);
     * stays 0 when missing or not all digits.
     */
    private int flag;

    private TalkingDialog recordDialog;

    /**
     * Code of the emoji package shown now; clicking the same package button again does nothing.
     */
    private String lastEmoji = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(J.layoutId("activity_chat"));
            J.e("ChatActivity onCreate");

            deleteExpridMessage();

            photoPath = CommUtils.getSDBasePath(this) + File.separator + "wego" + File.separator + "photo";
            audioPath = CommUtils.getSDBasePath(this) + File.separator + "wego" + File.separator + "audio";
            FileUtil.createFolder(audioPath);
            FileUtil.createFolder(photoPath);

            NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
            // Each name registered here matches a public method below that takes an
            // NSNotification.
            nc.addObserver(this, "sendMessageSuccess");
            nc.addObserver(this, "receiveNewMessage"); // 收到新消息

            nc.addObserver(this, "photoDonwloaded");
            nc.addObserver(this, "audioDonwloaded");
            nc.addObserver(this, "selectedAlbumPhoto");
            nc.addObserver(this, "recordSuccess");
            nc.addObserver(this, "syncMessage");
            nc.addObserver(this, "confirmDialag");
            nc.addObserver(this, "newNotification");

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initViews();

            handleHistory();

            audioPlayer = new AudioPlayer();

            // Extras are checked with isDigits first, so a value such as "-5" or "" leaves the
            // field at 0 rather than throwing.
            String _to = getIntent().getStringExtra("to");
            String _flag = getIntent().getStringExtra("flag");

            if (NumberUtils.isDigits(_to)) {
                to = Long.parseLong(_to);
            }

            if (NumberUtils.isDigits(_flag)) {
                flag = Integer.parseInt(_flag);
            }

            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears messageData so the next load builds a new list and adapter, then resolves the target
     * and requests the first page; used both on creation and when a new intent reuses this
     * activity.
     */
    private void start() throws Exception {
        messageData = null;
        init();
        loadDataFromServer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        J.e("ChatActivity onNewIntent");
        // Unlike onCreate, these extras are parsed directly, outside the try, so both must be
        // present as decimal strings.
        to = Long.parseLong(intent.getStringExtra("to"));
        flag = Integer.parseInt(intent.getStringExtra("flag"));
        try {
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    /**
     * 处理查看聊天历史
     */
    private void handleHistory() {
        String history = getIntent().getStringExtra("history");
        if ("1".equals(history)) { // 查看历史
            J.e("查看聊天历史模式");
            btn_quninfo.setVisibility(View.GONE);
            LinearLayout bottom = (LinearLayout) findViewById(J.id("bottom"));
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化
     *
     * @throws DbException
     */
    private void init() throws DbException {

        MessageService.checkConnect();

        toInfo = new ToInfo();

        // 判断消息推送启动
        String newMessageStartUpFlag = PreferencesUtils.getSharePreStr("newMessageStartUpFlag");
        String newMessageStartUpToId = PreferencesUtils.getSharePreStr("newMessageStartUpToId");
        if (StringUtils.isNotEmpty(newMessageStartUpFlag) && StringUtils.isNotEmpty(newMessageStartUpToId)) {
            J.e("消息推送启动，flag:" + newMessageStartUpFlag + " toId:" + newMessageStartUpToId);
            toInfo.setId(Long.parseLong(newMessageStartUpToId));
            toInfo.setFlag(Integer.parseInt(newMessageStartUpFlag));
        } else {
            J.e("to:" + to + " flag:" + flag);
            toInfo.setId(to);
            toInfo.setFlag(flag);
        }
        // Cleared on both paths, so a push-start target applies to one opening only and later
        // intents are not overridden by it.
        PreferencesUtils.clearSharePreStr("newMessageStartUpToId");
        PreferencesUtils.clearSharePreStr("newMessageStartUpFlag");

        // The group info button only stays visible for group chats.
        if (!toInfo.isQun()) {
            btn_quninfo.setVisibility(View.GONE);
        }

        // Marks which conversation is open; onDestroy removes it.
        PreferencesUtils.putSharePre("currentChatId", toInfo.getId().toString());

        self = new User();
        // Throws if the stored id is missing or not numeric, which aborts init and is caught in
        // start()'s caller.
        self.setId(Long.parseLong(PreferencesUtils.getSharePreStr("c_wego_id")));

        String url = Const.APP_P2PM_USER_INFO_URL + "?userId=" + self.getId();
        J.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                J.e("取当前用户信息成功");
                if (StringUtils.isNotEmpty(responseInfo.result)) {
                    UserInfo userInfo = CommUtils.stringToObject(responseInfo.result, UserInfo.class);
                    if (userInfo != null) {
                        J.e("当前用户信息:" + userInfo.toSimpleString());
                        self.setIcon(userInfo.getIcon());
                        self.setName(userInfo.getName());
                        UserCache.put(self);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                J.e("取当前用户信息失败:" + msg);
            }
        });

        // Group chats ask the group-info endpoint and private chats the user-info endpoint with
        // the same id.
        if (toInfo.isQun()) {
            url = Const.APP_P2PM_QUN_INFO_URL + "?qunId=" + toInfo.getId();
        } else {
            url = Const.APP_P2PM_USER_INFO_URL + "?userId=" + toInfo.getId();
        }
        // nanoTime is appended so that consecutive requests use different URLs.
        url += "&ramdomKey=" + System.nanoTime();

        J.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                J.e("取与我聊天的群或用户信息成功");
                if (StringUtils.isNotEmpty(responseInfo.result)) {

                    // For a group, every member in the reply is cached and the group name becomes
                    // the title; for a user, a User is built from the reply and cached.
                    if (toInfo.isQun()) { // 群
                        QunInfo qunInfo = CommUtils.stringToObject(responseInfo.result, QunInfo.class);
                        J.e("群聊模式: " + qunInfo);
                        if (qunInfo != null && qunInfo.isOK()) {
                            UserCache.put(qunInfo.getUsers()); // 缓存群内用户
                            toInfo.setName(qunInfo.getName());
                        }
                    } else { // 用户
                        UserInfo userInfo = CommUtils.stringToObject(responseInfo.result, UserInfo.class);
                        J.e("单聊模式: " + (userInfo != null ? userInfo.toSimpleString() : null));
                        if (userInfo != null && userInfo.isOK()) {
                            User user = new User();
                            user.setId(userInfo.getId());
                            user.setName(userInfo.getName());
                            user.setIcon(userInfo.getIcon());
                            UserCache.put(user); // 缓存用户
                            toInfo.setName(user.getName());
                        }
                    }

                    tv_title.setText(toInfo.getName());

                    ready = true;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                J.e("取与我聊天群或用户信息失败:" + msg);
            }
        });

    }

    /**
     * 删除过期消息
     */
    private void deleteExpridMessage() {
        expiryTimer = Executors.newSingleThreadScheduledExecutor();
        expiryTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Removing through the iterator of a ConcurrentHashMap view is allowed while other
                // threads add or remove entries.
                for (Iterator<SendingMessage> iter = messageMap.values().iterator(); iter.hasNext(); ) {
                    SendingMessage sendingMessage = iter.next();
                    if ((now - sendingMessage.tick) > 60 * 1000) { // 1分钟过期
                        iter.remove();
                    }
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        dropdownListView = (DropdownListView) findViewById(J.id("message_chat_listview"));
        dropdownListView.setOnRefreshListenerHead(this);
        dropdownListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list closes the keyboard and both panels; returning false lets
                // the list still scroll and handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideAllPopUp();
                }
                return false;
            }
        });

        image_emoji = (ImageView) findViewById(J.id("image_emoji"));
        image_emoji.setOnClickListener(this);

        chat_emoji_container = (LinearLayout) findViewById(J.id("chat_emoji_container"));

        image_add = (ImageView) findViewById(J.id("image_add"));
        image_add.setOnClickListener(this);

        chat_add_container = (LinearLayout) findViewById(J.id("chat_add_container"));

        tv_title = (TextView) findViewById(J.id("tv_title"));

        btn_back = (Button) findViewById(J.id("btn_back"));
        btn_back.setOnClickListener(this);

        btn_notice = (Button) findViewById(J.id("btn_notice"));
        btn_notice.setOnClickListener(this);
        btn_notice.setVisibility(View.GONE);

        btn_quninfo = (Button) findViewById(J.id("btn_quninfo"));
        btn_quninfo.setOnClickListener(this);

        image_sound = (ImageView) findViewById(J.id("image_sound"));
        image_sound.setOnClickListener(this);

        image_keyboard = (ImageView) findViewById(J.id("image_keyboard"));
        image_keyboard.setOnClickListener(this);

        btn_record = (Button) findViewById(J.id("btn_record"));
        btn_record.setOnClickListener(this);
        btn_record.setOnTouchListener(this);

        input = (EditText) findViewById(J.id("input_sms"));
        input.setOnClickListener(this);

        send = (TextView) findViewById(J.id("send_sms"));
        send.setOnClickListener(this);

    }

    /**
     * Returns at once when history is exhausted (-1). On the first call after start() it resets
     * the server unread count and creates the list and adapter. It then sends a syncMessage
     * command with the current lastMessageId; the page comes back asynchronously through
     * syncMessage. When the service is not connected nothing is sent.
     */
    public void loadDataFromServer() {

        if (toInfo.getLastMessageId() == -1) {
            return;
        }

        if (messageData == null) {
            clearUnReadMessage(); // 清除未读消息计数

            messageData = new LinkedList<Message>();
            chatAdapter = new ChatAdapter(this, messageData);
            dropdownListView.setAdapter(chatAdapter);
            dropdownListView.setSelection(messageData.size());
        }

        if (MessageService.checkConnect()) {
            J.e("请求聊天历史：flag:" + toInfo.getFlag() + " toId:" + toInfo.getId() + " myId:" + self.getId() + " lastMessageId:" + toInfo.getLastMessageId());
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "syncMessage");
            map.put("flag", toInfo.getFlag().toString());
            map.put("toId", toInfo.getId().toString());
            map.put("myId", self.getId() + "");
            map.put("lastMessageId", toInfo.getLastMessageId() + "");
            MessageService.sendCommand(map);
        }

    }

    /**
     * 同步消息
     */
    public void syncMessage(final NSNotification note) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String messages = (String) ((Map) note.userInfo().get("map")).get("messages");

                Message[] list = CommUtils.stringToObject(messages, Message[].class);
                if (list != null && list.length > 0) {

                    for (Message message : list) {
                        // Sender 1 means sent by this user and 2 means received, matching the
                        // value set on outgoing messages.
                        message.setSender(message.getFromId() == self.getId() ? 1 : 2); // 消息方向

                        if (message.getFlag() == 2) {
                            message.setQunId(message.getToId());
                        }

                        message.setUserId(message.getFromId());

                        if (message.getType() == 2) { // 照片检查是否下载
                            // For photos the thumbnail URL is mapped into the local photo folder.
                            // A missing file starts a download, which later reports through
                            // photoDonwloaded; an existing one replaces the URL. A null path
                            // leaves the URL and starts no download.
                            String path = localFilePath("photo", message.getThumbnail());
                            if (path != null) {
                                if (!FileUtil.isFileExist(path)) {
                                    MessageUtil.downloadThumbnailPhoto(message);
                                } else {
                                    message.setThumbnail(path);
                                }
                            }

                            // The full-size image is only swapped for a local path if it is
                            // already on disk; it is never downloaded here.
                            String path2 = localFilePath("photo", message.getOriginal());
                            if (path2 != null && FileUtil.isFileExist(path2)) { // 未下载的大图保留网址
                                message.setOriginal(path2);
                            }
                        }

                        // Voice messages carry their audio URL in the thumbnail field; a missing
                        // local file triggers a download reported through audioDonwloaded.
                        if (message.getType() == 3) { // 语音检查是否下载
                            String path = localFilePath("audio", message.getThumbnail());
                            if (path != null) {
                                if (!FileUtil.isFileExist(path)) {
                                    MessageUtil.downloadSound(message);
                                } else {
                                    message.setThumbnail(path);
                                }
                            }
                        }

                        messageData.addFirst(message);
                    }

                    // Only for the first page: local database messages of this owner and chat that
                    // are newer than the newest server message (list[0]) are appended after it, in
                    // ascending createTime order.
                    if (toInfo.getLastMessageId() == 0) { // 首次加载时补充本地数据库中更新的消息
                        try {
                            Selector selector = Selector.from(Message.class).where("owner", "=", self.getId()).where("flag", "=", toInfo.getFlag()).where("createTime", ">", list[0].getCreateTime());

                            // Flags 1 and 3 are private chats matched by userId; any other flag is
                            // matched by qunId.
                            if (toInfo.getFlag() == 1 || toInfo.getFlag() == 3) {// 私聊
                                selector.where("userId", "=", toInfo.getId());
                            } else {
                                selector.where("qunId", "=", toInfo.getId());
                            }

                            selector.orderBy("createTime", false);

                            List<Message> ms = J.dbUtils.findAll(selector);
                            if (ms != null) {
                                for (Message m : ms) {
                                    messageData.addLast(m);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The last array element is the oldest in the page, so the next request
                    // continues before it.
                    toInfo.setLastMessageId(list[list.length - 1].getId()); // 刷新消息ID
                } else {
                    // An empty or unparsable page marks history as fully loaded.
                    toInfo.setLastMessageId(-1L); // 已经全部加载完
                }

                J.e("同步消息成功，lastMessageId：" + toInfo.getLastMessageId() + " 数量：" + (list != null ? list.length : 0) + " isReflashLoad:" + ChatActivity.this.isReflashLoad);

                // After a pull-to-refresh the header is closed and the list is scrolled to the top
                // before the adapter refresh.
                if (ChatActivity.this.isReflashLoad) {
                    ChatActivity.this.dropdownListView.onRefreshCompleteHeader();
                    ChatActivity.this.dropdownListView.setSelection(0);
                    chatAdapter.notifyDataSetChanged();
                } else {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the local path for a downloaded file: the SD base folder, then "wego", the given
     * folder and the file name taken from the URL. Both the folder and the path are resolved
     * canonically, and null is returned if the path resolves outside the folder (for example
     * through ".." segments) or if resolving fails. Callers treat null as "no local copy".
     */
    public static String localFilePath(String folder, String url) {
        String dir = CommUtils.getSDBasePath() + File.separator + "wego" + File.separator + folder;
        String path = dir + File.separator + CommUtils.getFileName(url);
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * 请求清除未读消息
     */
    public void clearUnReadMessage() {
        J.e("请求清除未读消息：flag:" + toInfo.getFlag() + " toId:" + toInfo.getId() + " myId:" + self.getId());
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "clearUnReadMessage");
        map.put("flag", toInfo.getFlag().toString());
        map.put("toId", toInfo.getId().toString());
        map.put("myId", self.getId() + "");
        MessageService.sendCommand(map);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The dialog and the recorder are created on the first touch and then reused.
        if (recordDialog == null) {
            recordDialog = new TalkingDialog(this, J.styleId("DialogStyle"));
        }

        int id = view.getId();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (J.id("btn_record") == id) {
                    recordDialog.start();

                    if (ChatActivity.this.talkPlayer == null) {
                        ChatActivity.this.talkPlayer = new TalkPlayer();
                    }

                    if (!talkPlayer.isRecording()) {
                        recordTick = System.currentTimeMillis();
                        uuid = UUID.randomUUID().toString();
                        talkPlayer.start(ChatActivity.this.audioPath + File.separator + uuid + ".pcm");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (J.id("btn_record") == id) {
                    recordDialog.stop();
                    boolean ok = true;
                    if (System.currentTimeMillis() - recordTick < 1000) { // 太短
                        J.toast(J.string("voice_to_short"));
                        ok = false;
                    }
                    if (talkPlayer != null && talkPlayer.isRecording()) {
                        talkPlayer.stop(ok);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 录制完成
     */
    public void recordSuccess(NSNotification note) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int audioTimeSecond = Long.valueOf(((System.currentTimeMillis() - recordTick)) / 1000).intValue() + 1; // 进1

                if (System.currentTimeMillis() - recordTick > 1000) {
                    sendMessageSound(audioTimeSecond);
                }
            }
        });

    }

    /**
     * Keeps the page dots of the attachment panel in step with the pager: only the dot at the
     * selected index is marked.
     */
    class AddPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            for (int i = 0; i < addDotsLayout.getChildCount(); i++) {
                addDotsLayout.getChildAt(i).setSelected(false);
            }
            addDotsLayout.getChildAt(index).setSelected(true);
        }
    }

    /**
     * Builds the attachment panel once, on its first display. The page count and each page view
     * come from ActionModelUtil with the same 4 and 2 arguments, and one 16×16 pixel dot is added
     * per page with the first one selected.
     */
    private void showAdd() {
        if (addViewPager == null) {

            addViewPager = (ViewPager) findViewById(J.id("add_viewpager"));
            addViewPager.setOnPageChangeListener(new AddPageChange());

            addDotsLayout = (LinearLayout) findViewById(J.id("add_dots_container"));
            addViews = new ArrayList<View>();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);

            int pagesize = ActionModelUtil.getPagerCount(4, 2);
            for (int i = 0; i < pagesize; i++) {
                View view = ActionModelUtil.viewPagerItem(this, i, 4, 2);
                addViews.add(view);
                addDotsLayout.addView(dostItem(i), params);
            }

            FaceVPAdapter mVpAdapter = new FaceVPAdapter(addViews);
            addViewPager.setAdapter(mVpAdapter);
            addDotsLayout.getChildAt(0).setSelected(true);
        }
    }

    /**
     * A fixed marker URL shows a toast instead of opening anything. Any other URL opens in
     * BrowserActivity, with a null title passed as "".
     */
    public void openHttpAction(String url, String title) {
        if ("xxxxxxxxxx".equals(url)) { // 还未实现
            J.toast("功能开发中");
        } else { // 浏览内部
            BrowserActivity.start(this, url, title == null ? "" : title);
        }
    }

    /**
     * Sends the last known location as a type-5 message whose content is the serialized city,
     * address, latitude and longitude. It only shows a toast when no location has been obtained.
     */
    public void sendMyLocation(String param) {
        hideAllPopUp();

        if (LocationService.location == null) {
            J.toast("未能获得您位置信息");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("city", LocationService.location.getCity());
            map.put("addr", LocationService.location.getAddrStr());
            map.put("latitude", LocationService.location.getLatitude() + "");
            map.put("longitude", LocationService.location.getLongitude() + "");

            String content = CommUtils.mapToString(map);
            J.e("发送我的位置: " + content);
            sendMessageText("location", content);
        }

    }

    /**
     * Flag 1 only shows a toast; flag 2 with a non-null, non-zero id opens MotorcadeActivity for
     * that id; any other flag does nothing.
     */
    public void motorcade(String param) {
        hideAllPopUp();
        if (toInfo.getFlag() == 1) {
            J.toast("该功能在活动车队才能启用");
        }
        if (toInfo.getFlag() == 2 && toInfo.getId() != null && toInfo.getId() != 0) {
            Intent intent = new Intent(this, MotorcadeActivity.class);
            intent.putExtra("motorcade", toInfo.getId());
            startActivity(intent);
        }
    }

    /**
     * Opens the image picker with a target path built from a new uuid. The picker is told to
     * report back through the selectedAlbumPhoto notification, which sends the photo.
     */
    public void albumPhoto(String param) {
        hideAllPopUp();
        Intent intent = new Intent(this, ImageGridActivity.class);
        uuid = UUID.randomUUID().toString();
        String path = photoPath + File.separator + uuid + ".jpg";
        intent.putExtra("path", path);
        intent.putExtra("multi", "0");
        intent.putExtra("notificationMethod", "selectedAlbumPhoto");
        startActivity(intent);
        this.overridePendingTransition(J.anim("activity_translate_in"), J.anim("activity_translate_out"));
    }

    /**
     * Lets the camera app write straight to a new uuid-named file. onActivityResult later rebuilds
     * the same path from the uuid field.
     */
    public void takePhoto(String param) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uuid = UUID.randomUUID().toString();
        String path = photoPath + File.separator + uuid + ".jpg";
        Uri imageUri = Uri.fromFile(new File(path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Inflates a dot layout and returns its ImageView, whose id is set to the page index.
     */
    private View dostItem(int index) {
        View layout = inflater.inflate(J.layoutId("dot_image"), null);
        ImageView iv = (ImageView) layout.findViewById(J.id("image_dot"));
        iv.setId(index);
        return iv;
    }

    /**
     * Same dot handling as AddPageChange, for the emoji pager.
     */
    class EmojiPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            for (int i = 0; i < emojiDotsLayout.getChildCount(); i++) {
                emojiDotsLayout.getChildAt(i).setSelected(false);
            }
            emojiDotsLayout.getChildAt(index).setSelected(true);
        }
    }

    /**
     * Builds the emoji package bar once: one button per package, with a fresh view id registered
     * against the package code so emojiClick can find the code again. It then clicks the first
     * button to load the first package.
     */
    private void showEmoji() {
        if (emojiList == null) {

            emojiViewPager = (ViewPager) findViewById(J.id("emoni_viewpager"));
            emojiViewPager.setOnPageChangeListener(new EmojiPageChange());

            emojiDotsLayout = (LinearLayout) findViewById(J.id("emoni_dots_container"));

            emojiList = (LinearLayout) findViewById(J.id("emoji_list"));

            emojiViews = new ArrayList<View>();

            emojiButtons = new ArrayList<Button>();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(-1, 0, 0, 0); // 左移1像素，相邻按钮边框重叠

            Map<String, String> emojiPackages = EmojiUtil.getAllEmojiPackages();

            for (Map.Entry<String, String> entry : emojiPackages.entrySet()) {

                Button button = new Button(this);

                // generateViewId gives each button an id that is unique in the view tree, which
                // the code-to-id mapping needs.
                int id = View.generateViewId();

                EmojiUtil.setIdToCode(id, entry.getKey());

                button.setId(id);
                button.setText(entry.getValue());
                button.setHeight(DensityUtil.dip2px(this, 30));
                button.setBackgroundResource(J.drawableId("btn_chat_emoji_list_selector"));
                button.setTextColor(J.color("chat_emoji_list"));
                button.setTextSize(12);
                button.setLayoutParams(lp);
                button.setPadding(10, 0, 10, 0);
                button.setOnClickListener(emojiClick);
                emojiList.addView(button);
                emojiButtons.add(button);
            }

            emojiButtons.get(0).callOnClick();
        }
    }

    /**
     * Packages whose code starts with "a" use 4 columns and 2 rows per page; every other package
     * uses 6 and 4.
     */
    private int getColumns(String code) {
        return code.startsWith("a") ? 4 : 6;
    }

    private int getRows(String code) {
        return code.startsWith("a") ? 2 : 4;
    }

    /**
     * Loads the clicked emoji package into the pager: it highlights the button, rebuilds every
     * page and dot, installs a new adapter, and selects the first dot.
     */
    View.OnClickListener emojiClick = new View.OnClickListener() {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);

        @Override
        public void onClick(View button) {

            String code = EmojiUtil.getCodeById(button.getId());

            // lastEmoji starts null, so the first click always loads; clicking the package already
            // shown returns early.
            if (code.equals(lastEmoji)) return;

            J.e("加载表情包：" + code + " " + EmojiUtil.getNameByCode(code));

            for (Button b : emojiButtons) {
                b.setBackgroundResource(J.drawableId("btn_chat_emoji_list_selector"));
            }
            button.setBackgroundResource(J.drawableId("btn_chat_emoji_list_active_selector"));

            emojiViews.clear();
            emojiDotsLayout.removeAllViews();

            List<String> emojis = EmojiUtil.getEmojisByCode(code);

            int pagesize = EmojiUtil.getPagerCount(emojis.size(), getColumns(code), getRows(code));
            for (int i = 0; i < pagesize; i++) {
                // Each page gets the input field, so picked emojis are inserted into the message
                // being typed.
                View view = EmojiUtil.viewPagerItem(code, i, emojis, getColumns(code), getRows(code), input);
                emojiViews.add(view);
                emojiDotsLayout.addView(dostItem(i), params);
            }

            FaceVPAdapter mVpAdapter = new FaceVPAdapter(emojiViews);
            emojiViewPager.setAdapter(mVpAdapter);
            emojiDotsLayout.getChildAt(0).setSelected(true);

            lastEmoji = code;
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (J.id("send_sms") == id) { // 发送
            String content = StringUtils.trim(input.getText().toString());
            // Only trimmed, non-empty text is sent; whitespace-only input is ignored.
            if (StringUtils.isNotEmpty(content)) {
                hideAllPopUp();
                sendMessageText("text", content);
            }
        } else if (J.id("input_sms") == id) {
            chat_emoji_container.setVisibility(View.GONE);
            chat_add_container.setVisibility(View.GONE);
        } else if (J.id("image_emoji") == id) {
            showEmoji();
            hideSoftInputView();
            chat_add_container.setVisibility(View.GONE);
            chat_emoji_container.setVisibility(chat_emoji_container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (J.id("image_add") == id) {
            showAdd();
            hideSoftInputView();
            chat_emoji_container.setVisibility(View.GONE);
            chat_add_container.setVisibility(chat_add_container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (J.id("image_sound") == id) {
            btn_record.setVisibility(View.VISIBLE);
            image_keyboard.setVisibility(View.VISIBLE);
            image_sound.setVisibility(View.GONE);
            input.setVisibility(View.GONE);
        } else if (J.id("image_keyboard") == id) {
            input.setVisibility(View.VISIBLE);
            image_sound.setVisibility(View.VISIBLE);
            image_keyboard.setVisibility(View.GONE);
            btn_record.setVisibility(View.GONE);
        } else if (J.id("btn_back") == id) {
            exit();
        } else if (J.id("btn_notice") == id) { // 公告

        } else if (J.id("btn_quninfo") == id) { // 信息
            // Opens the group info page in the in-app browser with the chat name as title.
            openHttpAction(Const.APP_P2PM_QUN_INFO_URL + "?toId=" + toInfo.getId(), toInfo.getName());
        }

    }

    /**
     * Called by the picker with the saved file path; sending follows the same route as a camera
     * photo.
     */
    public void selectedAlbumPhoto(NSNotification note) {
        String path = (String) note.userInfo().get("path");
        sendMessagePhoto(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    String path = photoPath + File.separator + uuid + ".jpg";
                    J.e("拍照完成，准备发送：" + path);
                    sendMessagePhoto(path);
                }
                break;
        }
    }

    /**
     * 照片下载完成
     */
    public void photoDonwloaded(NSNotification note) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message message = (Message) note.userInfo().get("message");
                for (Message m : messageData) {
                    if (message.getUuid().equals(m.getUuid())) { // 通知行没有uuid
                        m.setThumbnail(message.getThumbnail());
                        m.setOriginal(message.getOriginal());
                        break;
                    }
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 语音下载完成
     */
    public void audioDonwloaded(NSNotification note) {
        final Message message = (Message) note.userInfo().get("message");
        J.e("语音下载完成，通知面板刷新：" + message.getUserId());
        for (Message m : messageData) {
            if (message.getUuid().equals(m.getUuid())) { // 通知行没有uuid
                m.setThumbnail(message.getThumbnail());
                break;
            }
        }
    }

    /**
     * 上传发送录音消息
     */
    private void sendMessageSound(final int audioTimeSecond) {

        hideAllPopUp();

        if (!NetWorkUtil.isNetworkAvailable(this)) {// 网络不可用
            J.toast(J.string("network_failed"));
        } else if (!MessageService.isConnected()) {
            J.toast(J.string("send_message_failed"));
        } else {
            final Message message = new Message();
            message.setUuid(uuid);
            message.setType(3);
            message.setThumbnail(audioPath + File.separator + uuid + ".pcm"); // 将pcm直接作为缩略图
            message.setAudioTimeSecond(audioTimeSecond);
            message.setSender(1);
            if (toInfo.isQun()) {
                message.setQunId(toInfo.getId());
            } else {
                message.setUserId(toInfo.getId());
            }
            message.setFlag(toInfo.getFlag());
            message.setStatus(0); // 上传中

            messageMap.put(uuid, new SendingMessage(System.currentTimeMillis(), message));
            ThreadUtil.cacheService.submit(new UploadSound(message));
        }
    }

    /**
     * Uploads one voice clip as a multipart post. A resultCode of "1" marks the message sent and
     * passes the response map, which must carry uuid and time, to doSendMessageSuccess. Any other
     * outcome removes the pending entry and shows a failure toast.
     */
    class UploadSound implements Runnable {

        private Message message;

        public UploadSound(Message message) {
            this.message = message;
        }

        @Override
        public void run() {

            try {
                message.setStatus(1); // 上传中

                RequestParams params = new RequestParams();
                params.addBodyParameter("id", PreferencesUtils.getSharePreStr("c_wego_id"));
                params.addBodyParameter("to", toInfo.getId().toString());
                params.addBodyParameter("flag", toInfo.getFlag().toString());
                params.addBodyParameter("uuid", message.getUuid());

                // The file comes from the thumbnail field, which holds the .pcm path set in
                // sendMessageSound.
                File file = new File(message.getThumbnail());
                params.addBodyParameter("file", file);
                params.addBodyParameter("audioTimeSecond", message.getAudioTimeSecond() + "");

                String result = J.post("http://www.p2pm.example/wego/uploadAudio.html", params);
                J.e("上传语音返回: " + result);
                if (StringUtils.isNotEmpty(result)) {
                    Map<String, String> map = CommUtils.stringToMap(result);
                    if ("1".equals(map.get("resultCode"))) {
                        J.e("上传语音成功：" + message.getUuid());// 上传成功
                        message.setStatus(2);
                        doSendMessageSuccess(map);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageMap.remove(message.getUuid());
            J.toast(J.string("send_message_failed"));
            J.e("上传语音失败：" + message.getUuid());
        }
    }

    /**
     * 图片发送
     *
     * @param path
     */
    private void sendMessagePhoto(String path) {

        hideAllPopUp();

        if (!NetWorkUtil.isNetworkAvailable(this)) {// 网络不可用
            J.toast(J.string("network_failed"));
        } else if (!MessageService.isConnected()) {
            J.toast(J.string("send_message_failed"));
        } else {
            final Message message = new Message();
            message.setUuid(uuid);
            message.setType(2);
            message.setOriginal(path);
            message.setThumbnail(photoPath + File.separator + UUID.randomUUID().toString() + ".jpg");
            message.setSender(1);
            if (toInfo.isQun()) {
                message.setQunId(toInfo.getId());
            } else {
                message.setUserId(toInfo.getId());
            }
            message.setFlag(toInfo.getFlag());
            message.setStatus(0); // 上传中
            message.setCreateTime(new java.util.Date()); // 上屏即显示，列表要时间

            messageMap.put(uuid, new SendingMessage(System.currentTimeMillis(), message));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageData.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
            });

            ThreadUtil.cacheService.submit(new UploadPhoto(message));

            J.e("准备发送图片消息：" + message.getUuid());
        }
    }

    /**
     * Prepares and uploads one photo. Status moves from 0 to 1 before upload, to 2 on success and
     * to 3 on any failure. Status changes after preparation are made on the UI thread.
     */
    class UploadPhoto implements Runnable {

        private Message message;

        public UploadPhoto(Message message) {
            this.message = message;
        }

        @Override
        public void run() {

            try {
                int[] dimesion = CommUtils.getPhotoDimesion(message.getOriginal());
                // Images under 600 in both dimensions are copied unchanged as the thumbnail, e.g.
                // 500×400 stays 500×400. Larger ones are scaled to fit 600, saved over the
                // original, and that result is scaled again for the thumbnail.
                if (dimesion[0] < originalSize && dimesion[1] < originalSize) {
                    FileUtil.copyFile(message.getOriginal(), message.getThumbnail());
                } else {
                    Bitmap camorabitmap = BitmapFactory.decodeFile(message.getOriginal());

                    float scale = CommUtils.reckonThumbnail(camorabitmap.getWidth(), camorabitmap.getHeight(), originalSize, originalSize);
                    Bitmap oringinal = CommUtils.photoZoom(camorabitmap, camorabitmap.getWidth() / scale, camorabitmap.getHeight() / scale); // 缩小
                    CommUtils.saveBitmap(oringinal, message.getOriginal());

                    scale = CommUtils.reckonThumbnail(oringinal.getWidth(), oringinal.getHeight(), thumbnailSize, thumbnailSize);
                    Bitmap thumbnail = CommUtils.photoZoom(oringinal, oringinal.getWidth() / scale, oringinal.getHeight() / scale); // 缩小
                    CommUtils.saveBitmap(thumbnail, message.getThumbnail());

                    // Recycled only after both saves, since the thumbnail is derived from the
                    // scaled original.
                    camorabitmap.recycle();
                    oringinal.recycle();
                    thumbnail.recycle();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        message.setStatus(1); // 上传中
                        chatAdapter.notifyDataSetChanged();
                    }
                });

                RequestParams params = new RequestParams();
                params.addBodyParameter("id", self.getId() + "");
                params.addBodyParameter("to", toInfo.getId().toString());
                params.addBodyParameter("flag", toInfo.getFlag().toString());
                params.addBodyParameter("uuid", message.getUuid());
                // Both file names are a 36-character UUID string followed by ".jpg", so the first
                // 36 characters are exactly the uuid.
                params.addBodyParameter("uuid1", CommUtils.getFileName(message.getOriginal()).substring(0, 36));
                params.addBodyParameter("uuid2", CommUtils.getFileName(message.getThumbnail()).substring(0, 36));

                File file = new File(message.getOriginal());
                params.addBodyParameter("file", file);

                String result = J.post("http://www.p2pm.example/wego/uploadPhoto.html", params);
                J.e("上传图片返回: " + result);
                if (StringUtils.isNotEmpty(result)) {
                    Map<String, String> map = CommUtils.stringToMap(result);
                    if ("1".equals(map.get("resultCode"))) {
                        message.setStatus(2);
                        doSendMessageSuccess(map);
                        J.e("上传图片成功：" + message.getUuid());// 上传成功
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            J.e("上传图片失败：" + message.getUuid());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    message.setStatus(3);
                    chatAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 文字/位置发送
     */
    private void sendMessageText(String type, String content) {

        if (!NetWorkUtil.isNetworkAvailable(this)) {// 网络不可用
            J.toast(J.string("network_failed"));
        } else if (!MessageService.checkConnect()) {
            J.toast(J.string("send_message_failed"));
        } else {

            // A local uuid, kept apart from the field, so a text send cannot disturb a photo or
            // voice capture that is still waiting.
            String uuid = UUID.randomUUID().toString(); // 消息ID

            Message message = new Message(); // 本地显示消息
            message.setContent(content);
            message.setUuid(uuid);
            if ("text".equals(type)) {
                message.setType(1);
            } else if ("location".equals(type)) {
                message.setType(5);
            }

            message.setSender(1);

            if (toInfo.isQun()) {
                message.setQunId(toInfo.getId());
            } else {
                message.setUserId(toInfo.getId());
            }
            message.setUserId(self.getId());
            message.setFromName(self.getName());
            message.setFlag(toInfo.getFlag());

            messageMap.put(uuid, new SendingMessage(System.currentTimeMillis(), message));

            Map<String, String> map = new HashMap<String, String>();
            map.put("type", type);
            map.put("uuid", uuid);
            map.put("content", content);
            map.put("to", toInfo.getId().toString());
            map.put("flag", toInfo.getFlag().toString());

            boolean success = MessageService.sendCommand(map); // 发送服务消息
            if (success) {
                // The input is cleared only when the command was accepted, so the text stays for a
                // retry.
                input.setText("");
                J.e("发出文本/位置消息成功：" + content);
            } else {
                messageMap.remove(uuid);
                J.toast(J.string("send_message_failed"));
            }
        }
    }

    /**
     * 发送消息成功
     *
     * @param note
     */
    public void sendMessageSuccess(NSNotification note) {
        Map<String, String> map = (Map<String, String>) note.userInfo().get("map");
        doSendMessageSuccess(map);
    }

    /**
     * Moves a confirmed message onto the screen. Its pending entry is looked up by uuid and
     * stamped with the server time. Types 1, 5, 3 and 4 are appended; photos (type 2) are already
     * shown. The entry is then removed. An unknown or expired uuid appends nothing, but the list
     * still scrolls to the end.
     */
    private void doSendMessageSuccess(final Map<String, String> map) {

        try {
            String uuid = map.get("uuid");
            J.e("发送成功的消息准备上屏：" + uuid);
            SendingMessage sendingMessage = messageMap.get(uuid);

            if (sendingMessage != null) {
                final Message message = sendingMessage.getMessage();
                message.setCreateTime(TimeUtil.getDateByString(map.get("time")));

                if (message.getType() == 1 || message.getType() == 5 || message.getType() == 3 || message.getType() == 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageData.add(message);
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }

                messageMap.remove(map.get("uuid"));
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dropdownListView.setSelection(messageData.size());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到新消息
     */
    public void receiveNewMessage(NSNotification note) {
        try {
            final Message message = (Message) note.userInfo().get("message");
            J.e("收到新消息，刷新消息显示面板：" + message.getUuid());

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    messageData.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a service notice into a notification row. The optional flag and the msg text are
     * copied, and toId, parsed as an int, is used for the group, user and sender ids. A bad number
     * throws and is only printed, so no row is added.
     */
    public void newNotification(NSNotification note) {
        try {
            Map<String, String> map = (Map<String, String>) note.userInfo().get("map");

            J.e("收到新通知：" + CommUtils.objectToString(map));

            final Message message = new Message();
            message.setNotification(true); // 是通知


            String flag = map.get("flag");
            if (StringUtils.isNotEmpty(flag)) {
                message.setFlag(Integer.parseInt(flag));
            }

            message.setContent(map.get("msg"));

            String toId = map.get("toId");
            if (StringUtils.isNotEmpty(toId)) {
                message.setQunId(Integer.parseInt(toId));
                message.setUserId(Integer.parseInt(toId));
                message.setFromId(Integer.parseInt(toId));
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    messageData.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            if (toInfo.getLastMessageId() == -1) { // 已经加载完毕
                dropdownListView.setSelection(0);
                dropdownListView.onRefreshCompleteHeader();
            } else {
                isReflashLoad = true;
                loadDataFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the keyboard and both bottom panels; called before each send and on list touches.
     */
    public void hideAllPopUp() {
        hideSoftInputView();
        chat_emoji_container.setVisibility(View.GONE);
        chat_add_container.setVisibility(View.GONE);
    }

    /**
     * Skips hiding when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or nothing has
     * focus, since there is then no window token to pass.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        PreferencesUtils.clearSharePreStr("currentChatId");
        NSNotificationCenter.defaultCenter().removeObserver(this);
        NSNotificationCenter.defaultCenter().removeObserver(chatAdapter); // 适配器注册了 openHttp
        expiryTimer.shutdownNow();
        if (talkPlayer != null) {
            talkPlayer.release();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        clearUnReadMessage();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Closes one layer per call: an open emoji panel, otherwise an open attachment panel,
     * otherwise the activity. Example: with the emoji panel open, the first back hides it and the
     * second finishes.
     */
    private void exit() {
        hideSoftInputView();
        if (chat_emoji_container != null && chat_emoji_container.getVisibility() == View.VISIBLE) {
            chat_emoji_container.setVisibility(View.GONE);
        } else if (chat_add_container != null && chat_add_container.getVisibility() == View.VISIBLE) {
            chat_add_container.setVisibility(View.GONE);
        } else {
            finish();
            J.e("退出聊天");
        }
    }

    /**
     * Returns the player created in onCreate; null until onCreate reaches that line.
     */
    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

}
