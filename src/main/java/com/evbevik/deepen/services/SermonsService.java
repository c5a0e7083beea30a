/*
 * Fetches sermon lists and slides from the server, uploads a slide's notes or reaction, and keeps
 * the results as Sugar ORM rows. Each API method sets functionCall and sends its parameters as
 * strings through call(), and objectRequestComplete branches on functionCall to parse the answer
 * and tell the SermonsServiceListener which call finished; an answer with an error key goes to
 * serviceError instead. Uploads also remember the slide in uploading and clear its dirty flag only
 * once the server accepts it. Because functionCall and uploading are single fields, an instance
 * expects one call at a time. The static helpers read stored rows: a sermon by id, a slide waiting
 * to upload, and the slides with notes.
 */
package com.evbevik.deepen.services;

import android.content.Context;

import com.android.volley.VolleyError;
import com.evbevik.deepen.data.Sermon;
import com.evbevik.deepen.data.SermonSeries;
import com.evbevik.deepen.data.SermonSlide;
import com.evbevik.deepen.data.SermonSlideImage;
import com.evbevik.deepen.data.SermonsServiceData;
import com.evbevik.deepen.utils.RemoteConnection;
import com.evbevik.deepen.utils.RemoteConnectionComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SermonsService implements RemoteConnectionComplete {

    public enum Type { Sermons, SeriesSermons, Slides, SaveNotes, SaveReaction }

    private SermonsServiceListener listener;
    private Context context;
    private String request = "sermon";
    private String service = "sermon";
    private String functionCall;
    /**
     * The slide of the last uploadNote or uploadReaction; its dirty flag is cleared and saved when
     * the upload's answer comes.
     */
    private SermonSlide uploading;

    public SermonsService(SermonsServiceListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    // API Calls

    public void getSermons(String churchId) {
        functionCall = "sermons";
        // Names and values alternate: here churchId, then its value.
        call(new String[] { "churchId", churchId });
    }

    public void getSeriesSermons(String churchId, String seriesId) {
        functionCall = "seriesSermons";
        call(new String[] { "churchId", churchId, "seriesId", seriesId });
    }

    public void getSlides(String sermonId) {
        functionCall = "slides";
        call(new String[] { "sermonId", sermonId });
    }

    public void uploadNote(SermonSlide slide) {
        functionCall = "saveNotes";
        uploading = slide;
        // Sends the current notes; if the request fails or the answer has an error key, the slide
        // stays dirty, since only a successful answer clears the flag.
        call(new String[] { "sermonSlideId", slide.sermonSlideId, "notes", slide.notes });
    }

    public void uploadReaction(SermonSlide slide) {
        functionCall = "saveReaction";
        uploading = slide;
        // react is sent as the text true or false, as every parameter here goes as a string.
        call(new String[] { "sermonSlideId", slide.sermonSlideId, "react", String.valueOf(slide.react) });
    }

    private void call(String[] namesAndValues) {
        JSONObject params = new JSONObject();
        try {
            // Steps over name/value pairs, so the array must have even length; {"sermonId", "42"}
            // gives {"sermonId":"42"}.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put(namesAndValues[i], namesAndValues[i + 1]);
            }
            RemoteConnection connection = new RemoteConnection(this, context);
            connection.requestObject(request, service, functionCall, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // RemoteConnectionComplete

    @Override
    public void objectRequestComplete(JSONObject response) {
        if (response.has("error")) {
            listener.serviceError(response.optString("error"));
            return;
        }
        SermonsServiceData data = new SermonsServiceData();
        // The sermons answer holds three arrays; a missing one just leaves its list empty, because
        // saveSermons and the series loop check for null.
        if (functionCall.equals("sermons")) {
            saveSermons(response.optJSONArray("upcoming"), data.upcoming);
            saveSermons(response.optJSONArray("recent"), data.recent);
            JSONArray series = response.optJSONArray("series");
            for (int i = 0; series != null && i < series.length(); i++) {
                SermonSeries item = new SermonSeries();
                // Series are only passed to the listener, not stored.
                item.sermonSeriesId = series.optJSONObject(i).optString("sermonSeriesId");
                item.image = series.optJSONObject(i).optString("image");
                data.series.add(item);
            }
            listener.sermonsServiceComplete(Type.Sermons, data);
        } else if (functionCall.equals("seriesSermons")) {
            saveSermons(response.optJSONArray("sermons"), data.sermons);
            listener.sermonsServiceComplete(Type.SeriesSermons, data);
        } else if (functionCall.equals("slides")) {
            saveSlides(response.optJSONArray("slides"), data.slides);
            listener.sermonsServiceComplete(Type.Slides, data);
        } else if (functionCall.equals("saveNotes")) {
            // The server accepted the note, so the slide no longer needs uploading; saving records
            // that on the device.
            uploading.dirtyNotes = false;
            uploading.save();
            listener.sermonsServiceComplete(Type.SaveNotes, data);
        } else if (functionCall.equals("saveReaction")) {
            uploading.dirtyReaction = false;
            uploading.save();
            listener.sermonsServiceComplete(Type.SaveReaction, data);
        }
    }

    @Override
    public void arrayRequestComplete(JSONArray response) {

    }

    @Override
    public void remoteConnectionError(VolleyError error) {
        listener.serviceError(error.toString());
    }

    // Keeps one row per sermon, so that sermon(id) finds every sermon a list showed
    private void saveSermons(JSONArray json, List<Sermon> sermons) {
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            Sermon sermon = new Sermon();
            sermon.sermonId = item.optString("sermonId");
            sermon.title = item.optString("title");
            sermon.subtitle = item.optString("subtitle");
            sermon.background = item.optString("background");
            // optInt gives 0 when statusId is missing, which matches neither STATUS_SCHEDULED nor
            // STATUS_LIVE.
            sermon.statusId = item.optInt("statusId");
            sermon.scheduled = item.optString("scheduled");
            sermon.youTubeId = item.optString("youTubeId");
            Sermon stored = sermon(sermon.sermonId);
            if (stored != null) {
                // Reusing the stored row's id makes save() update it rather than add a duplicate.
                sermon.setId(stored.getId());
            }
            sermon.save();
            sermons.add(sermon);
        }
    }

    // Keeps one row per slide; a note or reaction made on the device and not yet uploaded wins
    private void saveSlides(JSONArray json, List<SermonSlide> slides) {
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            SermonSlide slide = new SermonSlide();
            slide.sermonSlideId = item.optString("sermonSlideId");
            slide.explainer = item.optString("explainer");
            slide.primaryColour = item.optString("primaryColour");
            slide.reactions = item.optInt("reactions");
            slide.react = item.optBoolean("react");
            slide.notes = item.optString("notes");
            // Images are collected in the server's order before the slide is stored; they are
            // written after it.
            JSONArray images = item.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                SermonSlideImage image = new SermonSlideImage();
                image.sermonSlideId = slide.sermonSlideId;
                image.smallImage = images.optJSONObject(j).optString("smallImage");
                slide.images.add(image);
            }
            SermonSlide stored = slide("sermon_Slide_Id = ?", slide.sermonSlideId);
            if (stored != null) {
                slide.setId(stored.getId());
                if (stored.dirtyNotes) {
                    slide.notes = stored.notes;
                    slide.dirtyNotes = true;
                }
                if (stored.dirtyReaction) {
                    slide.react = stored.react;
                    // The count is taken from the device too, so it stays in step with the locally
                    // changed react.
                    slide.reactions = stored.reactions;
                    slide.dirtyReaction = true;
                }
            }
            slide.save();
            // Replaces the slide's stored images: old rows are deleted, then the new list is saved
            // in one transaction, so a slide fetched twice does not collect duplicates.
            SermonSlideImage.deleteAll(SermonSlideImage.class, "sermon_Slide_Id = ?", slide.sermonSlideId);
            SermonSlideImage.saveInTx(slide.images);
            slides.add(slide);
        }
    }

    // Class Methods

    public static Sermon sermon(String sermonId) {
        // First row with this sermonId, or null.
        List<Sermon> sermons = Sermon.find(Sermon.class, "sermon_Id = ?", sermonId);
        if (sermons.size() > 0)
            return sermons.get(0);
        return null;
    }

    /**
     * Shared single-row lookup: where is a Sugar ORM condition with one ? filled by value; returns
     * the first match or null.
     */
    private static SermonSlide slide(String where, String value) {
        List<SermonSlide> slides = SermonSlide.find(SermonSlide.class, where, value);
        if (slides.size() > 0)
            return slides.get(0);
        return null;
    }

    public static SermonSlide dirtyNote() {
        // Matches the boolean column against "1": one slide whose note still needs uploading, or
        // null when none does.
        return slide("dirty_Notes = ?", "1");
    }

    public static SermonSlide dirtyReaction() {
        return slide("dirty_Reaction = ?", "1");
    }

    public static List<SermonSlide> myNotes() {
        // Slides whose note is not empty; slides with the default empty note are left out.
        List<SermonSlide> slides = SermonSlide.find(SermonSlide.class, "notes != ?", "");
        for (SermonSlide slide : slides) {
            // images is not a column, so it is loaded here from SermonSlideImage rows, ordered by
            // row id.
            slide.images = SermonSlideImage.find(SermonSlideImage.class, "sermon_Slide_Id = ?", new String[] { slide.sermonSlideId }, null, "id", null);
        }
        return slides;
    }
}
