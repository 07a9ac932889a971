/*
 * Builds a form for creating a submission with a title, body text, a chosen process, a department
 * and optional images, and sends it to the server. View tags carry state from the pickers to
 * submit: sp_xjbg_lc_tv holds the selected process map, and sp_xjbg_bm_tv holds the department id,
 * or "-1" until one is set. The action bar's right button starts submission. With images, TestView
 * uploads them and its callback passes the result through suInfo into the seven-argument
 * addCreateReceipt; without images, the no-argument addCreateReceipt sends an empty image string.
 * After a success the form is cleared and rebound, and confirming the dialog calls switchToDbsx on
 * the parent fragment.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;
import com.obbetia.android.Obbetia.ui.upImage.TestView;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.MyDialog;

import java.util.HashMap;
import java.util.List;

public class SpXjbgFragment extends Fragment {
	private EditText sp_xjbg_title_edit;
	private EditText sp_xjbg_content_edit;
	/** 流程 */
	private TextView sp_xjbg_lc_tv;
	/**
	 * Its tag is read as the bm01 request value: "-1" until QueryBm or the picker sets a
	 * department id.
	 */
	private TextView sp_xjbg_bm_tv;

	private TestView mTestView;

	/**
	 * Set through spListFragment; while null, confirming a success dialog only dismisses it.
	 */
	private SpMainFragment mSpMainFragment;

	public static final String TAG = "SpXjbgFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so mSpMainFragment and toastTime persist
		// while the view is rebuilt and rebound in onStart.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sp_xjbg_frame, null);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getView() is only non-null after onCreateView, so views are bound here. This runs on
		// every start, which reapplies the filters, sets the department tag to "-1" if none is set
		// yet and repeats the department query.
		findViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar belongs to the host activity, so the submit button and its listener are
		// set again on every resume, replacing any listener another screen installed.
		resetActionBar();
	}

	public void resetActionBar() {
		// Title
		ModuleMainActivity a = (ModuleMainActivity) getActivity();
		CustomActionBar ab = a.getmTitleBar();
		ab.setInitListener(false);
		ab.setRightBtn("提交");
		ab.setOnClickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image path shows the loading dialog and resets the upload counter before
				// uploading. The dialog is then closed by suInfo on a validation error or by the
				// request handler's onFinish. The no-image path validates first and opens no
				// loading dialog.
				if (mTestView.isHasImages()) {
					UIHelper.showLoadDialog(getActivity(), "正在提交……");
					mTestView.currentCount = 0;
					mTestView.upImages();
				} else {
					addCreateReceipt();
				}
			}
		});
	}

	public void spListFragment(SpMainFragment fragment) {
		this.mSpMainFragment = fragment;
	}

	private void clearForm() {
		sp_xjbg_title_edit.setText("");
		sp_xjbg_content_edit.setText("");
		sp_xjbg_lc_tv.setText("");
		sp_xjbg_lc_tv.setTag(null);
		mTestView.cale();

	}

	/**
	 * toastTime starts at 1000, which is far in the past as epoch milliseconds, so the first limit
	 * warning shows at once. Later warnings appear at most once per 1000 ms.
	 */
	private long interval = 1000;
	private long toastTime = interval;

	/**
	 * The length limit is enforced by the LengthFilter superclass. The override only adds a
	 * throttled warning, shown when non-empty input arrives while the text is exactly leg
	 * characters long. Example with leg 50: typing into a 50-character title shows the tip and
	 * super returns "", so the character is dropped.
	 */
	private void setFilter(EditText editText, int leg) {
		InputFilter[] filters = { new InputFilter.LengthFilter(leg) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.length() > 0 && dest.length() == leg) {
					if (System.currentTimeMillis() - toastTime > interval) {
						toastTime = System.currentTimeMillis();
						UIHelper.showTips(getActivity(), R.drawable.tips_warning, "最多只能输入" + leg + "字");
					}
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} };
		// setFilters replaces the field's filter array, so calling this on every findViews does
		// not stack filters.
		editText.setFilters(filters);
	}

	private void findViews() {
		sp_xjbg_title_edit = (EditText) getView().findViewById(R.id.sp_xjbg_title_edit);
		sp_xjbg_content_edit = (EditText) getView().findViewById(R.id.sp_xjbg_content_edit);

		setFilter(sp_xjbg_title_edit, 50);
		setFilter(sp_xjbg_content_edit, 600);

		sp_xjbg_lc_tv = (TextView) getView().findViewById(R.id.sp_xjbg_lc_tv);

		sp_xjbg_lc_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either dialog path stores the chosen map as the tag. A direct pick uses menuName
				// as the text; a detail pick uses the map's "xmmc" and dismisses both dialogs.
				// Submit later reads "xmbh" and "gzlbh" from this map and calls toString on them,
				// so both keys must be present.
				final SpLcDialog dialog = new SpLcDialog(getActivity());
				dialog.setSpLcDialogCoallBack(new SpLcDialog.SpLcDialogCoallBack() {

					@Override
					public void showLcDetail(String lxdm) {
						final SpLcDetailDialog detailDialog = new SpLcDetailDialog(
								getActivity(), lxdm);
						detailDialog
								.setSpLcDetailDialogCoallBack(new SpLcDetailDialog.SpLcDetailDialogCoallBack() {

									@Override
									public void onSelectItemClick(
											HashMap<String, Object> selectMap) {
										String xmmc = selectMap
												.get("xmmc").toString();
										sp_xjbg_lc_tv.setText(xmmc);
										sp_xjbg_lc_tv.setTag(selectMap);
										detailDialog.dismiss();
										dialog.dismiss();
									}
								});
						detailDialog.show();
					}

					@Override
					public void onSelectItemClick(HashMap<String, Object> selectMap,
							String menuName) {

						sp_xjbg_lc_tv.setText(menuName);
						sp_xjbg_lc_tv.setTag(selectMap);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		sp_xjbg_bm_tv = (TextView) getView().findViewById(R.id.sp_xjbg_bm_tv);
		if (sp_xjbg_bm_tv.getTag() == null) {
			sp_xjbg_bm_tv.setTag("-1");
		}

		// The department query is asynchronous, so the department view keeps "-1" until a reply
		// sets it.
		QueryBm();

		mTestView = (TestView) getView().findViewById(R.id.testview);
		// Once all images are uploaded, the callback's string becomes the image argument of the
		// request.
		mTestView.setImageViewCallback(new TestView.ImageViewCallback() {

			@Override
			public void onUpImagesOk(String string) {
				suInfo(string);
			}
		});
	}

	public void setImageUri(Uri mImageCaptureUri) {
		this.mTestView.setImageUri(mImageCaptureUri);

	}

	/**
	 * Repeats the checks of the no-image path, and also closes the loading dialog on each failure
	 * because the upload path opened it.
	 */
	private void suInfo(String string) {

		String czy = AppContext.getInstance().czy.CZY01;
		Object tag = sp_xjbg_lc_tv.getTag();

		if (tag == null) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请选择流程！");
			UIHelper.colesLoadDialog();
			return;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> selectMap = (HashMap<String, Object>) tag;
		String xmbh = selectMap.get("xmbh").toString();
		String gzlbh = selectMap.get("gzlbh").toString();

		String bm01 = (String) sp_xjbg_bm_tv.getTag();
		String title = sp_xjbg_title_edit.getText().toString().trim();
		if (StringUtils.isBlank(title)) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请输入标题！");
			UIHelper.colesLoadDialog();
			return;
		}

		String contentString = sp_xjbg_content_edit.getText().toString().trim();
		if (StringUtils.isBlank(contentString)) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请输入正文内容！");
			UIHelper.colesLoadDialog();
			return;
		}
		addCreateReceipt(czy, xmbh, gzlbh, bm01, title, contentString, string);

	}

	/**
	 * 带图上传的
	 */
	private void addCreateReceipt(String czy, String xmbh, String gzlbh, String bm01, String title,
			String contentString, String string) {

		// onFinish closes the loading dialog opened when upload began, whatever the outcome.
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity(), false) {
			@Override
			public void onRefreshData(String statusContent) {
				ResponseBean bean = ResponseBean.resolveMap(statusContent);

				// The reply's "type" is parsed as an integer: 1 means success, and any other value
				// shows the server's "msg". A missing or non-numeric type makes Integer.valueOf
				// throw.
				if (Integer.valueOf(bean.resultMap.get("type")) == 1) {
					clearForm();
					// Rebinding also re-runs QueryBm. The department tag is not cleared by
					// clearForm, so the chosen department stays.
					findViews();
					final MyDialog confirmDialog = new MyDialog(getActivity(), "提示", "确定", "取消");
					confirmDialog.show();
					confirmDialog.setClicklistener(new MyDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							if (mSpMainFragment != null) {
								mSpMainFragment.switchToDbsx();
								// The upload counter is reset only when a parent fragment is
								// attached.
								mTestView.currentCount = 0;
							}
						}

						@Override
						public void doCancel() {
							confirmDialog.dismiss();
						}
					});
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error, bean.resultMap.get("msg"));
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}

		};
		Log.d("zd", "带图上传：bm01:" + bm01);
		// Concatenating with "" turns a null tag into the text "null"; findViews normally leaves
		// "-1" instead.
		HttpClient.addCreateReceipt(hanlder, czy, xmbh, gzlbh, bm01 + "", title, contentString, string);

	}

	/**
	 * Checks fail before any request is sent and show only a tip. The handler closes the loading
	 * dialog after handling the reply.
	 */
	private void addCreateReceipt() {
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()) {
			@Override
			public void onRefreshData(String statusContent) {
				ResponseBean bean = ResponseBean.resolveMap(statusContent);
				LogUtil.i(TAG, statusContent);
				if (Integer.valueOf(bean.resultMap.get("type")) == 1) {
				Log.d("zd", "不带图片提交");
					final MyDialog confirmDialog2 = new MyDialog(getActivity(), "提示", "确定", "取消");
					confirmDialog2.show();
					confirmDialog2.setClicklistener(new MyDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog2.dismiss();
							if (mSpMainFragment != null) {
								mSpMainFragment.switchToDbsx();
								mTestView.currentCount = 0;
							}
						}

						@Override
						public void doCancel() {
							confirmDialog2.dismiss();
						}
					});

					clearForm();
					findViews();
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error, bean.resultMap.get("msg"));
				}
				UIHelper.colesLoadDialog();
			}
		};
		String czy = AppContext.getInstance().czy.CZY01;
		Object tag = sp_xjbg_lc_tv.getTag();

		if (tag == null) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请选择流程！");
			return;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> selectMap = (HashMap<String, Object>) tag;
		String xmbh = selectMap.get("xmbh").toString();
		String gzlbh = selectMap.get("gzlbh").toString();
		String bm01 = (String) sp_xjbg_bm_tv.getTag();
		String title = sp_xjbg_title_edit.getText().toString().trim();
		if (StringUtils.isBlank(title)) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请输入标题！");
			return;
		}

		String contentString = sp_xjbg_content_edit.getText().toString().trim();
		if (StringUtils.isBlank(contentString)) {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "请输入正文内容！");
			return;
		}
		// An empty image argument marks a submission without pictures.
		String string = "";
		Log.d("zd", "bm01:" + bm01);
		HttpClient.addCreateReceipt(hanlder, czy, xmbh, gzlbh, bm01, title, contentString, string);
	}

	/**
	 * Posts czy01 and fills the department from the reply. One department is applied directly,
	 * with its BMDZ01 as the tag. More than one enables the picker. An empty list leaves the text
	 * and the "-1" tag unchanged.
	 */
	private void QueryBm() {
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()) {
			@Override
			public void onRefreshData(String statusContent) {
				super.onRefreshData(statusContent);
				Gson gson = new Gson();
				// If the reply has no dataList, bmData.dataList is null and the size checks below
				// throw.
				BmData bmData = gson.fromJson(statusContent, BmData.class);

				if (bmData.dataList.size() == 1) {
					sp_xjbg_bm_tv.setText(bmData.dataList.get(0).BMMC);
					sp_xjbg_bm_tv.setTag(bmData.dataList.get(0).BMDZ01);

				} else if (bmData.dataList.size() > 1) {
					BmTextCLick();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}

		};
		RequestParams params = new RequestParams();
		String czy01 = AppContext.getInstance().czy.CZY01;
		params.put("czy01", czy01);
		HttpClient.queryReceiptBmList(hanlder, params);
	}

	/**
	 * Gson maps the reply JSON onto these fields by name. Only dataList is read here.
	 */
	class BmData {
		public String type;
		public List<BmBean> dataList;

		public class BmBean {
			public String BMDM;
			public String BMDZ01;
			public String BMMC;
		}
	}

	/**
	 * The click listener is attached only after QueryBm finds several departments. Picking one
	 * replaces the tag with BMDZ99, which becomes bm01 on submit.
	 */
	private void BmTextCLick() {
		sp_xjbg_bm_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final KhflBmSelectDialog dialog = new KhflBmSelectDialog(getActivity(), R.style.fullscreen_dialog);
				dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {
					@Override
					public void onSelectItemClick(String BMDM, String BMMC, String BMDZ99) {
						String sp_xjbg_bm = sp_xjbg_bm_tv.getTag().toString();
						if (sp_xjbg_bm != BMDM) {
							sp_xjbg_bm_tv.setText("");
							sp_xjbg_bm_tv.setTag("-1");
						}

						sp_xjbg_bm_tv.setText(BMMC);
						sp_xjbg_bm_tv.setTag(BMDZ99);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
}
