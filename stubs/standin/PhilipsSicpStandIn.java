// Stand-in for the SICP service of a Philips signage display with an LED bar (TCP port 5000 on the
// display's own address), written from the player's LED bar commands: it reads each frame (its first byte
// is the frame's size), checks the XOR checksum in its last byte, applies the LED bar command (0xF3: on/off,
// red, green, blue) and answers each frame with a 5-byte acknowledgement. It is no copy of the real service.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhilipsSicpStandIn {

    /** The LED bar: "off", or "red,green,blue" when on. */
    public volatile String ledBar = "off";
    /** Every frame received, as hex. */
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket mServer;

    public PhilipsSicpStandIn start(InetAddress address, int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(address, port));
        Thread accept = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int size = in.read();
                if (size < 3) return;
                byte[] frame = new byte[size];
                frame[0] = (byte) size;
                in.readFully(frame, 1, size - 1);
                StringBuilder hex = new StringBuilder();
                int xor = 0;
                for (int i = 0; i < size; i++) {
                    hex.append(String.format("%02x", frame[i] & 0xff));
                    if (i < size - 1) xor ^= frame[i] & 0xff;
                }
                frames.add(hex.toString());
                boolean good = xor == (frame[size - 1] & 0xff);
                if (good && size == 9 && (frame[3] & 0xff) == 0xf3) {
                    ledBar = frame[4] == 0 ? "off" : (frame[5] & 0xff) + "," + (frame[6] & 0xff) + "," + (frame[7] & 0xff);
                }
                byte[] ack = {5, frame[1], frame[2], (byte) (good ? 0 : 1), 0};
                ack[4] = (byte) (ack[0] ^ ack[1] ^ ack[2] ^ ack[3]);
                out.write(ack);
                out.flush();
            }
        } catch (IOException e) {
            // the player closed the connection
        }
    }

    public void stop() throws IOException {
        if (mServer != null) mServer.close();
    }
}
