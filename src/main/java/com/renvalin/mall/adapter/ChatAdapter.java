/*
 * Binds every ChatBaseBean to the one item_chat layout, so each bind has to reset the row's side,
 * text, icon and image rather than rely on view types. Pictures and avatars load through a Volley
 * ImageLoader that uses the app-wide request queue and a small in-memory cache. The list is held
 * by reference, and setChatList only swaps it, so callers must notify the RecyclerView themselves.
 * A click anywhere on a row goes to one listener without the row's position.
 */
package com.renvalin.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvalin.mall.R;
import com.renvalin.mall.bean.ChatBaseBean;
import com.renvalin.mall.net.GsonRequestHelper;

import java.util.List;

/**
 * The chat's rows: time, icon, text and image. The service's rows ("0") stand on the left, the
 * user's own ("1") on the right, notices ("2") without an icon.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<ChatBaseBean> chatList;
    private final ImageLoader imageLoader;
    private OnRecyclerViewClickListener onRecyclerViewClickListener;

    public ChatAdapter(Context context, List<ChatBaseBean> chatList) {
        this.context = context;
        this.chatList = chatList;
        // LruCache's default sizeOf counts entries, so up to 20 bitmaps stay cached whatever their
        // byte size.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        imageLoader = new ImageLoader(GsonRequestHelper.getRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public void setChatList(List<ChatBaseBean> chatList) {
        // Replaces the reference only; rows show the new data once the caller notifies the
        // adapter.
        this.chatList = chatList;
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type is used; the empty anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, and the click carries no position.
                if (onRecyclerViewClickListener != null) {
                    onRecyclerViewClickListener.onRecyclerClick();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatBaseBean bean = chatList.get(position);
        View view = holder.itemView;
        // "1".equals also copes with a null type: type "1" mirrors the row right-to-left so the
        // user's messages sit on the right, and any other value, null included, stays
        // left-to-right.
        view.findViewById(R.id.chat_row).setLayoutDirection("1".equals(bean.getType())
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ((TextView) view.findViewById(R.id.chat_time)).setText(bean.getTime());
        TextView text = (TextView) view.findViewById(R.id.chat_text);
        text.setText(bean.getMsgContent());
        // A null or empty text hides the bubble, so image-only rows show no empty box.
        text.setVisibility(TextUtils.isEmpty(bean.getMsgContent()) ? View.GONE : View.VISIBLE);
        NetworkImageView icon = (NetworkImageView) view.findViewById(R.id.chat_icon);
        // Notices (type "2") hide the avatar, but setImageUrl still runs so a recycled view drops
        // the previous row's icon.
        icon.setVisibility("2".equals(bean.getType()) ? View.GONE : View.VISIBLE);
        icon.setImageUrl(bean.getUserIcon(), imageLoader);
        // A bitmap shows at once; an address (imgUrl, else imgPath) is loaded over it.
        String url = bean.getImgUrl() != null ? bean.getImgUrl() : bean.getImgPath();
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.chat_image);
        // The image hides only when there is neither a bitmap nor an address; a row with a bitmap
        // and both addresses null still shows it.
        image.setVisibility(bean.getBitmap() == null && url == null ? View.GONE : View.VISIBLE);
        image.setDefaultImageBitmap(bean.getBitmap());
        image.setImageUrl(url, imageLoader);
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so a null list fails here.
        return chatList.size();
    }

    public interface OnRecyclerViewClickListener {
        void onRecyclerClick();
    }
}
