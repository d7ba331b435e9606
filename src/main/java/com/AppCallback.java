package com;

/**
 * The application-level callback that MyApplication holds. Nothing calls its members.
 */
public interface AppCallback {
}
