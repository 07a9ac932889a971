/*
 * Hosts one feature module at a time as a fragment under a shared title bar and a bottom
 * radio-button bar. The starting module comes from the intent's int extra moduleType (0 when
 * absent). The bar is built from the AppContext menus whose permissions flag is set, and each
 * button takes its menu's RIGHTSID as its view id. Checking a button stores that id in
 * mModuleType, initModuleView maps it to a cached fragment and title, and switchFragment shows
 * that fragment by hiding the previous one. Image results go to the visible fragment, and the back
 * key clears the Tjd bill state kept in AppContext.
 */
package com.obbetia.android.Obbetia.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnoro.utis.DeviceInfo;
import com.solnoro.utis.FileUtils;
import com.solnoro.utis.LogUtil;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.entity.Menu;
import com.obbetia.android.Obbetia.ui.baobiao.BaoBiaoFrament;
import com.obbetia.android.Obbetia.ui.fx.FxFragment;
import com.obbetia.android.Obbetia.ui.khfl.KhflFrament;
import com.obbetia.android.Obbetia.ui.khjxc.KhjxcFragment;
import com.obbetia.android.Obbetia.ui.sp.SpMainFragment;
import com.obbetia.android.Obbetia.ui.tjd.TjdFragment;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tzgg.TzggFrament;
import com.obbetia.android.Obbetia.ui.user.UserFrament;
import com.obbetia.android.Obbetia.ui.yjpd.YjpdFragment;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.ExitDialog;

import java.io.InputStream;
import java.util.ArrayList;

public class ModuleMainActivity extends FragmentActivity {
	private static final String TAG = "ModuleMainActivity";
	
	/**
	 * Module ids compared against mModuleType. Nav buttons use a menu's RIGHTSID as their id, so a
	 * module only reaches its own branch in initModuleView when its RIGHTSID equals one of the
	 * values tested there.
	 */
	public static final int MODULE_TYPE_KHJXC = 1;
	public static final int MODULE_TYPE_WL = 2;
	public static final int MODULE_TYPE_FW = 3;
	public static final int MODULE_TYPE_ZC = 4;
	public static final int MODULE_TYPE_FX = 5;
	public static final int MODULE_TYPE_SP = 6;
	public static final int MODULE_TYPE_BB = 7;
	public static final int MODULE_TYPE_TZGG = 8;
	public static final int MODULE_TYPE_WDZL = 9;
	
	public static final int MODULE_TYPE_TJD = 60;
	public static final int MODULE_TYPE_CS = 56;
	
	public static final int MODULE_TYPE_EDI = 65;
	
	public static final int MODULE_TYPE_KHFL = 50;
	
	public static final int MODULE_TYPE_GGWL = 70;
	
	public static final int MODULE_TYPE_YJPD = 80;//样机盘点
	
    /**
     * Id of the module now shown, 0 until the intent extra or a nav tap sets it; 0 and any
     * untested id fall to the placeholder branch.
     */
    private int mModuleType = 0;
    
    AppContext mAppContext;

	/**
	 * Each module's fragment is created on first selection and kept, so switching back reuses the
	 * same instance with its state instead of building a new one.
	 */
	private KhjxcFragment mKhjxcFragment;
	private FxFragment mFxFragment;
	private UserFrament mUserFragment;
	private TestFrament mTestFrament;
	private SpMainFragment mSpMainFragment;
	private TzggFrament mTzggFrament;
	private KhflFrament mKhflFrament;
	private BaoBiaoFrament mBaoBiaoFrament;
	private TjdFragment mTjdFragment;
	private WebFrament mWebFrament;
	private YjpdFragment mYjpdFragment;
	
	private CustomActionBar mTitleBar;
	/**
	 * Fragment now visible in R.id.content, or null before the first switch; switchFragment hides
	 * it when another one is shown.
	 */
	private Fragment currFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The module's fragments are built below with their parent, so none is restored here.
		super.onCreate(null);
		AppManager.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   //设置内容view
		setContentView(R.layout.module_main);
		mAppContext = AppContext.getInstance();
		// Nav button ids are RIGHTSID values, so this extra must use the same numbering for the
		// later check() to select a button.
		mModuleType = getIntent().getIntExtra("moduleType", 0);
		System.out.println("mModuleType:"+mModuleType);
		findViewByIds();
		// Must follow findViewByIds, because the check() at the end of initFootNavBar runs
		// initModuleView, which writes to mTitleBar.
		initFootNavBar();
	}

	

	private void findViewByIds() {
		mTitleBar = (CustomActionBar) findViewById(R.id.action_bar); // title
		
	}

	public CustomActionBar getmTitleBar() {
		return mTitleBar;
	}


	// 初始化页面
	private void initModuleView() {
        // 根据不同的moduleType显示不同的view
		if (mModuleType == MODULE_TYPE_KHJXC) {	
			// Every branch follows the same pattern: create the fragment once, set the title and
			// the right button text, then switch. The FX branch never sets the right button, so it
			// keeps whatever text the previous module left.
			if ( mKhjxcFragment == null ) {
				mKhjxcFragment = new KhjxcFragment();
			}
			mTitleBar.setTitleName("客户进销存");
			mTitleBar.setRightBtn("提交");
			switchFragment(mKhjxcFragment);
			
		} else if (mModuleType == MODULE_TYPE_FX) {
			if ( mFxFragment == null ) {
				mFxFragment = new FxFragment();
			}
			mTitleBar.setTitleName("分销开单");
			switchFragment(mFxFragment);
			
		} else if (mModuleType == MODULE_TYPE_WDZL) {						
			if ( mUserFragment == null ) {
				mUserFragment = new UserFrament();
			}
			mTitleBar.setTitleName("我的资料");
			mTitleBar.setRightBtn("");
			switchFragment(mUserFragment);
			
		} else if (mModuleType == MODULE_TYPE_SP) {
			if ( mSpMainFragment == null ) {
				mSpMainFragment = new SpMainFragment();
			}
			mTitleBar.setTitleName("审批");
			mTitleBar.setRightBtn("");
			switchFragment(mSpMainFragment);
			
		}else if (mModuleType == MODULE_TYPE_TZGG) {
			if ( mTzggFrament == null ) {
				mTzggFrament = new TzggFrament();
			}
			mTitleBar.setTitleName("公告");
			mTitleBar.setRightBtn("");
			switchFragment(mTzggFrament);
			
		}else if (mModuleType == MODULE_TYPE_KHFL) {
			if ( mKhflFrament == null ) {
				mKhflFrament = new KhflFrament();
			}
			mTitleBar.setTitleName("客户费用返利预算申请单");
			mTitleBar.setRightBtn("提交");
			switchFragment(mKhflFrament);
			
		}else if (mModuleType == MODULE_TYPE_BB) {
			if ( mBaoBiaoFrament == null ) {
				mBaoBiaoFrament = new BaoBiaoFrament();
			}
			mTitleBar.setTitleName("报表");
			mTitleBar.setRightBtn("");
			switchFragment(mBaoBiaoFrament);
		}else if (mModuleType == MODULE_TYPE_TJD) {
			if ( mTjdFragment == null ) {
				mTjdFragment = new TjdFragment();
			}
			mTitleBar.setTitleName("特价单");
			mTitleBar.setRightBtn("");
			switchFragment(mTjdFragment);
		}else if (mModuleType == MODULE_TYPE_GGWL) {
			if ( mWebFrament == null ) {
				mWebFrament = new WebFrament();
			}
			mTitleBar.setTitleName("广告物料");
			mTitleBar.setRightBtn("");
			switchFragment(mWebFrament);
		}else if (mModuleType == MODULE_TYPE_YJPD) {
			if ( mYjpdFragment == null ) {
				mYjpdFragment = new YjpdFragment();
			}
			mTitleBar.setTitleName("样机盘点");
			mTitleBar.setRightBtn("");
			switchFragment(mYjpdFragment);
		} else {
			// Fallback for any id without a branch, including 0 and module constants such as WL,
			// CS or EDI that are not tested above.
			if ( mTestFrament == null ) {
				mTestFrament = new TestFrament();
			}
			mTitleBar.setTitleName("功能未开放");
			mTitleBar.setRightBtn("");
			switchFragment(mTestFrament);
		}
	}



	

	
	/**
	 * 根据用户权限，动态生成功能菜单
	 */
	private void initFootNavBar() {
		
		// Menus come from the shared AppContext, and a null list is treated like an empty one.
		ArrayList<Menu> modules = AppContext.getInstance().menus;
		ArrayList<Menu> mydules = new ArrayList<Menu>();
		if(modules != null){
			// 处理权限
            for(Menu menu : modules){
            	if(menu.permissions){
            		mydules.add(menu);
            	}
            }
		}
		
		// With no permitted menu the bar stays empty and the listener and check() below are never
		// reached, so no module fragment is shown at all.
		if(mydules.size() == 0){
	    	return;
	    }
		
		RadioGroup foot_nav_bar_rgroup = (RadioGroup) findViewById(R.id.foot_nav_bar_rgroup);
		// Buttons are sized to fit four across, or fewer when there are fewer menus. On a 720 px
		// wide screen, six menus still get 180 px each, while three menus get 240 px each.
		int muns = 4;
        if(mydules.size() < 4){
        	muns = mydules.size();
        }
        int itemWidth = DeviceInfo.getScreenWidth(this)/ muns;
		for (int i = 0; i < mydules.size(); i++) {
			RadioButton rbtn = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.foot_nav_bar_radiobutton, null);
			String name = mydules.get(i).NAME;
			LogUtil.d("dbg", "foot name : "+name);
			// Names are cut to four characters only when at least four buttons share the width;
			// with five menus, a six-character name keeps its first four.
			if(muns == 4 && name.toCharArray().length > 4){
				name = name.substring(0, 4);
			}
			rbtn.setText(name); // 导航条文字
			// The view id carries the module id that the checked-change listener hands to
			// initModuleView.
			rbtn.setId(mydules.get(i).RIGHTSID); // 功能标签的类型
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rbtn.setLayoutParams(p);
			
			// 将图片设置为Drawable 并设置图片大小
			Drawable img_top = getResources().getDrawable(mydules.get(i).minImage);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its minimum size first.
			img_top.setBounds(0, 0, img_top.getMinimumWidth(),
					img_top.getMinimumHeight()); // 显示顶部图片
			
			rbtn.setCompoundDrawables(null, img_top, null, null);
			
			// 菜单项之间的分隔线
			View view = new View(this);
			ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(p1);
			view.setBackgroundColor(Color.parseColor("#055696"));
			
			// Each button is followed by a 1 px divider, so the group holds two children per menu.
			foot_nav_bar_rgroup.addView(rbtn);
			foot_nav_bar_rgroup.addView(view);
		}
		foot_nav_bar_rgroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id the group reports is taken as a module id, and initModuleView
						// falls back to the placeholder for ids it does not test.
						mModuleType = checkedId;
						initModuleView();
					}
				});
		// Checking the intent's module id fires the listener above, which shows the first
		// fragment, so the listener must be set before this call.
		foot_nav_bar_rgroup.check(mModuleType);
	}
	
	
	/**
	 * Shows the given fragment inside R.id.content. A fragment not yet added is added. One added
	 * earlier is shown again and gets onResume called by hand so it can refresh. The previous
	 * fragment is only hidden, never removed, so every visited module stays in the manager.
	 */
	private void switchFragment(Fragment to) {
		FragmentManager fm = getSupportFragmentManager();
		if (currFragment != to) {
			
			FragmentTransaction ft = fm.beginTransaction();
			// 判断是否添加状态
			if (to.isAdded() == false) {
				// 从当前fragment--》以add方式添加入下一个fragment
				if (currFragment == null) {
					ft.add(R.id.content, to).commit();
				}else{
					// 添加到fragmnetManager 事务管理
					ft.hide(currFragment).add(R.id.content, to).commit();
				}	
				
			} else {
				ft.hide(currFragment).show(to).commit();
				to.onResume(); // 刷新显示的fragment
			}
		}
		// Updated even when the target is already current, in which case no transaction runs.
		currFragment = to;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so every successful result is handed to whichever module
		// fragment is current.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			// A camera result may carry a thumbnail in the data extra; otherwise the image is
			// decoded from the returned content Uri.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null) {
				InputStream in = null;
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					// RGB_565 with sample size 2 keeps memory low: a 2000x1500 image decodes to
					// 1000x750 at 2 bytes per pixel, about 1.5 MB.
					opt.inSampleSize = 2;
					in = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(
							in, null, opt);
				} catch (Exception e) {
					// A failed open or decode only prints the trace, and bitmap stays null, which
					// is then passed on to the user or Khfl fragment.
					e.printStackTrace();
				} finally {
					FileUtils.close(in);
				}
			}
			if (currFragment instanceof UserFrament) {
				((UserFrament) currFragment).setUserIcon(bitmap);
			} else if (currFragment instanceof KhflFrament) {
				((KhflFrament) currFragment).setImage(bitmap);
			} else if (currFragment instanceof SpMainFragment) {// 保存图片到内存卡中
				// The Sp module takes a Uri instead of a bitmap. It uses the returned Uri when
				// present; otherwise it inserts the data extra into MediaStore and uses the new
				// entry's Uri. mSpMainFragment is the same object as currFragment here, as it is
				// the only SpMainFragment this activity creates.
				try {
				Uri uri1 = null;
				if (data.getData()!=null) {
					uri1 = data.getData();
				} else {
					Bitmap bit = (Bitmap) data.getExtras().get("data");
					uri1 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bit, null, null));
				}
				mSpMainFragment.setImageUri(uri1);
				} catch(Exception exception) {
					// Any failure, such as a missing extra or a failed MediaStore insert, ends in
					// this error tip rather than a crash.
					UIHelper.showTips(this, R.drawable.tips_error, "读取图片出错！");
				}
			}
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true consumes the key. It stays true on the dialog path and on the finish-without-bill
		// path, so the default back handling does not also run there.
		boolean rValue = true;
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK){//以下为自启退出确认框代码
			
			// Read before branching, because when tjdList is empty it decides whether there is
			// bill data to clear.
			TJDBillBean billBean = (TJDBillBean) mAppContext.getAttribute("TjdBillData", null);
			// Entries in tjdList mean an unsubmitted bill, so leaving needs confirmation.
			if (mAppContext.tjdList != null && mAppContext.tjdList.size()>0) {
				final ExitDialog dialog = new ExitDialog(ModuleMainActivity.this,
						R.style.exit_dialog_style);
				dialog.show();
				dialog.setDialogTitle("提示");
				dialog.setDialogContent("是否放弃提交特价申请单?");
				dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {
					@Override
					public void onConfirmClick() {
						// 清除特价单数据
						mAppContext.tjdIndex = null;
						// Confirm resets every Tjd field in AppContext so the next bill starts
						// fresh, then finishes this activity with the slide-out animation.
						mAppContext.tjdList.clear();
						mAppContext.setAttribute("TjdBillData", null);
						mAppContext.remarks = null;
						mAppContext.startTime = null;
						mAppContext.endTime = null;
						mAppContext.bmName = null;
						mAppContext.bm01 = null;
						mAppContext.goodsType = null;
						mAppContext.isCheck = null;
						mAppContext.isFirst = true;
						mAppContext.TempGoodsType = null;
						mAppContext.isFlag = false;
						mAppContext.isaddTjd = false;
						
						dialog.dismiss();
						AppManager.getAppManager().finishActivity(ModuleMainActivity.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					
					@Override
					public void onCancelClick() {
						dialog.dismiss();
					}
				});
			}else{
				// Without bill data the activity is finished through AppManager with the same
				// slide animation as the confirm path.
				if (billBean == null) {
					AppManager.getAppManager().finishActivity(ModuleMainActivity.this);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
				// 清除特价单数据
				mAppContext.tjdIndex = null;
				// This path resets fewer fields than the dialog's confirm: isFirst, TempGoodsType,
				// isFlag and isaddTjd keep their values, and super then handles the back press.
				mAppContext.tjdList.clear();
				mAppContext.setAttribute("TjdBillData", null);
				mAppContext.remarks = null;
				mAppContext.startTime = null;
				mAppContext.endTime = null;
				mAppContext.bmName = null;
				mAppContext.bm01 = null;
				mAppContext.goodsType = null;
				mAppContext.isCheck = null;
				rValue = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			rValue = super.onKeyDown(keyCode, event);
		}
		return rValue;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches that no child view consumed, so a press on empty space hides the
		// soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
