/*
 * A FieldTag value carrying a protobuf field number, which ProtobufDataEncoder reads to build each
 * field key. Its equality, hash and text follow annotation conventions, with the integer encoding
 * fixed at DEFAULT.
 */
package app.encoding;

public final class ProtobufTag implements FieldTag {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public final Class annotationType() {
        return FieldTag.class;
    }

    @Override
    public final boolean equals(Object o) {
        // Another ProtobufTag is compared by tag; any other object is not equal.
        if (this != o) {
            if (o instanceof ProtobufTag) {
                ProtobufTag other = (ProtobufTag) o;
                // The IntEncoding comparison is always true, so equality rests on tag alone.
                if (this.tag == other.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the tag with DEFAULT's hash, so equal tags give equal hashes.
        return (0xde0d66 ^ this.tag) + (IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
