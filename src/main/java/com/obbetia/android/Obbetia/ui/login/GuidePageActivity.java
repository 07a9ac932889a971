package com.obbetia.android.Obbetia.ui.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnoro.utis.PreferencesUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.base.BaseActivity;

import java.util.ArrayList;

/**
 * 引导页: the guide pictures, swiped through; a tap on the last one leaves. Every showing counts
 * the int preference "guideCont" (default 1) up by one: the sign-in screens skip the guide once it
 * reaches 5. Extra "type" true (after sign-in) goes on to MainActivity, false just closes.
 */
public class GuidePageActivity extends BaseActivity {

	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02,
			R.drawable.guide03, R.drawable.guide04, R.drawable.guide05, R.drawable.guide06 };

	private boolean type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		type = getIntent().getBooleanExtra("type", false);
		getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, MODE_PRIVATE).edit()
				.putInt("guideCont", PreferencesUtils.getInt(this, "guideCont", 1) + 1).commit();

		final ArrayList<View> views = new ArrayList<View>();
		for (int page : PAGES) {
			View item = View.inflate(this, R.layout.guide_page_item, null);
			((ImageView) item.findViewById(R.id.guid_page_item_iv)).setImageResource(page);
			views.add(item);
		}
		views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type) {
					UIHelper.showMainAc(GuidePageActivity.this);
				}
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
