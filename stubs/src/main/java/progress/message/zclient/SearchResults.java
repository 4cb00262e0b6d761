/*
 * Stand-in for the message broker client library's match results. It keeps the value vectors of
 * the matched nodes themselves, not copies, so results kept in SubjectSpace's cache still show
 * values later added to or removed from those nodes; only a change of the tree's structure makes
 * them stale, and that resets the cache.
 */
package progress.message.zclient;

import java.util.Vector;

public class SearchResults
{
    private final Vector<Vector> matched = new Vector<Vector>();

    /** Adds a matched node's vector of local values. */
    public void addLocalObjects(Vector objects)
    {
        matched.addElement(objects);
    }

    /** Returns new empty results, to be filled and later copied into these. */
    public SearchResults newResults()
    {
        return new SearchResults();
    }

    /** Adds everything collected here to other. */
    public void copyInto(SearchResults other)
    {
        synchronized (matched)
        {
            other.matched.addAll(matched);
        }
    }

    /** Returns all matched objects, in the order their nodes were matched. */
    public Vector getObjects()
    {
        Vector all = new Vector();
        synchronized (matched)
        {
            for (Vector objects : matched)
                all.addAll(objects);
        }
        return all;
    }
}
