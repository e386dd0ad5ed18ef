package com.dortera.library.net.neterror;

/**
 * A failed request as ApiClient hands it to ApiCallback.onError: its message is fit to show the
 * user, and its cause is the failure itself.
 */
public class Throwable extends Exception {

    public Throwable(String message, java.lang.Throwable cause) {
        super(message, cause);
    }
}
