/*
 * A church row kept on the device by Sugar ORM, filled from the server's JSON by ChurchesService.
 */
package com.evbevik.deepen.data;

import com.orm.SugarRecord;

public class Church extends SugarRecord {

    public String churchId = "";
    public String name = "";
    public String logo = "";
    public String icon = "";
    public String primaryColour = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String web = "";
    public String facebook = "";
    public String instagram = "";
    public String youtube = "";
    /**
     * Device-only; kept across server updates.
     */
    public boolean homeChurch = false;
}
