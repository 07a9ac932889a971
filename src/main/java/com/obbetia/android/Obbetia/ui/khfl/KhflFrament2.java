/*
 * Runs a form for requesting a customer rebate expense, covering department, customer, a product
 * type loaded from the server, the available balance, the amount, a free-text note and up to three
 * pictures. The form's state lives mostly in view tags: "-1" marks an unchosen department or
 * customer, and each picture slot's tag holds its image map or null. The action bar button either
 * submits at once or, when any slot is filled, first uploads every picture. Each successful upload
 * reports to mhandler, which counts completions in n against the k uploads started and calls
 * addKhFlApply when the two match. Changing the product type or the customer reloads the available
 * balance.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.snowdream.android.util.Log;
import com.solnoro.utis.PictureUtil;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.SquareImageView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.upImage.TestView;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.PopMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the product-type radio buttons added in initTopSpxxList.
 */
public class KhflFrament2 extends Fragment implements OnClickListener {
	/**
	 * The three picture slots, indexed 0, 1 and 2 in bitmapList.
	 */
	private SquareImageView khfl_pic1_iv,khfl_pic2_iv, khfl_pic3_iv;

	private RadioButton rBtn;
	/**
	 * Created lazily by setImage with three null entries, so set(index) works for any slot, and
	 * shared with KhflImagePop.
	 */
	private ArrayList<HashMap<String, Object>> bitmapList;
	private SquareImageView currImageIv;
	/**
	 * The 1-based slot that the next setImage fills, set by the slot click listener before the
	 * picker menu opens.
	 */
	private int currImageId = 1 ;
	private EditText khfl_fuinfo_edit,khfl_sqje_edit;
	private EditText khfl_info_edit;
	private RadioGroup khfl_type_rgroup;
	private TextView khfl_kyed_tv;
	private TextView khfl_lhmc_tv;
	private TextView khfl_bm_tv;
	private TestView mTestView;
	/**
	 * Id of the chosen product type, taken from the clicked radio button's tag; sent with balance
	 * queries and submissions.
	 */
	String splx;
	private String mKey = "";
	/**
	 * Value returned by the department dialog, used as BMDZ99 on submit unless the user's BM09 is
	 * 2.
	 */
	private String mbmdZ99 = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.khfl_frament, container, false);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The fields stay set after the first run, so views, listeners and the type list are bound
		// and fetched only once per fragment instance.
		if(khfl_lhmc_tv==null){
			findViews();
			initTopSpxxList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title bar belongs to the activity, so its right-button listener is rebound on each
		// resume to point back at this form.
		initActionBar();
	}
	public void initActionBar() {
		CustomActionBar titleBar = ((ModuleMainActivity) getActivity()).getmTitleBar();
		titleBar.setInitListener(true);
		titleBar.setRightBtnVisibility(View.VISIBLE);
		titleBar.setOnClickLinstener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no picture tagged, the form submits directly; otherwise submission waits
				// for the uploads to finish.
				if ((khfl_pic1_iv.getTag() == null) && (khfl_pic2_iv.getTag() == null)
						&& (khfl_pic3_iv.getTag() == null)) {
				addKhFlApply();
				} else {
					uploadImage();
				}
			}
		});
	}
	private void initTopSpxxList() {
		CustomResponseHandler listener = new CustomResponseHandler(getActivity()){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				
				super.onSuccess(statusCode, content);
				try {
					JSONObject obj = new JSONObject(content);
					// Only a response whose type is 1 builds buttons; any other response leaves
					// the group empty and splx null.
					if (obj.getInt("type") ==1) {
						JSONArray array = obj.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.getJSONObject(i);
							rBtn = new RadioButton(khfl_type_rgroup.getContext());
							rBtn.setButtonDrawable(R.drawable.checkbox_seletor);
							rBtn.setTextColor(Color.BLACK);
							rBtn.setText(jObject.getString("name"));
							rBtn.setTag(jObject.getString("id"));
							// The view id comes from the server id, which must parse as an
							// integer; a non-numeric id throws NumberFormatException, which the
							// JSONException catch does not handle.
							rBtn.setId(Integer.parseInt(jObject.getString("id")));
							rBtn.setOnClickListener(KhflFrament2.this);
							khfl_type_rgroup.addView(rBtn);;
							// Clicking the first button routes through onClick, so splx is set to
							// the first type without user input.
							if (i==0) {
								rBtn.performClick();
								rBtn.setChecked(true);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		};
		HttpClient.queryTopSpxxList(listener);
	}
	
	private void findViews() {
		
		khfl_fuinfo_edit = (EditText) getView().findViewById(R.id.khfl_fuinfo_edit);
		khfl_sqje_edit = (EditText) getView().findViewById(R.id.khfl_sqje_edit);
		khfl_sqje_edit.addTextChangedListener(textWatcher);
		
		khfl_info_edit = (EditText) getView().findViewById(R.id.khfl_info_edit);
		khfl_type_rgroup = (RadioGroup)getView().findViewById(R.id.khfl_type_rgroup);
		khfl_kyed_tv = (TextView)getView().findViewById(R.id.khfl_kyed_tv);
		
		khfl_lhmc_tv = (TextView)getView().findViewById(R.id.khfl_lhmc_tv);
		mTestView = (TestView) getView().findViewById(R.id.testview);
		
		// "-1" means no customer has been chosen yet; addKhFlApply and onClick both test for it.
		khfl_lhmc_tv.setTag("-1");
		khfl_lhmc_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String bscbm;
				// For BM09 equal to 2, the department is fixed to the operator's BM01; otherwise a
				// department must already be picked before the customer dialog opens.
				if(AppContext.getInstance().user.BM09==2){
					bscbm=AppContext.getInstance().czy.BM01;
				}
				else{
					bscbm=(String)khfl_bm_tv.getTag();
					if("-1".equals(bscbm)){
						UIHelper.showTips(getActivity(),R.drawable.tips_warning,"请选择部门！");
						return;
					}
				}
				final KhflKhSelectDialog dialog=new KhflKhSelectDialog(getActivity(),R.style.fullscreen_dialog,bscbm);
				dialog.setKhflKhSelectCoallBack(new KhflKhSelectDialog.KhflKhSelectCoallBack() {
					
					@Override
					public void onSelectItemClick(String khbm, String khmc ,String key) {
						khfl_lhmc_tv.setText(khmc);
						khfl_lhmc_tv.setTag(khbm);
						// The balance depends on the customer, so a new choice reloads it right
						// away.
						loadFlApplyBalanceData();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		khfl_bm_tv = (TextView)getView().findViewById(R.id.khfl_bm_tv);
		khfl_bm_tv.setTag("-1");
		// Only BM09 values 0 and 1 get a department picker, and value 2 gets a fixed department;
		// any other value leaves the tag at "-1", so submission stops at the department check.
		if(AppContext.getInstance().user.BM09==1||AppContext.getInstance().user.BM09==0){
			khfl_bm_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final KhflBmSelectDialog dialog=new KhflBmSelectDialog(getActivity(),R.style.fullscreen_dialog);
					dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {
						
						@Override
						public void onSelectItemClick(String bm01, String bm02, String BMDZ99) {
							mbmdZ99 = BMDZ99;
							String bm=khfl_bm_tv.getTag().toString();
							// Choosing a different department clears the customer, the balance and
							// the amount, because they belonged to the old department; picking the
							// same one keeps them.
							if(!bm.equals(bm01)){
								khfl_lhmc_tv.setText("");
								khfl_lhmc_tv.setTag("-1");
								khfl_kyed_tv.setText("0");
								khfl_sqje_edit.setText("");
							}
							khfl_bm_tv.setText(bm02);
							khfl_bm_tv.setTag(bm01);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else if(AppContext.getInstance().user.BM09==2){
			khfl_bm_tv.setText(AppContext.getInstance().user.BM02);
			khfl_bm_tv.setTag(AppContext.getInstance().czy.BM01);
		}
		khfl_pic1_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic1_iv);
		khfl_pic2_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic2_iv);
		khfl_pic3_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic3_iv);
		OnClickListener picListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty slot opens the picker menu, and setImage later fills the slot named by
				// currImageId. A filled slot opens the preview instead.
				currImageIv = (SquareImageView) v;
				// Any view other than the first two slots maps to slot 3.
				currImageId = v == khfl_pic1_iv ? 1 : v == khfl_pic2_iv ? 2 : 3;
				if (v.getTag() == null) {
					new PopMenu(getActivity(), false).showAsDropDown(v);
				} else {
					openImagePage(v);
				}
			}
		};
		khfl_pic1_iv.setOnClickListener(picListener);
		khfl_pic2_iv.setOnClickListener(picListener);
		khfl_pic3_iv.setOnClickListener(picListener);
		mTestView.cale();
		
		mTestView.setImageViewCallback(new TestView.ImageViewCallback() {
			
			@Override
			public void onUpImagesOk(String str) {
				Log.d("zd", "str:" + str);
			}
		});
	}
	
	/**
	 * Shows the image popup over the current slots; onReset then syncs the three slots with the
	 * list after the popup changes it. A slot is tagged only by setImage, which creates bitmapList
	 * first, so the list exists here.
	 */
	private void openImagePage(View view) {
		KhflImagePop mImagePop = new KhflImagePop(getActivity(), bitmapList);
		mImagePop.setKhflImagePopCallback(new KhflImagePop.KhflImagePopCallback() {
			
			@Override
			public void onReset() {
				// Null entries are empty slots and are skipped. An entry whose isSelect flag is
				// false is removed: its slot shows the add placeholder again, its tag is cleared
				// and its list entry becomes null.
				for(int i=0;i<bitmapList.size();i++){
					if(bitmapList.get(i)!=null)
					{
						HashMap<String, Object> mBmpMap = bitmapList.get(i);
						Boolean isSelect = (Boolean) mBmpMap.get("isSelect");
						if(isSelect){
							if(i==0){
								khfl_pic1_iv.setImageBitmap((Bitmap) mBmpMap.get("image"));
								khfl_pic1_iv.setTag(mBmpMap);
							}
							else if(i == 1){
								khfl_pic2_iv.setImageBitmap((Bitmap) mBmpMap.get("image"));
								khfl_pic2_iv.setTag(mBmpMap);
							}
							else  if(i == 2){
								khfl_pic3_iv.setImageBitmap((Bitmap) mBmpMap.get("image"));
								khfl_pic3_iv.setTag(mBmpMap);
							}
						}
						else{
							if(i==0){
								khfl_pic1_iv.setImageResource(R.drawable.add_img);
								khfl_pic1_iv.setTag(null);
								bitmapList.set(0, null);
							}
							else if(i == 1){
								khfl_pic2_iv.setImageResource(R.drawable.add_img);
								khfl_pic2_iv.setTag(null);
								bitmapList.set(1, null);
							}
							else  if(i == 2){
								khfl_pic3_iv.setImageResource(R.drawable.add_img);
								khfl_pic3_iv.setTag(null);
								bitmapList.set(2, null);
							}
						}
					}
				}
			}
		});
		mImagePop.showAsDropDown(view);
	}
	
	/**
	 * Keeps the amount field numeric and limits it to two decimals. For example, "12.3456" is
	 * split into "12" and "3456"; the fraction is longer than 2, so "#.00" rewrites the text to
	 * "12.35". Setting the text fires this watcher again, but "12.35" has exactly two decimals and
	 * is left alone. "12." splits to one part, because split drops trailing empty strings, and
	 * also passes unchanged.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String string = khfl_sqje_edit.getText().toString();
			if (!StringUtils.isBlank(string)) {
				try {
					// Parsing only checks validity; for example, "1.2.3" throws here, which shows
					// the tip and resets the field to "0".
					Double.parseDouble(string);
					if (string.contains(".")) {
						String[ ] split = string.split("\\.");
						if ((split.length != 2)||StringUtils.isBlank(split[1])) {
						} else {
							if (split[1].length() > 2) {
								// "#.00" prints no leading zero, so "0.1234" becomes ".12", which
								// still parses on the next pass.
								DecimalFormat df2 = new DecimalFormat("#.00");
								double num12 = Double.parseDouble(string);
								khfl_sqje_edit.setText(df2.format(num12));
							}
						}
					} 
				} catch (Exception e) {
					UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请输入正确的金额！");
					khfl_sqje_edit.setText("0");
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Asks the server for the customer's available rebate balance, using the chosen department,
	 * operator, customer and product type, and shows it in khfl_kyed_tv; any result other than
	 * type 1 shows "0" and an error tip.
	 */
	private void loadFlApplyBalanceData() {
		int djtype = 0;
		String  bscbm=(String)khfl_bm_tv.getTag();
		String ryxx01 = AppContext.getInstance().czy.RYXX01;
		String khbm = (String)khfl_lhmc_tv.getTag();
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()){

			@Override
			public void onRefreshData(String json) {
				ResponseBean bean = ResponseBean.resolveMap(json);
				int type = Integer.valueOf(bean.resultMap.get("type"));
				if(type == 1){
					if (StringUtils.isBlank(bean.resultMap.get("khflsqye"))) {
						khfl_kyed_tv.setText("0");
					} else {
						khfl_kyed_tv.setText(bean.resultMap.get("khflsqye"));
					}
				} else {
					khfl_kyed_tv.setText("0");
					UIHelper.showTips(getActivity(), R.drawable.tips_error, "获取可用额度失败");
				}
			
			}
		};
		HttpClient.queryKhFlApplyBalance(hanlder, djtype, bscbm, ryxx01, khbm,splx);
	}
	
	/**
	 * Checks the form in order: department, then customer, then an amount that parses and is
	 * greater than zero. The first failure shows a tip and sends nothing.
	 */
	private void addKhFlApply() {
		String czy01 = AppContext.getInstance().czy.CZY01;
		String xxbt = "";
		String xxnr = khfl_info_edit.getText().toString().trim();
		String b=(String)khfl_bm_tv.getTag();
		if(b.equals("-1")){
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择部门！");
			return;
		}
		String bmdm = b;
		String bmmc = khfl_bm_tv.getText().toString().trim();
		khfl_type_rgroup.getCheckedRadioButtonId();
		
		String k=(String)khfl_lhmc_tv.getTag();
		if(k.equals("-1")){
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择客户！");
			return;
		}
		
		String khbh = k;
		String khmc = khfl_lhmc_tv.getText().toString().trim();
		String kyed = khfl_kyed_tv.getText().toString().trim();
		
		// A blank balance is sent as "0".
		if (StringUtils.isBlank(kyed)) {
			kyed = "0";
		}
		
		String sqfyje = khfl_sqje_edit.getText().toString().trim();
		
		if (StringUtils.isBlank(sqfyje)) {
			UIHelper.showInputError(getActivity(), khfl_sqje_edit, "请输入申请金额！");
			return;
		} else {
			try {
				if (Double.parseDouble(sqfyje) <= 0) {
					UIHelper.showTips(getActivity(), R.drawable.tips_warning, "申请金额不能小于等于0");
					return;
				}
			} catch (Exception e) {
				UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请输入正确的金额！");
				return;
			}
			
		}
		
		String name = "";
		// Only type ids "01", "02" and "07" have a label; any other type leaves the label empty in
		// the title.
		if ("01".equals(splx)) {
			name = "彩电";
		} else if ("02".equals(splx)) {
			name = "白电";
		} else if ("07".equals(splx)) {
			name = "空调";
		}
		// The title joins the department text, customer text, type label and amount; it also
		// becomes the body when the note field is blank.
		xxbt = khfl_bm_tv.getText().toString().trim()+khfl_lhmc_tv.getText().toString().trim()+"申请"+name+"返利费用申请额度"+ sqfyje+"元";
		if (StringUtils.isBlank(xxnr)) {
			xxnr = xxbt;
		}
		String filesPath = "";
		ArrayList<String> list = new ArrayList<String>();
		// Each filled slot adds one entry: the server name stored by uploadFtpImage, a fixed
		// separator, then the local file name.
		Object image1 = khfl_pic1_iv.getTag();
		if(image1 != null){
			k += 1;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image1;
			String ftpname = "";
			if(	bmpMap != null){
				ftpname = bmpMap.get("name") + "ǔυ"+bmpMap.get("imagetname");
			}
			list.add(ftpname);
		}
		Object image2 = khfl_pic2_iv.getTag();
		if(image2 != null){
			k += 1;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image2;
			String ftpname = "";
			if(	bmpMap != null){
				ftpname = bmpMap.get("name") + "ǔυ"+bmpMap.get("imagetname");
			}
			list.add(ftpname);
		}
		
		Object image3 = khfl_pic3_iv.getTag();
		if(image3 != null){
			k += 1;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image3;
			String ftpname = "";
			if(	bmpMap != null){
				ftpname = bmpMap.get("name") + "ǔυ"+bmpMap.get("imagetname");
			}
			list.add(ftpname);
		}
		String BMDZ99 = "";
		// For BM09 equal to 2, the user's own BMDZ99 is sent, or an empty string when it is null;
		// otherwise the value saved from the department dialog is sent.
		if(AppContext.getInstance().user.BM09 ==2 ){
			if(AppContext.getInstance().user.BMDZ99!=null){
				BMDZ99 = AppContext.getInstance().user.BMDZ99;
			}
		} else {
			BMDZ99 = mbmdZ99;
		}
		// Joins the entries with a fixed separator placed only between them. For example, two
		// pictures give entry1 + separator + entry2, with nothing after the last one. With no
		// pictures the path stays empty.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				filesPath += list.get(i);
				if (i < list.size() - 1) {
					filesPath += "яǔυ"+"ゆ";
				}
			}
		}
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()) {
			@Override
			public void onRefreshData(String json) {
				ResponseBean bean = ResponseBean.resolveMap(json);
				// Both branches show the server message; the type is passed along so that the
				// dialog clears the form only when successbj is 0.
				int type = Integer.valueOf(bean.resultMap.get("successbj"));
				if (type == 0) {
					String message = bean.resultMap.get("message");
					showTipDialog(message, type);
				} else {
					String message = bean.resultMap.get("message");
					showTipDialog(message, type);
				}
			}
		};
		HttpClient.addKhFlApply(hanlder, czy01, xxbt, xxnr, bmdm, bmmc, splx, khbh, khmc, sqfyje, kyed, filesPath,BMDZ99,mKey);
	}
	
	/**
	 * 选择返利图片
	 * @param bitmap
	 */
	public void setImage(Bitmap bitmap) {
		if(bitmap != null){
			currImageIv.setImageBitmap(bitmap);
			String imagedata = PictureUtil.bitmapToString(bitmap);
			HashMap<String, Object> bmpMap = new HashMap<String, Object>();
			bmpMap.put("imagedata", imagedata);
			// The file name is the current time in milliseconds plus ".png".
			String name = String.valueOf(System.currentTimeMillis());
			bmpMap.put("imagetname", name+".png");
			bmpMap.put("isSelect", true);  //选择的一张
			if(bitmapList == null){
				bitmapList = new ArrayList<HashMap<String, Object>>();
				bitmapList.add(null);
				bitmapList.add(null);
				bitmapList.add(null);
			}
			if(currImageId == 1){
				khfl_pic1_iv.setTag(bmpMap);
				bmpMap.put("image", bitmap);
				bitmapList.set(0, bmpMap);
			} else if(currImageId == 2){
				khfl_pic2_iv.setTag(bmpMap);
				bmpMap.put("image", bitmap);
				bitmapList.set(1, bmpMap);
			} else if(currImageId == 3){
				khfl_pic3_iv.setTag(bmpMap);
				bmpMap.put("image", bitmap);
				bitmapList.set(2, bmpMap);
			}
			if(bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
			}
		}
	}
	/**
	 * Starts one upload per filled slot and adds 1 to k for each, so k holds the number of upload
	 * responses that mhandler waits for.
	 */
	private void uploadImage(){
		Object image1 = khfl_pic1_iv.getTag();
		if(image1 != null){
			k++;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image1;
			String imagedata = "";
			String imagetname = "";
			if(	bmpMap != null){
				imagedata = bmpMap.get("imagedata");
				imagetname = bmpMap.get("imagetname");
			}
			uploadFtpImage(imagedata, imagetname, khfl_pic1_iv);
		}
		
		Object image2 = khfl_pic2_iv.getTag();
		if(image2 != null){
			k++;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image2;
			String imagedata = "";
			String imagetname = "";
			if(	bmpMap != null){
				imagedata = bmpMap.get("imagedata");
				imagetname = bmpMap.get("imagetname");
			}
			uploadFtpImage(imagedata, imagetname, khfl_pic2_iv);
		}
		
		Object image3 = khfl_pic3_iv.getTag();
		if(image3 != null){
			k++;
			@SuppressWarnings("unchecked")
			HashMap<String, String> bmpMap = (HashMap<String, String>) image3;
			String imagedata = "";
			String imagetname = "";
			if(	bmpMap != null){
				imagedata = bmpMap.get("imagedata");
				imagetname = bmpMap.get("imagetname");
			}
			uploadFtpImage(imagedata, imagetname, khfl_pic3_iv);
		}
	}
	
	/**
	 * Uploads one picture. On a type 1 response, it writes the server's file name into the slot's
	 * tag map under "name", which addKhFlApply later reads, and signals mhandler. Other responses
	 * send no message, so the count never reaches k.
	 */
	private void uploadFtpImage(String _data,String _name,final ImageView imageView) {
		String data = _data;
		String name = _name;
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity(),false){

			@Override
			public void onRefreshData(String content) {
				super.onRefreshData(content);
				ResponseBean bean= ResponseBean.resolveMap(content);
				int type = Integer.valueOf(bean.resultMap.get("type"));
				if(type == 1){
					String source = bean.resultMap.get("name");
					@SuppressWarnings("unchecked")
					HashMap<String, String> bmpMap = (HashMap<String, String>) imageView.getTag();
					bmpMap.put("name", source);
					imageView.setTag(bmpMap);
					mhandler.sendEmptyMessage(1);
				}
			}
		};
		HttpClient.uploadFtpImage(hanlder, data, name);
	}
	/**
	 * n counts uploads finished and k counts uploads started; neither is reset anywhere in this
	 * class.
	 */
	int n=0;
	int k=0;
	/**
	 * Created with the fragment, so messages are handled on the thread that built it. For example,
	 * with two pictures k is 2, and the second success makes n equal 2 and submits the form.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			n++;
			if(n==k){
				addKhFlApply();
			}
		}
	};
	/**
	 * Shows the server message with an OK button. When type is 0, OK also clears the customer,
	 * balance, text fields and all three picture slots, but it keeps the department and leaves
	 * bitmapList as it is.
	 */
	public void showTipDialog(String message,final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(type == 0){
					khfl_lhmc_tv.setText("");
					khfl_lhmc_tv.setTag("-1");
					khfl_kyed_tv.setText("0");
					khfl_fuinfo_edit.setText("");
					khfl_sqje_edit.setText("");
					khfl_info_edit.setText("");
					
					khfl_pic1_iv.setImageResource(R.drawable.add_img);
					khfl_pic1_iv.setTag(null);
					khfl_pic2_iv.setImageResource(R.drawable.add_img);
					khfl_pic2_iv.setTag(null);
					khfl_pic3_iv.setImageResource(R.drawable.add_img);
					khfl_pic3_iv.setTag(null);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	public void onClick(View v) {
		// The radio button tag is the type id, so each click switches the product type.
		splx = (String)v.getTag();
		String tag = (String) khfl_lhmc_tv.getTag();
		// The balance depends on the type, so it is reloaded only when a customer is already
		// chosen.
		if(!"-1".equals(tag)){
			loadFlApplyBalanceData();
		}
	}
}
