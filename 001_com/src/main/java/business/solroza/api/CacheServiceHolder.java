/*
 * Lazily builds a single RxCache proxy for the UserDeptCache interface on the first getInstance
 * call. Entries are persisted as Gson JSON under the app's files directory, and expired entries
 * are still returned when the loader cannot supply fresh data.
 */
package business.solroza.api;

import business.surdoc.SurApplication;
import business.solroza.utils.UserDeptCache;

import io.rx_cache2.internal.RxCache;

public class CacheServiceHolder {

    private static UserDeptCache instance;

    public static UserDeptCache getInstance() {
        if (instance == null) {
            instance = new RxCache.Builder()
                .useExpiredDataIfLoaderNotAvailable(true)
                .setMaxMBPersistenceCache(100_000)
                .persistence(SurApplication.getInstance().getFilesDir(), new io.victoralbertos.jolyglot.GsonSpeaker())
                .using(UserDeptCache.class);

        }
        return instance;
    }

}
