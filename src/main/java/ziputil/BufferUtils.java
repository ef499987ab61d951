package ziputil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Views of parts of a ByteBuffer that share its content and keep its byte order.
 */
public class BufferUtils {

    /**
     * Returns a view of bytes [start, end) of the buffer, counted from its beginning. The source's
     * position and limit are left unchanged.
     */
    public static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        ((Buffer) copy).limit(end);
        ((Buffer) copy).position(start);
        return copy.slice().order(source.order());
    }

    /**
     * Returns a view of the next size bytes and moves the source's position past them.
     */
    public static ByteBuffer readSlice(ByteBuffer source, int size) {
        if (size > source.remaining()) {
            throw new java.nio.BufferUnderflowException();
        }
        ByteBuffer copy = source.duplicate();
        ((Buffer) copy).limit(source.position() + size);
        ((Buffer) source).position(source.position() + size);
        return copy.slice().order(source.order());
    }
}
