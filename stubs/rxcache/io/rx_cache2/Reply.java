package io.rx_cache2;

/** Stand-in for io.rx_cache2.Reply (RxCache, not served): the data a provider answers with. */
public final class Reply<T> {

    private final T data;

    public Reply(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
