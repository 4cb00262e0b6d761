/*
 * Stand-in for the message broker client library's interface of objects stored under a subject
 * pattern. It is implemented by the user of SubjectSpace / SubjectTable.
 */
package progress.message.zclient;

public interface ISubjectMatchObject
{
    /**
     * True when the object is simply added to the results of a match (local value); false when it
     * is told of matches through doneMatch and prefixMatch and decides itself (global value).
     */
    boolean localEffect();

    /**
     * Called on a global value when a subject matches its pattern. localOnly is true when the
     * whole subject was matched, false when only a prefix of it led to this pattern's node.
     */
    void doneMatch(SearchResults results, boolean localOnly);

    /** Called on a global value whose node was passed on the way down a match. */
    void prefixMatch(SearchResults results);
}
