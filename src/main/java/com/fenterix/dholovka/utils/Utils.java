package com.fenterix.dholovka.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilitky pro ruzne pomocne casti.
 * 
 */
public class Utils
{
   /**
    * Velikost bufferu pro kopirovani cilovych souboru
    */
   public static final int	BUFFER_COPY_FILE	= 128 * 1024;
   /**
    * Kodovani ceskych znaku na CP1250
    */
   private static final String codePage = "Cp1250";

   /**
    * Aktualni cas vzhledem ke schema
    * <code>yyyy-MM-dd HH:mm:ss.SSS</code>.
    * 
    * @return cas jako String
    */
   public static String getCurTime()
   {
      // A new formatter on every call, because SimpleDateFormat keeps mutable state and is not
      // meant to be shared between threads.
      SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      return formater.format(new Date());
   }

   /**
    * Presun souboru do noveho umisteni (na tomtez disku).<br>
    * In order to move it across filesystems a copy-and-erase fallback is used.
    * 
    * @param from
    *           povodni umisteni
    * @param to
    *           nove umisteni
    * @throws IOException
    *            problems with file operations
    * @throws FileNotFoundException
    *            file has not been founded
    */
   public static void move(final File from, final File to) throws IOException, FileNotFoundException
   {
      // renameTo reports failure by returning false, not by throwing, for example across
      // filesystems; then the data is copied and the source is deleted.
      if (!from.renameTo(to))
      {
         copy(from, to);
         // If the delete fails, the copy already exists at "to" and the source is still there, so
         // both files remain when this throws.
         if (!from.delete()) throw new IOException(from.getName() + " nelze smazat ! (" + from + ")");
      }
   }

   /**
    * Kopie souboru do noveho umisteni (na tomtez disku).
    * 
    * @param from
    *           povodni umisteni
    * @param to
    *           nove umisteni
    * @throws IOException
    *            problems with file operations
    * @throws FileNotFoundException
    *            file has not been founded
    */
   public static void copy(final File from, final File to) throws IOException, FileNotFoundException
   {
      FileInputStream inputstream = null;
      FileOutputStream outputstream = null;
      try
      {
         inputstream = new FileInputStream(from);
         // An existing "to" file is truncated and overwritten.
         outputstream = new FileOutputStream(to);
         byte[] byteRead = new byte[BUFFER_COPY_FILE]; // bufer
         // podle definice
         // BUFFER_COPY_FILE
         int length; // delka bloku

         while ((length = inputstream.read(byteRead)) != -1)
         { // kopie dat
            // Only "length" bytes are written because the last block is usually partial: a 300 KiB
            // file goes out as 128, 128 and 44 KiB.
            outputstream.write(byteRead, 0, length);
         }
      } catch (final FileNotFoundException e)
      {
         throw e;
      } finally
      {
         if (outputstream != null)
         { // uzavreni streamu
            outputstream.close();
            outputstream = null;
         }
         if (inputstream != null)
         {
            inputstream.close();
         }
      }
   }

   /**
    * Seznam souboru v zadanem adresari.
    * 
    * @param dir
    *           adresar, ve kterem se ma hledat
    * @param mask
    *           maska (vcetne zastupnych znaku) hledanych nazvu souboru
    * @return pole nalezenych souboru
    */
   public static File[] dirList(final String dir, final String mask)
   { // hledani v seznamu souboru
      File directory = new File(dir);
      WildCardsFilter filter = new WildCardsFilter(mask);
      // listFiles returns null, not an empty array, when dir is not a readable directory, and that
      // null is returned as is.
      File[] files = directory.listFiles(filter);
      return files;
   }

   /**
    * Vypsani vysledku nalezu z hledaneho seznamu na obrazovku
    * 
    * @param dir
    *           hledany adresar
    * @param mask
    *           maska hledanych nazvu souboru
    * @return pole nalezenych souboru
    */
   public static File[] dirListPrint(final String dir, final String mask)
   {
      File[] files = dirList(dir, mask);
      for (int i = 0; files != null && i < files.length; i++)
      {
         System.out.println(files[i].getName() + "\t" + files[i].length());
      }
      return files;
   }

   /**
    * Prevedeni znaku v retezci na Code Page 1250.
    * 
    * @param text
    *           vstup
    * @return vystup
    */
   public static String text2cp1250(String text)
   {
      // Null is treated as empty, so the result is never null.
      if (text == null)
         text = "";
      String vystup = "";
      for (int i = 0; i < text.length(); i++)
      {
         int pismeno = text.charAt(i);
         // Only the listed codes are replaced, always one character for one; every other character
         // is copied unchanged.
         switch (pismeno)
         {
         case 193: // Á
            vystup += "\u00c1";
            break;
         case 201: // É
            vystup += "\u00c9";
            break;
         case 200: // È
            vystup += "\u010C";
            break;
         case 204: // Ì
            vystup += "\u011A";
            break;
         case 205: // Í
            vystup += "\u00CD";
            break;
         case 207: // Ï
            vystup += "\u010E";
            break;
         case 210: // Ò
            vystup += "\u0147";
            break;
         case 211: // Ó
            vystup += "\u00d3";
            break;
         case 217: // Ù
            vystup += "\u016E";
            break;
         case 216: // Ø
            vystup += "\u0158";
            break;
         case 250: // ú
            vystup += "\u00fa";
            break;
         case 218: // Ú
            vystup += "\u00da";
            break;
         case 221: // Ý
            vystup += "\u00dd";
            break;
         case 225: // á
            vystup += "\u00e1";
            break;
         case 233: // é
            vystup += "\u00e9";
            break;
         case 237: // í
            vystup += "\u00ed";
            break;
         case 243: // ó
            vystup += "\u00f3";
            break;
         case 248: // ø
            vystup += "\u0159";
            break;
         case 239: // ï
            vystup += "\u010f";
            break;
         case 242: // ò
            vystup += "\u0148";
            break;
         case 232: // è
            vystup += "\u010d";
            break;
         case 236: // ì
            vystup += "\u011b";
            break;
         case 249: // ù
            vystup += "\u016f";
            break;
         case 253: // ý
            vystup += "\u00fd";
            break;
         case 138: // Š
            vystup += "\u0160";
            break;
         case 154: // š
            vystup += "\u0161";
            break;
         case 142: // Ž
            vystup += "\u017D";
            break;
         case 158: // ž
            vystup += "\u017E";
            break;
         case 141: // Ť
            vystup += "\u0164";
            break;
         case 157: // ť
            vystup += "\u0165";
            break;

         default:
            vystup += text.charAt(i);
            break;
         } // switch
      } // for
      // Trimming drops leading and trailing whitespace, so the result can be shorter than the
      // input.
      return vystup.trim();
   } // text2cp1250

   /**
    * Prevedeni znaku v retezci na netransformovany text (pro jeden indetifikator kompatibilni na klientu), take se zmensuje
    * delka !
    * 
    * @param text
    *           vstup
    * @return vystup
    */
   public static String text2ascii(String text)
   {
      if (text == null)
         text = "";
      // Converting first means the cases below see the text2cp1250 output, not the raw input.
      text = Utils.text2cp1250(text);
      String vystup = "";
      for (int i = 0; i < text.length(); i++)
      {
         int pismeno = text.charAt(i);
         // Each listed character becomes one plain letter, so the length shrinks only through the
         // final trim.
         switch (pismeno)
         { // pripadne odstraneni diaklitiky z hlasky
         case 193: // Á
            vystup += "A";
            break;
         case 201: // É
            vystup += "E";
            break;
         case 205: // Í
            vystup += "I";
            break;
         case 211: // Ó
            vystup += "O";
            break;
         case 250: // ú
            vystup += "u";
            break;
         case 218: // Ú
            vystup += "U";
            break;
         case 221: // Ý
            vystup += "Y";
            break;
         case 225: // á
            vystup += "a";
            break;
         case 233: // é
            vystup += "e";
            break;
         case 237: // í
            vystup += "i";
            break;
         case 243: // ó
            vystup += "o";
            break;
         case 253: // ý
            vystup += "y";
            break;
         case 352: // Š
            vystup += "S";
            break;
         case 353: // š
            vystup += "s";
            break;
         case 381: // Ž
            vystup += "Z";
            break;
         case 382: // ž
            vystup += "z";
            break;
         case 356: // Ť
            vystup += "T";
            break;
         case 357: // ť
            vystup += "t";
            break;
         case 269: // č
            vystup += "c";
            break;
         case 268: // Č
            vystup += "C";
            break;
         case 283: // ě
            vystup += "e";
            break;
         case 282: // Ě
            vystup += "E";
            break;
         case 345: // ř
            vystup += "r";
            break;
         case 344: // Ř
            vystup += "R";
            break;
         case 271: // ď
            vystup += "d";
            break;
         case 270: // Ď
            vystup += "D";
            break;
         case 328: // ň
            vystup += "n";
            break;
         case 327: // Ň
            vystup += "N";
            break;
         case 367: // ů
            vystup += "u";
            break;
         case 366: // Ů
            vystup += "U";
            break;

         default:
            vystup += text.charAt(i);
            break;
         } // switch
      } // for
      return vystup.trim();
   } // text2ascii

   /**
    * Prevod byte data na hexadecimalni syntaxi.
    * 
    * @param cislo
    * @return retezec hexa vyjadreni vstupu
    */
   public static String toFullHexString(final byte[] cislo)
   {
      String vystup = "";
      for (int i = 0; i < cislo.length; i++)
      {
         // Two digits per byte: {10, -1} gives "0AFF".
         vystup += toFullHexString(cislo[i]);
      }
      return vystup;
   }

   /**
    * Prevod stringu na hexadecimalni syntaxi.
    * 
    * @param text
    * @return retezec hexa vyjadreni vstupu
    */
   public static String toFullHexString(final String text)
   {
      String vystup = "";
      try
      {
         // The bytes are taken in Cp1250. Any exception here, a null text included, is printed and
         // yields an empty string.
         byte[] b = text.getBytes(codePage);
         vystup = toFullHexString(b);
      } catch (Exception e)
      {
         System.err.println("Nepodporovane kodovani cestiny!");
      }
      return vystup;
   }

   /**
    * Prevod byte na hexadecimalni syntaxi.
    * 
    * @param cislo
    *           BYTE
    * @return retezec hexa vyjadreni vstupu
    */
   public static String toFullHexString(final byte cislo)
   {
      String vystup = "";
      int pomoc = getIntValue(cislo);
      // Padding keeps every byte at two digits: 10 gives "0A", 255 gives "FF".
      if (pomoc < 16)
         vystup += '0'; // nulovani pro cisla nizsi nez 0x10
      return vystup += Integer.toHexString(pomoc).toUpperCase();
   }

   /**
    * Dekodovani ze signed (-128 az 127) na unsigned byte (0 az 255)
    * 
    * @param x
    *           vstupni hodnota
    * @return byte vyjadreny jako Integer
    */
   public static int getIntValue(final byte x)
   {
      // Adding 256 maps negative values back: -1 gives 255, -128 gives 128.
      return (x < 0 ? x + 256 : x);
   }

   /**
    * Prevod hexa stringu do byte dat.
    * <b>muzou to byt i string data z nejz byly tyto byte data vytvoreny</b>
    * 
    * @param text
    *           vstup
    * @return retezec z dekodovanych byte dat
    */
   public static String fromFullHexString(final String text)
   {
      // The bytes are decoded in Cp1250, the code page of toFullHexString(String), which this
      // reverses. The input must hold at least one hex pair.
      return new String(fromFullHexStringToBytes(text), java.nio.charset.Charset.forName(codePage));
   }

   /**
    * Prevod hexa vstupu do pole byte dat.
    * 
    * @param text
    *           vstup ve tvaru Hexa (napr. 45FA76CA)
    * @return pole byte dat
    */
   public static byte[] fromFullHexStringToBytes(final String text)
   {
      byte[] pom = null;
      // Blank input returns null, not an empty array.
      if (text.trim().length() > 0)
      {
         pom = new byte[text.trim().length() / 2];
         int pozice = 0;
         // The text must be an even count of hex digits with no surrounding whitespace: "0AFF"
         // gives {10, -1}, and an odd count makes substring throw.
         for (int i = 0; i < text.length(); i += 2)
         {
            pom[pozice] = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
            pozice++;
         }
      }
      return pom;
   }

   /**
    * Podle doporuceni prevodu databaze clanku XML na o kousek hezci text (odstraneni bilych znaku z okraju).
    * 
    * @param data
    *           vstup
    * @return vystup
    */
   public static String toText(final String data)
   {
      if (data != null) return data.trim();
      // Null is returned as null and not turned into an empty string.
      return data; // nula v tom byt muze! (napr. tady v databazi)
   }

   /**
    * Prevede jeden znak ze vstupniho stringu na znak z druheho definovaneho stringu. Jsou to dva paralelni retezce ! Pokud
    * se neantrefuje ve druhem retezci zamenovaci znak, tak zadna zmena. Toz v<br>
    * 
    * <code>str_replace("abcdef", "abc", "CD")</code> &rarr; <code>'CDcdef'</code>
    * 
    * @param text
    *           vstup
    * @param vstupPozice
    *           co se ma menit
    * @param vystupPozice
    *           cim se to bude menit
    * @return vystup
    */
   public static String str_replace(final String text, final String vstupPozice, final String vystupPozice)
   {
      String out = "";
      for (int i = 0; i < text.length(); i++)
      {
         boolean vymena = false;
         for (int j = 0; j < vstupPozice.length(); j++)
         {
            if (text.charAt(i) == vstupPozice.charAt(j))
            {
               // A matched character with no counterpart in vystupPozice is kept, like the 'c' in
               // the javadoc example.
               if (vystupPozice.length() > j)
               {
                  out += vystupPozice.charAt(j);
                  vymena = true;
               }
               // Stopping at the first match means that for a character listed twice in
               // vstupPozice, the first position decides: ("a", "aa", "XY") gives "X".
               break;
            }
         }
         if (!vymena)
            out += text.charAt(i); // kontrola zda neprojel vymenu
      }
      return out;
   }
}
