/*
 * Fills a horizontal thumbnail strip from a CameraThumbs array. Each bind loads the image with
 * Glide, formats the timestamp as a local clock time, and sets a click listener that hands that
 * thumb to the listener given to the constructor.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obvono.android.ListenerThumbClick;
import br.com.obvono.android.R;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.holder.ThumbHolder;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The thumbs strip of the player: each thumb's image and its time (HH:mm); a tap hands the thumb to
 * the listener.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
    private Context context;
    private CameraThumbs[] cameraThumbs;
    private ListenerThumbClick listenerThumbClick;

    public ThumbAdapter(Context context, CameraThumbs[] cameraThumbs, ListenerThumbClick listenerThumbClick) {
        this.context = context;
        this.cameraThumbs = cameraThumbs;
        this.listenerThumbClick = listenerThumbClick;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final CameraThumbs thumb = cameraThumbs[position];
        Glide.with(context).load(thumb.getUrl()).into(holder.thumbBtn);
        // ts is in seconds
        holder.timeTxt.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(thumb.getTs() * 1000L)));
        holder.thumbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be non-null.
                listenerThumbClick.onClickImage(thumb);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cameraThumbs.length;
    }
}
