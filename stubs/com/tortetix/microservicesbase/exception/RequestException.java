// Stand-in for the remote services' checked exception thrown when the request is not valid (com.tortetix.microservicesbase.exception.RequestException).
package com.tortetix.microservicesbase.exception;

public class RequestException extends Exception {
}
