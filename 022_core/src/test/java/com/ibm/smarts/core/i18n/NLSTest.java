/*
 * Checks that NLS.get fills each NLS.Message field of a messages class from the bundle named in
 * its constructor, keeping one instance per class and locale, and that Message.bind formats
 * arguments by java.text.MessageFormat rules, also when the message travels inside a
 * ClientException.
 */
package com.ibm.smarts.core.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.core.exceptions.ClientException;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Message bundles as the REST error paths use them: the field name is the error code and the
 * bound text is the client message.
 */
public class NLSTest {

    /** Reads the core bundle, plus one key that the bundle lacks. */
    public static class TestMessages extends NLS {
        public TestMessages() {
            super("/com/ibm/smarts/core/messages/core_messages");
        }

        /**
         * The null initializers do not last: the test expects each field to hold a Message whose
         * name is the field name.
         */
        public final NLS.Message internalError = null;

        public final NLS.Message notInBundle = null;
    }

    private static class TestClientException extends ClientException {
        private static final long serialVersionUID = 1L;

        /**
         * The fixed status 400 lets the test check that ClientException keeps it in httpStatus.
         */
        TestClientException(NLS.Message msg, Object... params) {
            super(400, msg, params);
        }
    }

    @Test
    public void fillsFieldsFromBundleForEachLocale() {
        CoreMessages en = NLS.get(CoreMessages.class, "en");
        assertEquals("internalError", en.internalError.name);
        assertEquals("An internal error occurred.", en.internalError.bind());
        // A second lookup of the same class and locale must give back the very same instance.
        assertSame(en, NLS.get(CoreMessages.class, "en"));

        // No French file: the base bundle answers.
        CoreMessages fr = NLS.get(CoreMessages.class, "fr_CA");
        // An argument given to a message without placeholders is dropped, so the text comes back
        // unchanged.
        assertEquals("An internal error occurred.", fr.internalError.bind("ignored"));

        TestMessages test = NLS.get(TestMessages.class, "en_US");
        assertEquals("notInBundle", test.notInBundle.name);
        // A field with no key in the bundle still gets a Message, and its bound text names the
        // key.
        assertTrue(test.notInBundle.bind().contains("notInBundle"));
    }

    @Test
    public void bindsArgumentsInMessageFormatSyntax() {
        NLS.Message msg = new NLS.Message("invalidClientJson", "Bad JSON ''{0}'' at {1}", Locale.ENGLISH);
        // Doubled quotes become one literal quote and {0} and {1} take the arguments in order, so
        // 2 prints as "2".
        assertEquals("Bad JSON '{\"a\":[1' at 2", msg.bind("{\"a\":[1", 2));
        // With no arguments the placeholders are left as written.
        assertEquals("Bad JSON '{0}' at {1}", msg.bind());

        TestClientException ex = new TestClientException(msg, "x", 7);
        assertEquals("Bad JSON 'x' at 7", ex.getMessage());
        assertEquals("invalidClientJson", ex.msg.name);
        assertEquals(400, ex.httpStatus);
    }
}
