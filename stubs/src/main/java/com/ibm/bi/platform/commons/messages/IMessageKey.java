// Stand-in for the host platform's message keys: a named, coded text in a resource bundle.
package com.ibm.bi.platform.commons.messages;

/**
 * Names a message text in a resource bundle. The nested ParamN types fix how many arguments the
 * message takes.
 */
public interface IMessageKey {

    /** The key of the text in the bundle. */
    String getName();

    /** The error code reported with the message. */
    String getErrorCode();

    /** The base name of the resource bundle holding the text, e.g. {@code events/errors}. */
    String getBundleFileName();

    /** A key whose message takes 0 arguments. */
    interface Param0 extends IMessageKey {
        Message buildMessage();
    }

    /** A key whose message takes 1 argument. */
    interface Param1 extends IMessageKey {
        Message buildMessage(Object arg1);
    }

    /** A key whose message takes 2 arguments. */
    interface Param2 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2);
    }

    /** A key whose message takes 3 arguments. */
    interface Param3 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3);
    }

    /** A key whose message takes 4 arguments. */
    interface Param4 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4);
    }

    /** A key whose message takes 5 arguments. */
    interface Param5 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
    }

    /** A key whose message takes 6 arguments. */
    interface Param6 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
    }

    /** A key whose message takes 7 arguments. */
    interface Param7 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
    }

    /** A key whose message takes 8 arguments. */
    interface Param8 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
    }

    /** A key whose message takes 9 arguments. */
    interface Param9 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
    }

    /** A key whose message takes 10 arguments. */
    interface Param10 extends IMessageKey {
        Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10);
    }
}
