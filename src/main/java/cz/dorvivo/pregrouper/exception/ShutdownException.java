package cz.dorvivo.pregrouper.exception;

/**
 * Thrown when client input or arguments cause invalid behavior, and the program should shutdown.
 */
public class ShutdownException extends RuntimeException {
    /**
     * getMessage returns null for exceptions created this way.
     */
    public ShutdownException() {
    }

    public ShutdownException(String message) {
        super(message);
    }
}
