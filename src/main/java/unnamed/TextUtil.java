/*
 * String helpers for on-screen text: masking a value with stars, cutting or wrapping by pixel
 * width measured with an LCDUI Font, and splitting on '&'. The builders that produce arrays start
 * small, grow through resizeStrings when full, and shrink to the exact count at the end.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextUtil {

   /**
    * Returns length asterisks; zero or a negative length gives an empty string.
    */
   public static final String makeStars(int length) {
      StringBuffer stars = new StringBuffer();

      for(int i = 0; i < length; ++i) {
         stars.append('*');
      }

      return stars.toString();
   }

   /**
    * Keeps the longest prefix whose summed character widths fit maxWidth. With every character 5
    * wide and maxWidth 12, two characters fit (10) and a third would make 15.
    */
   public static final String truncateToWidth(String text, int maxWidth, Font font) {
      char[] chars = text.toCharArray();
      StringBuffer result = new StringBuffer();
      int width = 0;

      for(int i = 0; i < chars.length; ++i) {
         width += font.charWidth(chars[i]);
         if(width > maxWidth) {
            break;
         }

         result.append(chars[i]);
      }

      return result.toString();
   }

   // the separator argument is ignored; the text is always split on '&'
   public static final String[] splitOnAmpersand(String text, char separator) {
      // Empty segments are dropped, so "a&&b&" gives {"a", "b"}. Empty text, or text made only of
      // '&', gives a zero-length array.
      String[] parts = new String[6];
      char[] chars = text.toCharArray();
      StringBuffer part = new StringBuffer();
      int partCount = 0;

      for(int i = 0; i < chars.length; ++i) {
         if(chars[i] == '&') {
            if(part.length() > 0) {
               if(partCount == parts.length) {
                  parts = resizeStrings(parts, partCount + 3);
               }

               parts[partCount] = part.toString();
               ++partCount;
               part.delete(0, part.length());
            }
         } else {
            part.append(chars[i]);
         }
      }

      if(part.length() > 0) {
         if(partCount == parts.length) {
            parts = resizeStrings(parts, partCount + 1);
         }

         parts[partCount] = part.toString();
         ++partCount;
      }

      if(partCount < parts.length) {
         parts = resizeStrings(parts, partCount);
      }

      return parts;
   }

   /**
    * Greedy wrap one character at a time, with no word breaks. With widths of 5 and maxWidth 12,
    * "abcde" gives "ab", "cd", "e". Returns null when any single character is wider than maxWidth;
    * empty text gives a zero-length array.
    */
   public static final String[] wrapText(String text, Font font, int maxWidth) {
      String[] lines = new String[3];
      char[] chars = text.toCharArray();
      StringBuffer line = new StringBuffer();
      int width = 0;
      int lineCount = 0;

      for(int i = 0; i < chars.length; ++i) {
         width += font.charWidth(chars[i]);
         if(width <= maxWidth) {
            line.append(chars[i]);
         } else {
            // The overflowing character starts the next line, so the width restarts at its own
            // width.
            width = font.charWidth(chars[i]);
            if(width > maxWidth) {
               return null;
            }

            if(lineCount == lines.length) {
               lines = resizeStrings(lines, lineCount + 3);
            }

            lines[lineCount] = line.toString();
            ++lineCount;
            line.delete(0, line.length());
            line.append(chars[i]);
         }
      }

      if(line.length() > 0) {
         if(lineCount == lines.length) {
            lines = resizeStrings(lines, lineCount + 1);
         }

         lines[lineCount] = line.toString();
         ++lineCount;
      }

      if(lineCount < lines.length) {
         lines = resizeStrings(lines, lineCount);
      }

      return lines;
   }

   /**
    * Returns an array of exactly size entries holding the first min(size, strings.length) strings,
    * with any extra slots null. When size already equals the length, the same array comes back.
    */
   private static String[] resizeStrings(String[] strings, int size) {
      if(size < strings.length) {
         String[] copy = new String[size];

         int i;
         for(i = 0; i < size; ++i) {
            copy[i] = strings[i];
         }

         strings = new String[copy.length];

         for(i = 0; i < size; ++i) {
            strings[i] = copy[i];
         }
      } else if(size > strings.length) {
         String[] copy = new String[strings.length];

         int i;
         for(i = 0; i < strings.length; ++i) {
            copy[i] = strings[i];
         }

         strings = new String[size];

         for(i = 0; i < copy.length; ++i) {
            strings[i] = copy[i];
         }
      }

      return strings;
   }
}
