/*
 * Builds a one-line bracketed description of an object, such as [Foo @1a2b x=5 name='bob']. A
 * ToString is started with with or the constructor, gets name=value pairs through field or fields,
 * and is finished by get. All of these share one StringBuilder, so each get call appends another
 * closing bracket. valueString formats values recursively: strings in quotes, arrays and lists as
 * [a, b], maps as {[k=>v]}, and other objects in brackets.
 */
package com.ibm.smarts.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ToString {

    private final StringBuilder sb;

    /**
     * A String is taken as the prefix itself: a trailing ] is dropped so fields can follow and a
     * leading [ is added, so "Foo]" becomes "[Foo". Any other object gives its simple class name
     * and its hashCode in hex.
     */
    public ToString(Object obj) {
        sb = new StringBuilder();

        String s;
        if (obj instanceof String) {
            s = (String)obj;
            if (s.endsWith("]")) {
                s = s.substring(0, s.length()-1);
            }
            if (!s.startsWith("[")) {
                s = "["+s;
            }
            sb.append(s);
        } else {
            sb.append("["+obj.getClass().getSimpleName()+" @"+Integer.toHexString(obj.hashCode()));
        }
    }

    public String get() {
        sb.append("]");
        return sb.toString();
    }

    public static ToString with(Object obj) {
        return new ToString(obj);
    }

    /**
     * info holds alternating names and values, read two at a time, so it needs an even length. A
     * non-String name is not rejected; both items are written inside a note bracket instead.
     */
    public ToString fields(Object... info) {
        for (int i=0;i<info.length;i++,i++) {
            Object nameObj = info[i];
            Object valueObj = info[i+1];
            if (!(nameObj instanceof String)) {
                sb.append("[Object at index "+i+" is not a String. It is a ");
                value(nameObj);
                sb.append(" Object at index "+(i+1)+" is ");
                value(valueObj);
                sb.append("]");
            } else {
                String name = (String)nameObj;
                field(name, valueObj);
            }
        }
        return this;
    }

    public ToString field(String name, Object value) {
        sb.append(" "+name+"=");
        valueString(sb, value);
        return this;
    }

    private void value(final Object value) {
        String s = valueString(value);
        sb.append(s);
    }

    public static String valueString(Object value) {
        StringBuilder sb = new StringBuilder();
        return valueString(sb, value);
    }

    /**
     * Appends to sb and returns the whole builder content, which is just this value only when sb
     * starts empty, as in the public overload. The checks run in order, so Object[], which every
     * reference array such as String[] matches, is handled before List.
     */
    private static String valueString(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Boolean) {
            Boolean b = (Boolean)value;
            sb.append(""+b);
        } else if (value instanceof Integer) {
            Integer num = (Integer)value;
            sb.append(""+num.intValue());
        } else if (value instanceof Long) {
            Long num = (Long)value;
            sb.append(""+num.longValue());
        } else if (value instanceof Double) {
            Double num = (Double)value;
            sb.append(""+num.doubleValue());
        } else if (value instanceof String) {
            sb.append("'"+value+"'");
        } else if (value instanceof UUID) {
            sb.append(value.toString());
        } else if (value instanceof Locale) {
            sb.append(value.toString());
        } else if (value instanceof Object[]) {
            // Arrays are turned into lists so they print like lists; primitive arrays are boxed
            // item by item because they are not Object[].
            Object[] a = (Object[])value;
            List<Object> l = Arrays.asList(a);
            valueString(sb, l);
        } else if (value instanceof int[]) {
            int[] a = (int[])value;
            List<Object> l = new ArrayList<Object>();
            for (int i : a) {
                l.add(i);
            }
            valueString(sb, l);
        } else if (value instanceof long[]) {
            long[] a = (long[])value;
            List<Object> l = new ArrayList<Object>();
            for (long i : a) {
                l.add(i);
            }
            valueString(sb, l);
        } else if (value instanceof double[]) {
            double[] a = (double[])value;
            List<Object> l = new ArrayList<Object>();
            for (double i : a) {
                l.add(i);
            }
            valueString(sb, l);
        } else if (value instanceof List) {
            List<?> l = (List<?>)value;
            sb.append("[");
            for (int idx=0;idx<l.size();idx++) {
                if (idx > 0) {
                    sb.append(", ");
                }
                Object item = l.get(idx);
                valueString(sb, item);
            }
            sb.append("]");
        } else if (value instanceof Map) {
            Map<?,?> m = (Map<?,?>)value;
            sb.append("{");
            for (Map.Entry<?,?> e : m.entrySet()) {
                sb.append("[");
                valueString(sb, e.getKey()); // forcing these to toString before going further
                sb.append("=>");
                Object v = e.getValue();
                valueString(sb, v); // forcing these to toString before going further
                sb.append("]");
            }
            sb.append("}");
        } else if (value instanceof Date) {
            sb.append("[");
            sb.append(value);
            sb.append("]");

        } else {
            // Any other object uses its toString, bracketed unless it already is.
            String valueString = value.toString();
            writeBrackets(sb, valueString);
        }
        return sb.toString();
    }

    /**
     * Adds only the brackets that are missing: "x" gives [x], "[x]" stays as it is, and "[x" gives
     * [x].
     */
    private static void writeBrackets(StringBuilder sb, String s) {
        if (!s.startsWith("[")) {
            sb.append("[");
        }
        sb.append(s);
        if (!s.endsWith("]")) {
            sb.append("]");
        }
    }
}
