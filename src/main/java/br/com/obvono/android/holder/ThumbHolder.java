/*
 * RecyclerView view holder that looks up the thumbnail button and time label once at construction,
 * so binding code reuses them instead of searching the view again.
 */
package br.com.obvono.android.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.obvono.android.R;

public class ThumbHolder  extends RecyclerView.ViewHolder {
    public ImageButton thumbBtn;
    public TextView timeTxt;
    public ThumbHolder(View itemView) {
        super(itemView);
        thumbBtn = (ImageButton) itemView.findViewById(R.id.thumb_img_btn);
        timeTxt = (TextView) itemView.findViewById(R.id.thumb_time_txt);
    }
}
