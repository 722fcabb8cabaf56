/*
 * Drives ProtobufDataEncoder straight into a byte stream and compares the output with hand-worked
 * protobuf wire bytes. Fields come from protobufField, which adds a tag and an integer encoding to
 * a FieldDescriptor; a descriptor made without it must raise EncodingException. Nested objects and
 * wrapped values go through the encoders registered in the two maps.
 */
package app.encoding;

import static org.junit.Assert.assertArrayEquals;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LibraryProtobufDataEncoderTest {

    static final class Inner { }
    static final class Name { }
    /**
     * Its wire value comes from getNumber, 5, not from the ordinal 0, and field 15 checks this.
     */
    enum Level implements ProtoEnum {
        HIGH;
        public int getNumber() { return 5; }
    }

    /**
     * The name "f" plus tag only labels the descriptor; the tag and the encoding decide the bytes.
     */
    static FieldDescriptor f(int tag, IntEncoding encoding) {
        return ProtobufDataEncoder.protobufField(tag, encoding, FieldDescriptor.of("f" + tag));
    }

    static FieldDescriptor f(int tag) {
        return f(tag, IntEncoding.DEFAULT);
    }

    /** Each field's bytes are worked out from the protobuf encoding rules. */
    @Test
    public void encodesFieldsOfEachKindAsWireFormat() throws Exception {
        Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
        // Inner writes itself as a message holding field 1 = "hi", which becomes the 4-byte body
        // under field 8.
        objectEncoders.put(Inner.class, (ObjectEncoder<Inner>) (inner, ctx) -> ctx.add(f(1), "hi"));
        Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
        // A value encoder writes a bare value, so a Name shows up as the string "ok" directly
        // under field 14, not as a nested message.
        valueEncoders.put(Name.class, (ValueEncoder<Name>) (name, ctx) -> ctx.add("ok"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtobufDataEncoder encoder = new ProtobufDataEncoder(out, objectEncoders, valueEncoders, null);

        // The key byte is tag << 3 | wire type, so field 1 as a varint gives 0x08. 150 splits into
        // the 7-bit groups 0010110 and 0000001, written low group first with the continuation bit
        // set, which gives 0x96 0x01. Zigzag maps -2 to 3.
        encoder.add(f(1), 150)
                .add(f(2, IntEncoding.SIGNED), -2)
                .add(f(3, IntEncoding.FIXED), 1)
                .add(f(4, IntEncoding.SIGNED), -1L)
                .add(f(5, IntEncoding.FIXED), 1L)
                .add(f(6), "testing")
                .add(f(7), new byte[] {1, 2})
                .add(f(8), new Inner())
                .add(f(9), Collections.singletonMap(1, "a"))
                .add(f(10), Arrays.asList(1, 2))
                .add(f(11), 1.0)
                .add(f(12), true)
                .add(f(13), 0)
                .add(f(14), new Name())
                .add(f(15), Level.HIGH);

        // The double 1.0 is 0x3FF0000000000000 in IEEE 754, written little-endian, so it ends in
        // F0 3F. Its key is 11 << 3 | 1 = 0x59.
        assertArrayEquals(bytes(
                0x08, 0x96, 0x01,                          // 1: varint 150
                0x10, 0x03,                                // 2: zigzag -2 = 3
                0x1D, 0x01, 0x00, 0x00, 0x00,              // 3: fixed32 1
                0x20, 0x01,                                // 4: zigzag -1L = 1
                0x29, 0x01, 0, 0, 0, 0, 0, 0, 0,           // 5: fixed64 1
                0x32, 0x07, 't', 'e', 's', 't', 'i', 'n', 'g', // 6: string
                0x3A, 0x02, 0x01, 0x02,                    // 7: bytes
                0x42, 0x04, 0x0A, 0x02, 'h', 'i',          // 8: nested message {1: "hi"}
                0x4A, 0x05, 0x08, 0x01, 0x12, 0x01, 'a',   // 9: map entry {key 1, value "a"}
                0x50, 0x01, 0x50, 0x02,                    // 10: repeated 1, 2
                0x59, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F,        // 11: double 1.0
                0x60, 0x01,                                // 12: bool true; 13: zero is left out
                0x72, 0x02, 'o', 'k',                      // 14: value encoder's string
                0x78, 0x05),                               // 15: enum number 5
                out.toByteArray());
    }

    @Test(expected = EncodingException.class)
    public void fieldWithoutProtobufConfigIsRejected() throws Exception {
        // A descriptor from plain FieldDescriptor.of carries no protobuf tag, so add throws.
        new ProtobufDataEncoder(new ByteArrayOutputStream(), new HashMap(), new HashMap(), null)
                .add(FieldDescriptor.of("plain"), 1);
    }

    /**
     * Takes ints so that values above 127, such as 0x96, can be written without casts; each value
     * is cut to its low 8 bits.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }
}
