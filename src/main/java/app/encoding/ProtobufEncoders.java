/*
 * Exposes one shared DefaultObjectEncoder, constructed with 1, as DEFAULT_ENCODER.
 */
package app.encoding;

public abstract class ProtobufEncoders implements y.a {
    public static final DefaultObjectEncoder DEFAULT_ENCODER = new DefaultObjectEncoder(1);
}
