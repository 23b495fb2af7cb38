package io.rx_cache2;

/** Stand-in for io.rx_cache2.EvictProvider (RxCache, not served): when true, drops every answer the provider keeps before it is called. */
public class EvictProvider {

    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean isEvict() {
        return evict;
    }
}
