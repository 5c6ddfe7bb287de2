/*
 * Writes objects to an output stream in protobuf wire format. encodeObject dispatches on runtime
 * type: strings and byte arrays become length-delimited fields, doubles and floats become
 * fixed-width little-endian fields, and other numbers and booleans become varints. For any other
 * class it tries a registered object encoder, then a value encoder through the shared
 * ValueContext, then n.c or Enum as ints, and finally the fallback encoder. Nested messages are
 * encoded twice by swapping the out field to a counting stream, which gives the length prefix.
 * Field numbers come from the ProtobufTag attached to each descriptor.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoder implements x.e_2 {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Field numbers 1 and 2 for key and value, the layout protobuf uses for map entries.
     */
    public static final x.c KEY_DESCRIPTOR;
    public static final x.c VALUE_DESCRIPTOR;
    public static final DefaultObjectEncoder DEFAULT_CONFIG;
    /**
     * Temporarily replaced by a counting stream inside encodeNested and restored afterwards.
     */
    public OutputStream out;
    public final HashMap objectEncoders;
    /**
     * One context is reused for every value encoder and is reset before each use.
     */
    public final ValueContext valueContext;
    public final HashMap valueEncoders;
    public final DefaultObjectEncoder fallbackEncoder;

    static {
        ProtobufTag protobufTag = new ProtobufTag(1);
        HashMap hashMap = new HashMap();
        hashMap.put(FieldTag.class, protobufTag);
        KEY_DESCRIPTOR = new x.c("key", Collections.unmodifiableMap(new HashMap<>(hashMap)));
        ProtobufTag protobufTag2 = new ProtobufTag(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(FieldTag.class, protobufTag2);
        VALUE_DESCRIPTOR = new x.c("value", Collections.unmodifiableMap(new HashMap<>(hashMap2)));
        DEFAULT_CONFIG = new DefaultObjectEncoder(0);
    }

    public ProtobufDataEncoder(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders, DefaultObjectEncoder fallbackEncoder) {
        this.valueContext = new ValueContext(this);
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws x.b_2 when the descriptor has no FieldTag; any FieldTag present is assumed to be a
     * ProtobufTag.
     */
    public static int getTag(x.c fieldDescriptor) {
        FieldTag fieldTag = (FieldTag) fieldDescriptor.b.get(FieldTag.class);
        if (fieldTag != null) {
            return ((ProtobufTag) fieldTag).tag;
        }
        throw new x.b_2("Field has no @Protobuf config");
    }

    @Override
    public final x.e_2 c(x.c fieldDescriptor, Object obj) throws IOException {
        // Top-level fields always skip empty values.
        encodeObject(fieldDescriptor, obj, true);
        return this;
    }

    @Override
    public final x.e_2 a(x.c fieldDescriptor, long value) throws IOException {
        if (value == 0) {
            return this;
        }
        FieldTag fieldTag = (FieldTag) fieldDescriptor.b.get(FieldTag.class);
        if (fieldTag != null) {
            writeVarInt32(((ProtobufTag) fieldTag).tag << 3);
            writeVarInt64(value);
            return this;
        }
        throw new x.b_2("Field has no @Protobuf config");
    }

    /**
     * The value goes through writeVarInt32, whose unsigned shift makes a negative int take five
     * bytes.
     */
    public final void encodeInt(x.c fieldDescriptor, int value, boolean skipEmpty) throws IOException {
        if (!skipEmpty || value != 0) {
            FieldTag fieldTag = (FieldTag) fieldDescriptor.b.get(FieldTag.class);
            if (fieldTag != null) {
                writeVarInt32(((ProtobufTag) fieldTag).tag << 3);
                writeVarInt32(value);
                return;
            }
            throw new x.b_2("Field has no @Protobuf config");
        }
    }

    public final void encodeObject(x.c fieldDescriptor, Object obj, boolean skipEmpty) throws IOException {
        // Null writes nothing, whatever skipEmpty says.
        if (obj != null) {
            if (obj instanceof CharSequence) {
                CharSequence charSequence = (CharSequence) obj;
                if (!skipEmpty || charSequence.length() != 0) {
                    // Wire type 2. The length counts UTF-8 bytes, not chars: "é" is written with
                    // length 2.
                    writeVarInt32((getTag(fieldDescriptor) << 3) | 2);
                    byte[] bytes = charSequence.toString().getBytes(UTF_8);
                    writeVarInt32(bytes.length);
                    this.out.write(bytes);
                }
            } else if (obj instanceof Collection) {
                // A collection repeats the field once per item, with skipEmpty false so that zero
                // or empty items still appear.
                for (Object item : (Collection) obj) {
                    encodeObject(fieldDescriptor, item, false);
                }
            } else if (obj instanceof Map) {
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    // Each map entry is written as a nested message under the same field, using
                    // DEFAULT_CONFIG.
                    encodeNested(DEFAULT_CONFIG, fieldDescriptor, entry, false);
                }
            } else if (obj instanceof Double) {
                double doubleValue = ((Double) obj).doubleValue();
                if (!skipEmpty || doubleValue != 0.0d) {
                    // Wire type 1: eight bytes, little-endian.
                    writeVarInt32((getTag(fieldDescriptor) << 3) | 1);
                    this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
                }
            } else if (obj instanceof Float) {
                float floatValue = ((Float) obj).floatValue();
                if (!skipEmpty || floatValue != 0.0f) {
                    // Wire type 5: four bytes, little-endian.
                    writeVarInt32((getTag(fieldDescriptor) << 3) | 5);
                    this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                }
            } else if (obj instanceof Number) {
                // Remaining Number types are widened to long; Integer -1 becomes -1L and takes ten
                // varint bytes.
                long longValue = ((Number) obj).longValue();
                if (!skipEmpty || longValue != 0) {
                    FieldTag fieldTag = (FieldTag) fieldDescriptor.b.get(FieldTag.class);
                    if (fieldTag != null) {
                        writeVarInt32(((ProtobufTag) fieldTag).tag << 3);
                        writeVarInt64(longValue);
                    } else {
                        throw new x.b_2("Field has no @Protobuf config");
                    }
                }
            } else if (obj instanceof Boolean) {
                encodeInt(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipEmpty);
            } else if (obj instanceof byte[]) {
                byte[] byteArray = (byte[]) obj;
                if (!skipEmpty || byteArray.length != 0) {
                    writeVarInt32((getTag(fieldDescriptor) << 3) | 2);
                    writeVarInt32(byteArray.length);
                    this.out.write(byteArray);
                }
            } else {
                // The lookup uses the exact runtime class, so an encoder registered for a
                // superclass is not found.
                x.d_2 objectEncoder = (x.d_2) this.objectEncoders.get(obj.getClass());
                if (objectEncoder != null) {
                    encodeNested(objectEncoder, fieldDescriptor, obj, skipEmpty);
                    return;
                }
                x.f_2 valueEncoder = (x.f_2) this.valueEncoders.get(obj.getClass());
                if (valueEncoder != null) {
                    ValueContext valueContext = this.valueContext;
                    // Clearing written lets this value encoder write its single value; silent
                    // carries the skip-empty choice.
                    valueContext.written = false;
                    valueContext.fieldDescriptor = fieldDescriptor;
                    valueContext.silent = skipEmpty;
                    valueEncoder.a(obj, valueContext);
                } else if (obj instanceof n.c) {
                    // n.c values and enums always skip zero, whatever skipEmpty says, so enum
                    // ordinal 0 is never written.
                    encodeInt(fieldDescriptor, ((n.c) obj).a, true);
                } else if (obj instanceof Enum) {
                    encodeInt(fieldDescriptor, ((Enum) obj).ordinal(), true);
                } else {
                    encodeNested(this.fallbackEncoder, fieldDescriptor, obj, skipEmpty);
                }
            }
        }
    }

    // Encodes once into a counting stream to learn the length prefix, then encodes again for real.
    public final void encodeNested(x.d_2 objectEncoder, x.c fieldDescriptor, Object obj, boolean skipEmpty) throws IOException {
        // The object encoder runs on both passes, so it must write the same bytes each time;
        // otherwise the length prefix won't match the body.
        CountingOutputStream countingOutputStream = new CountingOutputStream();
        countingOutputStream.length = 0;
        long length;
        try {
            OutputStream outputStream = this.out;
            // The finally block restores the real stream even when the first pass throws.
            this.out = countingOutputStream;
            try {
                objectEncoder.a(obj, this);
            } finally {
                this.out = outputStream;
            }
            length = countingOutputStream.length;
        } catch (Throwable error) {
            try {
                countingOutputStream.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
        countingOutputStream.close();
        // An empty nested message is dropped only when skipEmpty is set; otherwise key and length
        // 0 are written.
        if (skipEmpty && length == 0) {
            return;
        }
        // Key with wire type 2, then the measured length, then the second, real encoding.
        writeVarInt32((getTag(fieldDescriptor) << 3) | 2);
        writeVarInt64(length);
        objectEncoder.a(obj, this);
    }

    /**
     * Emits 7 bits per byte, low bits first, with the high bit marking continuation; the unsigned
     * shift lets negative values end after five bytes.
     */
    public final void writeVarInt32(int value) throws IOException {
        while ((value & -128) != 0) {
            this.out.write((value & 127) | 128);
            value >>>= 7;
        }
        this.out.write(value & 127);
    }

    /**
     * Same scheme for long; a negative value takes ten bytes.
     */
    public final void writeVarInt64(long value) throws IOException {
        while ((-128 & value) != 0) {
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }
}
