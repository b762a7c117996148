package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's (com.clj.fastble) error type: what failed in a scan, a connection, a
 * notify or a write, handed to the callbacks.
 */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
