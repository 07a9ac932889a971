/*
 * A layout holding a grid of up to nine image slots, backed by mDataList. Each slot is a map with
 * "imageUri" and "imagepath", and a trailing entry with a null imageUri is the add slot. Tapping
 * the add slot opens a PopMenu and records curr; when the host activity later gets an image,
 * setImageUri fills slot curr. Tapping a filled slot opens an ImagePop on the same list, and when
 * it closes, entries that were unchecked are removed. upImages encodes and uploads each image.
 * Successful responses collect names and raise currentCount, and once that count equals the image
 * count the joined names go to the ImageViewCallback.
 */
package com.obbetia.android.Obbetia.ui.upImage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solnoro.utis.PictureUtil;
import com.solnoro.wight.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.wight.MyGridView;
import com.obbetia.android.Obbetia.wight.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class TestView extends LinearLayout {
	private Context mContext;
	private MyGridView mGridView;
	private ArrayList<HashMap<String, Object>> mDataList;
	private ImageAdapter mImageAdapter;

	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TestView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.test_view, this, true);
		mGridView = (MyGridView) findViewById(R.id.test_gridview);
		mDataList = new ArrayList<HashMap<String, Object>>();
		addDifItem();
		mImageAdapter = new ImageAdapter(mContext);
		mGridView.setAdapter(mImageAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object imageUri = mDataList.get(position).get("imageUri");
				// curr is set before either branch, so a later setImageUri fills the slot that was
				// tapped.
				curr = position;
				if (imageUri == null) {
					PopMenu popMenu = new PopMenu(mContext, false);
					popMenu.showAsDropDown(view);
				} else {
					ImagePop mImagePop = new ImagePop(mContext, mDataList);
					mImagePop
							.setImagePopCallback(new ImagePop.ImagePopCallback() {

								@Override
								public void onReset() {
									// Entries whose isSelect is false are removed, and lowering
									// both i and k keeps the loop on the entry shifted into the
									// freed spot. For example, with [A(false), B, add slot],
									// removing A at i=0 moves B to index 0, and i becomes -1 then
									// 0, so B is checked next. Entries never toggled have no
									// isSelect and stay.
									int k = mDataList.size();
									for (int i = 0; i < k; i++) {
										Object isSelect = mDataList.get(i)
												.get("isSelect");
										if (isSelect != null) {
											boolean item = (Boolean) isSelect;
											if (!item) {
												mDataList.remove(i);
												k--;
												i--;
											}
										}
									}
									// When no add slot trails the list, as after a full set of
									// nine, one is added back; addDifItem adds it only while there
									// are fewer than nine entries.
									if (imageCount() == mDataList.size()) addDifItem();
									mImageAdapter.notifyDataSetChanged();
								}
							});
					mImagePop.showAsDropDown(view);
				}
			}
		});
	}

	/**
	 * 图片增加到9张时，去掉增加一张
	 */
	private void addDifItem() {
		// The add slot is appended only while fewer than 9 entries exist. So 8 images plus the add
		// slot make 9 entries, and filling the ninth leaves 9 images and no add slot.
		if (mDataList.size() < 9) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("imageUri", null);
			item.put("imagepath", "");
			mDataList.add(item);
		}
	}

	/**
	 * Entries holding an image: all but the trailing placeholder, which is absent at 9 images.
	 */
	private int imageCount() {
		int size = mDataList.size();
		// For example, [img, img, add slot] gives 2, nine images give 9, and an empty list gives
		// 0.
		return size > 0 && mDataList.get(size - 1).get("imageUri") == null ? size - 1 : size;
	}

	public void cale() {
		// The grid goes back to a single add slot, and any collected upload names are dropped.
		mDataList.clear();
		if (stringlList != null) {
			stringlList.clear();
		}
		addDifItem();
		mImageAdapter.notifyDataSetChanged();
	}

	// 通过uri获取文件绝对路径
	public String getImagePathFromUri(Uri fileUrl) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			// A content Uri is looked up in MediaStore's DATA column, and a path outside /storage
			// or /mnt gets "/mnt" in front; e.g. "/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg".
			if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
			{
				Cursor cursor = mContext.getContentResolver().query(fileUrl,
						null, null, null, null); // 根据Uri从数据库中找
				try {
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); // 获取图片路径
						fileName = cursor.getString(column_index);
						if (!(fileName.startsWith("/storage")
								|| fileName.startsWith("/mnt"))) {
							fileName = "/mnt" + fileName;
						}
					}
				} finally {
					if (cursor != null) cursor.close();
				}
			}
			else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
			{
				String temp = filePathUri.toString();
				fileName = temp;
				fileName = fileName.replace("file://", "");
				int i = fileName.indexOf("/sdcard");
				if (i != -1) {
					fileName = fileName.substring(i);
				}
				if (!fileName.startsWith("/mnt")) {
					fileName = "/mnt" + fileName;
				}
			}
		}
		// The result is null for a null Uri, another scheme, or an empty cursor.
		return fileName;
	}

	class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewsHolder holder;
			if (convertView == null) {
				holder = new ViewsHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.test_image_item, null);
				holder.test_image_item_iv = (SquareImageView) convertView
						.findViewById(R.id.test_image_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewsHolder) convertView.getTag();
			}
			HashMap<String, Object> item = mDataList.get(position);
			Object imageUri = item.get("imageUri");
			if (imageUri != null) {
				Uri str = (Uri) imageUri;
				// Filled slots are shown from the stored file path, not from the Uri; slots
				// without an image show a fixed drawable.
				String imagepath = item.get("imagepath").toString();
				ImageLoader.getInstance().displayImage("file:///" + imagepath,
						holder.test_image_item_iv);
			} else {
				ImageLoader.getInstance().displayImage(
						"drawable://2130837506",
						holder.test_image_item_iv);
			}
			return convertView;
		}

		class ViewsHolder {
			public SquareImageView test_image_item_iv;
		}
	}

	public interface ImageViewCallback {
		void onUpImagesOk(String filesPath);
	}

	private ImageViewCallback mCallback;

	public void setImageViewCallback(ImageViewCallback mCallback) {
		this.mCallback = mCallback;
	}

	// 图片框选中的是第几个
	private int curr = 0;

	// 给item 设值并且添加多一个空白item。
	public void setImageUri(Uri uri) {
		// Filling the add slot appends a new add slot, up to the nine-entry cap. Replacing an
		// existing image keeps the count unchanged.
		HashMap<String, Object> item = mDataList.get(curr);
		Object imageUri = item.get("imageUri");
		item.put("imagepath", getImagePathFromUri(uri));
		if (imageUri == null) {
			item.put("imageUri", uri);
			addDifItem();
		} else {
			item.put("imageUri", uri);
		}
		mImageAdapter.notifyDataSetChanged();
	}

	/*************************************************
	 * start 上传图片到FTP服务端
	 */
	private ArrayList<String> stringlList;
	/**
	 * currentCount counts successful upload responses and rises only on a response with type 1.
	 */
	public int currentCount;

	/**
	 * 需要再上传服务端数据前，先调上传图片方法，上传成功回调上传数据 用于上传图片列表
	 */
	public void upImages() {
		if (mDataList != null && mDataList.size() > 0) {
			// Names of an earlier, unfinished submit must not be sent again.
			if (stringlList != null) stringlList.clear();
			// Each image is uploaded as its own request, with a name built from the current time
			// and ".png". If reading or encoding one image fails, the loading dialog closes and
			// the loop goes on to the next image.
			for (int i = 0; i < imageCount(); i++) {
				Object str = mDataList.get(i).get("imageUri");
				final Uri uri = (Uri) str;
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							mContext.getContentResolver(), uri);
					String str_photo = PictureUtil.bitmapToString(photo);
					uploadFtpImage(str_photo, System.currentTimeMillis()
							+ ".png");
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.colesLoadDialog();
				}
			}
		}
	}

	/**
	 * 判断对象是否有图片
	 * 
	 * @return 有图片返回true，没图片返回false
	 */
	public boolean isHasImages() {
		// A list of exactly one entry is taken as holding only the add slot.
		return mDataList != null && mDataList.size() != 1;
	}

	private void uploadFtpImage(String _data, final String _name) {
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(
				mContext, false) {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failed upload closes the loading dialog and adds no name, so currentCount does
				// not reach the image count from it.
				UIHelper.colesLoadDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("currentCount: " + currentCount);
				System.out.println("mDataList.size(): " + mDataList.size());
				// Fires when the successful uploads equal the images, e.g. 3 images plus a
				// placeholder fires after the third success. A failed upload never counts.
				if (currentCount == imageCount()) {
					// Names are joined in the order their responses arrived, with the separator
					// only between them; e.g. two names give name1, the separator, then name2.
					String filesPath = "";
					for (int i = 0; i < stringlList.size(); i++) {
						filesPath += stringlList.get(i);
						if (i < stringlList.size() - 1) {
							filesPath += "яǔυゆ";// 文件名之间的分隔符
						}
					}
					mCallback.onUpImagesOk(filesPath);
				}
			}

			@Override
			public void onRefreshData(String content) {
				super.onRefreshData(content);
				ResponseBean bean = ResponseBean.resolveMap(content);
				if (Integer.valueOf(bean.resultMap.get("type")) == 1) {
					if (stringlList == null) {
						stringlList = new ArrayList<String>();
					}
					// Each entry pairs the name returned by the server with the local file name,
					// joined by a second separator.
					String str = bean.resultMap.get("name") + "ǔυ" + _name;
					stringlList.add(str);
					currentCount++;
				} else {
					UIHelper.colesLoadDialog();
				}
			};
		};
		HttpClient.uploadFtpImage(hanlder, _data, _name);
	}

	/*************************************************
	 * end 上传图片到FTP服务端
	 */
}
