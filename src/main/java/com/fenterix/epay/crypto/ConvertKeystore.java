package com.fenterix.epay.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.swing.JTextArea;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;

/**
 *
 * Trida pro ulozeni certifikatu z keystore ve tvaru soukromeho klice a verejneho certifkatu
 * do samostatnych souboru v PKCS12 ve formatu.
 *
 *
 *
 */

public class ConvertKeystore {

  /**
   * One password protects the JKS keystore, its key entry, the PKCS12 file and the encrypted PEM
   * key. main sets it directly, without calling loadJKS.
   */
  private char[] password = null;
  private String alias = null;

  private KeyStore from = null;
  private KeyStore to = null;

  private PrivateKey priKey = null;
  private PublicKey pubKey = null;
  private Certificate[] chain = null;

  /**
   * Nacteni klice a certifikatu z JKS keystore chraneneho heslem.
   */
  public int loadJKS(String filename, char[] pass, String aliasIn)

      throws Exception {

    // Returns 0 on success. Returns 1 when an argument is null, or when the alias has no private
    // key or no certificate chain.
    int ret = 0;
    // ulozim si zadane heslo

    password = pass;

    // ulozim si alias

    alias = aliasIn;

    if (filename != null && alias != null && password != null) {

      // nastaveni jks struktury certifiku

      FileInputStream inKeyStoreFile = new FileInputStream(filename);

      // Asks for the SUN provider's JKS implementation by name, so getInstance throws if that
      // provider is not installed.
      from = KeyStore.getInstance("JKS", "SUN");

      try {
        from.load(inKeyStoreFile, password);
      }
      finally {
        inKeyStoreFile.close();
      }

      // natazeni privatniho klice

      priKey = (PrivateKey) from.getKey(alias, password);

      chain = from.getCertificateChain(alias);

      // For an unknown alias, getCertificate returns null and this line throws. The ret = 1 branch
      // is reached only when the entry exists but lacks a key or a chain.
      pubKey = from.getCertificate(alias).getPublicKey();

      if (priKey == null || chain == null) {
        ret = 1;
      }

    }
 else {

      ret = 1;

    }

    return ret;

  }

  /**
   * Ulozeni sady klicu do souboru na zaklade hesla.
   */
  public int savePKCS12(String fname)

      throws Exception {

    // registrace providera BouncyCastle

    Security.addProvider(new BouncyCastleProvider());

    // The "BC" lookup works only after the registration above. addProvider returns -1 and adds
    // nothing when BouncyCastle is already installed, so calling it again does not register it
    // twice.
    to = KeyStore.getInstance("pkcs12", "BC");

    // Loading from null creates an empty keystore. setKeyEntry on an unloaded keystore throws
    // KeyStoreException.
    to.load(null, null);

    // Uses alias, priKey, password and chain, so it needs an earlier loadJKS call that returned 0.
    to.setKeyEntry(alias, priKey, password, chain);

    // vytvoreni souboru

    FileOutputStream outKeyStoreFile = new FileOutputStream(fname);

    try {
      to.store(outKeyStoreFile, password);
    }
    finally {
      outKeyStoreFile.close();
    }

    // v pripade vraceni 0 to je OK

    return 0;

  }

  /**
   * Ulozeni sady souboru do pem formatu. Soubor s privatni a s verejnou castiu certifikatu.
   */
  public int savePEM(String fname,
   String pemname) {

    // Reads back the PKCS12 file with the stored password. Returns 0 when no exception occurs; any
    // exception is printed and gives 1.
    try {

      FileInputStream is = new FileInputStream(fname);

      Security.addProvider(new BouncyCastleProvider());

      KeyStore ks = KeyStore.getInstance("PKCS12", "BC");

      try {
        ks.load(is, password);
      }
      finally {
        is.close();
      }

      Enumeration<String> aliases = ks.aliases();

      while (aliases.hasMoreElements()) {

        // This local alias hides the field of the same name.
        String alias = aliases.nextElement();

        PrivateKey privateKey = (PrivateKey) ks.getKey(alias, password);

        Certificate cert = ks.getCertificate(alias);

        // BouncyCastle PEM zapis

        PEMWriter writer = new PEMWriter(new FileWriter(pemname));

        // random generator while encrypt

        SecureRandom random = SecureRandom.getInstance("SHA1PRNG"); //$NON-NLS-1$

        try {
          // The private key is written encrypted with triple DES under the keystore password, and
          // random supplies the IV.
          writer.writeObject(privateKey, "DESEDE", password, random); //$NON-NLS-1$

          writer.writeObject(cert);
        }
        finally {
          writer.close();
        }

      }

      return 0;

    }
 catch (Exception ex) {

      ex.printStackTrace();

      return 1;

    }

  }

  /**
   * Vypis certifikatu v KeyStore.
   */
  @SuppressWarnings({"deprecation"})
  private void printKeystore(JTextArea logArea) {
    // Reads from, so loadJKS must have run first. A failure reading one entry's key is logged, and
    // the loop moves on to the next alias.
    logArea.append("\nVýpis keystore: \n"); //$NON-NLS-1$
    try {
      Enumeration<String> aliases = from.aliases();
      while (aliases.hasMoreElements()) {
        String element = aliases.nextElement();
        logArea.append(element +
                       ":=" + ((X509Certificate) from.getCertificate(element)).getSubjectDN() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
          logArea.append("\t key: " +
                         from.getKey(element, password).getFormat() +
                         "\n\t algoritmus:" +
                         from.getKey(element, password).getAlgorithm() +
                         "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        catch (Exception e) {
          logArea.append("\t --Chyba pri načítavaní vlastností certifikátu--\n"); //$NON-NLS-1$
        }
      }
    }
 catch (KeyStoreException e) {
      logArea.append("Typ keystore není podporovaný providerem:" + e + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
  }

  /**
   * Testovaci metoda.
   *
   * @param args
   *            String[]
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Expects a PKCS12 file, a PEM output name and a password, in that order. A wrong argument
    // count only prints usage.
    System.out.println("--- Start konverting ---"); //$NON-NLS-1$
    // check parametru
    if (args.length != 3) {
      System.out.println("-----> nutno zadat argumenty: <pfx soubor> <pem soubor> <heslo>"); //$NON-NLS-1$
    }
    else {
      ConvertKeystore con = new ConvertKeystore();
      con.password = args[2].toCharArray();
      // konverze souboru
      con.savePEM(args[0], args[1]);
    }
    System.out.println("--- End konverting ---"); //$NON-NLS-1$
  }
}
