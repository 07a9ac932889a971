/*
 * getInstance lazily creates one shared object, so every caller shares its Random and its last
 * code. getCode stays null until createBitmap has run once. A later createBitmap from any caller
 * replaces the code that an earlier image showed.
 */
package com.obbetia.android.Obbetia.wight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha: each createBitmap draws a new random code with noise lines; getCode returns the
 * code of the last bitmap.
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 140, HEIGHT = 50, FONT_SIZE = 36, LINE_COUNT = 3;
	private static Code instance;
	private final Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
		StringBuilder buffer = new StringBuilder();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			char c = CHARS[random.nextInt(CHARS.length)];
			buffer.append(c);
			paint.setColor(randomColor());
			canvas.save();
			// Glyph origins sit 32 px apart at x = 12, 44, 76 and 108, on a baseline 12 px above
			// the bottom. Each glyph is tilted by -15 to 14 degrees about that origin, and
			// save/restore undoes the tilt before the next glyph is drawn.
			canvas.rotate(random.nextInt(30) - 15, 12 + i * 32, HEIGHT - 12);
			canvas.drawText(String.valueOf(c), 12 + i * 32, HEIGHT - 12, paint);
			canvas.restore();
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		// Set only after the whole image is drawn, so it always matches the bitmap just returned.
		code = buffer.toString();
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 160, so the text and lines are clearly darker than the 0xee
		// grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
