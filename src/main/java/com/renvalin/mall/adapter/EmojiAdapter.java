/*
 * Shows a list of drawable resource ids as image cells and reports clicks by adapter position. The
 * listener therefore looks the emoji up in the list it passed in. The item layout's root must be
 * an ImageView, since binding casts itemView to one directly.
 */
package com.renvalin.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvalin.mall.R;

import java.util.List;

/**
 * The grid of emoji drawables; a click reports the emoji's position.
 */
public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Drawable resource ids, in display order; a position reported by a click indexes this list.
     */
    private final List<Integer> emojiList;
    private OnEmojiSelectListener onEmojiSelectListener;

    public EmojiAdapter(Context context, List<Integer> emojiList) {
        this.context = context;
        this.emojiList = emojiList;
    }

    public void setOnEmojiSelectListener(OnEmojiSelectListener onEmojiSelectListener) {
        this.onEmojiSelectListener = onEmojiSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiSelectListener != null) {
                    // The position is read at click time, so it follows later inserts and
                    // removals; during a removal it can be RecyclerView.NO_POSITION (-1).
                    onEmojiSelectListener.onEmojiSelect(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(emojiList.get(position));
    }

    @Override
    public int getItemCount() {
        return emojiList.size();
    }

    public interface OnEmojiSelectListener {
        void onEmojiSelect(int position);
    }
}
