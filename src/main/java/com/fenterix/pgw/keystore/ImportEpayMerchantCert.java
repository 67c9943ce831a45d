/*
 * Command-line tool that parses an X.509 certificate file and writes the text
 * Utils.toFullHexString builds from its bytes into the public_key column of the EPAY.PAY_MERCHANT
 * row for a merchant number. Database settings come from ImportEpayMerchantCert.ini in the working
 * directory, and the certificate file and merchant number come from the two arguments. The
 * certificate is parsed only as a check, and a parse failure throws out of main before the
 * database is opened.
 */
package com.fenterix.pgw.keystore;

import com.fenterix.dholovka.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * Import verejneho klice obchodnika (certifikatu) do DB2 databaze
 *
 */
public class ImportEpayMerchantCert {
	

	public static final String ALGORITHM = "RSA";


	// DB2
	private static String dbUrlDB2 = "jdbc:db2:";
	private static String userDB2 = "";
	private static String passwordDB2 = "";
	
	// Soubor s certifikatem obchodnika
	private static String certFile = "";
	// Merchant
	private static String merchant = "";


    public static void main(String[] args) throws Exception {
    	
		// Exactly two arguments are accepted, the certificate file and then the merchant number.
		// Otherwise usage is printed and the process exits with status 1.
		if (args.length != 2) {
			System.out.println("Chybny pocet parametru!");
			System.out.println("Spravne zadani: importCertificate [nazev souboru certifikatu] [cislo obchodnika (Merchant Number]]");
			System.exit(1);
		}
    
    	
		System.out.println("");
		
		System.out.print("---- Nacitani parametru --- ");
		FileInputStream f = new FileInputStream("ImportEpayMerchantCert.ini");
		Properties p = new Properties();
		p.load(f);
		f.close();
		System.out.println("OK");
        
		userDB2 = p.getProperty("db2user");
		passwordDB2 = p.getProperty("db2psw");
		// db2alias completes the URL, so MYDB gives jdbc:db2:MYDB.
		dbUrlDB2 = dbUrlDB2 + p.getProperty("db2alias");

		certFile = args[0];
		merchant = args[1];
		
		System.out.println("--------------------------------------------------------------------");
		System.out.println("Parametry:");
		System.out.println("----------");
		System.out.println("DB2alias: " + dbUrlDB2);
		System.out.println("DB2user: " + userDB2);
		System.out.println("Soubor certifikatu: "+ certFile);
		System.out.println("Obchodnik: " + merchant);
		
		
        System.out.println("--------------------------------------------------------------------");
		System.out.println("KeyStore:");
		System.out.println("---------");
		
		InputStream fis = null;
		try {
			fis = new FileInputStream(certFile);
		} catch (FileNotFoundException e) {
			throw new KeyStoreException("Certificat file not found.");
		}
				
	    // The raw file bytes are kept because they are both parsed below and stored unchanged in
	    // the database.
	    byte[] cert = new byte[fis.available()];
	    fis.read(cert);
	    fis.close();
		
		//create the certificate factory
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		
		//parse the certificate to check that it is valid
		InputStream input = new ByteArrayInputStream(cert);
		// The returned certificate is discarded. generateCertificate throws CertificateException
		// on bytes it cannot parse, which ends main.
		certFactory.generateCertificate(input);
		

		System.out.println("Verejny klic: OK");

		
        System.out.println("--------------------------------------------------------------------");
		System.out.println("Databaze:");
		System.out.println("---------");
		
        String dotaz;

		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection condb2 = DriverManager.getConnection(dbUrlDB2,userDB2,passwordDB2);

		
		// Verejny klic obchodnika
		dotaz = "update EPAY.PAY_MERCHANT set public_key='" + Utils.toFullHexString(cert) + "' where " +
		        "merchant_number = ?" ;
		// Only the merchant number is a bound parameter, while the certificate text is part of the
		// SQL string. If no row has that merchant number, nothing is updated, yet the OK line
		// still prints.
		PreparedStatement statedb2 = condb2.prepareStatement(dotaz);
		statedb2.setString(1, merchant);
		statedb2.executeUpdate();
		System.out.println("Merchant - public_key: OK");

		// No commit is issued, so the update relies on JDBC's default auto-commit.
		statedb2.close();
		condb2.close();

    }
    

}
