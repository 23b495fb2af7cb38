package business.solroza.utils;

import android.text.TextUtils;

import business.solroza.SurApplication;
import business.solroza.presenter3.SkinAdapter;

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
                a.a.b_2.a().a(skinName, new a.a.b_2.b() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(String errorType) {
                        emitter.onComplete();
                    }

                    @Override
                    public void b() {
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
                a.a.b_2.a().e();
                emitter.onComplete();
            }
        });
    }

    public static String getJwt()
    {
        a.a.b_2 viewState = a.a.b_2.a();
        if (null == viewState)
        {
            return "";
        }

        String jwt = viewState.d();
        if (TextUtils.isEmpty(jwt))
        {
            return "";
        }

        return jwt;
    }
}
