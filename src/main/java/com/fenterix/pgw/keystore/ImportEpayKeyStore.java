/*
 * Command-line tool that opens a JKS keystore file with the given password, looks up the key and
 * certificate under the given alias, and then stores the password, the alias and the keystore
 * bytes in DB2 configuration tables. Database user, password and alias come from
 * ImportEpayKeyStore.ini in the working directory, while the keystore file, password and key alias
 * come from the three arguments. main fills the static fields before anything reads them. The
 * database is opened only after the keystore has loaded and both alias lookups have returned,
 * because each failure before that point ends the process or throws.
 */
package com.fenterix.pgw.keystore;

import com.fenterix.dholovka.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

/**
 * Import KeyStore do DB2 databaze
 *
 */
public class ImportEpayKeyStore {
	
	// DB2
	private static String dbUrlDB2 = "jdbc:db2:";
	private static String userDB2 = "";
	private static String passwordDB2 = "";
	
	// Soubor s keystorem
	private static String keyFile = "";
	// Heslo ke keystoru
	private static String keyPwd = "";
	// Alias klice v keystoru
	private static String keyAlias = "";


    public static void main(String[] args) throws Exception {
    	
		// Exactly three arguments are accepted, in the order file, password, alias. Any other
		// count prints usage and exits with status 1 before the ini file is read.
		if (args.length != 3) {
			System.out.println("Chybny pocet parametru!");
			System.out.println("Spravne zadani: importKeystore [nazev souboru keyStore] [heslo keyStore] [alias klice]");
			System.exit(1);
		}
    
    	
		System.out.println("");
		
		System.out.print("---- Nacitani parametru --- ");
		// The ini file is resolved against the working directory, and if it is absent the
		// FileNotFoundException propagates out of main.
		FileInputStream f = new FileInputStream("ImportEpayKeyStore.ini");
		Properties p = new Properties();
		p.load(f);
		f.close();
		System.out.println("OK");
        
		userDB2 = p.getProperty("db2user");
		passwordDB2 = p.getProperty("db2psw");
		// db2alias completes the URL, so an alias of MYDB gives jdbc:db2:MYDB. A missing property
		// is concatenated as the text null.
		dbUrlDB2 = dbUrlDB2 + p.getProperty("db2alias");

		keyFile = args[0];
		keyPwd = args[1];
		keyAlias = args[2];

		
		System.out.println("--------------------------------------------------------------------");
		System.out.println("Parametry:");
		System.out.println("----------");
		System.out.println("DB2alias: " + dbUrlDB2);
		System.out.println("DB2user: " + userDB2);
		System.out.println("Soubor keyStore: "+ keyFile);
		// The password is masked on the console but is stored as plain text in CONFIG.CONFIG
		// below.
		System.out.println("Heslo keyStore: ********");
		System.out.println("Alias klice: " + keyAlias);
		
		
        System.out.println("--------------------------------------------------------------------");
		System.out.println("KeyStore:");
		System.out.println("---------");
		
		// The type is fixed to JKS, so a file in another format fails in load below and the
		// process exits.
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream fis = null;
		try {
			fis = new FileInputStream(keyFile);
		} catch (FileNotFoundException e) {
			throw new KeyStoreException("KeyStore not found.");
		}
				
	    // The bytes read here are used twice: load parses them, and later they are stored in
	    // CONFIG.KEYSTORE.
	    byte[] keyStore = new byte[fis.available()];
	    fis.read(keyStore);
	    fis.close();
		
		
		Certificate cert = null;
		PrivateKey priKey = null;
		
		try {
			// One password opens both the keystore and the key entry, so a key protected by a
			// different password fails with UnrecoverableKeyException.
			ks.load(new ByteArrayInputStream(keyStore), keyPwd.toCharArray());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (CertificateException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// getKey returns null for an alias it does not hold, and the cast lets null through,
			// so OK is printed in that case too.
			priKey = (PrivateKey)ks.getKey(keyAlias, keyPwd.toCharArray());
		} catch (UnrecoverableKeyException ex) {
			ex.printStackTrace();
			System.exit(1);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.out.println("Privatni klic: OK");

		// getPublicKey is called only to touch the certificate. If the alias has no certificate,
		// getCertificate returns null and this throws NullPointerException before any database
		// write.
		cert = ks.getCertificate(keyAlias);
		cert.getPublicKey();
		System.out.println("Verejny klic: OK");

		
        System.out.println("--------------------------------------------------------------------");
		System.out.println("Databaze:");
		System.out.println("---------");
		
        String dotaz;

		// Loading the DB2 app driver class by name lets DriverManager resolve the jdbc:db2: URL.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection condb2 = DriverManager.getConnection(dbUrlDB2,userDB2,passwordDB2);
		Statement statedb2 = condb2.createStatement();

		
		// Heslo keystoru
		dotaz = "update CONFIG.CONFIG set value=? where name = 'keystorePassword'";
		// Both CONFIG.CONFIG updates bind the value through a placeholder and change only rows
		// whose name already exists. If no row matches, nothing changes and OK is still printed.
		PreparedStatement update = condb2.prepareStatement(dotaz);
		update.setString(1, keyPwd);
		update.executeUpdate();
		update.close();
		System.out.println("Config - keystorePassword: OK");

		
		// Alias klice
		dotaz = "update CONFIG.CONFIG set value=? where name = 'keystoreAlias'";
		update = condb2.prepareStatement(dotaz);
		update.setString(1, keyAlias);
		update.executeUpdate();
		update.close();
		System.out.println("Config - keystoreAlias: OK");

					
		// KeyStore
		dotaz = "update CONFIG.KEYSTORE set value='" + Utils.toFullHexString(keyStore) + "' where name = 'Keystore.MUZO'";
		// The row is chosen by the fixed name Keystore.MUZO. Its value is the text
		// Utils.toFullHexString builds from the keystore bytes, placed directly into the SQL
		// string.
		statedb2.executeUpdate(dotaz);
		System.out.println("Config - Keystore.MUZO: OK");

		System.out.println("keyStore: " + Utils.toFullHexString(keyStore));

		// No commit is issued, so the updates persist through the connection's auto-commit, which
		// JDBC enables by default.
		statedb2.close();
		condb2.close();

    }
    

}
