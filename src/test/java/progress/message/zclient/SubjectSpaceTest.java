/*
 * Tests subject matching in SubjectSpace and SubjectLevel. It covers exact dotted names, * for
 * exactly one segment, and # for one or more segments at the start or end of a pattern. It also
 * covers rejection of bad patterns, results that follow later puts and removals, the callbacks
 * given to values that are not local, and nodes whose names share a code.
 */
package progress.message.zclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import progress.message.client.EInvalidSubjectSyntax;

public class SubjectSpaceTest
{
    /** A value stored under a pattern; local ones are returned, global ones record their calls. */
    static class Sub implements ISubjectMatchObject
    {
        final boolean local;
        final List<String> calls = new Vector<String>();

        Sub(boolean local)
        {
            this.local = local;
        }

        public boolean localEffect()
        {
            return local;
        }

        public void doneMatch(SearchResults results, boolean localOnly)
        {
            calls.add("done " + localOnly);
        }

        public void prefixMatch(SearchResults results)
        {
            calls.add("prefix");
        }
    }

    private final SubjectSpace space = new SubjectSpace(16, 4);

    private List<?> get(String subject)
    {
        // A fresh SearchResults for each lookup, so results never build up across calls.
        SearchResults matches = new SearchResults();
        space.get(subject, matches);
        return matches.getObjects();
    }

    @Test
    public void exactNamesMatchOnlyThemselves() throws Exception
    {
        Sub ab = new Sub(true), ac = new Sub(true), dot = new Sub(true);
        space.put("a.b", ab);
        space.put("a.c", ac);
        // "a." is a name of its own with an empty last segment, and only "a." itself matches it.
        space.put("a.", dot);

        assertEquals(Arrays.asList(ab), get("a.b"));
        assertEquals(Arrays.asList(dot), get("a."));
        // A shorter or longer subject, or one with a different first segment, matches nothing.
        assertEquals(0, get("a").size());
        assertEquals(0, get("a.b.c").size());
        assertEquals(0, get("b").size());
    }

    @Test
    public void starMatchesExactlyOneSegment() throws Exception
    {
        Sub aStar = new Sub(true), starB = new Sub(true);
        space.put("a.*", aStar);
        space.put("*.b", starB);

        assertEquals(Arrays.asList(aStar), get("a.x"));
        assertEquals(Arrays.asList(starB), get("x.b"));
        // "a.b" fits both patterns, so both values are returned.
        assertEquals(2, get("a.b").size());
        assertEquals(0, get("a").size());
        assertEquals(0, get("a.x.y").size());
    }

    @Test
    public void hashMatchesAllSegmentsAtStartOrEnd() throws Exception
    {
        Sub aHash = new Sub(true), hashC = new Sub(true), all = new Sub(true);
        space.put("a.#", aHash);
        space.put("#.c", hashC);

        assertEquals(Arrays.asList(aHash), get("a.b"));
        assertEquals(Arrays.asList(aHash), get("a.b.d"));
        assertEquals(Arrays.asList(hashC), get("x.y.c"));
        // # needs at least one segment, so "a" or "c" alone matches neither pattern.
        assertEquals(0, get("a").size());
        assertEquals(0, get("c").size());

        space.put("#", all);
        // A lone # matches a one-segment subject.
        assertEquals(Arrays.asList(all), get("q"));
    }

    @Test
    public void hashThenStarMatchesTwoOrMoreSegments() throws Exception
    {
        Sub o = new Sub(true);
        space.put("#.*", o);

        // # takes at least one segment and * exactly one, so two segments is the minimum.
        assertEquals(Arrays.asList(o), get("a.b"));
        assertEquals(Arrays.asList(o), get("a.b.c"));
        assertEquals(0, get("a").size());
    }

    @Test
    public void badPatternsAreRejectedAndAddNothing()
    {
        // Each is refused: * sharing a segment with text, # joined to text, two # in one pattern,
        // and # in the middle.
        for (String bad : new String[] {"a*", "#a", "#.a.#", "a.#.b"})
        {
            try
            {
                space.put(bad, new Sub(true));
                fail(bad + " was accepted");
            }
            catch (EInvalidSubjectSyntax expected)
            {
            }
        }
        // a.#.b would have matched a.x.b, so nothing from the refused puts was stored.
        assertEquals(0, get("a.x.b").size());
    }

    @Test
    public void cachedResultsFollowChangesToTheTable() throws Exception
    {
        Sub star = new Sub(true), exact = new Sub(true), second = new Sub(true);
        space.put("a.*", star);
        assertEquals(Arrays.asList(star), get("a.b"));

        // a new node resets the cache
        space.put("a.b", exact);
        // Without that reset, the cached result for a.b would still hold only star.
        assertEquals(2, get("a.b").size());

        // another object on an existing node changes no structure but is still found
        space.put("a.b", second);
        // Results list the wildcard node's value first, then the exact node's values in the order
        // they were put.
        assertEquals(Arrays.asList(star, exact, second), get("a.b"));

        space.removeSubjectObject("a.b", exact);
        assertEquals(Arrays.asList(star, second), get("a.b"));
        space.removeSubjectObject("a.b", second);
        space.removeSubjectObject("a.*", star);
        assertEquals(0, get("a.b").size());
    }

    @Test
    public void globalValuesAreToldOfPrefixAndFullMatches() throws Exception
    {
        Sub g = new Sub(false);
        space.put("a", g);

        // A value that is not local is never returned, but it is still called: prefixMatch first,
        // then doneMatch with true when the subject is its own name.
        assertEquals(0, get("a").size());
        assertEquals(Arrays.asList("prefix", "done true"), g.calls);

        g.calls.clear();
        get("a.b");
        // For a longer subject under its name, doneMatch gets false.
        assertEquals(Arrays.asList("prefix", "done false"), g.calls);

        g.calls.clear();
        get("b");
        // A subject outside its name causes no calls at all.
        assertEquals(0, g.calls.size());
    }

    /**
     * The timeout ends the test if a put or lookup never returns.
     */
    @Test(timeout = 5000)
    public void alternateKeepsItsValuesWhenItsPrimaryIsRemoved() throws Exception
    {
        // "Aa" and "BB" share a code, so x.BB becomes an alternate of x.Aa's node
        assertEquals(SubjectUtil.computeSCode("Aa", 0, 2), SubjectUtil.computeSCode("BB", 0, 2));
        Sub a = new Sub(true), b = new Sub(true), b2 = new Sub(true);
        space.put("x.Aa", a);
        space.put("x.BB", b);
        // The primary node now holds no values; b2 must still join b on the alternate.
        space.removeSubjectObject("x.Aa", a);
        space.put("x.BB", b2);

        assertEquals(Arrays.asList(b, b2), get("x.BB"));
        assertEquals(0, get("x.Aa").size());
    }

    @Test
    public void anAlternateAddedAgainReplacesTheOldOne()
    {
        int code = SubjectUtil.computeSCode("Aa", 0, 2);
        Sub b = new Sub(true);
        // Levels are built by hand with the shared code, so addSubLevel's handling of equal codes
        // is reached directly.
        SubjectLevel x = new SubjectLevel(0, "x"), bb = new SubjectLevel(code, "BB", b, false);
        x.addSubLevel(new SubjectLevel(code, "Aa"));
        x.addSubLevel(new SubjectLevel(code, "BB", new Sub(true), false));
        // This is a second BB level with the same code; matching afterwards finds only b, so it
        // replaced the earlier BB level.
        x.addSubLevel(bb);
        SearchResults matches = new SearchResults();
        x.matchChildren(SubjectUtil.computeMatchVector("BB"), "BB", 0, matches);
        assertEquals(Arrays.asList(b), matches.getObjects());

        // Removing the name from bb leaves nothing to match.
        bb.remove("BB");
        matches = new SearchResults();
        x.matchChildren(SubjectUtil.computeMatchVector("BB"), "BB", 0, matches);
        assertEquals(0, matches.getObjects().size());
    }
}
