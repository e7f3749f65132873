/*
 * Splits a string lazily into lines, treating \n, \r and \r\n as breaks and returning each line
 * without its break. hasNext scans ahead from start and caches the line's end and break length, so
 * repeated hasNext calls do no extra work; next hands out that cached line and moves start past
 * the break.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class LineIterator implements Iterator, KMappedMarker {
    // 0 = next line not computed yet, 1 = line ready, 2 = finished
    public int state;
    public int end;
    /**
     * Break length after the cached line: 1, 2 for \r\n, or -1 when the line ran to the end of the
     * text, which makes the next scan end the iteration.
     */
    public int delimiterLength;
    public int start;
    public final String text;

    public LineIterator(String str) {
        this.text = str;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int current = this.state;
        if (current != 0) {
            return current == 1;
        }
        int previousDelimiter = this.delimiterLength;
        int delimiter = 2;
        if (previousDelimiter < 0) {
            this.state = 2;
            return false;
        }
        String str = this.text;
        int length = str.length();
        int pos = this.start;
        int textLength = str.length();
        while (true) {
            if (pos >= textLength) {
                // Text after the last break forms the final line, so "" yields one empty line and
                // "a\n" yields "a" and then an empty line.
                delimiter = -1;
                break;
            }
            char charAt = str.charAt(pos);
            if (charAt == '\n' || charAt == '\r') {
                int next;
                // For "a\r\nb" the first scan stops at index 1 with break length 2, so next
                // returns "a" and start becomes 3; the second scan reaches the end and returns "b"
                // with break length -1.
                if (charAt != '\r' || (next = pos + 1) >= str.length() || str.charAt(next) != '\n') {
                    delimiter = 1;
                }
                length = pos;
                break;
            } else {
                pos++;
            }
        }
        this.state = 1;
        this.delimiterLength = delimiter;
        this.end = length;
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            this.state = 0;
            int lineEnd = this.end;
            int lineStart = this.start;
            this.start = this.delimiterLength + lineEnd;
            return this.text.subSequence(lineStart, lineEnd).toString();
        }
        Exceptions.noSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
