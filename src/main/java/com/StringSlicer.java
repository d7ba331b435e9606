package com;

public final class StringSlicer {
  // Start index of the last match of paramString2 that was found, or 0 if there is none.
  private static int indexOfMatch(String paramString1, String paramString2) {
    int result = 0;
    for (int i = 0; i < paramString1.length(); i++) {
      if (paramString1.charAt(i) == paramString2.charAt(0)) {
        int pos = i;
        String matched = "";
        for (int k = 0; k < paramString2.length(); k++) {
          try {
            if (paramString1.charAt(pos) == paramString2.charAt(k)) {
              matched = matched + paramString1.charAt(pos);
            }
            pos++;
          } catch (Exception localException) {
            // ran past the end of paramString1
          }
        }
        if (matched.equals(paramString2)) {
          result = pos - paramString2.length();
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the text between the end of the last match of paramString2 and the start of the last
   * match of paramString3. For "a[b]c", "[", "]" that is substring(2, 3), giving "b". Both markers
   * must be non-empty, and substring throws when the second index is below the first.
   */
  public static String substringBetween(String paramString1, String paramString2, String paramString3) {
    int i = endOfMatch(paramString1, paramString2);
    int j = indexOfMatch(paramString1, paramString3);
    return paramString1.substring(i, j);
  }
  
  // Index just past the last match of paramString2 that was found, or 0 if there is none.
  private static int endOfMatch(String paramString1, String paramString2) {
    int result = 0;
    for (int i = 0; i < paramString1.length(); i++) {
      if (paramString1.charAt(i) == paramString2.charAt(0)) {
        int pos = i;
        String matched = "";
        for (int k = 0; k < paramString2.length(); k++) {
          try {
            if (paramString1.charAt(pos) == paramString2.charAt(k)) {
              matched = matched + paramString1.charAt(pos);
            }
            pos++;
          } catch (Exception localException) {
            // ran past the end of paramString1
          }
        }
        if (matched.equals(paramString2)) {
          result = pos;
        }
      }
    }
    return result;
  }
}
