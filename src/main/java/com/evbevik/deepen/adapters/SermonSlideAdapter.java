/*
 * Binds sermon slides. Each row shows a tappable image that steps through the slide's images, an
 * explainer, a reaction count, an amen toggle tinted with the slide's colour, and the slide's
 * notes or a prompt. Tapping amen flips the react flag on the slide object itself, marks it dirty,
 * adjusts the count, redraws the row and then hands the slide to the listener. Taps on the notes
 * go to the listener with the row's position. The image index lives in the ViewHolder and is reset
 * on every bind.
 */
package com.evbevik.deepen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.R;
import com.evbevik.deepen.classes.DownloadImageTask;
import com.evbevik.deepen.data.SermonSlide;

import java.util.List;

public class SermonSlideAdapter extends RecyclerView.Adapter<SermonSlideAdapter.ViewHolder> {

    /**
     * Kept for the colour lookups in onBindViewHolder and amen.
     */
    private Context context;
    private List<SermonSlide> slides;
    private LayoutInflater inflater;
    private SermonSlideClickListener clickListener;

    public SermonSlideAdapter(Context context, List<SermonSlide> slides) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.slides = slides;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sermon_slide, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SermonSlide slide = slides.get(position);
        // primaryColour must be a string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". An empty string falls back to the default.
        String colour = slide.primaryColour.isEmpty() ? "#FF97E432" : slide.primaryColour; // Default colour for react button

        // A recycled holder first shows the placeholder and its slide's first image, and drops any
        // download still running for an earlier slide.
        DownloadImageTask.clear(holder.image);
        holder.currentImageNumber = 0;
        if (slide.images.size() > 0) {
            if (!slide.images.get(0).smallImage.isEmpty()) {
                new DownloadImageTask(holder.image, 0).execute(slide.images.get(0).smallImage);
            }
        }

        // The lambda captures this bind's slide, and each rebind replaces the lambda. Taps
        // therefore always step through the images of the slide shown now.
        holder.image.setOnClickListener(v -> onImageClick(holder, slide));
        holder.explainer.setText(slide.explainer);
        holder.explainer.setVisibility(slide.explainer.isEmpty() ? View.GONE : View.VISIBLE);
        holder.reactions.setText(reactions(slide.reactions));
        // A count of zero or below hides the text.
        holder.reactions.setVisibility(slide.reactions > 0 ? View.VISIBLE : View.GONE);
        // LightingColorFilter multiplies the background's colour channels by zero and then adds
        // the slide colour. The shape keeps its own alpha but fills solidly with the slide colour.
        holder.amenIconOn.getBackground().setColorFilter(new LightingColorFilter(0x000000, Color.parseColor(colour)));

        amen(slide, holder);

        // A slide without notes shows the prompt again, so a recycled holder keeps no earlier text.
        if (!slide.notes.isEmpty()) {
            holder.notes.setText(slide.notes);
            holder.notes.setTextColor(context.getColor(R.color.white));
        } else {
            holder.notes.setText(R.string.tap_to_add_notes);
            holder.notes.setTextColor(context.getColor(R.color.light_grey));
        }
    }

    /**
     * Uses the singular only for exactly one: 1 gives "1 reaction", 0 gives "0 reactions" and 3
     * gives "3 reactions".
     */
    private String reactions(int count) {
        return count  + " reaction" + (count == 1 ? "" : "s");
    }

    /**
     * Draws the toggle from slide.react. When reacted, the label takes the slide colour, the off
     * icon goes INVISIBLE so it still holds its space, and the on icon appears. Otherwise the
     * label is grey, the off icon shows and the on icon is GONE.
     */
    private void amen(SermonSlide slide, ViewHolder holder) {
        String colour = slide.primaryColour.isEmpty() ? "#FF97E432" : slide.primaryColour; // Default colour for react button

        holder.amenText.setTextColor(slide.react ? Color.parseColor(colour) : ContextCompat.getColor(context,
                R.color.mid_grey));
        holder.amenIcon.setVisibility(slide.react ? View.INVISIBLE : View.VISIBLE);
        holder.amenIconOn.setVisibility(slide.react ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps forward one image and stops at the last one without wrapping. With three images and
     * the index at 2, it rises to 3, the check 3 > 3 fails, and it drops back to 2, so the tap
     * does nothing. An empty smallImage at the new index still advances the index but loads
     * nothing.
     */
    private void onImageClick(ViewHolder holder, SermonSlide slide) {
        holder.currentImageNumber++;

        if (slide.images.size() > holder.currentImageNumber) {
            if (!slide.images.get(holder.currentImageNumber).smallImage.isEmpty()) {
                new DownloadImageTask(holder.image, 0).execute(slide.images.get(holder.currentImageNumber).smallImage);
            }
        } else {
            holder.currentImageNumber--;
        }
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView explainer;
        TextView reactions;
        TextView notes;
        ImageButton amenIcon;
        ImageButton amenIconOn;
        TextView amenText;
        /** Index of the image this row shows after taps; each bind starts it at zero. */
        int currentImageNumber = 0;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            explainer = itemView.findViewById(R.id.explainer);
            reactions = itemView.findViewById(R.id.reactions);
            notes = itemView.findViewById(R.id.notes);
            notes.setOnClickListener(this);
            amenIcon = itemView.findViewById(R.id.amenIcon);
            amenIcon.setOnClickListener(this);
            amenIconOn = itemView.findViewById(R.id.amenIconOn);
            amenIconOn.setOnClickListener(this);
            amenText = itemView.findViewById(R.id.amenText);
        }

        @Override
        public void onClick(View view) {
            if (view == notes) {
                if (clickListener != null) clickListener.onNotesClick(view, getAdapterPosition());
            } else if (view == amenIcon || view == amenIconOn) {
                // This null check also guards onAmenClick, which calls the listener without
                // checking.
                if (clickListener != null) onAmenClick(getAdapterPosition());
            }
        }

        /**
         * Changes the slide in the list in place and redraws this holder directly, with no rebind.
         * With react false and 4 reactions, a tap sets react to true and the count to 5. A second
         * tap sets it back to false and 4. dirtyReaction stays true after any tap.
         */
        private void onAmenClick(int position) {
            SermonSlide slide = SermonSlideAdapter.this.getItem(position);
            slide.react = !slide.react;
            slide.dirtyReaction = true;
            slide.reactions = slide.react ? slide.reactions + 1 : slide.reactions - 1;

            reactions.setText(reactions(slide.reactions));
            amen(slide, this);

            clickListener.onAmenClick(slide);
        }
    }

    SermonSlide getItem(int id) {
        return slides.get(id);
    }

    /**
     * Replaces the slide at that position without notifying, so the caller must signal the change
     * for the row to redraw.
     */
    public void setItemAt(SermonSlide slide, int id) {
        slides.set(id, slide);
    }

    public void setClickListener(SermonSlideClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface SermonSlideClickListener {
        void onAmenClick(SermonSlide slide);
        void onNotesClick(View view, int position);
    }
}
