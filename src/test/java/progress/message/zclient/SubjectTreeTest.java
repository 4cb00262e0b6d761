/*
 * Checks SubjectTree lookups. addSubjectName returns the node for a name, and the same node if the
 * name is added again. getExactSubjectNode gives null for an absent name, while getSubjectNode
 * falls back to the deepest existing ancestor, or to the root.
 */
package progress.message.zclient;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SubjectTreeTest
{
    @Test
    public void addedNamesAreFoundExactlyOrByNearestParent()
    {
        SubjectTree tree = new SubjectTree();
        Subject ab = tree.addSubjectName("a.b");
        Subject abc = tree.addSubjectName("a.b.c");

        assertSame(ab, tree.getExactSubjectNode("a.b"));
        assertSame(abc, tree.getExactSubjectNode("a.b.c"));
        assertSame(abc, tree.addSubjectName("a.b.c"));

        assertNull(tree.getExactSubjectNode("a.b.x"));
        assertSame(ab, tree.getSubjectNode("a.b.x.y"));
        assertSame(tree.getRoot(), tree.getSubjectNode("z"));
    }
}
