package com.fenterix.epay.crypto;

/**
 *
 * Hlavni program generovaciho okna
 *
 *
 *
 */

public class GenCert {

  /**
   * @param args
   *            String[]
   */
  public static void main(String[] args) {
    // Opens the generation window. Closing it ends the JVM through System.exit.
    new ZakladniOkno("Certificate and keystore generation").setVisible(true);
  }

}
