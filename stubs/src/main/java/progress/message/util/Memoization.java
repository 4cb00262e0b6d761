/*
 * Stand-in for the message broker client library's memo cache. It holds at most size entries;
 * a put that finds it full first drops the grow least recently used ones (at least one).
 */
package progress.message.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class Memoization
{
    private final int size;
    private final int grow;
    private final LinkedHashMap<Object, Object> entries;

    public Memoization(int size, int grow)
    {
        this.size = Math.max(size, 1);
        this.grow = Math.max(grow, 1);
        this.entries = new LinkedHashMap<Object, Object>(this.size, 0.75f, true);
    }

    public synchronized Object get(Object key)
    {
        return entries.get(key);
    }

    public synchronized void put(Object key, Object value)
    {
        if (!entries.containsKey(key) && entries.size() >= size)
        {
            Iterator<Object> it = entries.keySet().iterator();
            for (int i = 0; i < grow && it.hasNext(); i++)
            {
                it.next();
                it.remove();
            }
        }
        entries.put(key, value);
    }

    public synchronized void clear()
    {
        entries.clear();
    }
}
