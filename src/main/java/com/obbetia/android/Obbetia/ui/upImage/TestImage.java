/*
 * Hosts a TestView and passes it images returned from another activity. A result with a data Uri
 * uses that Uri directly. Otherwise the bitmap in the "data" extra is saved to the media store,
 * and the Uri it gets there is used.
 */
package com.obbetia.android.Obbetia.ui.upImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.base.BaseActivity;

public class TestImage extends BaseActivity {

	private TestView mTestView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_image_view);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mTestView = (TestView) findViewById(R.id.testview);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results other than RESULT_OK are ignored here but still forwarded to super.
    	if(resultCode == RESULT_OK){
    		Uri uri = null;
    		if(data.getData() != null){
    			uri = data.getData();
    		}else{
    			// Without a data Uri, the result carries a bitmap in the "data" extra. insertImage
    			// stores it and returns a content Uri string, which is then parsed.
    			Bitmap photo = (Bitmap) data.getExtras().get("data");
        		uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
    		}
    		mTestView.setImageUri(uri);
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }
}
