/*
 * Switches the app's skin through an RxJava Observable and reads the current skin name.
 * syncOnAction records a start time on SurApplication. It then restores the default theme for a
 * built-in skin, or asks SkinManager to load the named skin for any other skin. The returned
 * streams emit no items and only complete, so subscribers can react only to onComplete.
 */
package business.solroza.utils;

import android.text.TextUtils;

import business.surdoc.SurApplication;
import business.surdoc.presenter3.SkinAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class SessionUtils
{
    public static Observable<Integer> syncOnAction(final SkinAdapter.SkinItem skinItem)
    {
        return Observable.just(skinItem).flatMap(new Function<SkinAdapter.SkinItem, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(SkinAdapter.SkinItem skinItem) throws Exception {
                // startTime is set when the outer stream is subscribed, just before the skin work
                // begins.
                if (skinItem instanceof SkinAdapter.BuiltinSkin) {
                    SurApplication.getInstance().startTime = System.currentTimeMillis();
                    return clearSession();
                } else {
                    SurApplication.getInstance().startTime = System.currentTimeMillis();
                    return refreshSession(skinItem.getName());
                }
            }
        });
    }

    private static Observable<Integer> refreshSession(String skinName)
    {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Nothing runs until subscription. A failed load also just completes, so a
                // subscriber cannot tell success from failure by the stream alone.
                skin.manager.SkinManager.getInstance().loadSkin(skinName, new skin.manager.SkinManager.SkinLoaderListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(String errorType) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess() {
                        emitter.onComplete();
                    }
                }, 0);
            }
        });
    }

    private static Observable<Integer> clearSession()
    {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                skin.manager.SkinManager.getInstance().restoreDefaultTheme();
                emitter.onComplete();
            }
        });
    }

    /**
     * Returns the current skin name from SkinManager. It returns an empty string when the manager
     * is null or the name is empty, and it never returns null.
     */
    public static String getJwt()
    {
        skin.manager.SkinManager viewState = skin.manager.SkinManager.getInstance();
        if (null == viewState)
        {
            return "";
        }

        String jwt = viewState.getCurSkinName();
        if (TextUtils.isEmpty(jwt))
        {
            return "";
        }

        return jwt;
    }
}
