/*
 * A floating dialog with a title, a message, a check box and OK, Cancel and close buttons; it
 * passes the check box state to whichever button listener was set. Callers set texts and listeners
 * first. onCreate copies every non-null text into the inflated views, so texts set after the
 * dialog is first created are not applied. The check box starts from the app state service's
 * stored delete-local-doc flag, and every button press dismisses the dialog.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.services.ServiceContainer;

public class FloatWithCheckBoxDialog extends Dialog implements View.OnClickListener {
	private TextView titleTv;
	private TextView messageTv;
	private CheckBox checkBox;
	private Button OkBtn;
	private Button cancelBtn;
	private ImageButton closeBtn;
	/**
	 * Null means keep the text defined in the layout, because onCreate only overwrites a view for
	 * a non-null value.
	 */
	private String title = null;
	private String message = null;
	private String checkBoxText = null;
	private String okText = null;
	private String cancelText = null;
	private Context context;
	private OnCanelClickListener mOnCanelClickListener;
	private OnOkClickListener mOnOkClickListener;

	public FloatWithCheckBoxDialog(Context context) {
		// Uses the FloatDialog style; the context is kept for the app state lookup in onCreate.
		super(context, R.style.FloatDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_dialog_with_checkbox);

		titleTv = (TextView) findViewById(R.id.dialog_title);
		messageTv = (TextView) findViewById(R.id.dialog_message);
		checkBox = (CheckBox) findViewById(R.id.dialog_cb);
		OkBtn = (Button) findViewById(R.id.dialog_ok);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		closeBtn = (ImageButton) findViewById(R.id.dialog_close_btn);

		if (okText != null)
			OkBtn.setText(okText);
		if (cancelText != null)
			cancelBtn.setText(cancelText);
		if (title != null)
			titleTv.setText(title);
		if (message != null)
			messageTv.setText(message);
		if (checkBoxText != null)
			checkBox.setText(checkBoxText);
		// The initial checked state comes from the stored preference each time the dialog is
		// created; the dialog does not write it back and only hands the state to the listener.
		checkBox.setChecked(ServiceContainer.getInstance().getAppStateService().getDeleteLocalDoc(context));

		closeBtn.setOnClickListener(this);
		OkBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// A tap outside cancels the dialog without calling either listener; the window wraps its
		// content and is centered.
		setCanceledOnTouchOutside(true);
		Window dialog = getWindow();
		WindowManager.LayoutParams lp = dialog.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// The close button matches no case, so it only dismisses; both listeners are optional and
		// get the check box state read at click time.
		switch (v.getId()) {
		case R.id.dialog_cancel:
			if (mOnCanelClickListener != null) {
				mOnCanelClickListener.onClick(checkBox.isChecked());
			}
			break;
		case R.id.dialog_ok:
			if (mOnOkClickListener != null) {
				mOnOkClickListener.onClick(checkBox.isChecked());
			}
			break;
		}
		// Dismissal runs after the listener returns, for all three buttons.
		dismiss();
	}

	/**
	 * 复选框的文字 ，要在show之前设置
	 * 
	 * @param checkBoxText
	 */
	public void setCheckBoxText(String checkBoxText) {
		this.checkBoxText = checkBoxText;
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
	 * 设置title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// This overloads rather than overrides Dialog.setTitle, so it only stores the text for the
		// custom title view, and it must be called before the dialog is first shown.
		this.title = title;
	}

	/**
	 * 
	 * @param mOnOkClickListener
	 */
	public void setOnOkClickListener(OnOkClickListener mOnOkClickListener) {
		this.mOnOkClickListener = mOnOkClickListener;
	}

	/**
	 * 
	 * @param mOnCanelClickListener
	 */
	public void setOnCancelClickListener(OnCanelClickListener mOnCanelClickListener) {
		this.mOnCanelClickListener = mOnCanelClickListener;
	}

	/**
	 * 设置ok 按钮显示
	 * 
	 * @param okText
	 *            , 文字
	 * @param mOnOkClickListener
	 */
	public void setOnOkClickListener(String okText, OnOkClickListener mOnOkClickListener) {
		this.okText = okText;
		this.mOnOkClickListener = mOnOkClickListener;
	}

	/**
	 * 
	 * @param cancelText
	 * @param mOnCanelClickListener
	 */
	public void setOnCancelClickListener(String cancelText, OnCanelClickListener mOnCanelClickListener) {
		this.cancelText = cancelText;
		this.mOnCanelClickListener = mOnCanelClickListener;
	}

	/**
	 * OK点击接口
	 */
	public interface OnOkClickListener {
		/**
		 * isChecked is the check box state at the moment OK was pressed.
		 */
		public void onClick(boolean isChecked);
	}

	/**
	 * 取消按钮被点击了的监听器
	 */
	public interface OnCanelClickListener {
		public void onClick(boolean isChecked);
	}
}
