/*
 * Runs a database schema upgrade when the installed app's version code is higher than the one
 * stored in preferences. upgradeIfNeeded opens the sur_db database through the upgrade helper and
 * migrates it from the stored code to the current one. It then gives the application a new
 * DaoSession on the upgraded database. On either path the returned Observable emits the single
 * value -1.
 */
package business.surdoc.utils.upgrade;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import business.surdoc.SurApplication;
import business.solroza.utils.ServiceLocator;
import business.surdoc.utils.common.AppVersion;

import com.obnotro.storage.greenDao.DaoMaster;

import io.reactivex.Observable;

public class LocalUpgradeController {
    private Context context;

    public LocalUpgradeController(Context context) {
        this.context = context;
    }

    public Observable<Integer> upgradeIfNeeded() {
        int versionCode_current = AppVersion.getVersionCode(context);
        int versionCode_tmp = ServiceLocator.getInstance().getViewState().getPrefs().getVersionCode();
        Log.e("LocalUpgradeController","versionCode_current:"+versionCode_current);
        Log.e("LocalUpgradeController","versionCode_tmp:"+versionCode_tmp);
        if (versionCode_current > versionCode_tmp) {
            DaoMaster.UpgradeOpenHelper helper = new DaoMaster.UpgradeOpenHelper(SurApplication.getInstance(), "sur_db", null);
            // setWriteAheadLoggingEnabled exists only from API 16, hence the check. It is called
            // before getWritableDb opens the database.
            if (Build.VERSION.SDK_INT >= 16) {
                helper.setWriteAheadLoggingEnabled(false);
            }
            helper.onUpgrade(helper.getWritableDb(), versionCode_tmp, versionCode_current);
            SurApplication.getInstance().setDaoSession(new DaoMaster(helper.getWritableDb()).newSession());
            return buildUpgradeResult(versionCode_tmp, versionCode_current);
        }
        return Observable.just(-1);
    }

    private Observable<Integer> buildUpgradeResult(int versionCode_tmp, int versionCode_current) {
        return Observable.just(-1);
    }


}
