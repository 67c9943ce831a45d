/*
 * Parses muzo.signing_prod.cer from the working directory as X.509 to check it. It then prints the
 * text Utils.toFullHexString builds from the file's bytes and writes that text to a second file.
 */
package com.fenterix.pgw.keystore;

import com.fenterix.dholovka.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.cert.CertificateFactory;

public class ViewCert {

    public static void main(String[] args) throws Exception {

		String certFile = "muzo.signing_prod.cer";

		InputStream fis = null;
		try {
			fis = new FileInputStream(certFile);
		} catch (FileNotFoundException e) {
			throw new KeyStoreException("Certificat file not found.");
		}
				
	    byte[] cert = new byte[fis.available()];
	    fis.read(cert);
	    fis.close();
		
		//create the certificate factory
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		
		//parse the certificate to check that it is valid
		InputStream input = new ByteArrayInputStream(cert);
		// Parsing is only a check, and a bad certificate throws before anything is printed or
		// written.
		certFactory.generateCertificate(input);
		

		System.out.println("Verejny klic: OK");

		
        System.out.println("--------------------------------------------------------------------");
System.out.println(Utils.toFullHexString(cert));


		// The output name is the input name plus .BCD, here muzo.signing_prod.cer.BCD, and an
		// existing file of that name is overwritten.
		FileOutputStream fos = new FileOutputStream(certFile + ".BCD");
		fos.write(Utils.toFullHexString(cert).getBytes());
		fos.close();			

    }
    

}
