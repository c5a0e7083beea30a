/*
 * Callback contract through which UserService reports a failure message or a finished action.
 */
package com.evbevik.deepen.services;

public interface UserServiceListener {
    void serviceError(String error);
    void userServiceComplete(UserService.Type type);
}
