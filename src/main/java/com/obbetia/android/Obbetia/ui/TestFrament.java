package com.obbetia.android.Obbetia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.allhere.R;

/**
 * 功能未开放: the page ModuleMainActivity shows for a module id that has no screen.
 */
public class TestFrament extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.test_frame, null);
	}
}
