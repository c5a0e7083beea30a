/*
 * Callbacks from SermonsService: an error text, or the finished call's type with its data.
 */
package com.evbevik.deepen.services;

import com.evbevik.deepen.data.SermonsServiceData;

public interface SermonsServiceListener {
    void serviceError(String error);
    void sermonsServiceComplete(SermonsService.Type type, SermonsServiceData data);
}
