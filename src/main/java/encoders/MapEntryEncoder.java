package encoders;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

import app.encoding.ProtobufDataEncoder;

/**
 * Writes one map entry as a small message: the key as field 1 and the value as field 2. kind 1
 * is the map-entry encoder, the only kind there is.
 */
public final class MapEntryEncoder implements ObjectEncoder<Map.Entry> {
    public final int kind;

    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Map.Entry entry, ObjectEncoderContext context) throws IOException {
        context.add(ProtobufDataEncoder.KEY_DESCRIPTOR, entry.getKey());
        context.add(ProtobufDataEncoder.VALUE_DESCRIPTOR, entry.getValue());
    }
}
