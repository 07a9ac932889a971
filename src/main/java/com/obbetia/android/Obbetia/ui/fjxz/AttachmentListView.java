/*
 * A custom LinearLayout that lists attachment records, given as maps, in a ListView. Tapping a
 * record opens its local copy when it exists under the per-xxbh external folder; otherwise it
 * shows an FjxjDialog whose completion callback opens the downloaded file. openFile picks an
 * Intent by matching the file's suffix against string-array resources. For rar or zip archives it
 * looks for a folder of the same name and lists that folder's files in a reusable popup Dialog. An
 * image button shows or hides the list, and its tag holds the expanded flag.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoro.utis.FileUtils;
import com.solnoro.utis.ListViewUtil;
import com.solnoro.utis.LogUtil;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AttachmentListView extends LinearLayout {

	private static final String TAG="AttachmentListView";
	
	private ListView attachment_test_lv;

	/**
	 * Built on the first childAttachments call and reused afterwards, together with adapter and
	 * fi_dialog_name_tv, which are set in the same branch.
	 */
	Dialog dialog = null;

	AttachmentsAdapter adapter;

	TextView fi_dialog_name_tv;

	private Context mContext;
	private int xxbh;
	private ImageView fj_iv;
	/**
	 * Feeds the inline list; the separate adapter field feeds only the popup Dialog.
	 */
	private AttachmentsAdapter mAdapter;
	/**
	 * The caller's list itself, not a copy; the constructor writes a "fjsizes" entry into each of
	 * its maps.
	 */
	ArrayList<HashMap<String, Object>> mFilelist;
	
	public AttachmentListView(Context context,int xxbh,ArrayList<HashMap<String, Object>> filelist) {
		super(context);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fjxz_view, this, true);
		this.mContext = context;
		this.xxbh = xxbh;
		this.mFilelist = filelist;
		
		// Every item must carry "fjsize" as an Integer: a missing key throws NullPointerException
		// on unboxing, and a Long throws ClassCastException. The formatted "fjsizes" string is the
		// value AttachmentsAdapter.getView displays.
		for ( HashMap<String, Object> item : filelist) {
			long fjsize = (Integer) item.get("fjsize");
			String fString = FileUtils.FormetFileSize(fjsize);
			item.put("fjsizes", fString);
		}
		
		// Must follow the inflate call, because findViews looks up child views by id.
		findViews();
	}

	private void findViews() {
		attachment_test_lv = (ListView) findViewById(R.id.attachment_test_lv);
		mAdapter = new AttachmentsAdapter(mContext);
		attachment_test_lv.setAdapter(mAdapter);
		
		System.out.println("文件列表："+mFilelist.size());
		
		mAdapter.addItems(mFilelist);
		// Runs after addItems, so the helper sees the filled adapter.
		ListViewUtil.setListViewHight(attachment_test_lv);
		attachment_test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) mAdapter.getItem(index);
				
				// Caller-supplied items have no "isdow" key, so they go through open, which checks
				// the disk or downloads. Items built by getFileList set it to false, and any
				// non-null value, false included, takes the direct-open branch.
				if(item.get("isdow")==null)
					open(item.get("fjmc").toString(),item.get("fjlj").toString(),(Integer) item.get("fjsize"));
				else{
					String fjlj = item.get("fjlj").toString();
					System.out.println("fjlj："+fjlj);
					openFile(new File(fjlj));
				}
			}
		});
		fj_iv = (ImageView) findViewById(R.id.fj_iv);

		// The tag must be a Boolean before the listener runs, because the listener casts it.
		fj_iv.setTag(false);
		fj_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable right_img;
				// GONE隐藏、INVISIBLE不见、VISIBLE显示
				if ((Boolean) v.getTag()) {
					v.setTag(false);
					right_img = getResources().getDrawable(R.drawable.before);
					attachment_test_lv.setVisibility(View.GONE);
				} else {
					v.setTag(true);
					right_img = getResources().getDrawable(R.drawable.after);
					attachment_test_lv.setVisibility(View.VISIBLE);
				}
				fj_iv.setImageDrawable(right_img);

			}
		});
		// The tag starts false, so this click flips it to true, shows the list and sets the
		// "after" drawable; the view therefore starts expanded.
		fj_iv.performClick();
	}

	/**
	 * Resolves fjmc against getSDPath(), and opens the file only if the path stays inside that
	 * folder and exists. For example, fjmc "../x" canonicalizes to .../skyallherefj/x, which lies
	 * outside .../acht5/, so the download dialog is shown instead.
	 */
	private void open(final String fjmc,final String fjlj,final int fjsize) {
		String d = getSDPath()+fjmc;
		 boolean ishas = isInsideDir(getSDPath(), d) && FileUtils.isFileExist(d);
		 if(ishas){
			 LogUtil.d(TAG, "文件存在："+d);
			 openFile(new File(d));
		 }else{
			 LogUtil.d(TAG, "文件不存在："+d);
			 String czy01 = AppContext.getInstance().czy.CZY01;
			 FjxjDialog dialog = new FjxjDialog(mContext,xxbh,czy01, fjlj, fjmc, fjsize);
				dialog.setFjxjDialogListener(new FjxjDialog.FjxzDialogListener() {
					
					@Override
					public void onComplete(String localfile) {
						// Called by FjxjDialog with the path it saved to, which is then opened
						// like any local file.
						openFile(new File(localfile));
					}
				});
				
				dialog.show();
		 }
		
	}

	/**
	 * Canonical paths resolve ".." segments and links before comparing. Adding the separator stops
	 * "acht1" from matching "acht12/f". Any IOException counts as outside.
	 */
	private boolean isInsideDir(String dir, String file) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(file).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns "" when external storage is not mounted. Otherwise it returns a path ending in "/",
	 * so a name can be appended directly; for example, xxbh 7 gives
	 * <external>/skyallherefj/acht7/.
	 */
	public String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString() + "/"
					+ "skyallherefj" + "/" + "acht"+xxbh  +"/";// 获取附件目录
		}
		return sdDir;
	}

	/**
	 * Non-null only while an error dialog is up, so repeated errors don't stack dialogs; the
	 * dismiss listener clears it.
	 */
	private AlertDialog.Builder builder;

	/**
	 * path is the extracted folder and always ends with "/", as openFile builds it. fileName is
	 * the archive path.
	 */
	private void childAttachments(final String fileName, String path) {

		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		getFileList(new File(path), datas);

		// An empty or unreadable folder yields no entries, so the user gets the error dialog
		// instead of an empty list.
		if (datas.size() == 0) {
			showErrorDialog("文件不在或已损坏!", fileName, path);
		} else {

			// 文件夹名称
			String name = FileUtils.getFileName(path.substring(0,
					path.length() - 1));

			// The first call builds the Dialog, adapter and title view. Later calls only swap the
			// adapter's items and the title, so the list's click listener keeps reading from the
			// same adapter.
			if (dialog == null) {
				adapter = new AttachmentsAdapter(mContext);
				adapter.addItems(datas);
				dialog = new Dialog(mContext, R.style.load_dialog);

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface ss) {
					}
				});

				View view = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.fj_dialog, null);

				ListView listView = (ListView) view
						.findViewById(R.id.fj_dialog_lv);

				fi_dialog_name_tv = (TextView) view
						.findViewById(R.id.fi_dialog_name_tv);

				fi_dialog_name_tv.setText(name);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						HashMap<String, Object> item = (HashMap<String, Object>) adapter
								.getItem(position);
						// Entries from getFileList always hold an absolute path under "fjlj".
						String fjlj = item.get("fjlj").toString();
						openFile(new File(fjlj));

					}
				});

				listView.setAdapter(adapter);

				dialog.setContentView(view);
			} else {
				adapter.clearAllItem();
				adapter.addItems(datas);
				adapter.notifyDataSetChanged();
				
				fi_dialog_name_tv.setText(name);

			}
			// Avoids calling show again when the popup is already visible and has just been
			// refilled.
			if (!dialog.isShowing()) {

				dialog.show();
			}

		}

	}

	/**
	 * 获取path目录下的所有文件
	 * 
	 * @param path
	 */
	private void getFileList(File path, ArrayList<HashMap<String, Object>> fileList) {
		// Walks depth-first, adding only plain files, so the nested folders' own entries never
		// appear. A null listFiles result, as for an unreadable directory, is skipped.
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					getFileList(files[i], fileList);
				}

			}
		} else {
			String filePath = path.getAbsolutePath();
			long fsize = FileUtils.getFileSize(filePath);
			String sFsize = FileUtils.FormetFileSize(fsize);
			// Takes the text after the last "/"; for /d/a/b.txt this gives b.txt.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("fjlj", filePath);
			hashMap.put("fjmc", fileName);
			// Marks the entry as already local, so a tap opens it directly.
			hashMap.put("isdow", false);
			hashMap.put("fjsizes", sFsize);
			fileList.add(hashMap);

		}
	}

	/**
	 * Does nothing while a previous error dialog is still showing. The positive button deletes
	 * both the archive path and the extracted folder path through FileUtils.deleteFile.
	 */
	private void showErrorDialog(String msg, final String fileName,
			final String extPlace) {

		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setMessage(msg);
			builder.setPositiveButton("重新下载",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileUtils.deleteFile(fileName);
							FileUtils.deleteFile(extPlace);
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("取消", null);

			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the builder lets the next error build and show a fresh dialog.
					builder = null;
				}
			});

			builder.show();

		}
	}
	
	public void hideFjImageView(){
		fj_iv.setVisibility(View.GONE);
	}

	/**
	 * Checks only that the path is an existing regular file. Suffix groups are tried in a fixed
	 * order and the first match wins, so a suffix listed in two arrays goes to the earlier branch.
	 * Every branch that starts an activity, except the apk one, shows a tip dialog when
	 * startActivity throws; the apk branch ignores the failure.
	 */
	private void openFile(File currentPath) {
		// 先判断currentPath是否为文件
		if (currentPath != null && currentPath.isFile()) {
			String fileName = currentPath.toString();

			System.out.println("currentPath:" + currentPath.toString());
			// 接着判断文件类型，换言之，就是匹配
			// 用OpenFiles里的静态方法根据文件返回一个调用指定程序的intent

			// 是否是图片
			if (checkEndsWithInStringArray(fileName,
					mContext.getResources().getStringArray(
							R.array.fileEndingImage))) {
				Intent intent = OpenFiles.getImageFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}

			}
			// 是否是网页
			else if (checkEndsWithInStringArray(fileName,
					mContext.getResources().getStringArray(
							R.array.fileEndingWebText))) {
				Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}

			}
			// 是否是安装包
			else if (checkEndsWithInStringArray(
					fileName,
					mContext.getResources().getStringArray(
							R.array.fileEndingPackage))) {
				Intent intent = OpenFiles.getApkFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
				}

			} else if (checkEndsWithInStringArray(
					fileName,
					mContext.getResources().getStringArray(
							R.array.fileEndingRarPackage))) {

				// replace changes every ".rar" in the path, not just the suffix: /d/a.rar becomes
				// /d/a/. If that folder doesn't exist, nothing is shown.
				String path = currentPath.getPath().replace(".rar", "/");
				boolean ishas = FileUtils.isFolderExist(path);

				if (ishas) {
					childAttachments(currentPath.getPath(), path);
				}

			} else if (checkEndsWithInStringArray(
					fileName,
					mContext.getResources().getStringArray(
							R.array.fileEndingZipPackage))) {
				// Same rule for zip: /d/a.zip becomes /d/a/, and a missing folder means nothing is
				// shown.
				String path = currentPath.getPath().replace(".zip", "/");
				boolean ishas = FileUtils.isFolderExist(path);

				if (ishas) {
					childAttachments(currentPath.getPath(), path);
				}
			}

			// 是否是音频
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingAudio))) {
				Intent intent = OpenFiles.getAudioFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// 是否是视频
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingVideo))) {
				Intent intent = OpenFiles.getVideoFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// 是否是文本文件
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingText))) {
				Intent intent = OpenFiles.getTextFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// pdf
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingPdf))) {
				Intent intent = OpenFiles.getPdfFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// word
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingWord))) {
				Intent intent = OpenFiles.getWordFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// excel
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingExcel))) {
				Intent intent = OpenFiles.getExcelFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件", mContext);
				}
			}
			// ppt
			else if (checkEndsWithInStringArray(fileName, mContext
					.getResources().getStringArray(R.array.fileEndingPPT))) {
				Intent intent = OpenFiles.getPPTFileIntent(currentPath);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					UIHelper.showTipDialog("无法打开，请安装相应的软件！",mContext);
				}
			} else {
				UIHelper.showTipDialog("无法打开，请安装相应的软件！",
						mContext);
			}

		} else {
			UIHelper.showTipDialog("对不起，这不是文件！", mContext);
		}
	}

	// 判断文件名是否以数组中的某个后缀结尾
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// The match is case-sensitive String.endsWith, so a file ending ".JPG" matches only if the
		// array lists that exact spelling.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

}
