/*
 * A user stored on the device by Sugar ORM; Globals holds the signed-in one.
 */
package com.evbevik.deepen.data;

import com.orm.SugarRecord;

public class User extends SugarRecord {

    public String userId = "";
    public String token = "";
    public String email = "";
    public String password = "";
    public String firstName = "";
    public String lastName = "";
    public boolean lastToLogin = false;
}
