/*
 * Shows the settings of an existing share link and lets the user change them or send the link text
 * elsewhere; the link arrives as a ShareResult in the "bundle" extra. Switch changes and expiry
 * picks go to the DMV controller with this activity's handler, and the handler's messages merge
 * returned fields into shareResult and call setUIState to redraw every control. setUIState reads
 * shareResult only, so the screen shows the old values until a reply arrives. The copy, email and
 * send actions all build their text from shareResult through getShareString.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.openapi.services.ShareResult;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.util.T;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.app.ProgressDialog;

public class ShareActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener {
	
	private final static String	TAG = "ShareActivity";
	
	private TextView		validityPeriodText;
	private TextView		extraCodeText;
	
	private Switch          extraCodeSwitch;
	private Switch			downloadSwitch;
	
	private LinearLayout	wechatLayout;
	private LinearLayout	qqLayout;
	
	
	private int 			shareSelectorChildCount; 
	private XCFlowLayout 	shareSelectorLayout;
	
	/**
	 * Read from the "isDocment" key with a default of true; it is still false when logged at the
	 * start of onCreate, because the bundle has not been read yet.
	 */
	private boolean			isDocument;
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SET_SHARE_DATE = 1000;
	private static final int DIALOG_WAIT = 1;
	private static final int DIALOG_ERROR = 10000;
	private MyAlertDialog alertDialog;
	
	/**
	 * The single copy of the link state that every screen refresh and share text is built from;
	 * the handler updates it field by field rather than replacing it.
	 */
	private ShareResult shareResult;
	
	private ProgressDialog pd;
	/**
	 * Error taken from the latest 1006 handler message; onCreateDialog replaces it with a
	 * SolrozaException(0) when that message carried none.
	 */
	private SolrozaException exception;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    HOLOTHEME = R.style.b2_0_style_y;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_activity_share);
		
		Log.d(TAG,"isDocument  "+ isDocument);
		Bundle b = getIntent().getBundleExtra("bundle");
		
		// With no bundle the activity finishes and returns before any view is bound, so the rest
		// of the class can treat shareResult and the views as set.
		if(b != null){
			isDocument = b.getBoolean("isDocment",true);
			shareResult = (ShareResult) b.getSerializable("BUNDLE_SHARE_RESULT_KEY");
		}else{
			finish();
			Toast.makeText(this,"error", Toast.LENGTH_SHORT).show();
			return;
		}
		
		initActionBar();
		initUI();
		setUIState();
	}
	
	@Override
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		
		final View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		final ImageButton backBtn = (ImageButton)titleView.findViewById(R.id.actionbar_back_Btn);
		final TextView titleText = (TextView)titleView.findViewById(R.id.actionbar_title_text);
		backBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		Log.d(TAG,"isDocument  actionbar  "+ isDocument);
		// Picks the title string from the isDocument flag read in onCreate.
		titleText.setText(isDocument?R.string.b2_0_share_doc_title:R.string.b2_0_share_folder_title);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		
		ab.setCustomView(titleView);
		ab.show();
	}
	
	public void initUI(){
		// Clicks on this row and on the share rows below go to switchClick.
		findViewById(R.id.share_validity_period).setOnClickListener(this);
		validityPeriodText = ((TextView)findViewById(R.id.share_validity_period_text));
		extraCodeText = ((TextView)findViewById(R.id.share_extra_code_text));
		
        extraCodeSwitch = ((Switch)findViewById(R.id.share_extra_code_switch));
        extraCodeSwitch.setOnCheckedChangeListener(this);
        
		downloadSwitch = (Switch)findViewById(R.id.share_download_switch);
		downloadSwitch.setOnCheckedChangeListener(this);
		
        findViewById(R.id.share_copy_link_layout).setOnClickListener(this);
        findViewById(R.id.share_email_layout).setOnClickListener(this);
        findViewById(R.id.share_other_layout).setOnClickListener(this);
        
        wechatLayout = (LinearLayout) findViewById(R.id.share_wechat_layout);
        wechatLayout.setOnClickListener(ShareActivity.this);
        
        qqLayout = (LinearLayout) findViewById(R.id.share_qq_layout);
        qqLayout.setOnClickListener(ShareActivity.this);
        
        shareSelectorLayout = (XCFlowLayout) findViewById(R.id.share_selector_layout);
        
	}

	/**
	 * Redraws every control from shareResult; the handler calls it again after each reply so the
	 * screen matches the merged state.
	 */
	private void setUIState() {
		showValidityPeriod();
		setCodeState();
		setDownloadState();
		setShareSelectorState();
		
	}
	/**
	 * Removes the qqLayout or wechatLayout tile from the flow layout when the matching package is
	 * not installed, so only tiles whose target app is present can be tapped.
	 */
	private void setShareSelectorState() {
		if(!checkApkExist(this,"com.tencent.mobileqq")) {
			 shareSelectorChildCount--;
			 shareSelectorLayout.removeView(qqLayout);
		}
		if(!checkApkExist(this,"com.tencent.mm")) {
			shareSelectorChildCount--;
			shareSelectorLayout.removeView(wechatLayout);
		}
	}
	private void setCodeState() {
		// The listener is detached while the switch is set in code, so redrawing does not call
		// onCheckedChanged and send another request to the server.
		extraCodeSwitch.setOnCheckedChangeListener(null);
		if(shareResult.getIsPassword()==1){
			extraCodeSwitch.setChecked(true);
			extraCodeText.setText(shareResult.getPassword());
		}else{
			extraCodeSwitch.setChecked(false);
			extraCodeText.setText("");
		}
		extraCodeSwitch.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Uses the same detach, set, reattach order as setCodeState, for the same reason.
	 */
	private void setDownloadState() {
		downloadSwitch.setOnCheckedChangeListener(null);
		downloadSwitch.setChecked(shareResult.getIsDownload() == 1);
		downloadSwitch.setOnCheckedChangeListener(this);
		
	}
	private void showValidityPeriod() {
		// An expiry of "0" means the link has no end date; any other value is parsed as epoch
		// milliseconds and formatted with the pattern from resources.
		if(shareResult.getExpireTime().equals("0")){
			validityPeriodText.setText(R.string.b2_0_share_validity_period_forever);
		}else{
			Log.d(TAG, shareResult.getExpireTime() );
			Date date = new Date(Long.parseLong(shareResult.getExpireTime()));
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.b2_0_share_dateformat));
	        validityPeriodText.setText(format.format(date));
		}
	}
	
	/**
	 * Each switch sends the new value for the flag it controls and resends every other flag as
	 * stored in shareResult; shareResult itself changes only when the reply reaches the handler.
	 */
	@Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.share_extra_code_switch:
            	ServiceContainer.getInstance().getDMVController(this).setShareLinkPasswordPermission(shareResult.getId(), shareResult.getIsDownload() == 1? true:false, (isChecked?true:false), shareResult.getIsPreview()==1?true:false, shareResult.getPassword(), handler);
            	
                break;
            case R.id.share_download_switch:
            	// Same call pattern as the password switch, with the download flag taken from
            	// isChecked.
            	ServiceContainer.getInstance().getDMVController(this).setShareLinkDownloadPermission(shareResult.getId(), isChecked, shareResult.getIsPassword() == 1 ? true: false, shareResult.getIsPreview() == 1 ?true:false, shareResult.getPassword(), handler);
            	
                break;
            default:
                break;
        }
        
    }
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not known;
	 * GET_UNINSTALLED_PACKAGES also counts packages that were removed but kept their data.
	 */
	private boolean checkApkExist(final Context context, final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Builds the dialog for each id handed to showDialog; ids this class does not handle go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			// With no exception stored, an error built from code 0 supplies the title and message
			// resources.
			if (exception == null) {
				exception = new SolrozaException(0);
			}
			
		    // The alert is shown here directly, and dialog stays null for this id.
		    alertDialog = new MyAlertDialog(this);
		    
		    alertDialog.setTitle(getString(exception.getErrorName()));
		    
		    String m = exception.getMessage();
            // The exception's own message is preferred; its message resource is used only when
            // that message is empty.
            alertDialog.setMessage(TextUtils.isEmpty(m)?getString(exception.getErrorMsgId()):m);
    			
    		alertDialog.setCancelButton(getString(R.string.Close), null);
    		alertDialog.show();
			break;
		case DIALOG_WAIT:
			    pd = new ProgressDialog(this);
	            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pd.setMessage(getString(R.string.please_wait));
	            pd.setCanceledOnTouchOutside(false);
	            // Cancelling the wait spinner with the back key cancels the controller's pending
	            // work.
	            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    @Override
					public void onCancel(final DialogInterface dialog) {
						ServiceContainer.getInstance().getDMVController(ShareActivity.this).cancel();
					}
				});
			    dialog = pd;
			break;
		case DIALOG_SET_SHARE_DATE:
			// The picker starts from the stored expiry, or from 0 when the link has no expiry.
			long defaultTime = 0l;
			if(!shareResult.getExpireTime().equals("0")){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(shareResult.getExpireTime()));
				defaultTime = calendar.getTimeInMillis();
			}
			final B2_0_ShareLinkDatepickerDialog datePicker = new B2_0_ShareLinkDatepickerDialog(this,defaultTime);
			dialog = datePicker;
			datePicker.setCancelable(false);
			datePicker.setCanceledOnTouchOutside(false);
			datePicker.setTitle(getString(R.string.dialog_share_title));
			datePicker.setOnDateClickListener(new B2_0_ShareLinkDatepickerDialog.OnDateClickListener() {
					@Override
					public void onClick(final int year, final int month, final int day) { 
						Log.d(TAG, "year:"+year +" month:"+month+" day:"+day);
						// A year of -1 from the picker clears the expiry by sending "0"; any other
						// date is sent as 23:59:59 local time on the chosen day.
						if(year == -1 ){
			            	ServiceContainer.getInstance().getDMVController(ShareActivity.this).setShareParameters(shareResult.getId(), "0", shareResult.getPassword(), shareResult.getShareLink(),true,handler);
			            }else{
			            	Calendar cc = Calendar.getInstance();
							cc.set(Calendar.YEAR,year);
							cc.set(Calendar.MONTH, month);
							cc.set(Calendar.DATE, day);
							cc.set(Calendar.HOUR_OF_DAY,23);
							cc.set(Calendar.MINUTE, 59);
							cc.set(Calendar.SECOND, 59);
							ServiceContainer.getInstance().getDMVController(ShareActivity.this).setShareParameters(shareResult.getId(), String.valueOf(cc.getTimeInMillis()),shareResult.getPassword(),shareResult.getShareLink(),true,handler);
			            }
						
						// Redraws from the current shareResult; the new expiry appears once the
						// 1002 reply updates shareResult and calls setUIState.
						showValidityPeriod();
						// Removing the dialog makes showDialog build it again next time, so the
						// picker always opens on the latest stored expiry.
						removeDialog(DIALOG_SET_SHARE_DATE);
					}
			
			});
			datePicker.setOnDateCancelListener(new B2_0_ShareLinkDatepickerDialog.OnDateCancelListener() {
					
					@Override
					public void onClick() {
						removeDialog(DIALOG_SET_SHARE_DATE);
					}
				});
			break;
		default:
			dialog = super.onCreateDialog(id,args);
			break;
		}
		return dialog;
	}
	
	/**
	 * Starts from the bare link, then wraps it in two steps; with both a password and an expiry
	 * the result is dialog_share_time(dialog_share_content(link, password), formatted date).
	 */
	private String getShareString(){
		String sendString = shareResult.getShareLink();
		if(shareResult.getIsPassword() == 1){
			sendString = getString(R.string.dialog_share_content, new String[]{shareResult.getShareLink(),shareResult.getPassword()});
		}
		if(!shareResult.getExpireTime().equals("0")){
			Date date = new Date(Long.parseLong(shareResult.getExpireTime()));
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.b2_0_share_dateformat));
			sendString = getString(R.string.dialog_share_time, new String[]{sendString,format.format(date)});
		}
		return sendString;
	}
	
	/**
	 * Runs replies from the DMV controller, keyed on msg.arg1, on the main thread, where
	 * showDialog and the view updates are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1003) {
				// 显示等待对话框
				showDialog(ShareActivity.DIALOG_WAIT);
			} else if(msg.arg1 == 1006){					
				// When this reply carries a ShareResult, it is posted again to this handler as
				// 1044, so the flags are synced after the error dialog is shown.
				removeDialog(ShareActivity.DIALOG_WAIT);
				if(msg.getData().getSerializable("BUNDLE_SHARE_RESULT_KEY") != null){
					// 强制更新缓存
					Message m = handler.obtainMessage();
					m.arg1 = 1044;
					Bundle b = new Bundle();
					b.putSerializable("BUNDLE_SHARE_RESULT_KEY",msg.getData().getSerializable("BUNDLE_SHARE_RESULT_KEY"));
					m.setData(b);
					sendMessage(m);
				}
				// 显示详细错误信息，用于弹出对话框
				exception = (SolrozaException) msg.getData().getSerializable("BUNDLE_DATA_ERROR_TITLE");
				showDialog(ShareActivity.DIALOG_ERROR);
			} else if(msg.arg1 == 1005){
				Log.d(TAG,"remove Dialog");
				removeDialog(ShareActivity.DIALOG_WAIT);
			} else if(msg.arg1 == 1044){
				// Copies only the password, preview and download flags from the reply, then
				// redraws.
				ShareResult s = (ShareResult)msg.getData().getSerializable("BUNDLE_SHARE_RESULT_KEY");
				shareResult.setIsPassword(s.getIsPassword());
				shareResult.setIsPreview(s.getIsPreview());
				shareResult.setIsDownload(s.getIsDownload());
				setUIState();
			} else if(msg.arg1 == 1002){
				// Copies the password, expiry, id, link and state from the reply, leaving the
				// three flags as they were.
				ShareResult s = (ShareResult)msg.getData().getSerializable("BUNDLE_SHARE_RESULT_KEY");
				shareResult.setPassword(s.getPassword());
				shareResult.setExpireTime(s.getExpireTime());
				shareResult.setId(s.getId());
				shareResult.setShareLink(s.getShareLink());
				shareResult.setState(s.getState());
				setUIState();
				// 重设完成，移去waitDialog
				removeDialog(ShareActivity.DIALOG_WAIT);
			}
		}
	};
	
	/**
	 * Handles clicks on the rows registered in initUI; every share row sends the same
	 * getShareString text.
	 */
	@Override
	protected void switchClick(final View v){
		switch(v.getId()){
			case R.id.share_copy_link_layout:
				ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The clipboard gets the full text from getShareString, password and expiry
				// included, not only the link.
				ClipData clipData = ClipData.newPlainText("text",getShareString());
				cbm.setPrimaryClip(clipData);
				T.show(this, R.string.b2_0_share_copy_link_toast);
				break;
			case R.id.share_email_layout:
				// A mailto: URI with ACTION_SENDTO offers only apps that handle email; the text
				// goes in EXTRA_TEXT and the subject is empty.
				Uri uri = Uri.parse("mailto:");
				Intent shareEmailIntent = new Intent(Intent.ACTION_SENDTO,uri);
				shareEmailIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
				shareEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				startActivity(Intent.createChooser(shareEmailIntent, getText(R.string.b2_0_share_selector_title)));
				break;
			case R.id.share_wechat_layout:
				Intent shareWeChatQQIntent = new Intent();
				shareWeChatQQIntent.setAction(Intent.ACTION_SEND);
				shareWeChatQQIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
				// setPackage limits the send to one app; the tile exists only if
				// setShareSelectorState found that package installed.
				shareWeChatQQIntent.setPackage("com.tencent.mm");
				shareWeChatQQIntent.setType("text/*");
				startActivity(Intent.createChooser(shareWeChatQQIntent, getText(R.string.b2_0_share_selector_title)));
				break;
			case R.id.share_qq_layout:
				Intent shareQQIntent = new Intent();
				shareQQIntent.setAction(Intent.ACTION_SEND);
				shareQQIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
				shareQQIntent.setPackage("com.tencent.mobileqq");
				shareQQIntent.setType("text/*");
				startActivity(Intent.createChooser(shareQQIntent, getText(R.string.b2_0_share_selector_title)));
				break;
			case R.id.share_other_layout:
				Intent shareOtherIntent = new Intent();
				shareOtherIntent.setAction(Intent.ACTION_SEND);
				shareOtherIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
				// With no package set, the chooser lists every app that accepts a text send.
				shareOtherIntent.setType("text/*");
				startActivity(Intent.createChooser(shareOtherIntent, getText(R.string.b2_0_share_selector_title)));
				break;
			case R.id.share_validity_period:
				// Opens the expiry picker built in onCreateDialog under DIALOG_SET_SHARE_DATE.
				showDialog(DIALOG_SET_SHARE_DATE, null);
				
				break;
			default:
				break;
		}
	}
	
	
}
