// Stand-in for the remote services' result callback (com.tortetix.microservicesbase.ResultCallback).
package com.tortetix.microservicesbase;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
