/*
 * Checks an attachment's download address with the server, downloads the file to a temporary path,
 * copies it to a per-message folder and, for archives, unpacks it before handing the saved path
 * back. onCreate fixes the order of calls: initFilePath sets saveSdDir and tempFolder, and
 * uploadAnnouncement starts the server check. The check's success callback then builds downloadUrl
 * and calls downloadFile. The download listener copies the finished temp file and calls openFile,
 * which either unpacks on a background thread or reports completion at once; both paths end by
 * dismissing the dialog. Panels for checking, downloading and unpacking are shown or hidden as the
 * flow moves on.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.snowdream.android.app.DownloadListener;
import com.github.snowdream.android.app.DownloadManager;
import com.github.snowdream.android.app.DownloadTask;
import com.solnoro.utis.FileUtils;
import com.solnoro.wight.NumberProgressBar;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.constants.URLs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class FjxjDialog extends Dialog {
	private static final String   TAG = "FjxjDialog";
    private int                   xxbh;                  //服务端信息编号
    private String                czy01;                 // 操作员信密码
    private String                fjlj;                  //附件路径
    private String                fileName;              //文件名，包括后缀名
    private int                   filesize;
    /**
     * Built in uploadAnnouncement's success callback and null until then, so downloadFile cannot
     * run before that callback.
     */
    private String                downloadUrl;
    /**
     * Final location, <external storage>/skyallherefj/acht<xxbh>/<fileName>; it stays null when
     * external storage is not mounted.
     */
    private String                saveSdDir;
    /**
     * A file path, not a folder: <external storage>/skyallherefj/tempfolder/<fileName>. It leaves
     * out xxbh, so the same file name from different messages maps to one temp path.
     */
    private String                tempFolder;
    private Context               mContext;
    /**
     * Replaced by each downloadFile call; the retry button deletes the previous task first.
     */
    private DownloadTask          task;
    private boolean               isSuccess = false; 
    private boolean               isError = false;
    private DownloadManager       downloadManager;
    /**
     * Assigned in findViews; the download listener and the HTTP callbacks switch their visibility.
     */
    private LinearLayout          fjxz_chenkurl_linLayout,fjxz_download_linLayout,fjxz_unpacklinLayout;
    /**
     * Called by openFile and both unpack handlers without a null check, so it must be set through
     * setFjxjDialogListener before a download finishes.
     */
    private FjxzDialogListener    mDialogListener;
    private NumberProgressBar     mProgressBar;
    
    /**
     * Receives saveSdDir, the copied file's path, even when an archive was unpacked into a sibling
     * folder.
     */
    public interface FjxzDialogListener {
        public void onComplete(String fullPath); 
    } 
    
    
    /**
     * Leaves xxbh at 0 and fjlj, czy01 and fileName null, and initFilePath and uploadAnnouncement
     * then work with those values.
     */
    public FjxjDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context; 
    }

    /**
     * mContext must be an Activity, because onCreate and uploadAnnouncement cast it.
     */
    public FjxjDialog(Context context, int xxbh, String czy01, String fjlj, String fileName, int filesize) {
        super(context, R.style.load_dialog);
        this.mContext = context; 
        this.xxbh = xxbh;
        this.czy01 = czy01;
        this.fjlj = fjlj;
        this.fileName = fileName;
        this.filesize = filesize;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fjxz_dialog_view);
        
        // Runs before the server check because the success callback tests tempFolder for null to
        // detect missing storage.
        initFilePath();
        uploadAnnouncement();
        findViews();
        
        Window dialogWindow = getWindow();
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();  // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, on a display 1080 pixels wide the dialog becomes (int)(1080 * 0.85) = 918
        // pixels wide.
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(p);
    }
    private void findViews() {
        this.fjxz_chenkurl_linLayout = (LinearLayout) findViewById(R.id.fjxz_chenkurl_linLayout);
        this.fjxz_download_linLayout = (LinearLayout) findViewById(R.id.fjxz_download_linLayout);                
        this.fjxz_unpacklinLayout = (LinearLayout) findViewById(R.id.fjxz_unpacklinLayout);
        // Downloader progress values are passed straight to this bar, so they are read as
        // percentages of 100.
        this.mProgressBar = (NumberProgressBar) findViewById(R.id.fjxz_download_progressbar);
        this.mProgressBar.setMax(100);
    }

    /**
     * Wires retry and cancel. Retry removes the old task and temp file, so downloadFile starts
     * over with a new manager and task on an empty path.
     */
    private void showErrorView() {
        fjxz_download_linLayout.setVisibility(View.GONE); 
        fjxz_chenkurl_linLayout.setVisibility(View.GONE); 
        
        LinearLayout fjxz_error_linLayout = (LinearLayout) findViewById(R.id.fjxz_error_linLayout);
        Button fjxz_rdownload_btn = (Button) findViewById(R.id.fjxz_rdownload_btn);
        Button fjxz_cancel_btn = (Button) findViewById(R.id.fjxz_cancel_btn);
        
        fjxz_rdownload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.delete(task, null);
                FileUtils.deleteFile(tempFolder);
                downloadFile();
            }
        });
        
        fjxz_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();  
            }
        });  
    }

    
    public void setFjxjDialogListener(FjxzDialogListener dialogListener) { 
        mDialogListener = dialogListener;  
    }

    /**
     * A listener passed here is not registered; the call stops the current task instead.
     * downloadManager is null until downloadFile has run.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            downloadManager.stop(task, null);
    }

    /**
     * 下载Listener
     */
    private DownloadListener<java.lang.Integer, DownloadTask> listener = new DownloadListener<java.lang.Integer, DownloadTask>() {
        @Override
        public void onAdd(DownloadTask task) {
            super.onAdd(task);
        }

        @Override
        public void onDelete(DownloadTask task) {
            super.onDelete(task);
        }

        @Override
        public void onStop(DownloadTask task) {
            super.onStop(task);
        }

        // Swaps the address-check panel for the download panel once the transfer begins.
        @Override
        public void onStart() {
            super.onStart();
            fjxz_download_linLayout.setVisibility(View.VISIBLE); 
            fjxz_chenkurl_linLayout.setVisibility(View.GONE); 
        }

        @Override
        public void onProgressUpdate(java.lang.Integer... arg0) {
            super.onProgressUpdate(arg0);
            // Only the first value is read.
            mProgressBar.setProgress(arg0[0]);
        }

        @Override
        public void onSuccess(DownloadTask task) {
            super.onSuccess(task);
            // The temp file is removed and opened only when the copy succeeds. If the copy fails,
            // isSuccess is still set and the dialog stays on the download panel.
            boolean isSuc = FileUtils.copyFile(tempFolder, saveSdDir);
            if(isSuc){
                FileUtils.deleteFile(tempFolder);
                openFile(new File(saveSdDir));
            }
            isSuccess = true;
            isError = false;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            isError = true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isSuccess) {
            }
        }

    };
    
    /**
     * Each call creates a new DownloadManager and DownloadTask. The task writes downloadUrl,
     * already encoded in uploadAnnouncement, to tempFolder, and both add and start receive the
     * shared listener.
     */
    private void downloadFile() {
        String newDownloadUrl = "";
        try {
            newDownloadUrl = URLEncoder.encode(downloadUrl, "utf-8");
            newDownloadUrl = newDownloadUrl.replace("%2F", "/");
            newDownloadUrl = newDownloadUrl.replace("%3A", ":");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        downloadManager = new DownloadManager(mContext);
        task = new DownloadTask(mContext);
        task.setUrl(downloadUrl);
        task.setPath(tempFolder);
        downloadManager.add(task, listener);
        downloadManager.start(task, listener);
    }
    
    /**
     * Chooses a path by the file endings in two string-array resources. RAR or ZIP endings are
     * unpacked into a sibling folder; any other file completes and dismisses at once. A null file
     * or a non-file does nothing, so the dialog stays open.
     */
    private void openFile(File f) {
        if(f != null){
            if (f.isFile()) {
                String filepath = f.toString();
                if (checkEndsWithInStringArray(filepath,mContext.getResources().getStringArray(R.array.fileEndingRarPackage))) {
        			    // For .../acht5/a.rar the folder is .../acht5/a/. replace changes every
        			    // ".rar" in the path, not only the ending. An existing folder is deleted
        			    // first, so old entries do not mix with new ones.
        			    String exFolderStr = f.getPath().replace(".rar","/");
        			    boolean ishas = FileUtils.isFolderExist(exFolderStr);
        			    if(ishas){
        			        FileUtils.deleteFile(exFolderStr);
        			    }
        			    unrar(f.getPath(), exFolderStr);
                }else if (checkEndsWithInStringArray(filepath,mContext.getResources().getStringArray(R.array.fileEndingZipPackage))) {
        			    String exFolderStr = f.getPath().replace(".zip","/");
        			    boolean ishas = FileUtils.isFolderExist(exFolderStr);
        			    if(ishas){
        			        FileUtils.deleteFile(exFolderStr);
        			    }
        			    unzip(f.getPath(), exFolderStr);
        			}else{
        			    mDialogListener.onComplete(saveSdDir);
        			    this.dismiss();   
        			}
        		}
        	}
    }
    
    /**
     * Case-sensitive suffix test: returns true on the first matching ending and false for an empty
     * array.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
          	String[] fileEndings) {
          for (String aEnd : fileEndings) {
              if (checkItsEnd.endsWith(aEnd))
                  return true;
          }
          return false;
    } 
    
    
    /**
     * Shows the unpack panel and extracts on a new thread. The Handler binds to the calling
     * thread's Looper, so unrar must be called from a thread that has one. Whether extraction
     * sends 1 or, after an exception, 2, the handler reports saveSdDir and dismisses the dialog.
     */
    private void unrar(final String rarFileName,final String extPlace){
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                mDialogListener.onComplete(saveSdDir);
                FjxjDialog.this.dismiss();
            }

        };
        fjxz_unpacklinLayout.setVisibility(View.VISIBLE); 
        fjxz_download_linLayout.setVisibility(View.GONE);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Decompression puzip = new Decompression();
                try {
                    puzip.unrar(rarFileName, extPlace);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }
        });
        thread.start();
    }
    
    /**
     * Same flow as unrar, with Decompression.unzip as the extraction step.
     */
    private void unzip(final String zipFileName,final String extPlace){
      final Handler handler = new Handler() {
          public void handleMessage(Message msg) {
              mDialogListener.onComplete(saveSdDir);
              FjxjDialog.this.dismiss();
          }
  
      };
      fjxz_unpacklinLayout.setVisibility(View.VISIBLE); 
      fjxz_download_linLayout.setVisibility(View.GONE);
      Thread thread = new Thread(new Runnable() {
  
          @Override
          public void run() {
              Decompression puzip = new Decompression();
              try {
                  puzip.unzip(zipFileName, extPlace);
                  handler.sendEmptyMessage(1);
              } catch (Exception e) {
                  e.printStackTrace();
                  handler.sendEmptyMessage(2);
              }
  
          }
      });
      thread.start();
  }
    

    /**
     * Sends xxbh as a string together with fjlj and czy01; the response decides whether a download
     * starts at all.
     */
    public void uploadAnnouncement() {
        HttpClient.uploadAnnouncement(new CustomResponseHandler((Activity) mContext,false) {
            @Override
            public void onStart() {
                super.onStart();
                fjxz_chenkurl_linLayout.setVisibility(View.VISIBLE); 
                TextView fjxz_chenkurl_tv = (TextView) findViewById(R.id.fjxz_chenkurl_tv);
                fjxz_chenkurl_tv.setText("正在验证下载地址……");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                ResponseBean bean = ResponseBean.resolveMap(content);
                // Only type 1, with storage mounted, leads to a download. Otherwise a tip is shown
                // and the check panel stays up. A missing or non-numeric "type" makes Integer.valueOf throw.
                if (java.lang.Integer.valueOf(bean.resultMap.get("type")) == 1 && tempFolder != null) {
                    // Only the first and last segments of "path" are used. For
                    // "files/x/report.doc" the URL is SERVER_URL + "files/" + the encoded
                    // "report.doc". Spaces become "%20" and non-ASCII bytes become %XX.
                    String[] strs = bean.resultMap.get("path").toString().split("/");
                    String us = "";
                    try {
                        us = URLEncoder.encode(strs[strs.length - 1], "utf-8").replace("+", "%20");
                        us = us.replace("%2F", "/");              //进行特殊字符转换
                        us = us.replace("%3A", ":");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    downloadUrl = URLs.SERVER_URL + strs[0] + "/" + us;
                    System.out.println("文件下载地址："+downloadUrl);
                    downloadFile();
                } else {
                    UIHelper.showTips(mContext, R.drawable.tips_error, "保存失败！");
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure only the text changes: the check panel stays up and nothing retries.
                TextView fjxz_chenkurl_tv = (TextView) findViewById(R.id.fjxz_chenkurl_tv);
                fjxz_chenkurl_tv.setText("验证下载地址失败！");
            }
    
            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, String.valueOf(xxbh), fjlj, czy01);
    }
    
    /**
     * For example, xxbh 7 and fileName a.zip give .../skyallherefj/acht7/a.zip and
     * .../skyallherefj/tempfolder/a.zip. Without mounted storage both stay null.
     */
    public void initFilePath(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if ( sdCardExist ){
            String rootfile =  Environment.getExternalStorageDirectory().toString() + "/skyallherefj/";
            saveSdDir = rootfile + "acht" + xxbh + "/" + fileName;;
            tempFolder = rootfile + "tempfolder" + "/" + fileName;
        }
    }
}
