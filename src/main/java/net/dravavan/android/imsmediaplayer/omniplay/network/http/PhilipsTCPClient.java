/*
 * Keeps one TCP connection to a signage display and sends it SICP command frames. All socket work
 * is queued on a single worker thread, so connects and sends run one at a time in call order. The
 * socket and its two data streams are volatile fields shared between that thread and the callers
 * of the getters and setters. A send connects first when needed, wraps the socket's streams
 * lazily, writes the frame and waits briefly for an answer; an I/O failure closes everything so
 * the next send reconnects.
 */
package net.dravavan.android.imsmediaplayer.omniplay.network.http;

import net.dravavan.android.imsmediaplayer.common.utils.L;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SICP client of a Philips signage display (TCP, port 5000 on the device itself), used to colour
 * the LED bar. UIUtils creates one, calls start(), attaches the data streams once getSocket() is
 * set, and sends commands with setLedBarColor. All network work runs on one background thread.
 */
public class PhilipsTCPClient {

    /**
     * Connect waits up to 5 s; a reply read gives up after 2 s with SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 2000;

    private final String mHost;
    private final int mPort;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private volatile Socket mSocket;
    private volatile DataOutputStream mDataOutputStream;
    private volatile DataInputStream mDataInputStream;

    public PhilipsTCPClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    /** Opens the socket in the background; getSocket() stays null until it is connected. */
    public void start() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    private void connect() {
        // A live socket is reused. isConnected stays true after the display hangs up, so a broken
        // link shows only when a write fails.
        if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
            return;
        }
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            // Streams of an older socket are cleared before the new socket is published, so the
            // next send wraps the new one.
            mDataOutputStream = null;
            mDataInputStream = null;
            mSocket = socket;
            L.v("PhilipsTCPClient connected to " + mHost + ":" + mPort);
        } catch (IOException e) {
            L.w("PhilipsTCPClient: cannot connect to " + mHost + ":" + mPort + ": " + e.getMessage());
        }
    }

    /**
     * Sends a SICP frame given as hex, e.g. "090100f300ff000004" (size, control, group, command,
     * data, checksum), as raw bytes. Reconnects first if the socket is gone; the display's
     * acknowledgement, if any, is only logged.
     */
    public void setLedBarColor(final String hexCommand) {
        final byte[] frame;
        try {
            // Parsed on the caller's thread, so a malformed command is dropped before anything is
            // queued.
            frame = hexToBytes(hexCommand);
        } catch (IllegalArgumentException e) {
            L.w("PhilipsTCPClient: bad SICP command " + hexCommand);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                    Socket socket = mSocket;
                    if (socket == null) {
                        return;
                    }
                    if (mDataOutputStream == null) {
                        mDataOutputStream = new DataOutputStream(socket.getOutputStream());
                    }
                    if (mDataInputStream == null) {
                        mDataInputStream = new DataInputStream(socket.getInputStream());
                    }
                    mDataOutputStream.write(frame);
                    mDataOutputStream.flush();
                    byte[] reply = new byte[32];
                    // Reads one chunk of at most 32 bytes; -1 means the display closed the link
                    // and is only logged.
                    int n = mDataInputStream.read(reply);
                    L.v("PhilipsTCPClient sent " + hexCommand + ", reply bytes: " + n);
                } catch (java.net.SocketTimeoutException e) {
                    L.v("PhilipsTCPClient sent " + hexCommand + ", no reply");
                } catch (IOException e) {
                    L.w("PhilipsTCPClient: send failed: " + e.getMessage());
                    close();
                }
            }
        });
    }

    /** Closes the socket; a later setLedBarColor reconnects. */
    public void close() {
        // Fields are cleared before the close, so a send queued later finds no socket and
        // reconnects.
        Socket socket = mSocket;
        mSocket = null;
        mDataOutputStream = null;
        mDataInputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Two hex digits per byte in either case, e.g. 0aFF gives 0x0a, 0xff; null, an odd length or a
     * non-hex character throws IllegalArgumentException.
     */
    static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public Socket getSocket() {
        return mSocket;
    }

    public DataOutputStream getDataOutputStream() {
        return mDataOutputStream;
    }

    public void setDataOutputStream(DataOutputStream dataOutputStream) {
        mDataOutputStream = dataOutputStream;
    }

    public DataInputStream getDataInputStream() {
        return mDataInputStream;
    }

    public void setDataInputStream(DataInputStream dataInputStream) {
        mDataInputStream = dataInputStream;
    }
}
