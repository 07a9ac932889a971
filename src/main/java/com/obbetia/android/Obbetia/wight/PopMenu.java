package com.obbetia.android.Obbetia.wight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obbetia.allhere.R;

/**
 * Picture source menu (menu_popw): camera or gallery, started for a result on the context's
 * activity. Its onActivityResult reads the camera thumbnail from the "data" extra or the picked
 * image from getData(). With isCrop the gallery is asked for a square crop returned as "data".
 */
public class PopMenu extends PopupWindow implements View.OnClickListener {
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	private Context mContext;
	private boolean isCrop;

	public PopMenu(Context context, boolean isCrop) {
		super(LayoutInflater.from(context).inflate(R.layout.menu_popw, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mContext = context;
		this.isCrop = isCrop;
		View view = getContentView();
		view.findViewById(R.id.menu_popw_pz_btn).setOnClickListener(this);
		view.findViewById(R.id.menu_popw_cscsz_btn).setOnClickListener(this);
		view.findViewById(R.id.menu_popw_qs_btn).setOnClickListener(this);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.menu_popw_pz_btn:
			((Activity) mContext).startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.menu_popw_cscsz_btn:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (isCrop) {
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
			}
			((Activity) mContext).startActivityForResult(intent, REQUEST_GALLERY);
			break;
		default:
			break;
		}
	}
}
