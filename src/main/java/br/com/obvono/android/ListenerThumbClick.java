package br.com.obvono.android;

import br.com.obvono.android.domain.CameraThumbs;

/**
 * Told by ThumbAdapter which thumb was tapped.
 */
public interface ListenerThumbClick {
    void onClickImage(CameraThumbs cameraThumbs);
}
