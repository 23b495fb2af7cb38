package io.rx_cache2;

/** Stand-in for io.rx_cache2.DynamicKeyGroup (RxCache, not served): the key and group a provider's answer is kept under. */
public final class DynamicKeyGroup {

    private final Object dynamicKey;
    private final Object group;

    public DynamicKeyGroup(Object dynamicKey, Object group) {
        this.dynamicKey = dynamicKey;
        this.group = group;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }

    public Object getGroup() {
        return group;
    }
}
