/*
 * Checks that SubjectTable.getLocalObjects enumerates the SubjectLevel nodes that hold local
 * values, skips nodes whose values are only global, and reflects removals.
 */
package progress.message.zclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SubjectTableTest
{
    /**
     * Gathers the local values of every enumerated node into one set, so the order of the nodes
     * does not matter.
     */
    private static Set<Object> localObjects(SubjectTable table)
    {
        Set<Object> found = new HashSet<Object>();
        for (Enumeration e = table.getLocalObjects(); e.hasMoreElements();)
            found.addAll(((SubjectLevel) e.nextElement()).getLocalValues());
        return found;
    }

    @Test
    public void getLocalObjectsEnumeratesNodesHoldingLocalObjects() throws Exception
    {
        SubjectTable table = new SubjectTable();
        assertFalse(table.getLocalObjects().hasMoreElements());

        SubjectSpaceTest.Sub ab = new SubjectSpaceTest.Sub(true);
        SubjectSpaceTest.Sub root = new SubjectSpaceTest.Sub(true);
        SubjectSpaceTest.Sub global = new SubjectSpaceTest.Sub(false);
        table.put("a.b", ab);
        // The root subject name is stored like any other name, and its local value is listed.
        table.put("$SonicMQ-Root-Subject", root);
        table.put("a.c", global);

        Set<Object> expected = new HashSet<Object>();
        expected.add(ab);
        expected.add(root);
        assertEquals(expected, localObjects(table));

        table.removeSubjectObject("a.b", ab);
        expected.remove(ab);
        // After the removal, ab appears in no enumerated node.
        assertEquals(expected, localObjects(table));
    }
}
