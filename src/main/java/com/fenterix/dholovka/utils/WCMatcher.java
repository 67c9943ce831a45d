package com.fenterix.dholovka.utils;

/**
 * Jednoducha rutina pro porovnavani String s String a to i se zastupnymi znaky "<code>*</code>" a "<code>?</code>"
 * 
 *
 */
public class WCMatcher
{
   /**
    * '*' and '?' act as wildcards in either argument. Other characters compare case-insensitively,
    * so "*.txt" matches "a.TXT".
    */
   public static boolean match(final String pattern, final String text)
   {
      int p1 = 0; // index pro pattern
      int p2 = 0; // index pro target
      boolean matched = true; // shoda zatim plati
      // kontroly prazdnych retezcu
      if (pattern.length() == 0 && text.length() == 0)
      { // oba jsou prazdne => shoda
         matched = true;
      } else if (pattern.length() == 0)
      { // pattern je prazdny
         // With an empty pattern, the final check below still requires the whole text to be '*'
         // characters.
         if (text.charAt(0) == '*') // pokud v textu je na nultem indexu *
            matched = true; // => shoda
         else
            matched = false; // jinak shoda neni
      } else if (text.length() == 0)
      { // target je prazdny
         if (pattern.charAt(0) == '*') // pokud v patternu je na nultem indexu *
            matched = true; // => shoda
         else
            matched = false; // jinak shoda neni
      }
      while (matched && p1 < pattern.length() && p2 < text.length())
      { // dokud index nedojede konce patternu, i targetu a plati shoda,
         // projizdi cele to
         if (pattern.charAt(p1) == '?' || text.charAt(p2) == '?')
         { // pripad kdy je zadana libovolna hodnota
            p1++;
            p2++;
         } else if (pattern.charAt(p1) == '*')
         { // pripad *
            p1++;
            if (p1 < pattern.length())
            { // je tam znak navic => pokud se pattern nezkonci s *
               // Tries the rest of the pattern against each remaining suffix. Each further '*'
               // repeats this recursively, so the cost grows quickly with the number of stars.
               while (p2 < text.length() && !match(pattern.substring(p1, pattern.length()), text.substring(p2, text.length())))
               { // rekurzivne projizdi zbytkem
                  p2++;
               }
               if (p2 >= text.length())
                  matched = false; // nerovnaji se
               else
                  p1 = pattern.length(); // a dej to na konec
               p2 = text.length(); // a dej to na konec
            } else
            {
               p2 = text.length(); // a dej to na konec
            }
         } else if (text.charAt(p2) == '*')
         {
            p2++;
            if (p2 < text.length())
            {
               while (p1 < pattern.length() && !match(pattern.substring(p1, pattern.length()), text.substring(p2, text.length())))
               {
                  p1++;
               }
               if (p1 >= pattern.length())
                  matched = false; // nerovnaji se
               else
                  p1 = pattern.length();
               p2 = text.length();
            } else
            {
               p1 = pattern.length();
            }
         } else if (pattern.toLowerCase().charAt(p1) == text.toLowerCase().charAt(p2))
         {
            p1++;
            p2++;
         } else
         {
            matched = false;
         }
      }
      // Characters left over after one side is used up are accepted only when they are all '*'.
      if (p1 >= pattern.length())
      { // prosel pattern => patterne je jiz jen hvezdicka ?
         while (p2 < text.length() && text.charAt(p2) == '*')
         {
            p2++;
         }
         if (p2 < text.length())
         {
            matched = false;
         }
      }
      if (p2 >= text.length())
      { // prosel target => targetne je jiz jen hvezdicka ?
         while (p1 < pattern.length() && pattern.charAt(p1) == '*')
         {
            p1++;
         }
         if (p1 < pattern.length())
         {
            matched = false;
         }
      }
      return matched;
   }
}
