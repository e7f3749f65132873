/*
 * Byte string that views length bytes of a shared array starting at offset, with every index taken
 * relative to that offset.
 */
package unnamed;

public final class SliceBytes extends ByteStringBase {

    public final int offset;
    public final int length;

    public SliceBytes(byte[] bArr, int i, int i2) {
        super(bArr);
        // Checks offset through offset plus length against the array size before the fields are
        // set.
        ByteStringBase.checkRange(i, i + i2, bArr.length);
        this.offset = i;
        this.length = i2;
    }

    @Override
    public final byte byteAt(int i) {
        int i2 = this.length;
        // OR-ing the two values is non-negative only when both are, i.e. 0 <= i < length; with
        // length 4, i = 4 gives -1 and throws Index > length.
        if (((i2 - (i + 1)) | i) >= 0) {
            return this.bytes[this.offset + i];
        }
        if (i < 0) {
            throw new ArrayIndexOutOfBoundsException(StringFormat.formatIndex(i, "Index < 0: "));
        }
        throw new ArrayIndexOutOfBoundsException(StringFormat.formatRange(i, i2, "Index > length: ", ", "));
    }

    @Override
    public final void copyTo(int i, byte[] bArr) {
        System.arraycopy(this.bytes, this.offset + 0, bArr, 0, i);
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final byte unsafeByteAt(int i) {
        // Skips the bounds check, so callers must pass an index from 0 to below length.
        return this.bytes[this.offset + i];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
