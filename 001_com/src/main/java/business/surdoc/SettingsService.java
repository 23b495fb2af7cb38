/*
 * Background worker service that polls the user's info: it requests it once, waits a minute after
 * each reply and requests again, saving each result that has a real name. The static subscription
 * and restartRequested flag are shared by the service callbacks and restartWork. After restartWork
 * disposes the poll and sets the flag, shouldStopService reports true and isWorkRunning reports
 * false. Failed requests do not end the poll, because each failure is replaced by an empty
 * UserResult.
 */
package business.surdoc;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;


import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.UserResult;
import com.obnotro.utils.RxUtils;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

public class SettingsService extends AbsWorkService {

    /**
     * Set by restartWork and returned by shouldStopService.
     */
    public static boolean restartRequested;
    /**
     * Handle of the current polling stream; isWorkRunning counts the work as running while it is
     * non-null and not disposed.
     */
    public static Disposable subscription;

    /**
     * Static, so it can be called without a service instance. Disposing the subscription stops the
     * polling, and the job alarm is cancelled as well.
     */
    public static void restartWork() {
        restartRequested = true;
        if (subscription != null)
            subscription.dispose();

        cancelJobAlarmSub();
    }

    /**
     * Binding is not supported, so this returns null.
     */
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return restartRequested;
    }

    @Override
    public void onServiceKilled(Intent intent) {

    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // fetch the user info, then repeat the request every minute
        subscription = Flowable.just(1L)
                .flatMap(new Function<Long, Publisher<UserResult>>() {
                    @Override
                    public Publisher<UserResult> apply(final Long aLong) throws Exception {
                        // onErrorReturnItem swaps a failed request for an empty UserResult, so a
                        // single network error does not end the polling.
                        return Api3Manager.getUserInfo().toFlowable(BackpressureStrategy.LATEST)
                                .map(new Function<HttpResult<UserResult>, UserResult>() {
                                    @Override
                                    public UserResult apply(HttpResult<UserResult> userResultHttpResult) throws Exception {
                                        return userResultHttpResult.getData();
                                    }
                                }).onErrorReturnItem(new UserResult());
                    }
                }).repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        // Each completion is delayed by one minute before resubscribing. Requests
                        // are therefore one minute apart counted from the end of the previous
                        // reply, not on a fixed schedule.
                        return objectFlowable.delay(1L, TimeUnit.MINUTES);
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only if the stream itself ends with completion or an error;
                        // disposing it through restartWork does not trigger this.
                        AbsWorkService.cancelJobAlarmSub();
                    }
                }).compose(RxUtils.computationMainFlowableTransformer())
                .subscribe(new Consumer<UserResult>() {
                    @Override
                    public void accept(UserResult userResult) throws Exception {
                        // Only results with a non-empty real name are stored in the view state.
                        // Any other result, such as an error placeholder without a name, is only
                        // logged.
                        if (!TextUtils.isEmpty(userResult.getRealName())) {
                            Log.e("SettingsService", userResult.getRealName() + "-" + userResult.getEncryption());
                            ServiceLocator.getInstance().getViewState().saveUserResult(userResult);
                        }else{
                            Log.e("SettingsService", "error");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SettingsService", String.valueOf(throwable.getMessage()));
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stopping goes through restartWork, which also sets restartRequested.
     */
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        restartWork();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return subscription != null && !subscription.isDisposed();
    }
}
