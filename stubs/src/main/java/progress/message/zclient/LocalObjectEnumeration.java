/*
 * Stand-in for the message broker client library's enumeration of the subject nodes of a
 * SubjectTable that hold local objects. The nodes are those registered in the table's
 * m_expressions at construction time whose local values are not empty; each element is the
 * SubjectLevel.
 */
package progress.message.zclient;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class LocalObjectEnumeration implements Enumeration
{
    private final Vector<SubjectLevel> nodes = new Vector<SubjectLevel>();
    private int next = 0;

    public LocalObjectEnumeration(SubjectTable table)
    {
        synchronized (table)
        {
            for (Enumeration e = table.m_expressions.elements(); e.hasMoreElements();)
            {
                SubjectLevel node = (SubjectLevel) e.nextElement();
                if (!node.getLocalValues().isEmpty())
                    nodes.addElement(node);
            }
        }
    }

    public boolean hasMoreElements()
    {
        return next < nodes.size();
    }

    public Object nextElement()
    {
        if (next >= nodes.size())
            throw new NoSuchElementException();
        return nodes.elementAt(next++);
    }
}
