/* Stand-in for the pflockscreen library (not served by any registry): its security exception. */
package com.beautycoder.pflockscreen.security;

public class PFSecurityException extends Exception {
    public PFSecurityException(String message) {
        super(message);
    }
}
