package com.brisaro.common.exceptions;

/**
 * Thrown when the Tango SDK answers with one of its outage codes (internal error, address book
 * timeout or busy).
 */
public class TangoServiceUnavailableException extends Exception {
}
