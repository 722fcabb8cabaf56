/*
 * Checks Encoding's value semantics: equal names give equal objects and hash codes, different
 * names differ, toString quotes the name, and a null name throws NullPointerException.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LibraryEncodingTest {

    @Test
    public void encodingsAreEqualByName() {
        assertEquals(new Encoding("proto"), new Encoding("proto"));
        assertEquals(new Encoding("proto").hashCode(), new Encoding("proto").hashCode());
        assertNotEquals(new Encoding("proto"), new Encoding("json"));
        assertEquals("Encoding{name=\"proto\"}", new Encoding("proto").toString());
    }

    @Test(expected = NullPointerException.class)
    public void nullNameIsRejected() {
        new Encoding(null);
    }
}
