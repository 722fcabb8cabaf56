/*
 * Receives the single value that a ValueEncoder produces for one field, and forwards it to the
 * owning ProtobufDataEncoder under that field's descriptor. Before each ValueEncoder call,
 * ProtobufDataEncoder.encodeValue sets fieldDescriptor and skipDefault and clears encoded, and it
 * reuses the one instance across calls. Each add allows one value per call and throws
 * EncodingException on a second.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class ProtobufValueEncoderContext implements ValueEncoderContext {
    public final ProtobufDataEncoder encoder;
    public FieldDescriptor fieldDescriptor;
    /**
     * Set by the first add and cleared again by encodeValue, so the next field can take a value.
     */
    public boolean encoded = false;
    /**
     * Copied from the caller, so zero or empty values vanish only where the outer context skips
     * defaults.
     */
    public boolean skipDefault = false;

    public ProtobufValueEncoderContext(ProtobufDataEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final ValueEncoderContext add(String value) throws IOException {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
        // A String goes through encodeValue, where an empty string is dropped when skipDefault is
        // set.
        encoder.encodeValue(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean value) throws IOException {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
        encoder.encodeInt(fieldDescriptor, value ? 1 : 0, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(float value) throws IOException {
        markEncoded();
        // The float boxes to Float and is written as fixed 32-bit by encodeValue.
        encoder.encodeValue(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(double value) throws IOException {
        markEncoded();
        encoder.encodeDouble(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(int value) throws IOException {
        markEncoded();
        encoder.encodeInt(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(long value) throws IOException {
        markEncoded();
        encoder.encodeLong(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(byte[] value) throws IOException {
        markEncoded();
        // A byte array takes the length-delimited branch of encodeValue, and an empty array is
        // skipped under skipDefault.
        encoder.encodeValue(fieldDescriptor, value, skipDefault);
        return this;
    }

    /**
     * The one-value rule of add(String) and add(boolean), for the other adds.
     */
    private void markEncoded() {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
    }
}
