/*
 * Wraps RandomAccessFile with one byte array that serves either as a read cache or as a pending
 * write block, flushing writes before switching back to reads. When the first 528 stored bytes
 * decrypt to 512, the file counts as encrypted, and two positions are kept: filePos in stored
 * bytes and filePosZ as callers see it, 16 lower from caller offset 512 on. seek, getFilePointer
 * and length use caller offsets, while buffer indexes and fileLength use stored offsets.
 */
package net.dravavan.android.imsmediaplayer.omniplay.exoplayer2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class BufferedRandomAccessFile extends RandomAccessFile {
    private byte buffer[];
    private int bufferSize = 0; //number of bytes read into the buffer from the file
    private long bufferStart = 0; //file pointer of buffer[0]
    private long filePos = 0;   //file pointer: the position where next read or write will occur
    private long filePosZ = 0;  //position as seen by callers (without the encryption overhead)
    private long fileLength = 0;
    private boolean isEnc = false;

    //true while the buffer is used for reading, false while it holds pending writes
    boolean reading = true;

    public BufferedRandomAccessFile(String name, String mode, int bufsize) throws IOException {
        this(new File(name), mode, bufsize);
    }

    public BufferedRandomAccessFile(File file, String mode, int bufsize) throws IOException {
        super(file, mode);
        // Clamps the buffer to between 8 KiB and 8 MiB, so a bufsize of 1000 gives 8192.
        if (bufsize < 8192) bufsize = 8192;
        if (bufsize > (1024*1024*8)) bufsize = (1024*1024*8);
        buffer = new byte[bufsize];
        fileLength = file.length();

        //check isEncrypted
        byte[] buf = new byte[528];
        // Probes the head of the file: a decrypted result of exactly 512 bytes marks it encrypted,
        // and the underlying pointer is then rewound to 0.
        super.read(buf, 0, buf.length);
        buf = FileUtils.decrypt(buf);
        if (buf.length == 512) {
            isEnc = true;
            L.v("isEncrypted");
        }
        super.seek(0);
    }

    public final int read() throws IOException {
        if (reading == false) {
            switchToReadBuffer();
        }

        while (true) {
            if (filePos == fileLength) {
                return -1;
            }

            int pos = (int) (filePos - bufferStart);

            if (pos >= 0 && pos < bufferSize) {
                filePos++;
                filePosZ++;
                // Skips stored offsets 512 to 527 after the decrypted header, so the next byte
                // comes from 528 while filePosZ moves on to 512.
                if (isEnc && filePos == 512) filePos = 528;
                return 0xff & buffer[pos];
            }

            updateReadBuffer();
        }
    }

    /**
     * Returns at most what remains in the buffer, so callers must loop for large reads; returns -1
     * only when filePos reaches the stored end.
     */
    public int read(byte b[], int off, int len) throws IOException {
        int maxBytes = (int) (fileLength - filePos);
        if (maxBytes == 0) return -1;
        else if (reading==false) {
            switchToReadBuffer();
        }

        //Get data from the buffer if possible
        if (len > maxBytes) len = maxBytes;
        // Stops an encrypted read at caller offset 512 so it never crosses the header gap; with
        // filePos 500 and len 100, len becomes 12, then filePos jumps to 528.
        if (isEnc && filePos < 512 && len > 512 - filePos) len = (int) (512 - filePos);
        int pos = (int) (filePos - bufferStart);
        if (pos < 0 || pos >= bufferSize){
            updateReadBuffer();
            pos = (int) (filePos - bufferStart);
        }
        int bytesLeftInBuffer = bufferSize - pos;

        if (len <= bytesLeftInBuffer) {
            //buffer contains enough bytes to read
            System.arraycopy(buffer, pos, b, off, len);
        } else {
            //try to read as many bytes as possible
            len = bytesLeftInBuffer;
            System.arraycopy(buffer, pos, b, off, bytesLeftInBuffer);
        }
        filePos += len;
        filePosZ += len;
        if (isEnc && filePos == 512) filePos = 528;
        return len;
    }

    /**
     * Buffers one byte at filePos, first anchoring an empty buffer at filePos; if filePos falls
     * outside the buffer's capacity, the pending bytes are flushed and the loop retries.
     */
    public void write(int b) throws IOException {
        if(reading==true) {
            switchToWriteBuffer();
        }
        while (true) {
            if (bufferSize == 0) bufferStart = filePos;
            int pos = (int) (filePos - bufferStart);
            //check if buffer contains the filePointer
            if (pos >= 0 && pos < buffer.length) {
                buffer[pos] = (byte) b;
                if (pos == bufferSize) bufferSize++;
                filePos++;
                if (filePos > fileLength) {
                    fileLength = filePos;
                }
                return;
            }
            flush();
        }
    }

    public void write(byte b[], int off, int len) throws IOException {
        if(reading==true) {
            switchToWriteBuffer();
        }
        while (len > 0) {
            if (bufferSize == 0) bufferStart = filePos;
            int pos = (int) (filePos - bufferStart);
            //check if buffer contains the filePointer
            if (pos >= 0 && pos < buffer.length) {
                // Copies as much as fits before the buffer's capacity; the rest goes in after a
                // flush empties the buffer and it is re-anchored at filePos.
                int bytesLeftInBuffer = buffer.length - pos;
                int bytes2Transfer;
                if (bytesLeftInBuffer <= len)
                    //end of buffer
                    bytes2Transfer = bytesLeftInBuffer;
                else
                    bytes2Transfer = len;

                System.arraycopy(b, off, buffer, pos, bytes2Transfer);
                int endPos = pos + bytes2Transfer;
                if (endPos > bufferSize) {
                    bufferSize = endPos;
                }
                filePos += bytes2Transfer;
                if (filePos > fileLength) {
                    fileLength = filePos;
                }
                len -= bytes2Transfer;
                off += bytes2Transfer;
            } else {
                flush();
            }
        }
    }

    private void switchToWriteBuffer(){
        bufferSize = 0;
        bufferStart = filePos;
        reading = false;
    }

    /**
     * Flushing leaves bufferSize at 0, so the next read always refills from the file instead of
     * serving write data.
     */
    public void switchToReadBuffer() throws IOException {
        flush();
        reading = true;
    }

    /**
     * Refills the buffer from stored offset filePos, or from offset 0 when filePos lies inside the
     * encrypted header, then keeps reading until the buffer is full or the file ends.
     */
    private void updateReadBuffer() throws IOException {
        bufferStart = filePos;
        bufferSize = 0;
        // Below offset 512 the decrypted header fills the buffer start; the read leaves the pointer
        // at 528, and the loop below appends the stored bytes that follow from buffer index 528.
        if (isEnc && filePos < 512) {
            bufferStart = 0;
            super.seek(0);
            byte[] buf = new byte[528];
            super.read(buf, 0, buf.length);
            buf = FileUtils.decrypt(buf);
            System.arraycopy(buf,0,buffer,0,buf.length);
            bufferSize = 528;
        }
        else {
            super.seek(filePos);
        }
        while (true) {
            int b = buffer.length - bufferSize;
            if (b <= 0) break;
            // Loops because one underlying read may return fewer bytes than asked; stops at a full
            // buffer or when the read returns -1 or 0.
            int size = super.read(buffer, bufferSize, buffer.length - bufferSize);
            if (size <= 0) break;
            bufferSize += size;
            if (bufferSize < buffer.length) {
                L.v("bufferSize < buffer.length");
            }
        }
    }

    public long getFilePointer() throws IOException {
        return filePosZ;
    }

    public long length() throws IOException {
        if (isEnc)  return fileLength - 16;
        else return fileLength;
    }

    /**
     * Maps a caller offset to a stored one: on an encrypted file seek(600) sets filePos to 616,
     * while seek(100) keeps 100. Nothing is read here; the buffer is checked on the next read, and
     * a negative offset resets both positions to 0.
     */
    public void seek(long pos) throws IOException {
        filePosZ = pos;

        if (isEnc) {
            if (filePosZ >= 512)
                filePos = filePosZ + 16;
            else
                filePos = filePosZ;
        }
        else {
            filePos = filePosZ;
        }

        if (filePos < 0) {
            filePosZ = 0;
            filePos = 0;
        }
    }

    /**
     * Acts only in write mode: writes the pending block at bufferStart and empties it, staying in
     * write mode.
     */
    public void flush() throws IOException {
        if(reading==true){
            return;
        }
        super.seek(bufferStart);
        super.write(buffer, 0, bufferSize);
        bufferSize = 0;  //clear buffer
    }

    public void setLength(long newLength) throws IOException {
        flush();
        super.setLength(newLength);
        fileLength = newLength;
        seek(filePos);
    }

    public void close() throws IOException {
        flush();  //commit changes
        super.close();
    }
}
