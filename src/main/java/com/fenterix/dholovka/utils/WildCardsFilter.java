package com.fenterix.dholovka.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Jednoduchý filtr souborů pro seznam adresáře vymezený maskou souboru včetně zástupných znaků (wildcards) "<code>*</code>" a
 * "<code>?</code>", použití je dle modelu - <strong>dir.list( WildCardsFilter filter )</strong>.
 * 
 */
public class WildCardsFilter implements FilenameFilter
{
   /** maska (vzor) souboru */
   String mask;

   /**
    * Konstruktor řídící maskou souboru.
    * 
    * @param mask
    *           vzor jmen pro výpis z adresáře
    */
   public WildCardsFilter(final String mask)
   {
      this.mask = mask;
   }

   /**
    * Jednoduchý filtr pro výpis obsahu adresáře dle jména.
    * 
    * @param dir
    *           prohledávaný adresar
    * @param filename
    *           název souboru
    * @return boolean
    */
   @Override
   public boolean accept(final File dir, final String filename)
   {
      // Only the name is matched; dir is ignored and the comparison is case-insensitive. A null
      // mask makes match throw when it reads its length.
      return WCMatcher.match(mask, filename);
   }
}
