/*
 * A custom row for entering one goods line: a name picked from GoodSelectDialog, a quantity with
 * plus and minus buttons, and a unit price. Watchers on the quantity and price fields flag
 * out-of-range values and ask for confirmation as the user types. validationVar and getVar let the
 * containing screen check the row and read it as one delimited string. Deleting goes through a
 * confirmation dialog and then the GoodViewCoallBack, which the owner registers with setCoallBack.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;

public class AddGoodView extends RelativeLayout {

	private Context mContext;
	private TextView goodsName;
	private EditText editGoodsNum;
	// 自定义价格
	private EditText customName;
	private GoodViewCoallBack mCoallBack;
	private ImageButton delete_edit_goods_cell;
	private Button add_btn;
	private Button decrease_btn;

	public AddGoodView(Context context) {
		super(context);
		mContext = context;
		initAddGoodView();
	}

	public AddGoodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAddGoodView();
	}

	private void initAddGoodView() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.add_new_goods_layout, this, true);
		findViews();
		setListener();
	}

	private void findViews() {
		goodsName = (TextView) findViewById(R.id.goodsName);
		editGoodsNum = (EditText) findViewById(R.id.editGoodsNum);
		// Seeds the quantity watcher's last-handled value with 1.
		editGoodsNum.setTag(String.valueOf(1));
		customName = (EditText) findViewById(R.id.add_new_goods_price_txt);
		delete_edit_goods_cell = (ImageButton) findViewById(R.id.delete_edit_goods_cell);
		add_btn = (Button) findViewById(R.id.add_btn);
		decrease_btn = (Button) findViewById(R.id.decrease_btn);
	}

	public void setDeleteBtnVisibility(int v) {
		delete_edit_goods_cell.setVisibility(v);
	}

	private void setListener() {
		goodsName.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				GoodSelectDialog mDialog = new GoodSelectDialog(mContext, R.style.fullscreen_dialog);
				mDialog.show();
				mDialog.setGoodSelectCoallBack(new GoodSelectDialog.GoodSelectCoallBack() {

					@Override
					public void onGoodSelectItemClick(String SPXX02, int SPXX01) {
						String name = goodsName.getText().toString().trim();
						// Picking a different goods resets the quantity to 1 and clears the price;
						// picking the same one keeps both.
						if (!SPXX02.equals(name)) {
							editGoodsNum.setText("1");
							customName.setText("");
						}
						goodsName.setText(SPXX02);
					}
				});
			}
		});
		delete_edit_goods_cell.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				showDelTip();
			}
		});
		editGoodsNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int d = 0;
				String c = editGoodsNum.getText().toString();
				// Setting the text from inside this watcher calls it again; comparing against the
				// tag skips text that was already handled.
				String old = (String) editGoodsNum.getTag();
				if (!c.equals(old)) {
					if (StringUtils.isEmpty(c)) {
						editGoodsNum.setText("0");
					} else {
						try {
							// A minus after the first character is read as a sign, so "5-" gives
							// -5, and "-5" also parses to -5 directly.
							if (c.indexOf("-") > 0) {
								d = -Integer.valueOf(c.replace("-", "")).intValue();
							} else {
								d = Integer.valueOf(c);
							}
						} catch (NumberFormatException e) {
							// Unparseable text is flagged like zero.
							d = 0;
						}
						// Zero or negative quantities turn red and show the tip view; positive
						// ones clear both.
						if (d <= 0) {
							editGoodsNum.setTextColor(Color.RED);
							findViewById(R.id.tip_vt).setVisibility(View.VISIBLE);
						} else {
							editGoodsNum.setTextColor(Color.BLACK);
							findViewById(R.id.tip_vt).setVisibility(View.GONE);
							// Anything above 999 is replaced with 999, which re-enters the watcher
							// and is handled as 999; returning skips the tag update for the
							// too-large text.
							if (d > 999) {
								editGoodsNum.setText("999");
								return;
							}
							// Multiples of ten, such as 10, 20 or 990, ask the user to confirm;
							// the placeholder name is left out of the message.
							if (d > 0 && d % 10 == 0) {
								String name = goodsName.getText().toString().trim();
								if (name.equals("--请选择--")) {
									name = "";
								}
								showDialog(name, d);
							}
						}
					}

					editGoodsNum.setTag(String.valueOf(c));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		customName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Every non-blank edit of the price runs checkPrice, so a warning can appear while the
			// user is still typing.
			public void afterTextChanged(Editable s) {
				String price = customName.getText().toString().trim();
				if (!StringUtils.isEmpty(price)) {
					
						String name = goodsName.getText().toString().trim();
						if (name.equals("--请选择--")) {

						}
						checkPrice();
					
				}
			}
		});
		add_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String custom = editGoodsNum.getText().toString();
				// Empty or unparseable text yields 1; otherwise the value goes up by one, e.g. 5
				// becomes 6. The new text passes through the quantity watcher, so 1000 is clamped
				// to 999.
				int c = 1;
				if (!StringUtils.isEmpty(custom)) {
					try {
						c = Integer.valueOf(custom) + 1;
					} catch (NumberFormatException e) {
						// Unparseable text gives 1, like an empty field.
					}
				}

				editGoodsNum.setText(String.valueOf(c));

			}
		});
		decrease_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String custom = editGoodsNum.getText().toString();
				// Empty or unparseable text yields 1; otherwise the value goes down by one, so 1
				// becomes 0, which the quantity watcher then marks red.
				int c = 1;
				if (!StringUtils.isEmpty(custom)) {
					try {
						c = Integer.valueOf(custom) - 1;
					} catch (NumberFormatException e) {
						// Unparseable text gives 1, like an empty field.
					}
				}

				editGoodsNum.setText(String.valueOf(c));

			}
		});
	}

	private void checkPrice() {
		double d;
		String price = customName.getText().toString().trim();
		if (!StringUtils.isEmpty(price)) {
			String name = goodsName.getText().toString().trim();
			if (name.equals("--请选择--")) {

			}
			try {
				d = Double.parseDouble(price);

				// Prices below 1000 or above 10000 show an input error on the field; text that
				// does not parse as a number shows a warning tip instead.
				if (d < 1000) {
					UIHelper.showInputError(mContext, customName, "请仔细核对价格 ");
				} else if (d > 10000) {
					UIHelper.showInputError(mContext, customName, "请仔细核对价格 ");
				}
			} catch (Exception e) {
				UIHelper.showTips(mContext, R.drawable.tips_warning, "请输入正确的价格！");
			}
		}
	}

	private void showPriceDialog(String goodname, Double price) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("提示\n确定商品" + goodname + "单价为" + price + "元？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("修改", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void showDialog(String goodname, int cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("提示\n确定商品" + goodname + "数量为" + cont + "台？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("修改", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public boolean validationVar() {
		// Checks name, quantity and price in that order and shows a toast for the first problem
		// found. Returns true only when all three are non-empty and the price parses to a number
		// above 0; the quantity is only checked for being non-empty.
		boolean flag = false;
		String name = goodsName.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(mContext, "请选择商品", Toast.LENGTH_LONG).show();
		} else {
			String num = editGoodsNum.getText().toString().trim();
			if (StringUtils.isEmpty(num)) {
				Toast.makeText(mContext, "请输商品" + name + "的数量", Toast.LENGTH_LONG).show();
			} else {
				String custom = customName.getText().toString().trim();
				if (StringUtils.isEmpty(custom)) {
					Toast.makeText(mContext, "请输商品" + name + "的单价", Toast.LENGTH_LONG).show();
				} else {
					// 单价可带小数
					double c;
					try {
						c = Double.parseDouble(custom);
					} catch (NumberFormatException e) {
						Toast.makeText(mContext, "请输商品" + name + "的单价", Toast.LENGTH_LONG).show();
						return false;
					}
					if (c <= 0) {
						Toast.makeText(mContext, "请输商品" + name + "的单价不能小于等于0", Toast.LENGTH_LONG).show();
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	public String getVar() {
		String name = goodsName.getText().toString().trim();
		String num = editGoodsNum.getText().toString().trim();
		String custom = customName.getText().toString().trim();
		// Joins the trimmed name, quantity and price with the same two-character separator between
		// each; nothing is validated here, so callers check with validationVar separately.
		StringBuffer buffer = new StringBuffer();
		buffer.append(name);
		buffer.append("\u01d4\u03c5");
		buffer.append(num);
		buffer.append("\u01d4\u03c5");
		buffer.append(custom);
		return buffer.toString();
	}

	private void showDelTip() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("确定要删除该项吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {

				// Passes this row to the registered callback, so setCoallBack must have been
				// called before a delete is confirmed.
				mCoallBack.onDelGoodViewClick(AddGoodView.this);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		dialog.create().show();
	}

	public void setCoallBack(GoodViewCoallBack coallBack) {
		mCoallBack = coallBack;
	}

	public interface GoodViewCoallBack {
		void onDelGoodViewClick(AddGoodView addGoodView);
	}
}
