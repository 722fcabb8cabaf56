/*
 * Writes objects as protobuf wire-format bytes to a stream, acting as the ObjectEncoderContext
 * that registered ObjectEncoders call back into. encodeValue picks the wire form from the runtime
 * type of the value: length-delimited for strings, bytes and nested messages; fixed-width
 * little-endian for doubles and floats; varint or fixed for other numbers, booleans and enums.
 * Each field needs a @Protobuf property, whose tag forms the key (tag << 3 | wire type). The out
 * field is shared mutable state: encodeNested swaps it for a counting stream to size a nested
 * message, then restores it.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

import encoders.MapEntryEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoder implements ObjectEncoderContext {

    /**
     * Tags 1 and 2 match the key and value fields of a protobuf map entry.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR =
            protobufField(1, IntEncoding.DEFAULT, FieldDescriptor.of("key"));
    public static final FieldDescriptor VALUE_DESCRIPTOR =
            protobufField(2, IntEncoding.DEFAULT, FieldDescriptor.of("value"));
    public static final MapEntryEncoder MAP_ENTRY_ENCODER =
            new MapEntryEncoder(1);
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Both maps are looked up by the exact runtime class of the value, so a subclass does not
     * match its parent's entry.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    /**
     * One instance is reused for every ValueEncoder call; encodeValue resets its state before each
     * call.
     */
    public final ProtobufValueEncoderContext valueContext = new ProtobufValueEncoderContext(this);
    /**
     * Not final because encodeNested points it at a counting stream during the measuring run.
     */
    public OutputStream out;

    public static int getFieldNumber(FieldDescriptor field) {
        // Descriptors built by protobufField carry this property; a descriptor made by name alone
        // does not.
        Protobuf protobuf = field.getProperty(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return protobuf.tag();
    }

    public ProtobufDataEncoder(
            ByteArrayOutputStream output,
            Map objectEncoders,
            Map valueEncoders,
            ObjectEncoder fallbackEncoder) {
        this.out = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Encodes a field and its data as properties of an object.
     */
    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
        // skipDefault is true here, so null, empty strings, empty byte arrays and zero numbers
        // write nothing.
        encodeValue(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        encodeDouble(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        encodeInt(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        encodeLong(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        // A boolean is written as the int 1 or 0, so false is skipped like any zero.
        encodeInt(field, value ? 1 : 0, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        // The float is boxed and takes the Float branch of encodeValue, giving fixed 32-bit.
        encodeValue(field, value, true);
        return this;
    }

    /**
     * A field named without a descriptor has no @Protobuf config, so it throws EncodingException.
     */
    @Override
    public final ObjectEncoderContext add(String name, Object value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, double value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, int value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, long value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, boolean value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    /**
     * Protobuf has no inline or nested-context form: a message field is written through add.
     */
    @Override
    public final ObjectEncoderContext inline(Object value) {
        throw new EncodingException("inline() is not supported by the protobuf encoder");
    }

    @Override
    public final ObjectEncoderContext nested(String name) {
        throw new EncodingException("nested() is not supported by the protobuf encoder");
    }

    @Override
    public final ObjectEncoderContext nested(FieldDescriptor field) {
        throw new EncodingException("nested() is not supported by the protobuf encoder");
    }

    /**
     * The descriptor under field's name, carrying the protobuf tag and int encoding.
     */
    public static FieldDescriptor protobufField(int tag, IntEncoding intEncoding, FieldDescriptor field) {
        return FieldDescriptor.builder(field.getName())
                .withProperty(AtProtobuf.builder().tag(tag).intEncoding(intEncoding).build())
                .build();
    }

    /**
     * The order of the type checks matters. Built-in types such as CharSequence and Number are
     * handled before the encoder maps are consulted, so a registered encoder for those types is
     * never used. Anything unmatched goes to the fallback encoder.
     */
    public final ProtobufDataEncoder encodeValue(FieldDescriptor field, Object obj, boolean skipDefault)
            throws IOException {
        if (obj == null) {
            return this;
        } else if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (skipDefault && charSequence.length() == 0) {
                return this;
            }
            // wire type 2: length-delimited
            writeVarint32(
                    (getFieldNumber(field) << 3) | 2);
            // The length prefix counts UTF-8 bytes, not chars. For example, "é" is 1 char but 2
            // bytes.
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            out.write(bytes);
            return this;
        } else if (obj instanceof Collection) {
            // Each element is written under the same tag, as a repeated field. skipDefault is
            // false, so zeros and empty strings keep their places in the list.
            for (Object element : (Collection) obj) {
                encodeValue(field, element, false);
            }
            return this;
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Each entry becomes a nested message written through MAP_ENTRY_ENCODER, with
                // defaults kept.
                encodeNested(MAP_ENTRY_ENCODER, field, entry, false);
            }
            return this;
        } else if (obj instanceof Double) {
            encodeDouble(field, (double) obj, skipDefault);
            return this;
        } else if (obj instanceof Float) {
            float value = (float) obj;
            // The == 0 test is also true for -0.0f, so negative zero is skipped too.
            if (skipDefault && value == 0) {
                return this;
            }
            // wire type 5: 32-bit fixed
            writeVarint32(
                    (getFieldNumber(field) << 3) | 5);
            out.write(
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array());
            return this;
        } else if (obj instanceof Number) {
            // Integer, Long, Short and other Number types reach here through longValue. They are
            // encoded as 64-bit values, so SIGNED zigzag uses the 64-bit formula.
            encodeLong(field, ((Number) obj).longValue(), skipDefault);
            return this;
        } else if (obj instanceof Boolean) {
            encodeInt(field, (Boolean) obj ? 1 : 0, skipDefault);
            return this;
        } else if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (skipDefault && bytes.length == 0) {
                return this;
            }
            writeVarint32(
                    (getFieldNumber(field) << 3) | 2);
            writeVarint32(bytes.length);
            out.write(bytes);
            return this;
        }

        ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            encodeNested(objectEncoder, field, obj, skipDefault);
            return this;
        }

        ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // These three fields are reset so the ValueEncoder writes to this field and may add
            // exactly one value.
            valueContext.skipDefault = skipDefault;
            valueContext.fieldDescriptor = field;
            valueContext.encoded = false;
            valueEncoder.encode(obj, valueContext);
            return this;
        }

        if (obj instanceof ProtoEnum) {
            // skipDefault is forced to true here, so an enum whose number is 0 is omitted even
            // inside a collection.
            encodeInt(field, ((ProtoEnum) obj).getNumber(), true);
            return this;
        } else if (obj instanceof Enum) {
            encodeInt(field, ((Enum) obj).ordinal(), true);
            return this;
        }

        // fallbackEncoder must not be null for types that no earlier branch matches.
        encodeNested(fallbackEncoder, field, obj, skipDefault);
        return this;
    }

    public final void encodeInt(FieldDescriptor field, int value, boolean skipDefault)
            throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        Protobuf protobuf = field.getProperty(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        // The switch depends on the declaration order of the IntEncoding constants. An ordinal
        // outside 0 to 2 writes nothing at all, not even the key.
        int ordinal = protobuf.intEncoding().ordinal();
        int tag = protobuf.tag();
        switch (ordinal) {
            case 0:
                // plain varint
                writeVarint32(tag << 3);
                // A negative int has its high bit set, so writeVarint32 emits 5 bytes for it.
                writeVarint32(value);
                break;
            case 1:
                // zigzag varint
                writeVarint32(tag << 3);
                // Zigzag maps small magnitudes to small codes. For example, -1 gives (-2) ^ (-1) =
                // 1, and 1 gives 2 ^ 0 = 2.
                writeVarint32((value << 1) ^ (value >> 31));
                break;
            case 2:
                // 32-bit fixed
                writeVarint32(
                        (tag << 3) | 5);
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
                break;
        }
    }

    public final void encodeDouble(FieldDescriptor field, double value, boolean skipDefault)
            throws IOException {
        // -0.0 compares equal to 0.0, so it is skipped when defaults are skipped.
        if (skipDefault && value == 0.0) {
            return;
        }

        // wire type 1: 64-bit fixed
        writeVarint32(
                (getFieldNumber(field) << 3) | 1);
        // Wire type 1 is always 8 bytes, whatever the value.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
    }

    public final void encodeLong(
            FieldDescriptor field, long value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0L) {
            return;
        }

        Protobuf protobuf = field.getProperty(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        int ordinal = protobuf.intEncoding().ordinal();
        int tag = protobuf.tag();
        switch (ordinal) {
            case 0:
                // plain varint
                writeVarint32(tag << 3);
                writeVarint64(value);
                break;
            case 1:
                // zigzag varint
                writeVarint32(tag << 3);
                // 64-bit zigzag: -3 gives (-6) ^ (-1) = 5, which is a single byte.
                writeVarint64((value << 1L) ^ (value >> 63L));
                break;
            case 2:
                // 64-bit fixed
                writeVarint32(
                        (tag << 3) | 1);
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
                break;
        }
    }

    /**
     * encoder.encode runs twice. The first run has out pointing at a counting stream, so the length
     * prefix can go before the body. The second run writes to the real stream. Both runs must
     * write the same bytes, or the prefix will not match the body.
     */
    public final void encodeNested(
            ObjectEncoder encoder, FieldDescriptor field, Object obj, boolean skipDefault)
            throws IOException {
        // Need to compute length of the nested message, so using CountingOutputStream.
        try (CountingOutputStream countingStream = new CountingOutputStream()) {
            // The caller's stream is saved locally, so nested messages at any depth each restore
            // their own parent's stream. The finally block restores it even when encode throws.
            OutputStream currentOut = out;
            out = countingStream;

            try {
                // All writes in this run, including those of deeper nested fields, land in
                // countingStream.
                encoder.encode(obj, this);
            } finally {
                out = currentOut;
            }

            // At this point, countingStream.bytesWritten has computed the nested message length.
            long length = countingStream.bytesWritten;

            // An empty nested message is dropped entirely when skipDefault is set, and the second
            // encode run does not happen.
            if (skipDefault && length == 0L) {
                return;
            }
            writeVarint32(
                    (getFieldNumber(field) << 3) | 2);
            // Example: a 300-byte body is prefixed with the varint bytes 0xAC 0x02.
            writeVarint64(length);

            // This is the second run, now writing the body to the real stream right after its
            // prefix.
            encoder.encode(obj, this);
        }
    }

    /**
     * Emits 7 bits per byte, low group first, and sets the high bit on every byte except the last.
     * For example, 300 gives 0xAC then 0x02. The unsigned shift makes negative values end after 5
     * bytes instead of looping.
     */
    public final void writeVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                out.write(value);
                return;
            } else {
                out.write((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * The same scheme as writeVarint32, over 64 bits. A negative long takes 10 bytes because >>>
     * shifts in zeros.
     */
    public final void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                out.write((int) value);
                return;
            } else {
                // Casting to int first is harmless, because only the low 7 bits survive the mask.
                out.write(((int) value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }
}
