/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and forwards
 * them to UploadActivity. Each stream URI is turned into a file URI string: content URIs go
 * through the MediaStore DATA column, and other URIs are used as given. Files under the app's own
 * data directory are rejected. When the user stays signed in, the upload intent starts at once.
 * Otherwise the intent is parked in ServiceContainer (slot 1 for single, slot 2 for multiple), the
 * share flag is set and login opens for result, and onActivityResult later starts the parked
 * intent.
 */
package com.jd.solroza.dmv.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import business.solroza.R;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.login.ui.B2_0_LoginActivity;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;
import com.jd.util.T;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class ShareFileActivity extends BaseActivity {
	/**
	 * Extra key passed to the login activity so it knows it was opened from a share.
	 */
	public static final String IS_SHARE_FROM_OTHER_APP = "IS_SHARE_FROM_OTHER_APP";
	/**
	 * Text form of the EXTRA_STREAM value, set before the action is checked.
	 */
	private String str_content;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		HOLOTHEME = R.style.b2_0_style_Translucent;
		super.onCreate(savedInstanceState);

		// Read once here, this decides in every branch whether the upload starts now or waits for
		// login.
		boolean stay = ServiceContainer.getInstance().getAppStateService().isStaySignIn(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a stream extra, the final else branch shows the error and closes.
		if(bundle.get(Intent.EXTRA_STREAM) != null){
			str_content = bundle.get(Intent.EXTRA_STREAM).toString();
			if (intent.getAction().equals(Intent.ACTION_SEND)) {
				
				try {
					Uri uri = Uri.parse(str_content);
		
					// Content URIs need a query to find the real path, while any other scheme is
					// passed on as the original string.
					if (uri.getScheme().toString().compareTo("content") == 0) {
		
						String[] proj = { MediaStore.Images.Media.DATA };
		
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						// No cursor, no row, no DATA column or a null path all count as a missing
						// file, which the catch below turns into an error message and finish.
						if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0
								|| cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
							throw new FileNotFoundException(str_content);
						}
		
						int cursor_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		
						String filePath = cursor.getString(cursor_index);
							
						// Management stops before the close so the activity will not later try to
						// requery a closed cursor.
						stopManagingCursor(cursor);
						cursor.close();
			
						File file = new File(filePath);
						// Paths that resolve into the app's own data directory are rejected as if
						// missing.
						if (isInsideAppData(file)) {
							throw new FileNotFoundException(filePath);
						}
						
						// An absolute path such as /sdcard/a.jpg becomes the string
						// file:/sdcard/a.jpg.
						URI u = file.toURI();
						
						String str = u.toString();
						// The catch clauses below give the length and type limit exceptions their
						// own messages.
						ServiceContainer.getInstance().getLimitHelper(this).checkFileUriStringInLimit(str);
						
						final Intent i = new Intent(this, UploadActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true);
						i.putExtra("str_share_path", str);
						if(stay){
							startActivity(i);
							finish();
						}else {
							// The single-file intent goes into slot 1 and slot 2 is cleared, so
							// onActivityResult starts only this one.
							ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
							ServiceContainer.getInstance().setIntent_share_2(null);
							ServiceContainer.getInstance().setIntent_share_1(i);
							
							gotoLoginView();
						}
						
					} else {
							ServiceContainer.getInstance().getLimitHelper(this).checkFileUriStringInLimit(str_content);
							// Only file URIs with a path are checked against the data directory,
							// so other schemes go through unchecked.
							if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null
									&& isInsideAppData(new File(uri.getPath()))) {
								throw new FileNotFoundException(uri.getPath());
							}
							final Intent i = new Intent(this, UploadActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true);
							i.putExtra("str_share_path", str_content);
							
							if(stay){
								startActivity(i);
								finish();
							}else{
								ServiceContainer.getInstance().setIntent_share_1(i);
								ServiceContainer.getInstance().setIntent_share_2(null);
								ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
								
								gotoLoginView();
								
							}
		
					} 
				} catch (FileNotFoundException e) {
					T.show(ShareFileActivity.this, R.string.error_message_share_third_file);
					e.printStackTrace();
					finish();
				} catch (BeyondLengthLimitException e) {
					T.show(ShareFileActivity.this, R.string.error_message_openapi_upload_size_beyond_limit);
					e.printStackTrace();
					finish();
				} catch (BeyondTypeLimitException e) {
					T.show(ShareFileActivity.this, R.string.error_message_openapi_upload_type_beyond_limit);
					e.printStackTrace();
					finish();
				}
				
			} else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
				
				// Unlike the single branch, unusable entries are skipped silently, and the error
				// shows only when no entry survives.
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				ArrayList<String> imagePaths = new ArrayList<String>();
				for (Uri uri : imageUris) {
					if (uri.getScheme().toString().compareTo("content") == 0) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0
								&& !cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
							int cursor_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String filePath = cursor.getString(cursor_index);
							stopManagingCursor(cursor);
							cursor.close();
							File file = new File(filePath);
							// The path must name an existing regular file outside the app's data.
							if (file.exists() && file.isFile() && !isInsideAppData(file)) {
								imagePaths.add(file.toURI().toString());
							}
						}
					} else {
						URI uris = URI.create(uri.toString().replaceAll(" ", "%20"));
						File file = new File(uris);
						if (file.exists() && file.isFile() && !isInsideAppData(file)) {
							imagePaths.add(uris.toString());
						}
					}
				}
				
				if (imagePaths.size() == 0) {
					T.show(ShareFileActivity.this, R.string.error_message_share_third_file);
					finish();
				} else {
					final Intent i = new Intent(this, UploadActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true);
					i.putExtra("isMultiple", true);
					i.putStringArrayListExtra("str_share_path", imagePaths);
					
					if(stay){
						startActivity(i);
						finish();
					}else{
						// A multiple share uses slot 2 with slot 1 cleared, the mirror of the
						// single case.
						ServiceContainer.getInstance().setIntent_share_2(i);
						ServiceContainer.getInstance().setIntent_share_1(null);
						ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
						
						gotoLoginView();
						
					}
				}
			}
		} else {
			T.show(ShareFileActivity.this, R.string.error_message_share_third_file);
			finish();
		}
				
	}
	
	/**
	 * Runs when the login screen from gotoLoginView returns, and the result code is ignored. If
	 * the user is now signed in, the parked intent starts, with slot 1 checked before slot 2, and
	 * both slots are cleared. If not, the activity just finishes and the parked intents stay in
	 * ServiceContainer.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean stay = ServiceContainer.getInstance().getAppStateService().isStaySignIn(this);
		if(stay){
			if(ServiceContainer.getInstance().getIntent_share_1() != null){
				Intent intent = ServiceContainer.getInstance().getIntent_share_1();
				startActivity(intent);
			}else if(ServiceContainer.getInstance().getIntent_share_2() != null){
				Intent intent = ServiceContainer.getInstance().getIntent_share_2();
				startActivity(intent);
			}
			// Clearing both slots keeps this share from being replayed on a later return.
			ServiceContainer.getInstance().setIntent_share_1(null);
			ServiceContainer.getInstance().setIntent_share_2(null);
			
			finish();
		}else{
			finish();
		}
	}
	
	@Override
	protected void switchClick(final View v) {
		
	}
	
	/**
	 * Returns true when the file's canonical path lies under the app's data directory. Canonical
	 * paths resolve symlinks and "..", so /sdcard/../data/data/pkg/x still matches. The trailing
	 * separator stops a sibling such as /data/data/pkgX from matching /data/data/pkg. An
	 * IOException counts as inside, so callers reject the file.
	 */
	private boolean isInsideAppData(final File file) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return true;
		}
	}
	
	/**
	 * Uses request code 0, and the answer arrives in onActivityResult.
	 */
	private void gotoLoginView() {
		final Intent i = new Intent(this,B2_0_LoginActivity.class);
		i.putExtra(IS_SHARE_FROM_OTHER_APP, true);
		startActivityForResult(i,0);
	}
	
	/**
	 * Tells whether the path names an existing regular file, resolving content URIs through
	 * MediaStore as onCreate does. Any exception along the way yields false.
	 */
	private boolean checkFileExist(final String path){
		
		boolean result = false;
		
		try {
			Uri uri = Uri.parse(path);
			
			if (uri.getScheme().toString().compareTo("content") == 0) {
				
				String[] proj = { MediaStore.Images.Media.DATA };
				
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					
					int cursor_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					
					String filePath = cursor.getString(cursor_index);
					
					cursor.close();
					
					File file = new File(filePath);
					
					if(file.exists() && file.isFile()){
						result = true;
					}else{
						result = false;
					}
				} else {
					cursor.close();
					result = false;
				}

			} else {
				URI fileUri = URI.create(path);
				
				File file = new File(fileUri);
				
				if(file.exists() && file.isFile()){
					
					result = true;
					
				}else{
					
					result = false;
					
				}
				
			}

		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
}
