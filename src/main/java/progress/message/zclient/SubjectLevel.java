/*
 * Builds and searches one level of a subject-name tree. Each node stands for one dot-separated
 * segment and is keyed by an int code; the segment text is kept as well, to tell apart segments
 * whose codes collide. A node keeps its normal children in a vector sorted by code, plus at most
 * one '*' child (LIMITWILD, exactly one segment) and one '#' child (WILD, which can span several
 * segments). It also keeps two lists of match objects, split by localEffect(). Segments that share
 * a code but not a name become alternates of the child that holds the vector slot, and findNamed
 * picks among them by name. Matching starts with matchChildren at level 0 and recurses down the
 * code vector, reporting prefix matches at each node it visits and full matches where the vector
 * ends.
 */
package progress.message.zclient;

import java.io.Serializable;
import java.util.Vector;

public class SubjectLevel implements Serializable
{
    
    private String   name;
    private int      code;

    /**
     * Binary searches in findExactChild and matchChildren depend on this order. Only one node per
     * code sits here; other names with the same code hang off it as alternates.
     */
    private Vector   children;  // NORMAL children, kept sorted by code
    // Match objects with local effect are put here.
    private Vector   localValues;
    // Match objects without local effect are put here.  They decide
    // themselves in doneMatch() whether a message matches.
    private Vector   globalValues;
    
    /**
     * Single slot, so adding a second '*' child through addSubLevel replaces the first.
     */
    private SubjectLevel limitWildChild;
    private SubjectLevel    wildChild;
    private short           type;
    private SubjectLevel parent;     // the node which this node is a child of

    public static final short NORMAL   = 0;
    public static final short LIMITWILD= 1;  // *
    public static final short WILD     =-1;  // #

    /**
     * Set on a primary once it gains an alternate, and on each node added as an alternate;
     * remove() checks it before detaching the node from its parent.
     */
    private boolean alternateFlag;
    private Vector alternates = null;
    /**
     * The vector-resident node this one was attached to by addAlternate; remove() hands the
     * removal over to it.
     */
    private SubjectLevel primary = null;
    
    /**
     * Left by findExactChild as the slot where its searched code is or would go. insertChild
     * trusts any value other than -1, so the search for a node's code must be the last one before
     * that node is inserted. insertChild resets it to -1.
     */
    private int      cachedIndex = -1; // insertion index found by the last findExactChild()

    public SubjectLevel(int code, String name, boolean alternateFlag)
    {
        this.children = new Vector();
        this.code = code;
        this.name = name;
        this.localValues = new Vector();
        this.globalValues = new Vector();
        this.limitWildChild  = null;
        this.wildChild   = null;
        this.type        = NORMAL;
        this.parent      = null;
        this.alternateFlag = alternateFlag;
    }

    public SubjectLevel(int code, String name)
    {
        this(code, name, false);
    }
    
    /**
     * A null val leaves both value lists empty; otherwise the value goes to the local or global
     * list according to its localEffect().
     */
    public SubjectLevel(int code, String name,
			ISubjectMatchObject val, boolean alternateFlag)
    {
        this(code, name, alternateFlag);
        if (val != null)
            if (val.localEffect())
                localValues.addElement(val);
            else
                globalValues.addElement(val);
    }
    
    /**
     * The type is set after the delegated constructor, because that constructor always sets
     * NORMAL.
     */
    public SubjectLevel(int code, String name, short type)
    {
        this(code, name, false);

        this.type = type;
    }
    
    public SubjectLevel(int code, String name, ISubjectMatchObject val,
			short type)
    {
        this(code, name, val, false);

        this.type = type;
    }
       
    /**
     * contains() compares with equals(), so an object that is already stored, or one equal to it,
     * is not added twice.
     */
    public void addValue(ISubjectMatchObject val)
    {
        if (val.localEffect())
        {// Note that this assumes a well formed Vector.
            if (localValues.contains(val) == false)
                localValues.addElement(val);
        }
        else
            if (globalValues.contains(val) == false)
	            globalValues.addElement(val);
    }
 
    public void removeValue(ISubjectMatchObject val)
    {
        if (val.localEffect())
        {// Note that this assumes a well formed Vector.  Either it contains
         // 0 or 1 occurence of this value.
            localValues.removeElement(val);
        }
        else	   
            globalValues.removeElement(val);
    }

    public Vector getLocalValues()
    {
        return localValues;
    }

    public Vector getGlobalValues()
    {
        return globalValues;
    }

    /**
     * WILD and LIMITWILD children overwrite their single slot. Any other type goes through
     * insertChild, which relies on cachedIndex.
     */
    public void addSubLevel(SubjectLevel child)
    {
        child.parent = this;

        switch(child.type)
        {
        case WILD:
            wildChild = child;
            break;

        case LIMITWILD:
            limitWildChild = child;
            break;

        case NORMAL:
        default:
            insertChild(child);
        }
    }

    /**
     *  remove this subject node from the tree
     */
    public void remove(String name)
    {
        // if this node is an alternate, just remove it as an alternate
        if (getAlternateFlag() && removeNamed(name)) return;

        // cant delete root node
        if (parent == null) return;

        // remove this node from its parent
        if (parent.limitWildChild==this)
        {
            // Clearing only the slot is enough, since '*' and '#' nodes are never kept in
            // children.
            parent.limitWildChild=null;
        }
        else if (parent.wildChild==this)
        {
            parent.wildChild=null;
        }
        else if (getAlternateFlag() && primary != this)
        {
            // tell primary to remove this
            primary.removeNamed(name);
        }
        else
        {
            // When the parent loses its last child and holds no values, the step below recurses,
            // so empty ancestors are pruned up to, but not including, the root.
            parent.children.removeElement(this);
        }

        // possibly delete parent too, if parent no longer has anything
        if (!parent.hasChildren() && parent.localValues.isEmpty() &&
                parent.globalValues.isEmpty())
        {
            // make parents parent forget about me
            parent.remove(parent.getName());
        }
    }

    /**
     * Returns true when something was removed in place and the caller must not detach this node.
     * If the name is not this node's, only the alternate with that name is dropped. If it is this
     * node's own name, the first alternate's name, values and children are copied into this
     * instance, so the parent's vector slot and its references stay valid.
     */
    private boolean removeNamed(String name)
    {
        // we want to remove an alternate, or is this me?
        if (!name.equals(getName()))
        {
            // remove named alternate
            for (int i = 0; i < alternates.size(); i ++)
            {
                if (((SubjectLevel)alternates.elementAt(i)).
                        getName().equals(name))
                {
                    alternates.removeElementAt(i);
                    // With no alternates left, the node reverts to a plain child.
                    if (alternates.size() == 0)
                    {
                        alternates = null;
                        alternateFlag = false;
                    }
                    return true;
                }
            }
            return false;
        }
        if (alternates != null && alternates.size() > 0)
        {
            // remove me
            // update me with contents of first alternate
            SubjectLevel offspring = 
                (SubjectLevel)alternates.elementAt(0);
            alternates.removeElementAt(0);
            this.name = offspring.name;
            globalValues = offspring.globalValues;
            localValues = offspring.localValues;
            wildChild = offspring.wildChild;
            limitWildChild = offspring.limitWildChild;
            type = offspring.type;
            children = offspring.children;
            // update as to whether or not there are alternates?
            if (alternates.size() == 0)
            {
                alternates = null;
                alternateFlag = false;
            }
            // do not remove this instance from parent structure
            return true;
        }
        else
        {
            // no alternates
            return false;
        }
    }
    
    /**
     * Example: children codes [3,7,9] and a node with code 8 give cachedIndex 2, so the result is
     * [3,7,8,9]. With an equal code and an equal name, the old child is swapped out. With an equal
     * code and a different name, the node becomes an alternate and the vector keeps its size.
     */
    private void insertChild(SubjectLevel node)
    {
        SubjectLevel child;

        if (cachedIndex == -1)
        {
            findExactChild(node.code, node.getName(), NORMAL);
        }

        if (cachedIndex < children.size())
        {
            child = (SubjectLevel)children.elementAt(cachedIndex);
            if (node.code == child.code)
            {
                // if its exactly the same, just replace, otherwise add as
                // alternate 
                if (node.getName().equals(child.getName()))
                {
                    children.removeElementAt(cachedIndex);
                    children.insertElementAt(node, cachedIndex);
                }
                else
                {
                    child.addAlternate(node);
                }
            }
            else
            {
                children.insertElementAt(node, cachedIndex);
            }
        }
        else
        {
            // Reached when the code is greater than every existing code, for example when children
            // is empty and cachedIndex is 0.
            children.addElement(node);
        }

        cachedIndex = -1;
    }

    /**
     * level is the index into sCode being matched here, and name is the full subject, used to
     * resolve collisions by segment text. Every node visited calls prefixMatch on its global
     * values.
     */
    public void matchChildren(int[] sCode, String name, int level,
			      SearchResults matches)
    {
        SubjectLevel matchNode;
        int high, low, index;
        // Stays true only if no '#', '*' or normal child carried the match further. In that case
        // the global values get doneMatch(false) at the end.
        boolean push = true;

        reportPrefixMatches(matches);

        // The whole vector has been consumed at this node, so its local values and full global
        // matches are reported.
        if (level == sCode.length)
        {
            reportMatches(matches, true);
            return;
        }

        /*
         * A wildcard child matches all children of this parent,
         * so take all children (down to either the end, or a limit
         * with embedded wildcards.
         */
        if (wildChild != null)
        {
            // A '#' with nothing below it matches whatever remains, so it reports at once.
            if (!wildChild.hasChildren())
            {
                wildChild.reportPrefixMatches(matches);
                wildChild.reportMatches(matches, true);
            }
            else
            {
                push = false;
                wildChild.matchDescendants(sCode, name, level, matches);
            }
        }

        /*
         * A limit wildcard child matches exactly one level
         */
        if (limitWildChild != null)
        {
            // The '*' consumes sCode[level] whatever its code, and matching continues one level
            // deeper.
            push = false;
            limitWildChild.matchChildren(sCode, name,
                    level + 1, matches);
        }

        /*
         * Search for the requested elements
         * only if the child exists at this level 
         */

        high = children.size();
        low = 0;
        matchNode = null;
        while(low < high)
        {
            // Writing the midpoint as (high-low)/2+low keeps the sum from overflowing int.
            index = ((high - low) / 2) + low;
            matchNode = (SubjectLevel)children.elementAt(index);

            if (matchNode.code > sCode[level])
            {
                high = index;
                continue;
            }

            if (matchNode.code < sCode[level])
            {
                low = index + 1;
                continue;
            }

            if (matchNode.code != sCode[level])
            {
                continue;
            }

            // Equal codes do not prove equal text, so the segment of name at this level is
            // resolved among the primary and its alternates. A null result ends the search at this
            // node.
            matchNode = matchNode.findSegment(name, level);
            if (matchNode != null)
            {
                push=false;
                matchNode.matchChildren(sCode, name, level + 1, matches);
            }

            break;
        }
             
		if (push)
		{
            reportMatches(matches, false);
		}
    }

    /**
     * Called on the '#' node sitting at level. Its own values match immediately. Each child is
     * then tried at every later level, so the '#' absorbs sCode[level] up to the segment before
     * the one where that child matches.
     */
    private void matchDescendants(int[] sCode, String name,
				  int level, SearchResults matches)
    {
        if (level == sCode.length)
        {
            reportMatches(matches, true);

            return;
        }

        reportMatches(matches, true);
        if (limitWildChild != null)
        {
            matchChildAt(sCode, name, level, matches, limitWildChild);
        }

        for(int child = 0; child < children.size(); child++)
        {
            matchChildAt(sCode, name, level, matches, 
			 (SubjectLevel)children.elementAt(child));
        }
    }

    /**
     * A '*' child matches any segment. A normal child must have an equal code and then a matching
     * name. Every matching position starts its own matchChildren one level further, so one subject
     * can reach a node by several routes.
     */
    private void matchChildAt(int[] sCode, String name,
			      int level, SearchResults matches, SubjectLevel child)
    {
        boolean match;

        level++;
        for(; level < sCode.length; level++)
        {
            match = false;
            if (child.type == LIMITWILD)
            {
                match = true;
            }
            else
            {
                if (child.code == sCode[level])
                {
                    match = true;
                }
            }

            if (match)
            {
                SubjectLevel matchNode = child.type == LIMITWILD ? child : child.findSegment(name, level);
                if (matchNode != null)
                {
                    matchNode.matchChildren(sCode, name, level + 1, matches);
                }
            }
        }
    }

	/**
	 * localOnly true means the subject ended here: local values are added and each global value
	 * decides for itself through doneMatch. With false, only the global values are told.
	 */
	private void reportMatches(SearchResults toWhom, boolean localOnly)
	{
		if (localOnly)
		{
			toWhom.addLocalObjects(getLocalValues());
		}

		for (int i = 0; i < globalValues.size(); i++)
		{
			((ISubjectMatchObject) globalValues.elementAt(i)).
		    	doneMatch(toWhom, localOnly);
		}
	}

	private void reportPrefixMatches(SearchResults toWhom)
	{
		for (int i = 0; i < globalValues.size(); i++)
		{
			((ISubjectMatchObject) globalValues.elementAt(i)).
		    	prefixMatch(toWhom);
		}
	}

    /**
     * For WILD and LIMITWILD, the slot is returned and cachedIndex is left alone. For NORMAL, a
     * binary search on code sets cachedIndex to the insertion point. Example: codes [3,7,9] and
     * code 8 leave cachedIndex 2 and return null. On an equal code, the name is resolved with
     * findNamed, which may still return null.
     */
    public SubjectLevel findExactChild(int code, String name, int type)
    {
        SubjectLevel lvl = null;
        int high, low, index;
        SubjectLevel child;
        
        switch(type)
        {
            case WILD:
                lvl = wildChild;
                break;
            
            case LIMITWILD:
                lvl = limitWildChild;
                break;
            
            case NORMAL:
            default:
            high = children.size();
            low = 0;
            child = null;
            cachedIndex = 0;
            while (low < high)
            {
                index = ((high - low) / 2) + low;
                child = 
		 (SubjectLevel)children.elementAt(index);
                if(child.code > code)
                {
                    cachedIndex = index;
                    high = index;
                }
                else if (child.code < code)
                {
                    cachedIndex = index + 1;
                    low = index + 1;
                }
                else if (child.code == code)
                {
                    cachedIndex = index;
                    lvl = child.findNamed(name);
                    break;
                }
            }
        }
        return lvl;
    }

    public boolean hasChildren()
    {
        return
            !children.isEmpty() ||     // normal
            limitWildChild != null ||   // LIMITWILD
        	wildChild != null;          // WILD
    }

    // add to the same tree branch namespace, that is to say, 
    // deliver this message to anyone who subscribes to *EITHER* name
    private void addAlternate(SubjectLevel alt)
    {
        int i;
        alt.primary = this;

        // a node cannot be added as its own alternate
        if (!getName().equals(alt.getName()))
        {
            
            // create alternates vector if not there already
            if (alternates == null)
            {
                alternates = new Vector();
            }

            // check if legit alternate 
            for (i = 0; i < alternates.size(); i++)
            {
                if (((SubjectLevel)alternates.elementAt(i)).
                    getName().equals(alt.getName()))
                {
                    alt.setAlternateFlag(true);
                    alternates.setElementAt(alt, i);
                    return;
                }
            }
            alternateFlag = true;
            alt.setAlternateFlag(true);
            alternates.addElement(alt);
        }
    }   

    /**
     * Checks this node's name first, then each alternate in order. Returns null when neither
     * matches.
     */
    private SubjectLevel findNamed(String name)
    {
        int i, len;

        if (getName().equals(name))
        {
            return this;
        }
        else
        {
           // find among alternate
           if (alternates != null)
           {
                SubjectLevel alt = null;
                for (i = 0, len = alternates.size(); i < len; i++)
                {
                    alt = (SubjectLevel)alternates.elementAt(i);
                    if (alt.getName().equals(name))
                        return alt;
                }
           }
            else
                return null;
        }
            
        return null;
    }

    // finds the node named by the given dot-separated segment of member
    private SubjectLevel findSegment(String member, int index)
    {
        int begin, end;
        int i = -1;
        String part;

        begin = 0;
        end = -1;

        for (i = 0; i <= index; i++)
        {
            begin = end+1;
            end = member.indexOf('.', begin);
            if (end == -1)
            {
                end = member.length();
                break;
            }
        }
        part = member.substring(begin, end);
        return findNamed(part);
    }

    private String getName()
    {
        return name;
    }

    private boolean getAlternateFlag()
    {
        return alternateFlag;
    }

    private void setAlternateFlag(boolean alternateFlag)
    {
        this.alternateFlag = alternateFlag;
    }
}
