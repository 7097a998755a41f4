/*
 * Builds a new ExoAudioFileDataSource per call, each given the same optional listener; since that
 * class keeps its file state in static fields, every instance built here reads through one shared
 * file.
 */
package net.dravavan.android.imsmediaplayer.omniplay.exoplayer2;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ExoFileDataSourceFactory implements DataSource.Factory {

    private final TransferListener<? super ExoAudioFileDataSource> listener;

    public ExoFileDataSourceFactory() {
        this(null);
    }

    /**
     * @param listener An optional listener.
     */
    public ExoFileDataSourceFactory(TransferListener<? super ExoAudioFileDataSource> listener) {
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new ExoAudioFileDataSource(listener);
    }

}
