/*
 * A sermon slide stored by Sugar ORM with the user's note and reaction; the dirty flags mark local
 * changes that SermonsService clears once an upload succeeds and keeps when the slide is fetched
 * again.
 */
package com.evbevik.deepen.data;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class SermonSlide extends SugarRecord {

    public String sermonSlideId = "";
    public String explainer = "";
    public String primaryColour = "";
    public int reactions = 0;
    public boolean react = false;
    public String notes = "";
    public boolean dirtyNotes = false;
    public boolean dirtyReaction = false;

    // kept on the device as SermonSlideImage rows, in the server's order
    @Ignore
    public List<SermonSlideImage> images = new ArrayList<>();
}
