/*
 * Stand-in for the message broker client library's table keyed by a subject's code vector and the
 * subject itself. The vector gives the hash, and an entry is found only when both the vector and
 * the subject are equal.
 */
package progress.message.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IntVectorTable
{
    private final Map<Key, Object> entries = new HashMap<Key, Object>();

    /** Stores value under the key and returns the value it replaced, or null. */
    public synchronized Object put(int[] codes, Object value, String subject)
    {
        return entries.put(new Key(codes, subject), value);
    }

    public synchronized Object get(int[] codes, String subject)
    {
        return entries.get(new Key(codes, subject));
    }

    /** Removes the entry and returns its value, or null. */
    public synchronized Object remove(int[] codes, String subject)
    {
        return entries.remove(new Key(codes, subject));
    }

    /** Returns the values stored now. */
    public synchronized Enumeration elements()
    {
        return Collections.enumeration(new Vector<Object>(entries.values()));
    }

    private static final class Key
    {
        private final int[] codes;
        private final String subject;

        Key(int[] codes, String subject)
        {
            this.codes = codes.clone();
            this.subject = subject;
        }

        public int hashCode()
        {
            return Arrays.hashCode(codes);
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof Key))
                return false;
            Key k = (Key) o;
            return Arrays.equals(codes, k.codes) && subject.equals(k.subject);
        }
    }
}
