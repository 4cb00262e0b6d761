/*
 * Stand-in for the message broker client library's subject node: one segment of a hierarchical
 * subject name, as built and walked by SubjectTree. A node made with a parent is added to that
 * parent's children under its segment.
 */
package progress.message.zclient;

import java.util.HashMap;
import java.util.Map;

public class Subject
{
    private final Map<String, Subject> children = new HashMap<String, Subject>();

    /** Makes a root node. */
    public Subject()
    {
    }

    /** Makes the node for segment name below parent. */
    public Subject(String name, Subject parent)
    {
        parent.children.put(name, this);
    }

    /** Returns the child for the segment name, or null. */
    public Subject getChild(String name)
    {
        return children.get(name);
    }
}
