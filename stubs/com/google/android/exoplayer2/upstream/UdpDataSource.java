// Stand-in for ExoPlayer 2.5's UdpDataSource: receives datagrams on the URI's host and port
// (joining the group when the host is multicast) and hands them out as a byte stream of unknown length.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public final class UdpDataSource implements DataSource {
    private final TransferListener<? super UdpDataSource> listener;
    private final DatagramPacket packet;
    private final int socketTimeoutMs;
    private DatagramSocket socket;
    private Uri uri;
    private int packetRemaining;

    public UdpDataSource(TransferListener<? super UdpDataSource> listener, int maxPacketSize, int socketTimeoutMs) {
        this.listener = listener;
        this.socketTimeoutMs = socketTimeoutMs;
        packet = new DatagramPacket(new byte[maxPacketSize], maxPacketSize);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // Lookup and socket errors here, and receive timeouts in read, escape as plain
        // IOExceptions; ExoPlayer wraps them in UdpDataSourceException.
        InetAddress address = InetAddress.getByName(uri.getHost());
        InetSocketAddress socketAddress = new InetSocketAddress(address, uri.getPort());
        if (address.isMulticastAddress()) {
            MulticastSocket multicastSocket = new MulticastSocket(socketAddress);
            multicastSocket.joinGroup(address);
            socket = multicastSocket;
        } else {
            socket = new DatagramSocket(socketAddress);
        }
        socket.setSoTimeout(socketTimeoutMs);
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (packetRemaining == 0) {
            socket.receive(packet);
            packetRemaining = packet.getLength();
            if (listener != null) {
                listener.onBytesTransferred(this, packetRemaining);
            }
        }
        int count = Math.min(packetRemaining, readLength);
        System.arraycopy(packet.getData(), packet.getLength() - packetRemaining, buffer, offset, count);
        packetRemaining -= count;
        return count;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        packetRemaining = 0;
        if (socket != null) {
            // A joined multicast group is not left before the socket closes, unlike ExoPlayer,
            // which calls leaveGroup first.
            socket.close();
            socket = null;
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
    }
}
