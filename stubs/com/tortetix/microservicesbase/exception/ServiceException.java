// Stand-in for the remote services' checked exception thrown when the service is not available (com.tortetix.microservicesbase.exception.ServiceException).
package com.tortetix.microservicesbase.exception;

public class ServiceException extends Exception {
}
