/*
 * Shows one image file in a full-screen image view. onCreate sets the action bar title first. It
 * then reads a file path from the "currentPath" intent extra and decodes it with BitmapFactory.
 * The bitmap goes into the image view, or a tip dialog appears when decoding gives null. When the
 * extra is absent, the view is left empty.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SpDetailShowImageActivity extends BaseActivity
{
	private ImageView mImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_layout);
		initActionBar();
		mImageView = (ImageView) findViewById(R.id.big_image);
		String filePath = getIntent().getStringExtra("currentPath");
		System.out.println("文件路径："+filePath);
		if(filePath!=null){
			// decodeFile returns null both for a missing file and for a file that is not a
			// decodable image, so both cases end in the tip dialog.
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			if(bm==null){
				UIHelper.showTipDialog("图片加载失败", mContext);
			}else{
				mImageView.setImageBitmap(bm);
			}
		}

	}

	/**
	 * Returns null for a null uri or when the content resolver throws FileNotFoundException;
	 * otherwise returns whatever decodeStream yields, which can itself be null for non-image data.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		if (uri != null)
		{
			try
			{
				InputStream stream = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(stream);
			}
			catch (FileNotFoundException e)
			{

			}
		}
		return bitmap;
	}

	private void initActionBar()
	{
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("附件详情");
	}

}
