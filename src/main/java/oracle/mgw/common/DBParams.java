/*
 * Holds the settings for a database connection: database, user, password and a connection type
 * kept as an int code. The type can be given as an int or as a string, which is mapped to a code
 * by strToConnType, and getConnTypeStr maps the code back to text.
 */
package oracle.mgw.common;

public class DBParams
{
    public static final int CONN_TYPE_OCI  = 1;
    public static final int CONN_TYPE_THIN = 2;

    private String m_dbDatabase;
    private String m_dbUser;
    private String m_dbPasswd;
    private int m_dbConnType;

    public DBParams(String database, String userName, String password,
                    int connType)
    {
        m_dbDatabase = database;
        m_dbUser   = userName;
        m_dbPasswd = password;
        m_dbConnType = connType;
    }

    /**
     * The string form goes through strToConnType, so any value other than "thin" ends up as OCI.
     */
    public DBParams(String database, String userName, String password,
                    String connTypeStr)
    {
        m_dbDatabase = database;
        m_dbUser   = userName;
        m_dbPasswd = password;
        m_dbConnType = strToConnType(connTypeStr);
    }

    public String getDatabase()
    { return m_dbDatabase; }

    public String getUserName()
    { return m_dbUser; }

    public String getPassword()
    { return m_dbPasswd; }

    public int getConnType()
    { return m_dbConnType; }

    /**
     * "unknown" is only reachable when the int constructor was given a code other than the two
     * constants.
     */
    public String getConnTypeStr()
    {
        if (CONN_TYPE_OCI == m_dbConnType)
            return "oci";
        else if (CONN_TYPE_THIN == m_dbConnType)
            return "thin";
        else
            return "unknown";
    }

    /**
     * Calling equalsIgnoreCase on the literal makes null safe: "THIN" gives 2, while "oci", "",
     * null or a misspelling all give 1.
     */
    public static int strToConnType(String connType)
    {
        return "thin".equalsIgnoreCase(connType) ? CONN_TYPE_THIN :
                                                   CONN_TYPE_OCI;
    }
}
