/*
 * Result for SermonsServiceListener; the sermons call fills upcoming, recent and series,
 * seriesSermons fills sermons, slides fills slides.
 */
package com.evbevik.deepen.data;

import java.util.ArrayList;
import java.util.List;

public class SermonsServiceData {

    public List<Sermon> upcoming = new ArrayList<>();
    public List<Sermon> recent = new ArrayList<>();
    public List<SermonSeries> series = new ArrayList<>();
    public List<Sermon> sermons = new ArrayList<>();
    public List<SermonSlide> slides = new ArrayList<>();
}
