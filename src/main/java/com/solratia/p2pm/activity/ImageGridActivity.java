/*
 * Album picker. onCreate loads image buckets from AlbumHelper, flattens them into one grid list
 * headed by a take-photo tile, and prepends an "all photos" bucket that shares that list. The
 * popup swaps dataList for a bucket's images. In single mode, tapping an image copies it to path
 * and posts notificationMethod. In multi mode, taps toggle entries in the static Bimp.selectBitmap
 * up to limit, and the complete button copies each file and posts their names.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solratia.p2pm.misc.AlbumHelper;
import com.solratia.p2pm.misc.Bimp;
import com.solratia.p2pm.misc.BitmapCache;
import com.solratia.p2pm.misc.ImageBucket;
import com.solratia.p2pm.misc.ImageItem;
import com.solratia.p2pm.util.BitmapUtil;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取相册中的图像
 * 
 * @ClassName: ImageGridActivity
 */
public class ImageGridActivity extends Activity implements View.OnClickListener {
	private TextView tv_content;
	private TextView tv_complete;
	private RelativeLayout title;
	/**
	 * Album list popup; row positions match contentList indices.
	 */
	private PopupWindow pop = null;
	private ListView popListView = null;
	
	private GridView gridView;
	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	private List<ImageBucket> contentList;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String TAKE_PHOTO = "take_photo";//用来判断是否调用相机的标志
	
	private String multi;//是否允许多张, 0不允许  1允许
	private int limit;//最多允许多少张图片
	/**
	 * Posted with "path" in single mode or "uuids" in multi mode.
	 */
	private String notificationMethod;//单张图片选择后的通知方法notificationMethod
	/**
	 * In single mode this is the destination file; in multi mode it is the directory that receives
	 * the copies.
	 */
	private String path;//图片单选时的新路径
	
	/**
	 * Loads grid thumbnails for this activity through the callback defined in the grid adapter.
	 */
	private BitmapCache cache = new BitmapCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_image_grid"));

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		//单选时的处理参数，允许几张？
		path = getIntent().getStringExtra("path");
		multi = getIntent().getStringExtra("multi");
		// Without a "limit" extra the cap is Integer.MAX_VALUE, so multi mode is effectively
		// unbounded.
		limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
		notificationMethod = getIntent().getStringExtra("notificationMethod");
		
		contentList = helper.getImagesBucketList(false);
		//将所有图片组装成dataList 
		//增加拍照图标
		dataList = new ArrayList<ImageItem>();		
		ImageItem item = new ImageItem();
		// The camera tile has no image path; getView and the click handler recognise it by this
		// id.
		item.setImageId(TAKE_PHOTO);
		item.setBitmap(BitmapUtil.drawable2Bitmap(J.drawable(TAKE_PHOTO)));
		dataList.add(item);		
		for(int i=0;i<contentList.size();i++){
			ImageBucket bucket = contentList.get(i);
			dataList.addAll(bucket.imageList);
		}
		//增加相册目录
		ImageBucket bucket = new ImageBucket();
		bucket.bucketName = J.string("allphoto");
		// The all-photos bucket reuses dataList itself, so its count includes the camera tile. For
		// example, buckets of 3 and 5 images give a count of 9.
		bucket.imageList = dataList;
		bucket.count = bucket.imageList.size();
		// Inserting at index 0 makes "all photos" the first popup row.
		contentList.add(0, bucket);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Bimp.selectBitmap is static, so clearing it keeps this picker's selection out of the
		// next one.
		Bimp.selectBitmap.clear();
		contentList.clear();
		contentList = null;
		super.onDestroy();
	}

	private void initView() {
		title = (RelativeLayout) findViewById(J.id("title"));
		gridView = (GridView) findViewById(J.id("gridview"));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// Real taps are handled by the listener that getView puts on each image; this only
				// redraws the grid.
				adapter.notifyDataSetChanged();
			}

		});
		
		tv_complete = (TextView)findViewById(J.id("tv_complete"));
		tv_complete.setOnClickListener(this);
		
		tv_content = (TextView) findViewById(J.id("tv_content"));
		tv_content.setOnClickListener(this);

		View popLayout = getLayoutInflater().inflate(J.layoutId("common_grid_poplayout"), null);
		pop = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		// Being focusable and touchable outside lets a tap outside the popup close it.
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(J.styleId("PopupAnimation1"));

		popListView = (ListView) popLayout.findViewById(J.id("lv_content"));

		popListView.setAdapter(new MyAdapter());
		
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row 0 restores the full list with the camera tile; the other buckets have no
				// camera tile.
				dataList = contentList.get(position).imageList;
				adapter.notifyDataSetChanged();
				pop.dismiss();
			}
		});
	}
	
	// 完成按钮和相册目录按钮的监听
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==J.id("tv_complete")){
		   //单图选择
			if("0".equals(multi)){
				this.finish();
			}else{
				try {
					// finish() only schedules closing, so the copying and posting below still run.
					finish();
					overridePendingTransition(J.anim("activity_translate_in"), J.anim("activity_translate_out"));
					// With nothing selected, no notification is posted.
					if(Bimp.selectBitmap.size()>0){
						List<String> uuids = new ArrayList<String>();
						for(ImageItem item : Bimp.selectBitmap){
							String uuid = UUID.randomUUID().toString();
							// Each file is copied to path/uuid.jpg, and the notification carries
							// the uuids without the extension, joined by commas. A failed copy
							// ends the loop, and then nothing is posted.
							FileUtil.copyFile(item.getImagePath(), path+File.separator+uuid+".jpg");
							uuids.add(uuid);
						}
						J.e("发出图片多选成功通知，notificationMethod："+notificationMethod+" uuids:"+StringUtils.join(uuids,","));
						NSDictionary params = new NSDictionary();
						params.put("uuids", StringUtils.join(uuids,","));
						NSNotificationCenter.defaultCenter().postNotification(notificationMethod, null, params);
					}
				}catch(Exception e) {
					e.printStackTrace();
				} 
			}
			
			overridePendingTransition(J.anim("activity_translate_in"),
					J.anim("activity_translate_out"));
		}
		
		if (id == J.id("tv_content")) {
			pop.showAsDropDown(title);
		}
	}
	
	
	// 单图到时候,拷贝文件到新路径
	private void photoSelected4One(String path) {
		
		try {
			finish();
			overridePendingTransition(J.anim("activity_translate_in"), J.anim("activity_translate_out"));
			J.e("发出图片单选成功通知, notificationMethod:"+notificationMethod+" path:"+this.path);
			FileUtil.copyFile(path, this.path);
			NSDictionary params = new NSDictionary();
			params.put("path", this.path);
			NSNotificationCenter.defaultCenter().postNotification(notificationMethod, null, params);
		}catch(Exception e) {
			e.printStackTrace();
		} 
	}

	// 触摸时关闭弹出的相册目录
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself closes the album popup.
		if (pop.isShowing()) {
			pop.dismiss();
		}
		return super.onTouchEvent(event);
	}

	// 适配器
	class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			// An empty grid is shown while dataList is null.
			if (dataList != null) {
				count = dataList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		//这个回调主要用来处理已经缓存到bmp中的图片，起到一个替换的作用
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

		/**
		* 存放列表项控件句柄
		*/
		class Holder
		{
			private ImageView iv;
			private ImageView selected;
			private TextView text;		
		}		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflated cells keep their child views in a Holder tag so that recycled cells skip
			// findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(J.layoutId("common_item_image_grid"), null);
				holder.iv = (ImageView) convertView.findViewById(J.id("image"));
				holder.selected = (ImageView) convertView.findViewById(J.id("isselected"));
				holder.text = (TextView)convertView.findViewById(J.id("item_image_grid_text"));
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			// Each bind recomputes isSelected by matching imageId against the selection, so the
			// marks stay right after switching buckets.
			if (Bimp.selectBitmap.size() != 0) {
				for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
					if (dataList.get(position).imageId.equals(Bimp.selectBitmap.get(i).imageId)) {
						dataList.get(position).isSelected = true;
						break;
					}else{
						dataList.get(position).isSelected = false;
					}
				}	
			}else{
				dataList.get(position).isSelected = false;
			}
			
			ImageItem item = dataList.get(position);
			holder.iv.setTag(item.imagePath);
			// The camera tile shows its prebuilt bitmap; every other item goes through the cache
			// by thumbnail and image path.
			if (TAKE_PHOTO.equals(item.getImageId())){
				holder.iv.setImageBitmap(item.getBitmap());
			}else{
				cache.displayBmp(holder.iv, item.thumbnailPath,	item.imagePath, callback);
			}
			
			if (item.isSelected) {
				holder.selected.setVisibility(View.VISIBLE);
				holder.selected.setImageResource(J.drawableId("photo_selected"));
				holder.text.setBackgroundResource(J.drawableId("bgd_relatly_line"));
			}else{
				holder.selected.setVisibility(View.INVISIBLE);
				holder.text.setBackgroundColor(Color.TRANSPARENT);
			}
			
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up at click time by the captured position, so it comes
					// from whichever list dataList holds then.
					ImageItem item = dataList.get(position);
					String imageId = item.getImageId();
					if (TAKE_PHOTO.equals(imageId)){
						J.e("在相册里选择了拍照");
						finish();
						// The screen closes before takePhotoFromAlbum is posted for the listener
						// to open the camera.
						NSNotificationCenter.defaultCenter().postNotification("takePhotoFromAlbum");
					}else{
						String path = item.imagePath;
						J.e("选取了图片："+path);
						if("0".equals(multi)){
							//单图到时候
							photoSelected4One(path);
						}else{
							if (item.isSelected()) {
								item.setSelected(false);
								Bimp.selectBitmap.remove(item);
							} else {
								// Only adding is capped. For example, with limit 3 and 3 selected,
								// a fourth tap shows the toast and changes nothing, while
								// deselecting still works.
								if(Bimp.selectBitmap.size()>=limit){
									J.toast("最多选择 "+limit+" 张图片");
									return;
								}
								item.setSelected(true);
								Bimp.selectBitmap.add(item);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
						
					}
				}
			});
			return convertView;
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The popup shows one row per bucket, labelled "name(count)", with all photos first.
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(J.layoutId("common_poplayout_item"), null);
			}
			TextView tv_content = (TextView) view.findViewById(J.id("tv_content"));
			tv_content.setText(contentList.get(position).bucketName+"("+contentList.get(position).count+")");
			return view;
		}
	}
}
