/*
 * Orders CRLCachePolicy objects by ascending getNextUpdate() time, so a sort puts the soonest-due
 * policy first; equal times compare as 0.
 */
package progress.message.net.ssl;

import java.util.Comparator;

class CRLCachePolicyComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        long time1 = ((CRLCachePolicy)obj1).getNextUpdate();
        long time2 = ((CRLCachePolicy)obj2).getNextUpdate();
        
        if (time1 > time2)
            return 1;
        else if (time1 == time2)
            return 0;
        else 
            return -1;
    }
}
