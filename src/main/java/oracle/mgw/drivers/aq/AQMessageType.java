/*
 * Maps AQ payload type names to integer codes and back. A code is the index of its name in
 * s_typeNames, and -1 stands for any unmatched type.
 */
package oracle.mgw.drivers.aq;

public class AQMessageType
{

  public final static int UNKNOWN          = -1;
  public final static int RAW              =  0;
  public final static int MGW_BASIC_MSG_T  =  1;
  public final static int MGW_TIBRV_MSG_T  =  2;

  private final static int FIRST_TYPE      = UNKNOWN;
  private final static int LAST_TYPE       = MGW_TIBRV_MSG_T;

  private final static String[] s_typeNames   =  
                               {"RAW", "SYS.MGW_BASIC_MSG_T",
                                    "SYS.MGW_TIBRV_MSG_T"};

  private final static String   UNKNOWN_TYPENAME   = "UNKNOWN"; 

  private AQMessageType()
  {
  }


  public static int getTypeCode(String typeName)
  {
    int type = UNKNOWN;
    for ( int i = 0; i < s_typeNames.length; i++ )
    {
      // Matching ignores case, so "raw" gives 0; a null name throws NullPointerException.
      if ( typeName.equalsIgnoreCase(s_typeNames[i]) )
      {
        type = i;
        break;
      }
    }
    return type;
  }


  public static String getTypeName(int type)
  {
    // UNKNOWN passes the range check but has no array slot, so it is excluded here; getTypeName(1)
    // gives "SYS.MGW_BASIC_MSG_T", while -1 or 5 give "UNKNOWN".
    return (isValidTypeCode(type) && type != UNKNOWN) ? s_typeNames[type]
                                                      : UNKNOWN_TYPENAME;
  }

  //
  // verifies if "type" is a valid type code
  public static boolean isValidTypeCode(int type)
  {
    // Accepts -1 through 2, including UNKNOWN.
    return (type >= FIRST_TYPE) && (type <= LAST_TYPE);
  }


}
