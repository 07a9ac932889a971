/*
 * A progress Dialog that, once created, downloads durl into a per-xxbh external folder under the
 * name resouceName. dow validates the target path and starts a DownloadTask. In the background the
 * task builds a Downloader and asks it for a LoadInfo; back on the UI thread it sets up the
 * progress bar and calls download. mHandler receives the messages the Downloader is given: 1 adds
 * arg1 to the progress, 2 finishes, and 99 shows an error text. The listener gets the local path
 * on completion.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.download.Dao;
import com.obbetia.android.Obbetia.download.Downloader;
import com.obbetia.android.Obbetia.download.LoadInfo;

import java.io.File;
import java.io.IOException;

public class AttachmentsDialog extends Dialog {

	private ProgressBar mProgressBar;
	
	private TextView attachments_tip_tv;
	
	private Context mContext;

	private String resouceName = "";

	private String durl = "";

	String localfile = "";

	private int fsize = 0;
	
	private DialogListener mDialogListener;
	
	private int xxbh;
	
	/**
	 * Sets only the context, so the download fields keep their empty defaults.
	 */
	public AttachmentsDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public AttachmentsDialog(Context context, int xxbh,String czy01, String url, String resouceName,
			int fsize) {
		super(context, R.style.load_dialog);
		this.mContext = context;
		this.resouceName = resouceName;
		this.durl = url;
		this.xxbh = xxbh;
		this.fsize = fsize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachments_dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		attachments_tip_tv = (TextView)findViewById(R.id.attachments_tip_tv);
		getSDPath();
		// Runs after the views are bound, because the handler's 99 branch and upProgress use them.
		dow();
	}

	private void dow() {
		
		localfile =getSDPath() + resouceName;
		
		String urlstr = durl;
		
		String fileSaveDir = getSDPath();
		// A name that escapes the folder, such as "../x", posts 99, so the tip text shows the
		// error and no download starts.
		if (!isInsideDir(fileSaveDir, localfile)) {
			mHandler.sendEmptyMessage(99);
			return;
		}
		// Passed as a string in the params array and parsed back with Integer.parseInt in
		// doInBackground.
		String thredadcount = "3";
		DownloadTask downloadTask = new DownloadTask(urlstr);
		downloadTask.execute(new String[] { urlstr, localfile, thredadcount,fileSaveDir });

	}
	
	private boolean isInsideDir(String dir, String file) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(file).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString() + "/"
					+ "skyAllhereArrachment" + "/"  +"acht"+xxbh +"/";// 获取附件目录
		}
		
		return sdDir;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				String object =(String)msg.obj;
				int currentLength = msg.arg1;
				// arg1 is a delta added to the current progress, not an absolute position.
				mProgressBar.incrementProgressBy(currentLength);
			} else if (msg.what == 2) {
				// The Dao record keyed by the URL is deleted before the listener runs and the
				// dialog is dismissed.
				Dao.getInstance(mContext).delete(durl);
				if(mDialogListener != null){
					mDialogListener.onCompleteClick(localfile);
				}
				dismiss();
			}else if(msg.what == 99){
				attachments_tip_tv.setText("下载出错……");
			}
		}

	};

	class DownloadTask extends AsyncTask<String, Integer, LoadInfo> {
		Downloader downloader = null;
		String urlstr = null;
		String urlName = null;

		public DownloadTask(String urlName) {
			this.urlName = urlName;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected LoadInfo doInBackground(String... params) {
			urlstr = params[0];
			String localfile = params[1];
			int threadcount = Integer.parseInt(params[2]);
			String fileSaveDir = params[3];
			downloader = new Downloader(urlstr, localfile, threadcount, mContext,
					mHandler,fileSaveDir);
			LoadInfo loadInfo;
			// Returning null makes onPostExecute skip setting up progress and calling download.
			if (downloader.isdownloading()) {
				return null;
			}
			// fsize comes from the constructor and is passed to the Downloader when it builds the
			// LoadInfo.
			loadInfo = downloader.getDownloaderInfors(fsize);
			return loadInfo;
		}

		@Override
		protected void onPostExecute(LoadInfo loadInfo) {
			if (loadInfo != null) {
				upProgress(loadInfo);
				downloader.download();
			}
		}

	}

	/**
	 * 更新进度条
	 * 
	 * @param loadInfo
	 */
	private void upProgress(LoadInfo loadInfo) {

		// A negative size falls back to a maximum of 100; otherwise the maximum is the file size,
		// so setProgress and the later increments use the same unit as getComplete.
		if (loadInfo.getFileSize() < 0) {
			mProgressBar.setMax(100);
		} else {
			mProgressBar.setMax(loadInfo.getFileSize());

		}
		mProgressBar.setProgress(loadInfo.getComplete());
	}
	
	public void setAttachmentsDialogListener(DialogListener dialogListener) {
		mDialogListener = dialogListener;
	}
	
	public interface DialogListener{
		public void onCompleteClick(String filePath);
	}
	
}
