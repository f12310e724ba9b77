/*
 * Unchecked exception for parsing failures, so methods can throw it without declaring it.
 */
package com.galmeren.cargomanifest.exception;

public class CargoManifestParsingException extends RuntimeException {

    public CargoManifestParsingException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause so its stack trace is not lost.
     */
    public CargoManifestParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
