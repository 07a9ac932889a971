/*
 * A vertical row view that inflates one process item layout into itself and exposes its checkbox,
 * right-hand image and dashed line. Callers store a HashMap in the view's tag, from which getType,
 * getXwymbh and getSelectCount read "type", "xwymbh" and "selectList", so the tag must be set
 * before they are called. A checked flag is mirrored into the checkbox by setButtonChecked, and a
 * tap on the image goes to an ICoallBack set through setonClick.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnoro.wight.DashedLineView;
import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpDetailProcessesItme extends LinearLayout {
	private DashedLineView dashedLineView;

	public interface ICoallBack {
		void onRingImgClick(SpDetailProcessesItme view);
	}

	/**
	 * Called by the image listener from init, so it must be set through setonClick before the
	 * image is tapped; setRightImgClickListener replaces that listener entirely.
	 */
	ICoallBack icallBack = null;
	private ImageView imageView;
	private CheckBox radioButton;
	private View mView;
	private Context mContext;
	/**
	 * Kept in step with the checkbox by setButtonChecked; the toggle methods decide from it.
	 */
	private boolean isButtonChecked = false;
	private String mName;

	public SpDetailProcessesItme(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		mContext = context;
		// attachToRoot true adds the layout as this view's child, so findViewById in init searches
		// it.
		mView = LayoutInflater.from(context).inflate(R.layout.approval_detail_processes_item, this, true);
		init();
	}

	private void init() {
		radioButton = (CheckBox) this.findViewById(R.id.radioButton1);
		imageView = (ImageView) this.findViewById(R.id.imageView1);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				icallBack.onRingImgClick(SpDetailProcessesItme.this);
			}
		});
		dashedLineView = (DashedLineView) this.findViewById(R.id.dashedLineView);
	}

	public void setonClick(ICoallBack iBack) {
		icallBack = iBack;
	}

	/**
	 * Showing the row also shows its dashed line; hiding it leaves the line's own visibility as it
	 * was.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			dashedLineView.setVisibility(View.VISIBLE);
		}
	}

	public int getType() {
		HashMap<String, Object> mHashMap = (HashMap<String, Object>) getTag();
		// Returns -1 when the tag map has no type; a present value must be an Integer.
		int type = mHashMap.get("type") == null ? -1
				: (Integer) mHashMap.get("type");
		return type;
	}

	public int getXwymbh() {
		HashMap<String, Object> mHashMap = (HashMap<String, Object>) getTag();
		int xwymbh = mHashMap.get("xwymbh") == null ? -1
				: (Integer) mHashMap.get("xwymbh");
		return xwymbh;
	}

	public void setName(String mName) {
		this.mName = mName;
		radioButton.setText(mName);
	}

	public String getName() {
		return mName;
	}

	/**
	 * Appends to the name from setName without changing it, e.g. name "A" and argument "B" shows
	 * "A(B)".
	 */
	public void setVarName(String mName) {
		radioButton.setText(this.mName + "(" + mName + ")");
	}

	public void setButtonChecked(Boolean isChecked) {
		isButtonChecked = isChecked;
		radioButton.setChecked(isButtonChecked);
	}

	/**
	 * Toggles the checked state and returns the resulting state.
	 */
	public boolean isButtonChecked() {
		if (isButtonChecked) {
			isButtonChecked = false;
			setButtonChecked(isButtonChecked);
		} else {
			isButtonChecked = true;
			setButtonChecked(isButtonChecked);
		}
		// Returns the checkbox state after the toggle, which matches the new flag.
		return radioButton.isChecked();
	}

	public boolean isCheckeds() {
		return radioButton.isChecked();
	}

	/**
	 * Forces the checked state on if it is not already set.
	 */
	public boolean isButtonCheckeds() {
		// Returns true on both paths; it only writes when the flag or the checkbox is off.
		if (isButtonChecked && radioButton.isChecked()) {
			return radioButton.isChecked();
		}
		isButtonChecked = true;
		setButtonChecked(isButtonChecked);
		return radioButton.isChecked();
	}

	@SuppressWarnings("unchecked")
	public int getSelectCount() {
		HashMap<String, Object> mHashMap = (HashMap<String, Object>) getTag();
		int selectCount = 0;
		// Counts the entries in the tag's selectList, giving 0 when there is none.
		if (mHashMap.get("selectList") != null) {
			ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) mHashMap
					.get("selectList");
			selectCount = selectList.size();
		}
		return selectCount;
	}

	public void setButtonClickListener(OnClickListener mOnClickListener) {
		radioButton.setOnClickListener(mOnClickListener);
	}

	public void setRightImgVisibility(int visibility) {
		this.imageView.setVisibility(visibility);
	}

	public int getRightImgVisibility() {
		return this.imageView.getVisibility();
	}

	public void setRightImgClickListener(
			OnClickListener mOnClickListener) {
		this.imageView.setOnClickListener(mOnClickListener);
	}

	public void setDashedLineViewVisibility(int visibility) {
		this.dashedLineView.setVisibility(visibility);
	}
}
