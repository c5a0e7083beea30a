/*
 * Callbacks from ChurchesService: an error text, or the finished call's type with its data.
 */
package com.evbevik.deepen.services;

import com.evbevik.deepen.data.ChurchesServiceData;

public interface ChurchesServiceListener {
    void serviceError(String error);
    void churchServiceComplete(ChurchesService.Type type, ChurchesServiceData data);
}
