/*
 * A floating dialog with a title, one text field, an OK button, a cancel button and a close
 * button. The setters only store values, and onCreate copies them onto the inflated views, so
 * callers set them before the dialog is first shown. Close and cancel run the cancel listener, and
 * OK runs the OK listener; each of these then dismisses the dialog. show and dismiss also switch
 * the soft keyboard on or off for the text field through PhoneUtil.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import business.solroza.R;

import com.jd.util.PhoneUtil;

/**
 * 可编辑的弹出对话框
 */
public class EditDialog extends Dialog implements View.OnClickListener{

	
	/**
	 * 点击OK按钮时的回调
	 */
	public static interface OnOkClickListener{
		public void onClick();
	}
	public static interface onCancelClickListener{
		void onClick();
	}
	private String title;
	private String editHint;
	private String editText;
	private TextView dialogTitle;
	private ImageButton dialogClose;
	private Button dialogCancel;
	private EditText dialogEdit;
	private Button dialogOk;
	
	private OnOkClickListener mOnOkClickListener;
    private onCancelClickListener monCancelClickListener;
	/**
	 * Visibility values for the OK and cancel buttons, applied in onCreate; both start visible.
	 */
	private int isOkBtnVisible = View.VISIBLE;
	private int isCancelVisible = View.VISIBLE;
	private String okButtonText;
	
	public EditDialog(Context context) {
		super(context, R.style.FloatDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.b2_0_dialog_edit);
		dialogTitle = (TextView)findViewById(R.id.dialog_title);
		dialogClose = (ImageButton)findViewById(R.id.dialog_close_btn);
		dialogCancel = (Button)findViewById(R.id.dialog_cancel);
		dialogEdit = (EditText)findViewById(R.id.dialog_edit);
		dialogOk = (Button)findViewById(R.id.dialog_ok);
		
		// A null field leaves the text from the layout in place.
		if(title != null) {
			dialogTitle.setText(title);
		}
		if(editHint != null) {
			dialogEdit.setHint(editHint);
		}
		
		if(editText != null) {
		    dialogEdit.setText(editText);
        }
		
		if(okButtonText != null) {
				dialogOk.setText(okButtonText);
		}
			
		dialogCancel.setOnClickListener(this);
		dialogClose.setOnClickListener(this);
		dialogOk.setOnClickListener(this);
		dialogOk.setVisibility(isOkBtnVisible);
		dialogCancel.setVisibility(isCancelVisible);
		
		// An outside touch cancels the dialog without going through onClick, so the cancel
		// listener is not called. The overridden dismiss still hides the keyboard.
		setCanceledOnTouchOutside(true);
		
		Window dialog = this.getWindow();
		// Override layout params
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = dialog.getAttributes();
		Display dp = windowManager.getDefaultDisplay();
		// The dialog takes 90% of the display width, so a 1080px screen gives 972px. Height wraps
		// the content.
		lp.width = (int) (dp.getWidth() * 0.9f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.setAttributes(lp);
	}
	
	public String getEditText() {
		// Reads the live field, so it works only after onCreate has inflated the layout.
		return dialogEdit.getText().toString();
	}
	
	public void setTitle(String title) {
		// Stored only; the title reaches the view in onCreate, so calls made later do not change a
		// dialog that is already created.
		this.title = title;
	}
	public void setEditHint(String editHint) {
		this.editHint = editHint;
	}
    public void setEditText(String editText) {
        this.editText = editText;
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The close icon and the cancel button share one path.
		case R.id.dialog_close_btn:
        case R.id.dialog_cancel:
			if(monCancelClickListener != null) {
				monCancelClickListener.onClick();
			}
			// Dismissing after the listener lets the listener still read getEditText.
			dismiss();
			break;
		case R.id.dialog_ok:
			if(mOnOkClickListener != null) {
				mOnOkClickListener.onClick();
			}
			dismiss();
			break;
		}
	}
	
	@Override
	public void show() {
		PhoneUtil.changeInputStatus(getContext(), dialogEdit, true);
		super.show();
	}
	
	@Override
	public void dismiss() {
		PhoneUtil.changeInputStatus(getContext(), dialogEdit, false);
		super.dismiss();
	}
	
	public void setOkButtonText(String s) {
		// Setting the OK text also sets the OK button to visible.
		isOkBtnVisible=View.VISIBLE;
		okButtonText = s;
	}
	
	public void setOnOkClickListener(OnOkClickListener listener) {
		isOkBtnVisible=View.VISIBLE;
		this.mOnOkClickListener = listener;
	}

    public void setonCancelClickListener(onCancelClickListener listener) {
        isCancelVisible = View.VISIBLE;
        this.monCancelClickListener = listener;
    }
    
    public void setCancelButtonVisible(boolean isShow) {
        // GONE removes the button from the layout as well as hiding it.
        isCancelVisible = isShow ? View.VISIBLE : View.GONE;
    }
}
