/*
 * Receives one file shared from another app, makes sure the user is signed in, then hands the file
 * to the folder-select-and-upload screen. onCreate leaves early when the stream extra is missing,
 * the action is not ACTION_SEND, or the stream text is empty. Signed-out users go through
 * LoginActivity first, and onActivityResult reads the sign-in flag again to either upload or
 * finish.
 */
package business.surdoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import business.solroza.account.AccountManager;
import business.solroza.settings.UserSettings;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;

import com.obnotro.utils.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReceiverPhoneShareActivity extends AppCompatActivity {

    private String receiveString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up Fresco, greenDAO and networking on the application object before the account
        // lookups below.
        initServices();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Object object = bundle.get(Intent.EXTRA_STREAM);
        if(object == null){
            ToastUtil.showToastById(this,R.string.only_support_file);
            finish();
            return;
        }
        // The stream extra is kept as text and parsed back into a Uri only in goUpload.
        receiveString = object.toString();
        String action = intent.getAction();
        if(!action.equals(Intent.ACTION_SEND)) {
            finish();
            return;
        }

        if(TextUtils.isEmpty(receiveString)){
            finish();
            return;
        }

        AccountManager viewState = ServiceLocator.getInstance().getViewState();
        UserSettings status = viewState.getPrefs();
        boolean isLogin = status.isStaySignin();
        Logger2.log("ShareFileActivity", "receiveString:" + receiveString);
        if(!isLogin) {
            //未登录状态，首先登陆，最后执行到upload。
            goLogin();
        }else{
            //已经登陆了，直接上传
            goUpload();
        }
    }

    private void initServices(){
        SurApplication.getInstance().initFresco();
        SurApplication.getInstance().initGreenDao();
        SurApplication.getInstance().initNetwork();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager viewState = ServiceLocator.getInstance().getViewState();
        UserSettings status = viewState.getPrefs();
        // After login returns, the stay-signed-in preference is checked rather than the result
        // code. A return that leaves it unset ends this activity.
        boolean isLogin = status.isStaySignin();
        Logger2.log("ShareFileActivity", "receiveString:" + receiveString);
        if(!isLogin) {
            finish();
        }else{
            //已经登陆了，直接上传
            goUpload();
        }
    }
    private void goLogin(){
        Logger2.log("ShareFileActivity", "goLogin");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_GO_ROOT", false);
        // onActivityResult does not check request code 1, so any returning result leads to the
        // sign-in check.
        startActivityForResult(intent, 1);
    }

    private void goUpload(){
        Logger2.log("ShareFileActivity", "goUpload");
        String pathName = FileUtils.getPathFromUri(Uri.parse(receiveString), getContentResolver());
        File file = new File(pathName);
        // Files under this app's own data directory are refused with the same toast as a missing
        // stream.
        if (isInAppDataDir(file)) {
            ToastUtil.showToastById(this, R.string.only_support_file);
            finish();
            return;
        }
        ArrayList list = new ArrayList<>();
        list.add(FileUtils.toLocalFileInfo(file));
        Intent intent = new Intent(this, FolderSelectAndUploadActivity.class);
        intent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(0));
        // The file list travels through FileListHolder rather than the intent. It is stored before
        // the next screen starts so that screen can read it.
        FileListHolder.setFiles(list);
        startActivity(intent);
        finish();
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links before comparing. The
     * appended separator keeps a sibling such as /d/app2/x from matching /d/app, while /d/app and
     * /d/app/files/x both match. An IOException counts as inside, so the file is refused.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

}
