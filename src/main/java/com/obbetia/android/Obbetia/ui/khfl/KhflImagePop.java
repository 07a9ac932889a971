/*
 * Shows up to three bitmaps full-screen in a swipeable pager inside a PopupWindow; each page has a
 * checkbox tied to its source map. The constructor builds the window and every page at once from
 * the list passed in. Checkbox changes write an "isSelect" Boolean back into the caller's maps,
 * and any dismissal, including a tap on a page, runs the onReset callback.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KhflImagePop {

	private ArrayList<HashMap<String, Object>> bitmapList;
	private ImagePageAdapter mAdapter;
	private ArrayList<View> mViews;
	private ViewPager mViewPager;
	private View mView;
	private Context mContext;
	private KhflImagePopCallback mCallback;
	private PopupWindow popupWindow;

	public KhflImagePop(Context context, ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		bitmapList = list;
		mView = LayoutInflater.from(context).inflate(R.layout.khfl_image_pop,
				null);
		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (mCallback != null) {
							mCallback.onReset();
						}
					}
				});
		initViewPager();
	}

	/**
	 * Centres the window over the parent's window rather than anchoring it below the parent. The
	 * focus and outside-touch flags set after showing take effect through update(), after which a
	 * touch outside dismisses the window.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void initViewPager() {
		createImgPager();
		mViewPager = (ViewPager) mView.findViewById(R.id.guidePages);

		mAdapter = new ImagePageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private void createImgPager() {
		mViews = new ArrayList<View>();
		// Only indexes 0 to 2 are used, and a null entry gets no page. For a list [a, null, b, c],
		// pages exist for a and b only, and c is never shown.
		for (int i = 0; i < bitmapList.size(); i++) {
			if (bitmapList.get(i) != null && i < 3) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.khfl_img_page_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.khfl_img_page_item_img);
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.khfl_img_page_item_cbox);
				// The tag is the list index, not the page index. In the example above, b's
				// checkbox writes to entry 2 even though b sits on page 1.
				checkBox.setTag(i);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int k = (Integer) buttonView.getTag();
						HashMap<String, Object> hashMap = bitmapList.get(k);
						hashMap.put("isSelect", isChecked);
					}
				});

				imageView.setImageBitmap((Bitmap) bitmapList.get(i)
						.get("image"));
				if (mViews.size() < 3) {
					mViews.add(view);
					// Tapping a page closes the popup, which in turn triggers onReset through the
					// dismiss listener.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View vs) {
							dismiss();

						}
					});
				}
			}
		}
	}

	class ImagePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are left in the container here, so a later instantiateItem for the same page can
		 * find the view already attached.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws when the view already has a parent; the catch ignores that, and the
			// existing view is still returned as the page key.
			try {
				((ViewPager) container).addView((View) mViews.get(position
						% mViews.size()), 0);
			} catch (Exception e) {
			}

			// getCount equals mViews.size(), so position is always below it and the modulo returns
			// it unchanged (for example, 2 % 3 = 2). An empty list gives zero pages, so this never
			// divides by zero.
			return mViews.get(position % mViews.size());
		}

	}

	public interface KhflImagePopCallback {
		public void onReset();
	}

	/**
	 * 设置弹窗关闭时的回调接口
	 * 
	 * @param callback
	 */
	public void setKhflImagePopCallback(KhflImagePopCallback callback) {
		mCallback = callback;
	}

}
