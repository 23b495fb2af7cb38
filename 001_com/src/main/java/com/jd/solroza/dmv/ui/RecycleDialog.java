/*
 * Builds a confirmation dialog with a title, a message, a cancel button, a close button and an OK
 * button, laid out at its natural size in the middle of the screen. The setters only store text,
 * and onCreate copies it into the views, so the setters must be called before the dialog is first
 * shown. Close and cancel only dismiss the dialog, while OK runs the optional listener and then
 * dismisses.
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
import android.widget.ImageButton;
import android.widget.TextView;

import business.solroza.R;

public class RecycleDialog  extends Dialog implements View.OnClickListener{
	
	private TextView dialogTitle;
	private TextView dialogMessage;
	private Button dialogCancel;
	private Button dialogOK;
	private ImageButton dialogClose;
	
	
	
	private String title;
	private String message;
	private String OKText;
	
	private onOKClickListener monOKClickListener; 
	
	public RecycleDialog(Context context) {
		// Uses the FloatDialog style for the window's look.
		super(context, R.style.FloatDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_dialog_recycle);
		
		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogClose = (ImageButton) findViewById(R.id.dialog_close_btn);
		dialogMessage = (TextView) findViewById(R.id.dialog_message);
		dialogCancel = (Button) findViewById(R.id.dialog_cancel);
		dialogOK = (Button) findViewById(R.id.dialog_ok);
		
		
		
		
		// A null value leaves the text that the layout supplies.
		if(title!=null){
			dialogTitle.setText(title);
		}
		
		if(message!=null){
			dialogMessage.setText(message);
		}
		if(OKText!=null){
			dialogOK.setText(OKText);
		}
		
		dialogCancel.setOnClickListener(this);
		dialogClose.setOnClickListener(this);
		dialogOK.setOnClickListener(this);
		
		setCanceledOnTouchOutside(true);
		
		// The size and gravity are set after setContentView, so WRAP_CONTENT measures the content
		// that is already inflated.
		Window dialog = getWindow();  
        WindowManager.LayoutParams lp = dialog.getAttributes();  
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        lp.gravity = Gravity.CENTER;  
        dialog.setAttributes(lp);  
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.dialog_close_btn:
			this.dismiss();
			break;
		case R.id.dialog_cancel:
			this.dismiss();
			break;
		// The listener runs before dismiss, so it still sees the dialog as showing; without a
		// listener OK just closes.
		case R.id.dialog_ok:
			if(monOKClickListener!=null){
				
				monOKClickListener.onClick();
			}
			
			this.dismiss();
			break;
		default:
			break;
		}
		
	}

	
	
	public void setOnOKClickListener(onOKClickListener monOKClickListener) {
		this.monOKClickListener = monOKClickListener;
	}
	/**
	 * Takes a String, so it overloads Dialog's setTitle(CharSequence) rather than replacing it; it
	 * sets only the text that onCreate will show.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setOKText(String oKText) {
		OKText = oKText;
	}
	
	public interface onOKClickListener{
		void onClick();
	}

}
