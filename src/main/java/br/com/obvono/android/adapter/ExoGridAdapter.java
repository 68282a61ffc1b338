/*
 * Feeds a RecyclerView grid from two parallel arrays, one of cameras and one of players. A full
 * bind gives the cell's player view and thumbnail to the player at the same index, starts it with
 * that camera, and routes overlay taps to the delegate. setHeight sends a payload bind that only
 * resizes the cell.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.R;
import br.com.obvono.android.ZoomableExoPlayerView;
import br.com.obvono.android.domain.Camera;

import java.util.List;

/**
 * One grid cell per camera. Cell i plays its camera live through playerMains[i], shows its
 * thumbnail until the video is ready and its name; a tap on the cell hands the camera to the
 * delegate.
 */
public class ExoGridAdapter extends RecyclerView.Adapter<ExoGridAdapter.CellHolder> {
    private Context context;
    private Camera[] cameras;
    /**
     * The players are indexed by the same position as cameras, so this array needs at least
     * cameras.length entries.
     */
    private PlayerMain[] playerMains;
    /**
     * This is a layout height, in pixels, that every cell receives on each bind.
     */
    private int height;
    private GridExoPlayerDelegate delegate;

    public ExoGridAdapter(Context context, Camera[] cameras, PlayerMain[] playerMains, int height) {
        this.context = context;
        this.cameras = cameras;
        this.playerMains = playerMains;
        this.height = height;
    }

    /**
     * Resizes the cells already shown without restarting their players.
     */
    public void setHeight(int height) {
        this.height = height;
        // Any non-empty payload selects the resize-only path below, so the players are not
        // touched.
        notifyItemRangeChanged(0, getItemCount(), "height");
    }

    public void setDelegate(GridExoPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exo_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position, List<Object> payloads) {
        // The height is applied on both paths, so full binds and resize binds always use the
        // latest value.
        holder.itemView.getLayoutParams().height = height;
        // An empty payload list means a normal bind, which rebinds the content and calls Play
        // again.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
            holder.itemView.requestLayout();
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        final Camera camera = cameras[position];
        PlayerMain playerMain = playerMains[position];

        holder.nome.setText(camera.getDescription());
        // Each full bind gives this cell's views to the position's player, so a recycled cell
        // takes over the player of its new position.
        playerMain.setZoomableExoPlayerView(holder.playerView);
        playerMain.setImageViewThumb(holder.thumb, camera);
        playerMain.Play(camera);

        // The overlay takes the tap: PlayerMain gives taps on the video itself to pause and play.
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no delegate is set, the tap is ignored.
                if (delegate != null)
                    delegate.onClick(camera);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from cameras, not from playerMains.
        return cameras.length;
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        ZoomableExoPlayerView playerView;
        ImageView thumb;
        TextView nome;
        View overlay;

        CellHolder(View itemView) {
            super(itemView);
            playerView = (ZoomableExoPlayerView) itemView.findViewById(R.id.exo_grid_player);
            thumb = (ImageView) itemView.findViewById(R.id.img_grid_thumb);
            nome = (TextView) itemView.findViewById(R.id.txt_grid_nome);
            overlay = itemView.findViewById(R.id.grid_overlay);
        }
    }
}
