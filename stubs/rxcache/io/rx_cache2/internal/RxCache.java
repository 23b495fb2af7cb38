/*
 * Unlike RxCache, this stub reads the data type as if every provider returned
 * Observable<Reply<Data>>, whereas RxCache also accepts a plain Observable<Data>. Its Reply also
 * carries no source telling memory, disk and loader apart.
 */
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;
import io.victoralbertos.jolyglot.JolyglotGenerics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for io.rx_cache2.internal.RxCache (RxCache, not served): implements a providers interface whose methods
 * take the loader Observable, an optional DynamicKeyGroup and an EvictProvider. Each answer is kept per method and
 * key, in memory and as JSON in the persistence directory, and served while its @LifeCache lasts; an EvictProvider
 * with true drops the method's answers first. When the loader fails, an expired answer is served if allowed.
 */
public final class RxCache {

    private final Builder builder;
    private final Map<String, Record> memory = new ConcurrentHashMap<>();

    private RxCache(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {

        private boolean useExpiredDataIfLoaderNotAvailable;
        private Integer maxMBPersistenceCache;
        private File cacheDirectory;
        private JolyglotGenerics jolyglot;

        public Builder useExpiredDataIfLoaderNotAvailable(boolean useExpiredDataIfLoaderNotAvailable) {
            this.useExpiredDataIfLoaderNotAvailable = useExpiredDataIfLoaderNotAvailable;
            return this;
        }

        public Builder setMaxMBPersistenceCache(Integer maxMBPersistenceCache) {
            this.maxMBPersistenceCache = maxMBPersistenceCache;
            return this;
        }

        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            this.cacheDirectory = cacheDirectory;
            this.jolyglot = jolyglot;
            return new RxCache(this);
        }
    }

    private static final class Record {
        final Object data;
        final long savedAt;

        Record(Object data, long savedAt) {
            this.data = data;
            this.savedAt = savedAt;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> classProviders) {
        return (T) Proxy.newProxyInstance(classProviders.getClassLoader(), new Class<?>[]{classProviders},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return provide(method, args);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private Observable<Reply<Object>> provide(Method method, Object[] args) {
        Observable<Object> loader = null;
        String key = method.getName();
        boolean evict = false;
        // Only a DynamicKeyGroup extends the key, and a plain DynamicKey argument is ignored. Any
        // EvictProvider, including the dynamic-key kinds, drops every answer of the method,
        // whereas RxCache evicts just that key or group.
        for (Object arg : args) {
            if (arg instanceof Observable) {
                loader = (Observable<Object>) arg;
            } else if (arg instanceof DynamicKeyGroup) {
                key += "$d$" + ((DynamicKeyGroup) arg).getDynamicKey() + "$g$" + ((DynamicKeyGroup) arg).getGroup();
            } else if (arg instanceof EvictProvider) {
                evict = ((EvictProvider) arg).isEvict();
            }
        }
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        final long lifeMillis = lifeCache == null ? Long.MAX_VALUE : lifeCache.timeUnit().toMillis(lifeCache.duration());
        // Observable<Reply<Data>>: the type of Data, to read the kept JSON back
        final Type dataType = ((ParameterizedType) ((ParameterizedType) method.getGenericReturnType())
                .getActualTypeArguments()[0]).getActualTypeArguments()[0];
        final String recordKey = key;
        final String providerKey = method.getName();
        final boolean evictFirst = evict;
        final Observable<Object> load = loader;
        return Observable.defer(new Callable<ObservableSource<Reply<Object>>>() {
            @Override
            public ObservableSource<Reply<Object>> call() {
                if (evictFirst) {
                    evict(providerKey);
                }
                final Record record = read(recordKey, dataType);
                if (record != null && System.currentTimeMillis() - record.savedAt < lifeMillis) {
                    return Observable.just(new Reply<>(record.data));
                }
                return load.map(new Function<Object, Reply<Object>>() {
                    @Override
                    public Reply<Object> apply(Object data) {
                        save(recordKey, data, dataType);
                        return new Reply<>(data);
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<Reply<Object>>>() {
                    @Override
                    public ObservableSource<Reply<Object>> apply(Throwable error) {
                        if (record != null && builder.useExpiredDataIfLoaderNotAvailable) {
                            return Observable.just(new Reply<>(record.data));
                        }
                        return Observable.error(error);
                    }
                });
            }
        });
    }

    private void evict(String providerKey) {
        for (String key : memory.keySet()) {
            if (key.startsWith(providerKey)) {
                memory.remove(key);
            }
        }
        File[] files = builder.cacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(providerKey)) {
                    file.delete();
                }
            }
        }
    }

    private Record read(String key, Type dataType) {
        Record record = memory.get(key);
        File file = file(key);
        if (record == null && file.exists()) {
            try {
                Object data = builder.jolyglot.fromJson(new String(readAll(file), "UTF-8"), dataType);
                record = new Record(data, file.lastModified());
                memory.put(key, record);
            } catch (Exception e) {
                file.delete();
            }
        }
        return record;
    }

    private void save(String key, Object data, Type dataType) {
        long now = System.currentTimeMillis();
        memory.put(key, new Record(data, now));
        // Here a full cache directory just stops disk writes, and a null limit means no limit.
        // RxCache instead evicts stored records as it nears the limit and defaults to 100 MB when
        // none is set.
        if (builder.maxMBPersistenceCache != null && usedMB() >= builder.maxMBPersistenceCache) {
            return;
        }
        File file = file(key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(builder.jolyglot.toJson(data, dataType).getBytes("UTF-8"));
        } catch (IOException e) {
            file.delete();
            return;
        }
        file.setLastModified(now);
    }

    private long usedMB() {
        long bytes = 0;
        File[] files = builder.cacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                bytes += file.length();
            }
        }
        return bytes / (1024 * 1024);
    }

    private File file(String key) {
        try {
            return new File(builder.cacheDirectory, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        }
    }
}
