package progress.message.zclient;

import progress.message.client.EInvalidSubjectSyntax;
import progress.message.util.DebugState;
import progress.message.util.Memoization;

/**
 * Name space of subject names.
 */

public class SubjectSpace extends DebugObject
{
    /**
     * Maps a subject string to its SearchResults; cleared whenever the table reports that its tree
     * structure changed.
     */
    private Memoization cache;
    static int systemCode = 
	SubjectUtil.computeSCode("$ISYS", 0, "$ISYS".length());
    protected SubjectTable table;

    /**
     * Constructor.
     */

    public SubjectSpace(int csize, int cgrow)
    {
	super(DebugState.GLOBAL_DEBUG_ON ? "SubjectSpace" : null);


	table = new SubjectTable();
	cache = new Memoization(csize, cgrow);
    }

    /**
     * Reset the name cache.
     */

    public void resetCache()
    {
	cache.clear();
    }

    /**
     * Insert object into name space with given subject. Objects implement
     * ISubjectMatchObject.
     */

    synchronized public void put(String subject, ISubjectMatchObject o)
		throws EInvalidSubjectSyntax
    {
	// reset the cache if the table structure changed
	if (table.put(subject, o))
	{
	    resetCache();
	}
    }

    /**
     * Get all objects from name space matching specified subject name.
     * Objects are appended to the matches list.
     */

    public void getCollisionOK(String subject, SearchResults matches)
    {
	get(subject, matches);
    }

	public void getVarCollisionOK(int[] sCode, String subject,
				      SearchResults matches)
	{
        getVar(sCode, subject, matches);
	}
    
    /**
     * Only vectors with the system code first and this exact third code go straight to the table,
     * bypassing the cache; all other subjects go through get(), which caches.
     */
    public void getVar(int[] sCode, String subject,
				 SearchResults matches)
    {
		// we only treat this particular subject/destination specially.
		// This allows it to vary from others if usage changes.
	
		if ((sCode.length < 3) || (sCode[0] != systemCode) ||
			(sCode[2] != -1836570336))
		{
			get(subject, matches);
			return;
		}

		if (zF_)
		{
			debug("Matching reply = " + subject);
		}

		SearchResults results = matches.newResults();
		table.getVar(sCode, subject, results);
		results.copyInto(matches);

		return;
    }



    /**
     * Get all objects from name space matching specified subject name.
     * Objects are appended to the matches list.
     */

	public void getVar(int[] sCode, String subject, SearchResults matches,
					   boolean localOnly)
	{
		// ignore the localOnly flag here.

		getVar(sCode, subject, matches);
	}

    public void get(String subject, SearchResults matches)
    {
	boolean hadCache;
	SearchResults results;

	// The lookup and fill happen under the lock so the cache and table are read consistently. The
	// cached SearchResults is shared, so it is copied into matches outside the lock rather than
	// handed out.
	synchronized(this)
	{
	    results = (SearchResults)cache.get(subject);
	    if (results ==  null)
	    {
		hadCache = false;
		results = matches.newResults();
		int sCode[] = SubjectUtil.computeMatchVector(subject);
		table.getVar(sCode, subject, results);
		cache.put(subject, results);
	    }
	    else
	    {
		hadCache = true;
	    }
	}

	if (zF_)
	{
	    debug((hadCache ? "Got " : "Did NOT get ") +
		  "cache hit for " + subject);
	}

	results.copyInto(matches);
    }

    /**
     * Generally removes only one copy of 1 matching object to 1 object.
     * This is because it is used to remove only 1 instance of a sub.
     */
    public synchronized void removeSubjectObject(String subject, 
                                                 ISubjectMatchObject object) 
    {
        if (table.removeSubjectObject(subject, object) == true)
        {
            resetCache();
        }
    }

}
