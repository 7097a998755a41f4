// Stand-in for ExoPlayer 2.5's DefaultBandwidthMeter: hears transfers but keeps no estimate,
// since nothing in the project reads one.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}
