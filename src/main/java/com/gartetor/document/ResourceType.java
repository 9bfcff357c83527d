/*
 * Maps integer resource-type codes to short lowercase names and back. Codes 0 to 17 index the
 * typeNames array directly, while the higher codes 101 and 102 live in the extraNames map. Both
 * lookups check the array first and the map second.
 */
package com.gartetor.document;

import java.util.HashMap;
import java.util.Map;

public class ResourceType {
  public static final int LOCAL_APP = 0;
  public static final int JOUR = 1;
  public static final int NP = 2;
  public static final int VIDEO = 3;
  public static final int AUDIO = 4;
  public static final int RSS = 5;
  public static final int FZBOOK = 6;
  public static final int DXBOOK = 7;
  public static final int SEARCH = 8;
  public static final int OPDS = 9;
  public static final int WEBAPP = 10;
  public static final int MYBOOK = 11;
  public static final int MY_JOUR = 12;
  public static final int MY_NP = 13;
  public static final int ERYA = 14;
  public static final int APP = 15;
  public static final int SRSS = 16;
  public static final int URSS = 17;
  public static final int HDGG = 101;
  public static final int XLJZ = 102;
  /**
   * Array position is the code: index 5 holds "rss" to match RSS = 5, so entries must stay in the
   * same order as the constants 0 to 17.
   */
  private static final String[] typeNames = {"localapp", "jour", "np", "video", "audio", "rss", "fzbook", "dxbook", "search", "opds", "webapp", "mybook", "myJour", "mynp", "erya", "app", "srss", "urss"};
  public static final Map<Integer, String> extraNames;
  static {
    extraNames = new HashMap<Integer, String>();
    extraNames.put(HDGG, "hdgg");
    extraNames.put(XLJZ, "xljz");
  }

  public static String getTypeName(int typeCode) {
    if (typeCode < 0) {
      return "";
    }
    // Codes past the array end fall through to the map, so an unlisted code such as 50 returns
    // null rather than the empty string that negative codes get.
    return typeCode < typeNames.length ? typeNames[typeCode] : extraNames.get(typeCode);
  }

  public static int getTypeCode(String typeName) {
    // Null, empty and unrecognised names all return 0, the same code as LOCAL_APP, so callers
    // cannot tell them apart from a real "localapp".
    if (typeName == null || typeName.equals("")) {
      return 0;
    }
    for (int i = 0; i < typeNames.length; i++) {
      if (typeName.equals(typeNames[i])) {
        return i;
      }
    }
    for (Map.Entry<Integer, String> entry : extraNames.entrySet()) {
      if (typeName.equals(entry.getValue())) {
        return entry.getKey();
      }
    }
    return 0;
  }
}
