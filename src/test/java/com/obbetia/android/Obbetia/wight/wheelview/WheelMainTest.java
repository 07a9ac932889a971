package com.obbetia.android.Obbetia.wight.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbetia.allhere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The date the wheel dialog writes back is a zero-padded yyyy-MM-dd that JudgeDate accepts when
 * the dialog opens again; the day wheel follows the chosen month's length.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	/** As the date fields of the screens use it: wheels in a MyAlertDialog, 保存 writes getTime2 back. */
	@Test
	public void savedDateIsAPaddedRealDateAndTheDialogCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TextView field = new TextView(activity);
		View picker = View.inflate(activity, R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(picker);
		wheelMain.screenheight = new ScreenInfo(activity).getHeight();
		wheelMain.initDateTimePicker(2024, 0, 31);
		MyAlertDialog dialog = new MyAlertDialog(activity).builder().setTitle("开始日期").setView(picker)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.setPositiveButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				field.setText(wheelMain.getTime2());
			}
		});
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("2024-01-31", wheelMain.getTime2());
		assertEquals(View.GONE, picker.findViewById(R.id.hour).getVisibility());

		// the user steps the month on to February: the 31st becomes the 29th of a leap year
		step((NumberPicker) picker.findViewById(R.id.month));
		assertEquals("2024-02-29", wheelMain.getTime2());
		// and one year on, to the 28th
		step((NumberPicker) picker.findViewById(R.id.year));
		shown.findViewById(R.id.btn_pos).performClick();

		assertEquals("2025-02-28", field.getText().toString());
		assertTrue(JudgeDate.isDate(field.getText().toString(), "yyyy-MM-dd"));
		assertFalse(shown.isShowing());
	}

	@Test
	public void judgeDateRejectsEmptyGarbageAndImpossibleDates() {
		assertTrue(JudgeDate.isDate("2024-02-29", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("请选择", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("2023-02-29", "yyyy-MM-dd"));
	}

	/** One tap on the wheel's increment button, as a user would do. */
	private static void step(NumberPicker wheel) {
		int id = wheel.getResources().getIdentifier("increment", "id", "android");
		wheel.findViewById(id).performClick();
	}
}
