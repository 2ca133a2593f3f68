// Stand-in for the remote services' checked exception thrown when the request could not be processed (com.tortetix.microservicesbase.exception.ProcessException).
package com.tortetix.microservicesbase.exception;

public class ProcessException extends Exception {
}
