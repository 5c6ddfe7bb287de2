/*
 * Lets a value encoder write a single string or boolean into the field and skip-empty choice last
 * set by ProtobufDataEncoder.
 */
package app.encoding;

import java.io.IOException;

public final class ValueContext implements x.g_2 {
    public final ProtobufDataEncoder encoder;
    public x.c fieldDescriptor;
    /**
     * Copied from skipEmpty; when true, an empty string or false is not written.
     */
    public boolean silent = false;
    public boolean written = false;

    public ValueContext(ProtobufDataEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final x.g_2 b(String value) throws IOException {
        // A second call before ProtobufDataEncoder resets written throws x.b_2.
        if (!this.written) {
            this.written = true;
            this.encoder.encodeObject(this.fieldDescriptor, value, this.silent);
            return this;
        }
        throw new x.b_2("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    public final x.g_2 d(boolean value) throws IOException {
        if (!this.written) {
            this.written = true;
            // The boolean is written as varint 1 or 0.
            this.encoder.encodeInt(this.fieldDescriptor, value ? 1 : 0, this.silent);
            return this;
        }
        throw new x.b_2("Cannot encode a second value in the ValueEncoderContext");
    }
}
