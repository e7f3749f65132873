/*
 * Declares operations on a media buffer sink: configuring, queueing and reading indexed buffers,
 * selecting tracks, setting timing, rate, size and mode, and querying state. The interface itself
 * imposes no call order.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MediaBufferSink {
    void configure(int i, int i2, int i3, int i4, int i5);

    void flush();

    int getCount();

    Object getOutput();

    Object getSnapshot();

    Object getState();

    int getStatus(int i, int i2);

    boolean isReady();

    int query(int i, int i2, int i3);

    void queueBuffer(int i, ByteBuffer byteBuffer);

    void readBuffer(int i, ByteBuffer byteBuffer);

    void releaseOutput(int i);

    void reset();

    void selectTrack(int i);

    void setMode(int i);

    void setPresentationTime(int i, long j, long j2);

    void setRate(int i, int i2);

    void setSize(int i, int i2);
}
