/*
 * Declares BaseListener, an interface with no members, so implementing it requires no methods.
 */
package com.minotia.Intelligentplant.callback;

public interface BaseListener {
}
