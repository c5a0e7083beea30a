/*
 * One image of a slide, linked to it by sermonSlideId.
 */
package com.evbevik.deepen.data;

import com.orm.SugarRecord;

public class SermonSlideImage extends SugarRecord {

    public String sermonSlideId = "";
    public String smallImage = "";
}
