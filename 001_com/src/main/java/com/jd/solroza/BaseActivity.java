/*
 * Base screen for the app's fragment activities: it applies a theme before creation, registers
 * itself with the application object in onCreate and unregisters in finish and onDestroy, and can
 * install a custom action bar whose new-folder, settings and title controls call overridable
 * hooks. Clicks delivered to onClick go to the subclass's switchClick only if no other click was
 * accepted within clickDelayMillis. It also provides slide-in and slide-out animations for title
 * and bottom bars, one reusable progress dialog fragment guarded by the isShow flag, and dp and
 * pixel conversions.
 */
package com.jd.solroza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jd.solroza.dmv.ui.ProgressDialogFragment;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.settings.B2_0_SettingsActivity;
import com.jd.util.LogSolroZa;

import java.util.List;

public abstract class BaseActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	private ProgressDialogFragment dialogFragment;

	/**
	 * Read by onCreate when it calls setTheme, so a value assigned before onCreate runs takes
	 * effect.
	 */
	public int HOLOTHEME = R.style.b2_0_style;
	/**
	 * Stays null until initActionBar runs; both setTitle overloads use it to choose between the
	 * custom title text and the framework title.
	 */
	private View titleView;
	public static Boolean is_frist_application_start = true;

	protected final static int START_SETTINGS_REQUEST_CODE = 0;
	protected final static int LOGOUT_RESULT_CODE = 1;
	public Boolean if_frist = false;

	/**
	 * Set when a progress dialog add is committed and cleared on dismiss or cancel; it blocks a
	 * second add while the first transaction is still pending and isAdded still reports false.
	 */
	private boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogSolroZa.i("[BaseActivity]", "[onCreate]:" + this);
		// The theme must be set before super.onCreate so that views created from then on use it.
		setTheme(HOLOTHEME);
		super.onCreate(savedInstanceState);
		
		((SolrozaApplication) getApplication()).addActivity(this);
		
	}
	
	/**
	 * Replaces the home icon and title with the custom bar; setTitle writes to title_tv only after
	 * this has run, and reBackTitle needs the custom view it sets.
	 */
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		
		titleView = View.inflate(this, R.layout.file_list_title_bar, null);
		titleView.findViewById(R.id.new_folder_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				newFolder();
				
			}
			
		});
		titleView.findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goSettings();
			}
			
		});
		titleView.findViewById(R.id.title_tv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				titleClick(v);
			}
			
		});
		ab.setCustomView(titleView);
	}
	
	protected void testAction() {
		
	}
	
	
	protected void titleClick(View v) {
		
	}
	
	protected void newFolder() {
		
	}
	
	protected void goSettings() {
		Intent intent = new Intent(this, B2_0_SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The settings screen's result comes back through onActivityResult with
		// START_SETTINGS_REQUEST_CODE.
		startActivityForResult(intent, START_SETTINGS_REQUEST_CODE);
	}
	
	@Override
	public void setTitle(int titleId) {
		if(titleView != null) {
			TextView titleTv = (TextView)titleView.findViewById(R.id.title_tv);
			titleTv.setText(titleId);
		} else {
			super.setTitle(titleId);
		}
	}
	
	public void setTitle(String string) {
		if(titleView != null) {
			TextView titleTv = (TextView)titleView.findViewById(R.id.title_tv);
			titleTv.setText(string);
		} else {
			super.setTitle(string);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, before the superclass resume.
		ServiceContainer.getInstance().getAppStateService()
				.getIfPasslock(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Requests Integer.MAX_VALUE entries so no running service is left out, then returns true on
	 * the first exact, case-sensitive class-name match.
	 */
	protected boolean serviceIsStart(String service_name) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningServiceInfos.size(); i++) {
			if (service_name.equals(runningServiceInfos.get(i).service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void finish() {
		LogSolroZa.i("[BaseActivity]", "[finish]Activity:" + this);
		((SolrozaApplication) getApplication()).removeActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		LogSolroZa.i("[BaseActivity]", "[onDestroy]Activity:" + this);
		((SolrozaApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Receives every click that onClick lets through its delay guard.
	 */
	protected abstract void switchClick(View view);

	/**
	 * Cleared when a click is accepted and set again clickDelayMillis later by the handler in
	 * onClick.
	 */
	private boolean isCanClick = true;
	
	public int clickDelayMillis = 500;
	
	public void disAppearTitle(final View view) {
		// 8 is View.GONE, so a view that is already gone is left alone.
		if (view.getVisibility()!=8){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_disappear_y_up);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding waits for the animation to end so the slide stays visible while it
					// plays.
					view.setVisibility(View.GONE);
				}
			});
			// Cancels any animation still running on the view before starting the new one.
			view.clearAnimation();
			view.startAnimation(anim);
		}
	}
	
	public void appearTitle(View view) {
		// 0 is View.VISIBLE; the view is made visible before the animation starts so the slide can
		// be seen.
		if (view.getVisibility()!=0){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_appear_y_up);
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(anim);
		}
	}

	public void disAppearButtom(final View view) {
		// Same as disAppearTitle, but with the downward animation for a bottom bar.
		if (view.getVisibility()!=8){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_disappear_y_down);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.clearAnimation();
			view.startAnimation(anim);
		}
	}
	
	public void appearButtom(View view) {
		if (view.getVisibility()!=0){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_appear_y_down);
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(anim);
		}
	}
	
	protected void doSelectCancel() {
		
	}
	
	protected void doAllSelect() {
		
	}
	
	protected void disSelectAll() {
		
	}
	
	public void setChoiceTitle(int choiceSize) {
		// The count fills the placeholder in the b2_0_choice_title format string; for example, 3
		// selected items produce that string with 3 in it, and then the select buttons are
		// refreshed.
		setTitle(String.format(getString(R.string.b2_0_choice_title), choiceSize));
		setSelectBtn();
	}
	
	protected void setSelectBtn() {
		
	}
	
	/**
	 * Restores the normal bar by showing the new-folder and settings buttons and hiding the
	 * selection buttons; it needs the custom view set by initActionBar.
	 */
	public void reBackTitle() {
		getSupportActionBar().getCustomView().findViewById(R.id.new_folder_btn).setVisibility(View.VISIBLE);
		getSupportActionBar().getCustomView().findViewById(R.id.settings_btn).setVisibility(View.VISIBLE);
		getSupportActionBar().getCustomView().findViewById(R.id.select_cancel_btn).setVisibility(View.INVISIBLE);
		getSupportActionBar().getCustomView().findViewById(R.id.all_select_btn).setVisibility(View.INVISIBLE);
		Drawable drawableRight = getResources().getDrawable(R.drawable.spinner_down);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
		// size first.
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		final TextView titleTv = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.title_tv);
		titleTv.setCompoundDrawables(null, null, drawableRight, null);
	}
	
	protected void setEmptyView(Context context, ListView fileSystemListView) {
		
	}
	
	
	@SuppressWarnings("deprecation")
	public void showProgressDialog(boolean isCancelble,
			ProgressDialogFragment.OnCancelListener onCancelListener) {
		Log.e("showProgressDialog", "showProgressDialog");
		// One fragment is created lazily and reused; its onCancel override clears isShow so that a
		// later call can show it again.
		if (dialogFragment == null) {
			dialogFragment = new ProgressDialogFragment() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShow = false;
					super.onCancel(dialog);
				}

			};
		}
		// The listener is replaced on every call, even when the dialog is already showing.
		dialogFragment.setOnCancelListener(onCancelListener);
		Log.e("showProgressDialog", "isShow:" + isShow);
		if (!dialogFragment.isAdded() && !isShow) {
			Log.e("showProgressDialog", "Add");
			isShow = true;
			dialogFragment.setCancelable(isCancelble);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(dialogFragment, "");
			// commitAllowingStateLoss lets the dialog be added even after the activity's state has
			// been saved.
			ft.commitAllowingStateLoss();
		}
	}

	public void dismissProgressDialog() {
		if (dialogFragment != null && dialogFragment.isAdded()) {
			dialogFragment.dismissAllowingStateLoss();
		}
		// Cleared even when nothing was added, so a pending show is forgotten.
		isShow = false;
	}

	@Override
	public void onClick(View view) {
		// Ignore further clicks until clickDelayMillis has passed
		if (isCanClick) {
			isCanClick = false;
			switchClick(view);
			// The handler belongs to the calling thread; the posted runnable fires after
			// clickDelayMillis and sends a message that sets isCanClick again. With 500, a second
			// click 300 ms after the first is dropped, and one at 600 ms is handled.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					isCanClick = true;
				}
			};
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, clickDelayMillis);
		}
	}
	
	public void setClickDelayMillis(int time){
		clickDelayMillis=time;
	}
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 11 dp at
		// density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 31 px at density 2 gives 15.5 + 0.5 = 16 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	
	private int adjustTextSize (int Length,int hanzi,int daxie,int xiao,int number,int punctuation,int blank) {
		int goal = Length/(hanzi+ daxie*3/5 + xiao*3/5 + punctuation/4 + number/2 + blank/2);
		return goal;
	}
}
