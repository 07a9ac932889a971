/*
 * Shows a full-screen popup with a ViewPager that pages through the image entries of a caller's
 * list of maps. The constructor keeps the caller's list reference rather than a copy. Each page's
 * checkbox writes "isSelect" back into its own map, so the caller sees the flags. Tapping a page
 * dismisses the popup, and dismissal calls the registered callback's onReset, which lets the owner
 * act on those flags.
 */
package com.obbetia.android.Obbetia.ui.upImage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePop {

	private PopupWindow popupWindow;

	private Context mContext;
	private View mView;

	private ViewPager mViewPager;
	private ImagePageAdapter mAdapter;

	private ArrayList<View> mViews;
	private ArrayList<HashMap<String, Object>> bitmapList;
	private ImagePopCallback mCallback;

	public ImagePop(Context context,
			ArrayList<HashMap<String, Object>> bitmaplist) {
		mContext = context;
		bitmapList = bitmaplist;
		mView = LayoutInflater.from(context)
				.inflate(R.layout.khfl_image_pop, null);
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A non-null background drawable lets the popup react to outside touches and the back key
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// With no callback set, dismissal does nothing beyond closing the window.
				if (mCallback != null) {
					mCallback.onReset();
				}
			}
		});
		initViewPager();
	}

	/**
	 * The popup is centred in the window of the given view, not dropped below it. Focus and
	 * outside-touch are set after showing, so update() is needed to apply them.
	 */
	public void showAsDropDown(View view) {
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void initViewPager() {
		// 创建滑动的图片
		createImgPager();
		mViewPager = (ViewPager) mView.findViewById(R.id.guidePages);
		mAdapter = new ImagePageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void createImgPager() {
		mViews = new ArrayList<View>();
		// Pages are built only for non-null entries with a non-null imageUri, so an entry without
		// an image, such as a trailing add slot, gets no page. Page numbers can therefore differ
		// from list indexes.
		for (int i = 0; i < bitmapList.size(); i++) {
			if (bitmapList.get(i) != null) {
				View pageLayout = LayoutInflater.from(mContext).inflate(
						R.layout.khfl_img_page_item, null);
				ImageView itemImg = (ImageView) pageLayout
						.findViewById(R.id.khfl_img_page_item_img);
				CheckBox itemCbox = (CheckBox) pageLayout
						.findViewById(R.id.khfl_img_page_item_cbox);
				// The tag holds the index into bitmapList, not the page number, so the listener
				// updates the right map even when pages were skipped.
				itemCbox.setTag(i);
				itemCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int k = (Integer) buttonView.getTag();
						HashMap<String, Object> itemData = bitmapList.get(k);
						// Only entries whose checkbox was toggled get an "isSelect" key; untouched
						// entries have none.
						itemData.put("isSelect", isChecked);
					}
				});
				Object imageUri = bitmapList.get(i).get("imageUri");
				if (imageUri != null) {
					Uri str = (Uri) imageUri;
					itemImg.setImageURI(str);
					mViews.add(pageLayout);
					pageLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closing here also triggers the dismiss listener and therefore
							// onReset.
							dismiss();
						}

					});
				}
			}
		}
	}

	public void setImagePopCallback(ImagePopCallback callback) {
		mCallback = callback;
	}

	class ImagePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the number of pages built, which is zero when no entry has an
			// image.
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView is ignored, and the same page view is still returned.
			// Since positions run below the count, the modulo leaves them unchanged.
			try {
				((ViewPager) container).addView(
						mViews.get(position % mViews.size()), 0);
			} catch (Exception e) {
			}
			return mViews.get(position % mViews.size());
		}

	}

	/**
	 * 弹窗关闭时回调，用于重置
	 * 
	 */
	public interface ImagePopCallback {
		void onReset();
	}
}
