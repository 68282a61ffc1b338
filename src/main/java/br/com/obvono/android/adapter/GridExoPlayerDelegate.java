package br.com.obvono.android.adapter;

import br.com.obvono.android.domain.Camera;

/**
 * Told by ExoGridAdapter which camera's cell was tapped.
 */
public interface GridExoPlayerDelegate {
    void onClick(Camera camera);
}
