package progress.message.zclient;

import progress.message.client.ENotImplemented;

/**
 * Root node for a subject tree.  That is a set of hieararchical subjects
 *
 */
public class SubjectTree
{
	private Subject root;

	/**
	 * Session configuration is loaded once, before the first tree is built, if that has not
	 * happened yet.
	 */
	SubjectTree()
	{
		if (!SessionConfig.CONFIGURED)
			SessionConfig.sessionLoadConfig();
		root = new Subject();
	}

	public synchronized Subject getRoot()
	{
		return root;
	}

	/**
	 * adds a name to the subject name tree
	 *
	 * @param name -- subject name you wish to add.
	 * @return Subject -- returns the subject node you just added.
	 */
	public synchronized Subject addSubjectName(String name)
	{
		return addSubjectPath(name, root, 0);
	}
	
	/**
	 * returns a subject containing the name 'name' or any of it parents
	 * up to the last valid parent.
	 *
	 * @param name -- subject name you wish to find
	 * @return Subject -- returns the last subject whose subpaths do not exceed the path name.
	 */
	public synchronized Subject getSubjectNode(String name)
	{
		return findSubject(name, root, 0, false);
	}
	
	/**
	 * returns the subject named 'name', or null if it is not in the tree.
	 *
	 * @param name -- subject name you wish to find
	 * @return Subject -- returns the subject represented by name.  
   	 */
	public synchronized Subject getExactSubjectNode(String name)
	{
		return findSubject(name, root, 0, true);
	}

	public static void unserialize(Connection conn, Message msg)
	 {
		throw new ENotImplemented("SubjectTree.unserialize()");
		 
	 }

	public Message serialize()
	 {
		throw new ENotImplemented("SubjectTree.serialize");
	}

	/**
	 * Recursive, one call per segment split on SessionConfig.defaultDOT; missing nodes are created
	 * and the last segment's node is returned. Exceptions are swallowed, and whatever node this
	 * call had reached is returned, possibly null.
	 */
	private Subject addSubjectPath(String sub, Subject parent, int start)
	 {
		Subject node = null;
		String  subpath;
		int     start_idx,
			end_idx;
		boolean terminal = false;
		
		try
			{
			end_idx = sub.indexOf(SessionConfig.defaultDOT, start_idx = start);
			if (end_idx < 0)
				{
				terminal = true;
				end_idx = sub.length();
				}

			subpath = sub.substring(start_idx, end_idx);

			if ((node = parent.getChild(subpath)) == null)
				{
				node = new Subject(subpath, parent);
				}

			if (!terminal)
				node = addSubjectPath(sub, node, end_idx + 1);
			}
		catch (Exception ex)
			{
			}
		
		return node;
	} //addSubjectPath

	/**
	 * With exact false, a missing segment returns the deepest existing ancestor; with exact true,
	 * it returns null. Example: with only "a.b" present, "a.b.c" gives node "b" or null.
	 */
	private Subject findSubject(String sub, Subject parent, 
					int start, boolean exact)
	 {
		Subject node = null;
		String subpath;
		int    start_idx, end_idx;
		boolean terminal = false;
		
		try{
			end_idx = sub.indexOf(SessionConfig.defaultDOT, start_idx = start);
			if (end_idx < 0)
				{
				terminal = true;
				end_idx = sub.length();
				}

			subpath = sub.substring(start_idx, end_idx);
			node = parent.getChild(subpath);
			
			if (node == null)
			{
				if (!exact)
				{
					node = parent;
				}
				else
				{
					node = null;
				}

				return node;
			}
			
			if (!terminal)
				{
				node = findSubject(sub, node, end_idx + 1, exact);
				}
		}
		catch(Exception ex)
		{
		}
		
		return node;
	}
}
