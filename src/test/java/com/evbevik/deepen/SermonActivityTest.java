/*
 * Robolectric tests of the sermon page reached from a church's lists. They cover its slides, the
 * scheduled and live states, the video player, tapping through slide images, notes and amen
 * reactions signed in and signed out, and the sending of pending changes after sign-in. openSermon
 * is the common entry; slide, text, player and pixel read a slide row, a label, the player's shown
 * text and an image's top-left pixel. Reaction counts and notes carry over between steps of the
 * same test, so steps must keep their order.
 */
package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SermonSlideAdapter;
import com.evbevik.deepen.data.SermonSlide;
import com.evbevik.deepen.services.SermonsService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SermonActivityTest extends AppHarness {

    /**
     * Taps a sermon on a church page and waits for its slides; both loads of them that the page
     * starts at once answer within the short quiet time that follows.
     */
    static SermonActivity openSermon(ChurchActivity church, int list, int position) {
        tap(row(church.findViewById(list), position));
        SermonActivity sermon = next(church, SermonActivity.class);
        waitFor(() -> count(sermon.findViewById(R.id.slides)) > 0);
        quiet();
        return sermon;
    }

    static View slide(SermonActivity sermon, int position) {
        return row(sermon.findViewById(R.id.slides), position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String player(SermonActivity sermon) {
        ViewGroup player = sermon.findViewById(R.id.youTubePlayer);
        // Any player that is not VISIBLE reads as "hidden", so INVISIBLE and GONE compare the
        // same; otherwise its first child is read as a TextView.
        return player.getVisibility() == View.VISIBLE ? ((TextView) player.getChildAt(0)).getText().toString() : "hidden";
    }

    static int pixel(ImageView image) {
        // 0 is returned while there is no bitmap, and since every expected colour has alpha 0xFF,
        // waits keep polling until an image is drawn.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void sermonShowsSlidesStartsItsVideoStepsImagesAndCloses() {
        SermonActivity sermon = openSermon(openChurch(startMain(), "1"), R.id.catchUp, 1);
        assertEquals(2, count(sermon.findViewById(R.id.slides)));
        assertEquals(View.GONE, sermon.findViewById(R.id.sermonScheduled).getVisibility());
        // The catch-up sermon plays its own video at once, with no scheduled message.
        assertEquals("Playing video a1B2c3D4e5F", player(sermon));

        ImageView image = slide(sermon, 1).findViewById(R.id.image);
        // Slide 1's image must change colour after a tap, and slide 0 after one tap shows
        // 0xFF37474F, the colour slide 1 showed before its tap.
        waitFor(() -> pixel(image) == 0xFF37474F);
        tap(image);
        waitFor(() -> pixel(image) == 0xFF1B5E20);
        ImageView other = slide(sermon, 0).findViewById(R.id.image);
        tap(other);
        waitFor(() -> pixel(other) == 0xFF37474F);

        tap(sermon.findViewById(R.id.sendFeedback));
        assertEquals("https://www.sermonnotes.example/feedback", nextUrl(sermon));
        tap(sermon.findViewById(R.id.back));
        assertTrue(sermon.isFinishing());
    }

    @Test
    public void scheduledSermonShowsItsMessageAndFirstSlideOnly() {
        // Row 1 of Up next is scheduled: it shows its date message, only its first slide and no
        // player.
        SermonActivity sermon = openSermon(openChurch(startMain(), "1"), R.id.upNext, 1);
        assertEquals("This sermon is scheduled for Sunday 20 December, 10:00. See you there!",
                ((TextView) sermon.findViewById(R.id.sermonScheduled)).getText().toString());
        assertEquals(1, count(sermon.findViewById(R.id.slides)));
        assertEquals("hidden", player(sermon));
    }

    @Test
    public void liveSermonAsksInPersonOrLivestream() {
        SermonActivity sermon = openSermon(openChurch(startMain(), "1"), R.id.upNext, 0);
        // Opening the live sermon brings up the question as the latest AlertDialog, with the
        // player still hidden until it is answered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The service is currently live. Are you attending in person or watching via livestream?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("hidden", player(sermon));
        // The neutral button must start this sermon's video in the player.
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("Playing video Zx9Yw8Vu7Ts", player(sermon));
    }

    @Test
    public void noteIsKeptShownAndUploadedWhenSignedIn() {
        MainActivity main = startMain();
        signUp(main);
        SermonActivity sermon = openSermon(openChurch(main, "1"), R.id.catchUp, 0);
        tap(slide(sermon, 0).findViewById(R.id.notes));
        assertEquals(View.VISIBLE, sermon.findViewById(R.id.editNotesLayout).getVisibility());
        ((TextView) sermon.findViewById(R.id.editNotes)).setText("Build on the rock");
        // Sending hides the edit box and the note must appear both on the slide and in myNotes
        // before the upload is awaited.
        tap(sermon.findViewById(R.id.sendButton));
        assertEquals(View.GONE, sermon.findViewById(R.id.editNotesLayout).getVisibility());
        assertEquals("Build on the rock", text(slide(sermon, 0), R.id.notes));
        assertEquals("Build on the rock", SermonsService.myNotes().get(0).notes);
        // dirtyNote becomes null once the upload is answered, so the server holds the note before
        // local slides are deleted below.
        waitFor(() -> SermonsService.dirtyNote() == null);

        // Deleting every local slide means the note on the reopened sermon can only come from the
        // server.
        SermonSlide.deleteAll(SermonSlide.class);
        SermonActivity again = openSermon(openChurch(main, "1"), R.id.catchUp, 0);
        assertEquals("Build on the rock", text(slide(again, 0), R.id.notes));

        SermonSlide noted = SermonsService.myNotes().get(0);
        View recycled = recycled(again, new SermonSlideAdapter(again, List.of(noted, new SermonSlide())), R.id.image);
        // The row checked is the one for the bare second slide, which must show the prompt text,
        // not Build on the rock.
        assertEquals("Tap to add notes", text(recycled, R.id.notes));
    }

    static void amen(SermonActivity sermon, String reactions, boolean on) {
        // When on, amenIconOn is VISIBLE and amenIcon INVISIBLE so it keeps its space; when off,
        // amenIconOn is GONE and amenIcon VISIBLE.
        View row = slide(sermon, 0);
        assertEquals(reactions, text(row, R.id.reactions));
        assertEquals(on ? View.VISIBLE : View.GONE, row.findViewById(R.id.amenIconOn).getVisibility());
        assertEquals(on ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.amenIcon).getVisibility());
    }

    @Test
    public void amenTogglesCountsAndIsUploadedWhenSignedIn() {
        MainActivity main = startMain();
        signUp(main);
        SermonActivity sermon = openSermon(openChurch(main, "2"), R.id.catchUp, 0);
        // Church 2's first catch-up slide starts at 3 reactions; an amen makes 4, which must still
        // read 4 from the server after local slides are deleted, and removing it returns to 3.
        amen(sermon, "3 reactions", false);
        tap(slide(sermon, 0).findViewById(R.id.amenIcon));
        amen(sermon, "4 reactions", true);
        waitFor(() -> SermonsService.dirtyReaction() == null);

        SermonSlide.deleteAll(SermonSlide.class);
        SermonActivity again = openSermon(openChurch(main, "2"), R.id.catchUp, 0);
        amen(again, "4 reactions", true);
        tap(slide(again, 0).findViewById(R.id.amenIconOn));
        amen(again, "3 reactions", false);
        waitFor(() -> SermonsService.dirtyReaction() == null);
    }

    @Test
    public void amenSignedOutCountsUpAndBackDownOnTheDevice() {
        SermonActivity sermon = openSermon(openChurch(startMain(), "1"), R.id.catchUp, 0);
        tap(slide(sermon, 1).findViewById(R.id.amenIcon));
        // Signed out, slide 1 goes from 0 to "1 reaction", in the singular, and back to "0
        // reactions", while the change stays pending as a dirty reaction whose react flag follows
        // the tap.
        assertEquals("1 reaction", text(slide(sermon, 1), R.id.reactions));
        assertTrue(SermonsService.dirtyReaction().react);
        tap(slide(sermon, 1).findViewById(R.id.amenIconOn));
        assertEquals("0 reactions", text(slide(sermon, 1), R.id.reactions));
        assertEquals(false, SermonsService.dirtyReaction().react);
    }

    @Test
    public void myNotesListsEverySlideWithANoteAndItsImages() {
        MainActivity main = startMain();
        SermonActivity sermon = openSermon(openChurch(main, "1"), R.id.catchUp, 0);
        // Writes "Note 0" on slide 0 and "Note 1" on slide 1, so My notes must list two rows in
        // slide order.
        for (int i = 0; i < 2; i++) {
            tap(slide(sermon, i).findViewById(R.id.notes));
            ((TextView) sermon.findViewById(R.id.editNotes)).setText("Note " + i);
            tap(sermon.findViewById(R.id.sendButton));
        }
        // The first noted slide carries two images, which the My notes row steps through on tap.
        assertEquals(2, SermonsService.myNotes().get(0).images.size());
        tap(main.findViewById(R.id.my_notes));
        RecyclerView notes = main.findViewById(R.id.myNotes);
        assertEquals(2, count(notes));
        assertEquals("Note 1", text(row(notes, 1), R.id.notes));
        ImageView first = row(notes, 0).findViewById(R.id.image);
        waitFor(() -> pixel(first) == 0xFF37474F);
        tap(first);
        waitFor(() -> pixel(first) == 0xFF4E342E);
        ImageView second = row(notes, 1).findViewById(R.id.image);
        waitFor(() -> pixel(second) == 0xFF1B5E20);
        tap(main.findViewById(R.id.sendFeedback));
        assertEquals("https://www.sermonnotes.example/feedback", nextUrl(main));
    }

    @Test
    public void pendingNoteAndReactionAreUploadedBySyncAfterSignIn() {
        MainActivity main = startMain();
        SermonActivity sermon = openSermon(openChurch(main, "4"), R.id.catchUp, 0);
        tap(slide(sermon, 0).findViewById(R.id.notes));
        ((TextView) sermon.findViewById(R.id.editNotes)).setText("Sing a new song");
        tap(sermon.findViewById(R.id.sendButton));
        tap(slide(sermon, 0).findViewById(R.id.amenIcon));
        // Signed out, the note stays pending on the device rather than being sent.
        assertEquals("Sing a new song", SermonsService.dirtyNote().notes);

        signUp(main);
        ChurchActivity church = openChurch(main, "4");
        // Opening the church page after sign-up must already have sent both pending items, as both
        // getters are null here without any wait.
        assertNull(SermonsService.dirtyNote());
        assertNull(SermonsService.dirtyReaction());
        assertEquals(1, count(church.findViewById(R.id.catchUp)));

        SermonSlide.deleteAll(SermonSlide.class);
        // With local slides deleted, the note and one reaction on the reopened slide can only come
        // from the server, showing both uploads reached it.
        SermonActivity again = openSermon(church, R.id.catchUp, 0);
        assertEquals("Sing a new song", text(slide(again, 0), R.id.notes));
        amen(again, "1 reaction", true);
    }
}
