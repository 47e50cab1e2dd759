/* Stand-in for the pflockscreen library (served nowhere): its security exception. */
package com.beautycoder.pflockscreen.security;

public class PFSecurityException extends Exception {
}
