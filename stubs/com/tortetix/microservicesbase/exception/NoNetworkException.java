// Stand-in for the remote services' checked exception thrown when no network is available (com.tortetix.microservicesbase.exception.NoNetworkException).
package com.tortetix.microservicesbase.exception;

public class NoNetworkException extends Exception {
}
