package oracle.mgw.common;

/** 
 * The MgwVersion class represents the information of the Message Gateway version. 
 */
public class MgwVersion
{
    // version is a decimal representation of the Gateway version
    // the first 5 fields are separated by periods (.)
    private static final String m_version = "23.0.0.0.0";
    
    // fullVersion is a string representation of full version
    // information, including the time the build was made
    private static final String m_fullVersion = "23.0.0.0.0_20260302:0730_Production";

    /**
     * getVersion returns the decimal version of the Gateway.
     */
    public static String getVersion()
    {
        return m_version;
    }
    
    /**
     * getFullVersion returns the full version of the Gateway.
     */
    public static String getFullVersion()
    {
        return m_fullVersion;
    }
    
    /**
     * getAll returns an array containing all version information.
     */
    public static String[] getAll()
    {
        // One element, the full version string.
        String[] ary = new String[1];
        ary[0] = m_fullVersion;
        return ary;
    }   
    
    public static void main(String[] args)
    {
        int status = 0;

        // Only the first argument is read, and options match without regard to case. With no
        // arguments nothing is printed and the exit status is 0.
        if (args.length > 0) {
            int i=0;
            if (args[i].equalsIgnoreCase("-version")) {
                System.out.println(getVersion());
            }
            else if (args[i].equalsIgnoreCase("-fullversion")) {
                System.out.println(getFullVersion());
            }
            else {
                System.out.println("Unknown option: " + args[i]);
                // An unknown option exits with status 1.
                status = 1;
            }
        }

        // System.exit ends the JVM, so main suits command-line use only.
        System.exit(status);
    }
}
