/*
 * Stand-in for the message broker client library's subject code helpers. A segment's code is the
 * 31-based polynomial hash of its characters; a match vector holds the code of each '.'-separated
 * segment of a subject, a trailing '.' adding an empty last segment and an empty subject having
 * none.
 */
package progress.message.zclient;

public class SubjectUtil
{
    /** Returns the code of the segment name[begin, end). */
    public static int computeSCode(String name, int begin, int end)
    {
        int code = 0;
        for (int i = begin; i < end; i++)
            code = 31 * code + name.charAt(i);
        return code;
    }

    /** Returns one code per segment of subject. */
    public static int[] computeMatchVector(String subject)
    {
        if (subject.length() == 0)
            return new int[0];

        int count = 1;
        for (int i = 0; i < subject.length(); i++)
            if (subject.charAt(i) == '.')
                count++;

        int[] sCode = new int[count];
        int begin = 0;
        for (int n = 0; n < count; n++)
        {
            int end = subject.indexOf('.', begin);
            if (end == -1)
                end = subject.length();
            sCode[n] = computeSCode(subject, begin, end);
            begin = end + 1;
        }
        return sCode;
    }

    /**
     * Same vector as computeMatchVector(subject); SubjectTable passes false for the patterns it
     * stores, and this stand-in has nothing that depends on the flag.
     */
    public static int[] computeMatchVector(String subject, boolean flag)
    {
        return computeMatchVector(subject);
    }

    /**
     * Reads numSCodes codes from buf, starting at its first byte. Each code is held as an unsigned
     * 32-bit number in groups of 7 bits, lowest group first, one byte per group; a byte whose top
     * bit is set is followed by another byte of the same code.
     */
    public static int[] convertVarFmtToMatchVector(byte[] buf, int numSCodes)
    {
        int[] sCode = new int[numSCodes];
        int pos = 0;
        for (int n = 0; n < numSCodes; n++)
        {
            int code = 0;
            int shift = 0;
            byte b;
            do
            {
                b = buf[pos++];
                code |= (b & 0x7f) << shift;
                shift += 7;
            }
            while ((b & 0x80) != 0);
            sCode[n] = code;
        }
        return sCode;
    }
}
