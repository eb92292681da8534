package com.peltetra.framework;

/**
 * A user (login) plugin. GoogleWrapper keeps one when it is handed in as the adapter.
 */
public interface InterfaceUser {
}
