package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/**
 * Holds one value per encodeValue call. The caller sets fieldDescriptor and skipDefault and clears
 * encoded before each call, and a second write in the same call throws EncodingException.
 */
public final class ProtobufValueEncoderContext implements f5.f_2 {
    public final ProtobufDataEncoder encoder;
    public f5.b_2 fieldDescriptor;
    public boolean encoded = false;
    public boolean skipDefault = false;

    public ProtobufValueEncoderContext(ProtobufDataEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final f5.f_2 d(String value) throws IOException {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
        encoder.encodeValue(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public final f5.f_2 e(boolean value) throws IOException {
        if (encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
        encoder.encodeInt(fieldDescriptor, value ? 1 : 0, skipDefault);
        return this;
    }
}
