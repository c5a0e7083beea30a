/*
 * A sermon row kept on the device by Sugar ORM, filled by SermonsService from the server's sermon
 * lists.
 */
package com.evbevik.deepen.data;

import com.orm.SugarRecord;

public class Sermon extends SugarRecord {

    /**
     * Values of statusId.
     */
    public static final int STATUS_SCHEDULED = 1;
    public static final int STATUS_LIVE = 2;

    public String sermonId = "";
    public String title = "";
    public String subtitle = "";
    public String background = "";
    public int statusId = 0;
    public String scheduled = "";
    public String youTubeId = "";
}
