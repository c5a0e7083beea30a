/*
 * A series entry from the sermons call; not stored on the device.
 */
package com.evbevik.deepen.data;

public class SermonSeries {

    public String sermonSeriesId = "";
    public String image = "";
}
