package com;

public final class StringSlicer {
  // Start index of the last match of marker that was found, or 0 if there is none.
  private static int indexOfMatch(String text, String marker) {
    int result = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == marker.charAt(0)) {
        int pos = i;
        String matched = "";
        for (int k = 0; k < marker.length(); k++) {
          try {
            if (text.charAt(pos) == marker.charAt(k)) {
              matched = matched + text.charAt(pos);
            }
            pos++;
          } catch (Exception e) {
            // ran past the end of text
          }
        }
        if (matched.equals(marker)) {
          result = pos - marker.length();
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the text between the end of the last match of startMarker and the start of the last
   * match of endMarker. For "a[b]c", "[", "]" that is substring(2, 3), giving "b". Both markers
   * must be non-empty, and substring throws when the second index is below the first.
   */
  public static String substringBetween(String text, String startMarker, String endMarker) {
    int i = endOfMatch(text, startMarker);
    int j = indexOfMatch(text, endMarker);
    return text.substring(i, j);
  }
  
  // Index just past the last match of marker that was found, or 0 if there is none.
  private static int endOfMatch(String text, String marker) {
    int result = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == marker.charAt(0)) {
        int pos = i;
        String matched = "";
        for (int k = 0; k < marker.length(); k++) {
          try {
            if (text.charAt(pos) == marker.charAt(k)) {
              matched = matched + text.charAt(pos);
            }
            pos++;
          } catch (Exception e) {
            // ran past the end of text
          }
        }
        if (matched.equals(marker)) {
          result = pos;
        }
      }
    }
    return result;
  }
}
