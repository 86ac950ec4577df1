package org.webrtc;

import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AloRtcVideoFrame {

    public int width;
    public int height;
    public long timeStamp=-1;
    public final int frameSize;
    public int channels;
    private ByteBuffer buffer;
    private ByteBuffer rgba;

    public AloRtcVideoFrame(int width, int height, int frameSize,int channels) {
        this.width = width;
        this.height = height;
        this.frameSize = frameSize;
        buffer = allocate(frameSize);
        // The RGBA buffer holds channels bytes per pixel, independent of frameSize. For example,
        // 640x480 with 4 channels needs 1228800 bytes.
        rgba = allocate(height * width * channels);
        this.channels=channels;
    }

    public AloRtcVideoFrame(AloRtcVideoFrame cloneFrame) {
        this.width = cloneFrame.width;
        this.height = cloneFrame.height;
        this.frameSize = cloneFrame.frameSize;
        // Both buffers are copied in full, so a clone shares no storage with its source.
        this.buffer = deepCopy(cloneFrame.buffer);
        this.rgba = deepCopy(cloneFrame.rgba);
        this.channels=cloneFrame.channels;
        this.timeStamp = cloneFrame.timeStamp;
    }

    @Override
    public AloRtcVideoFrame clone() {
        return new AloRtcVideoFrame(this);
    }

    /**
     * Allocates a direct buffer; from Lollipop on a buffer wrapped over a
     * backing array so that array() can be used.
     */
    public static ByteBuffer allocate(int allocateSize) {
        final ByteBuffer buffer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            buffer = ByteBuffer.allocateDirect(allocateSize);
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(allocateSize);
            // The wrapped buffer is a heap view over that buffer's array, so data() and
            // rgba() can call array().
            buffer = ByteBuffer.wrap(byteBuffer.array(), byteBuffer.arrayOffset(), allocateSize);
            ((Buffer) buffer).rewind();
        }
        return buffer;
    }

    public byte[] data() {
        return buffer.array();
    }


    public byte[] rgba() {
        return rgba.array();
    }

    public ByteBuffer getByteData() {
        return buffer;
    }

    public ByteBuffer getRgbaData() {
        return rgba;
    }


    public static ByteBuffer deepCopy(ByteBuffer original) {
        final int initialPosition = original.position();
        final int initialLimit = original.limit();
        try {
            ((Buffer) original).position(0).limit(original.capacity());
            ByteBuffer clone = deepCopyVisible(original);
            ((Buffer) clone).position(initialPosition).limit(initialLimit);
            return clone;
        } finally {
            ((Buffer) original).position(initialPosition).limit(initialLimit);
        }
    }

    /**
     * Deep copy of the remaining bytes.
     * Returned buffer will have position 0 and limit equal to capacity.
     * Position of the original buffer will be restored after the copy.
     */
    public static ByteBuffer deepCopyVisible(ByteBuffer original) {
        final int initialPosition = original.position();
        try {
            ByteBuffer clone;
            if (original.isDirect()) {
                clone = ByteBuffer.allocateDirect(original.remaining());
            } else {
                clone = ByteBuffer.allocate(original.remaining());
            }

            clone.put(original);
            // put() does not carry byte order over, so it is copied separately.
            clone.order(original.order());

            return (ByteBuffer) ((Buffer) clone).position(0);
        } finally {
            ((Buffer) original).position(initialPosition);
        }
    }

}
