/*
 * Names integer encodings; ProtobufTag fixes its encoding at DEFAULT in equality, hash and text.
 */
package app.encoding;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
