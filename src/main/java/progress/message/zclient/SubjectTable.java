package progress.message.zclient;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import progress.message.client.EInvalidSubjectSyntax;
import progress.message.util.DebugState;
import progress.message.util.EAssertFailure;
import progress.message.util.IntVectorTable;

/**
 * SIP table (ie hash table tree) to store/remove subscriptions --- using
 * the int subject codes to avoid lots of strings compares
 */

public class SubjectTable extends DebugObject implements Serializable
{
    protected SubjectLevel root;                // root of the level tree

	/**
	 * Maps each pattern's code vector and text to its leaf node, for exact lookup without walking
	 * the tree.
	 */
	public IntVectorTable m_expressions;

    /**
     * Set by buildPath and read only at the end of put.
     */
    private boolean structureChanged = false;

    /**
     * Constructor. Builds empty namespace of strings to objects.
     */

    public SubjectTable()
    {
	super(DebugState.GLOBAL_DEBUG_ON ? "SubjectTable" : null);

	// The root holds code 0 and a reserved name; put sends that exact subject to the root's values
	// without building a path.
	root = new SubjectLevel(0, "$SonicMQ-Root-Subject", null, false);

	m_expressions = new IntVectorTable();
	int sCode[] = SubjectUtil.computeMatchVector("$SonicMQ-Root-Subject",
												 false);
	m_expressions.put(sCode, root, "$SonicMQ-Root-Subject");
    }


    /**
     * Insert specified object in namespace with given subject name. Objects
     * inserted must implement the ISubjectMatchObject interface.
     * @return true if the tree structure changed, false otherwise
     */

    synchronized public boolean put(String subject, ISubjectMatchObject o)
		throws EInvalidSubjectSyntax
    {
	// Normal insertion works fine for root, except for all the
		// mucking about with wildcards.

	if (subject.equals("$SonicMQ-Root-Subject"))
	{
	    root.addValue(o);
		return false;  // no point in resetting cache
	}

	int sCode[] = SubjectUtil.computeMatchVector(subject, false);

        // records whether buildPath changed the tree structure
        structureChanged = false;

    SubjectLevel node = buildPath(subject, o);
    SubjectLevel replacedNode = (SubjectLevel)m_expressions.put(sCode, node, 
                                                                subject);

    // When another node was already registered for this pattern, its values are merged into the
    // new leaf so none are lost, unless removeNamed already moved that node's lists into the leaf.
    if (replacedNode != null && replacedNode != node
        && replacedNode.getLocalValues() != node.getLocalValues())
    {
        appendAll(node.getLocalValues(), replacedNode.getLocalValues());
        appendAll(node.getGlobalValues(), replacedNode.getGlobalValues());
        node = null;
    }

    return structureChanged;
    }

    /**
     * Get objects matching specified subject name. (Returning actual
     * values, so be sure to add them to a list.)
     */

    synchronized public void get(String subject, SearchResults matches)
    {
	int sCode[] = SubjectUtil.computeMatchVector(subject);
	root.matchChildren(sCode, subject, 0, matches);
	return;
    }


	synchronized public SubjectLevel getExact(int[] sCode, String subject)
	{
		return (SubjectLevel)m_expressions.get(sCode, subject);
	}


	synchronized public void getVar(byte[] RRBuf, String subject,
									int numSCodes, SearchResults matches)
	{
		// The buffer holds numSCodes codes in var format and becomes one int per segment.
		int sCode[] = SubjectUtil.convertVarFmtToMatchVector(RRBuf, numSCodes);

		if (zF_)
		{
			debug("getting matches for vector:");
			for (int i = 0; i < sCode.length; i++)
			{
				debug("" + sCode[i]);
			}
		}

		root.matchChildren(sCode, subject, 0, matches);
		return;
	}

	synchronized public void getVar(int[] sCode, String subject,
									SearchResults matches)
	{
		if (zF_)
		{
			debug("getting matches for vector:");
			for (int i = 0; i < sCode.length; i++)
			{
				debug("" + sCode[i]);
			}
		}

		root.matchChildren(sCode, subject, 0, matches);
		return;
	}

    /**
     * Parses the subject one segment at a time, reusing existing nodes while the path exists. The
     * first missing node becomes newDomain and later new nodes hang below it. That chain is
     * attached to updtDomain only after every syntax check has passed, so a rejected subject links
     * no node and adds no value. Example: "a.*.b" with only "a" present builds "*" -> "b" and
     * hangs it under "a" at the end.
     */
    private SubjectLevel buildPath(String subject, ISubjectMatchObject o)
        throws EInvalidSubjectSyntax
    {
        String name;
        int begin, end, code, codelen, istar, dotdotdot;
        int segmentLen;
        int pushAmount = -1;
        SubjectLevel level = root;
        SubjectLevel newDomain = null;
        SubjectLevel updtDomain = level;
        SubjectLevel child;
        boolean terminal = false;

        begin = end = 0;
        codelen = 0;

        while (begin < subject.length())
        {
            end = subject.indexOf('.', begin);
            // After a trailing '.', one more pass runs with an empty segment; "a." yields segments
            // "a" and "".
            if (terminal)
            {
                end = begin = subject.length();
            }
            else if (end == -1)
            {
                end = subject.length();
            }
                
            // guarantee you cant have *abcdefg or #abcdefg
            istar = indexOfChar(subject, '*', begin, end);
            if (istar > end)
            {
                istar = -1;
            }
            dotdotdot = indexOfChar(subject, '#', begin, end);
            if (dotdotdot > end)
            {
                dotdotdot = -1;
            }

			// Length of the current segment. A wildcard must be the whole segment, so "a*" (length
			// 2) is rejected.
			segmentLen = end - begin;

            if (istar >= begin && (segmentLen > 1))
            {
                throw new EInvalidSubjectSyntax(prAccessor.getString("STR170"));
            }

            boolean foundStar = false;

            // guarantee you cant have *abcdefg to skip only the ones 
            // you want to
            if (istar == begin)
            {
                foundStar = true;
            }
            // guarantee you cant have #abcdefg or a second #
            if (dotdotdot >= begin)
            {
                if ((segmentLen > 1))
                {
                    throw new
                        EInvalidSubjectSyntax(prAccessor.getString("STR171"));
                }
                else if (pushAmount != -1)
                {
                    throw new
                        EInvalidSubjectSyntax(prAccessor.getString("STR172"));
                }
                else
                {
                    // remember the level at which the # stands
                    pushAmount = codelen;
                }
            }

            // hitch a ride on an existing node as long as the path exists;
            // new nodes are chained and attached to the tree at the end
            child = null;
            if (foundStar)
            {
                // Once a new node exists, everything beneath it is new too, so no lookup is made.
                if (newDomain == null)
                {
                    child = level.findExactChild(0, "*",
						 SubjectLevel.LIMITWILD);
                }
                
                if (child == null)
                {
                    child = new SubjectLevel(0, "*",
					     SubjectLevel.LIMITWILD);
                    structureChanged = true;
                    if (newDomain == null)
				    {
					    updtDomain = level;
					    newDomain = child;
				    }
				    else
				    {
					    level.addSubLevel(child);
				    }
                }
            }
            else if ((pushAmount != -1) && (pushAmount == codelen))
            {
				if (newDomain == null)
				{
					child = level.findExactChild(0, "#", SubjectLevel.WILD);
				}

				if (child == null)
				{
					child = new SubjectLevel(0, "#",
							 SubjectLevel.WILD);
                    structureChanged = true;
					if (newDomain == null)
					{
						updtDomain = level;
						newDomain = child;
					}
					else
					{
						level.addSubLevel(child);
					}
				}
            }
            else
            {
				name = subject.substring(begin, end);
               	code = SubjectUtil.computeSCode(name, 0, name.length());

                if (newDomain == null)
                {
                    child = level.findExactChild(code, name, SubjectLevel.NORMAL);
                }
                
                if (child == null)
                {
                    child = new SubjectLevel(code, name);
                    structureChanged = true;
                    if (newDomain == null)
                    {
                        updtDomain = level;
                        newDomain = child;
                    }
                    else
                    {
                        level.addSubLevel(child);
                    }
                }
            }

            level = child;
            codelen++;

			begin = end + 1;
			if (!terminal && (begin == subject.length()))
			{
				// a trailing '.' adds one empty last segment
				terminal = true;
				// Steps back so the loop runs once more; terminal then forces the empty last
				// segment.
				begin--;
            }
        }

		// # may only stand at the beginning or at the end
		if ((pushAmount != -1) && (pushAmount != codelen - 1) && (pushAmount != 0))
		{
            // "a.#.b" gives pushAmount 1 and codelen 3 and is rejected; "#.b" and "a.#" pass.
            throw new
                   EInvalidSubjectSyntax(prAccessor.getString("STR173"));
		}

        level.addValue(o);
        if (newDomain != null)
        {
            // Attached last so a concurrent walk never sees a half-built branch from this call.
            updtDomain.addSubLevel(newDomain);
        }

        return level;
    }


    /**
     * Drops the exact-lookup entry first, then walks the tree with the same segment rules as
     * buildPath. It returns quietly on bad syntax or a missing node. Only the final node is
     * removed, and only when it has no children; remove() then prunes empty ancestors.
     */
    synchronized public void removePattern(String subject)
    {
		/* This code is a bit simplistic.  It only removes patterns if  */
		/* they are the last thing that attached to them.  Perhaps      */
		/* we should have a method of removing interior nodes ??  The   */
		/* basic principle is that we aren't losing "reality" since if  */
		/* a subscriber no longer exists, then interior nodes are stubs */
		/* and if they exist for a purpose, a subscriber will come	    */
		/* along again to create them.							        */

        String name=null;
        int begin, end, code, codelen, istar, dotdotdot, segmentLen;
        int pushAmount = -1;
        SubjectLevel level = root;
        SubjectLevel child;

		int [] sCode = SubjectUtil.computeMatchVector(subject, false);
		m_expressions.remove(sCode, subject);

		/* now walk the tree down to the pattern's node */

        begin = end = 0;
        codelen = 0;

        while(begin <= subject.length())
        {
            end = subject.indexOf('.', begin);
            if (end == -1)
            {
                end = subject.length();
            }

            // guarantee you cant have *abcdefg or #abcdefg
            istar = indexOfChar(subject, '*', begin, end);
            if (istar > end)
            {
                istar = -1;
            }
            dotdotdot = indexOfChar(subject, '#', begin, end);
            if (dotdotdot > end)
            {
                dotdotdot = -1;
            }

			segmentLen = end - begin;

            if (istar >= begin && (segmentLen > 1))
            {
                return;
            }

            boolean foundStar = false;

            // guarantee you cant have *abcdefg to skip only the ones
            // you want to
            if (istar == begin)
            {
                foundStar = true;
            }
            // guarantee you cant have #abcdefg or a second #
            if (dotdotdot >= begin)
            {
                if ((segmentLen > 1))
                {
					return;
                }
                else if (pushAmount != -1)
                {
					return;
                }
                else
                {
                    pushAmount = codelen;
                }
            }

            child = null;
            if (foundStar)
            {
				name = "*";
				code = 0;

                child = level.findExactChild(code, name,
											  SubjectLevel.LIMITWILD);

            }
            else if ((pushAmount != -1) && (pushAmount == codelen))
            {
					name = "#";
					code = 0;

					child = level.findExactChild(code, name,
												  SubjectLevel.WILD);
            } 
            else
			{
				name = subject.substring(begin, end);
               	code = SubjectUtil.computeSCode(name, 0, name.length());

				child = level.findExactChild(code, name,
											  SubjectLevel.NORMAL);
			}

			if (child == null)
			{
				return;
			}

            level = child;
            codelen++;

			begin = end+1;
        }

		if (!level.hasChildren())
		{
			// if last level without value has no children
			// remove the level from its parent
			level.remove(name);
		}
    }

    /**
     * Removes a particular subject, object pair from the table.
     * 
     * @param subject
     * @param object
     * @return if the references on the object type is now 0
     */
    public synchronized boolean removeSubjectObject(String subject, 
                                             ISubjectMatchObject object) 
    {
        // Removes one occurrence of object from the leaf. The pattern is pruned when no leaf is
        // registered or the leaf is left without values; the return value says whether pruning
        // happened.
        int[] sCode = SubjectUtil.computeMatchVector(subject, false);
        SubjectLevel leaf = (SubjectLevel) m_expressions.get(sCode, subject);
        Vector local = null;
        Vector global = null;
        boolean bNeedToPrune = false; 

        if (leaf != null)       
        {
            local = leaf.getLocalValues();
            global = leaf.getGlobalValues();
        }

        // Local and global empty => need to prune
        // Null means no leaf was found
        if ((local == null) && (global == null))
        {
            bNeedToPrune = true;
        }
        else
        {
            if (object.localEffect())
            {
                if (local != null)
                {
                    local.removeElement(object);
                }
            }
            else
            {
                if (global != null)
                {
                    global.removeElement(object);
                }
            }
            bNeedToPrune = local.isEmpty() && global.isEmpty();
        }

        if (bNeedToPrune)
        {
            removePattern(subject);
        }

        return bNeedToPrune;
    }

    /**
     * Append all elements of second vector to first vector
     */

    private void appendAll(Vector first, Vector second)
    {
		// Elements are appended as they are, with no check for duplicates.
		for (int i = 0; i < second.size(); i++)
		{
			first.addElement(second.elementAt(i));
		}
    }

    /**
     * Returns index of the given character in the given range, or -1 if not
     * found.
     */

    private int indexOfChar(String subject, int ch, int begin, int end)
    {
	// end is exclusive.
	int i;

	for (i = begin; i < end; i++)
	{
	    if (subject.charAt(i) == ch)
	    {
		return i;
	    }
	}

	return -1;
    }

    /** 
	 * Returns an Enumeration of all of the subjects in the table
	 * that have local objects associated with it.
	 *
	 * @return an Enumeration of the interesting subject nodes.
     */

	public Enumeration getLocalObjects() throws NoSuchElementException
	{
		return new LocalObjectEnumeration(this);
	}

    synchronized public Enumeration elements() throws NoSuchElementException
    {
		throw new EAssertFailure(prAccessor.getString("STR174"));
    }
}
