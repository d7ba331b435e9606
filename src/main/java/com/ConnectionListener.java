package com;

/**
 * The type of AppCache's listener field. Nothing calls its members.
 */
public interface ConnectionListener {
}
