/*
 * A custom alert dialog, 90% of the screen wide, whose icon and buttons stay hidden unless the
 * matching setter is called. The setters only store values. onCreate finds the views and sizes the
 * window, and onAttachedToWindow copies the stored texts, icon and visibilities into the views
 * each time the window is attached. OK and Cancel call their optional listener and then dismiss,
 * while a tap outside cancels without calling either.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {
	private ImageView iconImgView;
	private TextView titleTextView;
	private TextView messageTextView;
	private Button cancelBtn;
	private Button okBtn;
	private int icon;
	private String title;
	private String message;
	private String okBtnText;
	private String cancelBtnText;
	/**
	 * These hold View visibility constants; setIcon, setOkButton and setCancelButton switch theirs
	 * to VISIBLE, and nothing sets them back to GONE.
	 */
	private int isIconVisible = View.GONE;// 默认不显示ICON
	private int isOkBtnVisible = View.GONE;
	private int isCancelVisible = View.GONE;
	private Context context;

	private OnOkClickListener mOnOkClickListener;
	private OnCancleClickListener mOnCancleClickListener;

	public MyAlertDialog(Context context) {
		super(context, R.style.FloatDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_my_alter_dialog);

		iconImgView = (ImageView) findViewById(R.id.dialog_icon);
		titleTextView = (TextView) findViewById(R.id.dialog_title);
		messageTextView = (TextView) findViewById(R.id.dialog_message);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		okBtn = (Button) findViewById(R.id.dialog_ok_btn);

		setCanceledOnTouchOutside(true);
		Window dialog = getWindow();
		// Width is 90% of the default display width at create time; for example 1080 px gives 972
		// px.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display dp = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getAttributes();
		lp.width = (int) (dp.getWidth() * 0.9f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.setAttributes(lp);
	}

	@Override
	public void onAttachedToWindow() {
		// Runs after onCreate, so values set before show are applied. Without a setIcon call the
		// resource id is 0 and the icon view stays GONE.
		iconImgView.setImageResource(icon);
		if (title != null)
			titleTextView.setText(title);
		if (message != null)
			messageTextView.setText(message);
		if (okBtnText != null)
			okBtn.setText(okBtnText);
		if (cancelBtnText != null)
			cancelBtn.setText(cancelBtnText);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		iconImgView.setVisibility(isIconVisible);
		okBtn.setVisibility(isOkBtnVisible);
		cancelBtn.setVisibility(isCancelVisible);

		super.onAttachedToWindow();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 设置ICON并显示
	 * 
	 * @param icon
	 */
	public void setIcon(int icon) {
		this.icon = icon;
		isIconVisible = View.VISIBLE;
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Also passes the title on to Dialog; title must not be null, since toString is called on
		// it.
		super.setTitle(title);
		this.title = title.toString();
	}

	/**
	 * 提示信息
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置ok 按钮显示
	 * 
	 * @param okBtnText
	 *            , 文字
	 * @param mOnOkClickListener
	 */
	public void setOkButton(String okBtnText, OnOkClickListener mOnOkClickListener) {
		// A null listener still makes the button visible; pressing it then only dismisses.
		isOkBtnVisible = View.VISIBLE;
		this.okBtnText = okBtnText;
		this.mOnOkClickListener = mOnOkClickListener;
	}

	/**
	 * 是否显示取消按钮，如果要显示需要设置文字和监听器
	 * 
	 * @param cancelBtnText
	 *            ,文字
	 * @param mOnCancleClickListener
	 */
	public void setCancelButton(String cancelBtnText, OnCancleClickListener mOnCancleClickListener) {
		isCancelVisible = View.VISIBLE;
		this.cancelBtnText = cancelBtnText;
		this.mOnCancleClickListener = mOnCancleClickListener;
	}

	/**
	 * 内部按钮点击事件回调
	 */
	@Override
	public void onClick(View v) {
		// Each button dismisses after its listener returns, and still dismisses when no listener
		// is set.
		switch (v.getId()) {
		case R.id.dialog_ok_btn:
			if (mOnOkClickListener != null) {
				mOnOkClickListener.onClick();
			}
			dismiss();
			break;
		case R.id.dialog_cancel_btn:
			if (mOnCancleClickListener != null) {
				mOnCancleClickListener.onClick();
			}
			dismiss();
			break;
		}
	}

	/**
	 * OK点击接口
	 */
	public interface OnOkClickListener {
		public void onClick();
	}

	/**
	 * 取消按钮被点击了的监听器
	 */
	public interface OnCancleClickListener {
		public void onClick();
	}

}
