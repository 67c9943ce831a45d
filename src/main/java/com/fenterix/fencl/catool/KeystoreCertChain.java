package com.fenterix.fencl.catool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 *
 * Cil: nastavit certificate chain v keystore
 * Obsah: obsahuje metody:
 *   openKeyStore - otevre a zpristupni keystore
 *   getKey(String alias) - dej private key pro dany alias
 *   getCert(String alias) - dej certifikat pro dany alias a vypis jeho DN
 *   setChain(<alias1>,<alias2>) - vytvor certificatechain <alias1>,<alias2> pro key 
 *       daneho v <alias1>
 *        
 */
public class KeystoreCertChain {

	private KeyStore ks=null;
	private String ksPass=null;

	/**
	 * 
	 * MethodName: main
	 * Purpose: <keystore> <heslo keystore> <alias1> <alias2>
	 *   nastavi pro klic alias1 certificate chain (alias1, alias2) a ulozi keystore do <keystore>.new
	 * Parameters: String[] args
	 * Return: void
	 * Throws: 
	 * Call: 
	 */
	public static void main(String[] args) throws KeyStoreException {
		// Needs exactly four arguments. Otherwise it prints usage and exits with code 2, while
		// other failures exit with 1.
		if (args.length!=4) {
			System.out.println("Použití: KeystoreCertChain: <keystore> <heslo keystore> <alias1 - keyEntry> <alias2 - certEntry>\n"+
					"\t Nahraje do keystore k alias1 certificate chain obsahující alias1 a alias2"
			);
			System.exit(2);
		}
		
		KeystoreCertChain kst=new KeystoreCertChain();
		kst.openKeyStore(args[0],args[1]);
		String alias1=args[2];
		String alias2=args[3];
		kst.printKS();
		kst.setChain(alias1,alias2);
		kst.printKS();
		// The result goes to a new file, so the input keystore is left unchanged.
		kst.saveKeyStore(args[0]+".new");
		
	}
	/**
	 * Replaces the key entry of alias1 with a two-element chain. Index 0 must be the certificate
	 * for that key, followed by the certificate from alias2. The key is read with the keystore
	 * password.
	 */
	private void setChain(String alias1,String alias2) {
        // nastav certificchain pro cert1 do ks
		System.out.println("\n\nNastavuji certificate chain");
		Certificate cert1 = getCert(alias1);
		Certificate cert2 = getCert(alias2);
		PrivateKey pk = getKey(alias1);
		System.out.println(pk.getAlgorithm()+" ->"+pk.getFormat());
		
		Certificate[] chain=new Certificate[2];
		chain[0]=cert1;
		chain[1]=cert2;
		try {
			ks.setKeyEntry(alias1, pk, this.ksPass.toCharArray(), chain);
		} catch (KeyStoreException e1) {
			System.out.println("Nepodařilo se uložit certificate chain"+e1.getMessage());
			System.exit(1);
		}
	}
	/**
	 * Entries whose key cannot be read with the keystore password, including certificate-only
	 * entries, print "no key set". Any exception from getKey lands in that catch.
	 */
	private void printKS() {
		System.out.println("\n\nVýpis keystore: ");
		try {
			Enumeration<String> aliases=ks.aliases();
			
			while (aliases.hasMoreElements()) {
				String element = aliases.nextElement();
				System.out.println(element+":="+
						((X509Certificate) ks.getCertificate(element)).getSubjectDN());
				try {
					System.out.println("\t key: "+
							ks.getKey(element,this.ksPass.toCharArray()).getFormat()+
							"("+
							ks.getKey(element,this.ksPass.toCharArray()).getAlgorithm()	+
							")"
					);
				}catch(Exception e)
				{
					System.out.println("\t ---no key set---");
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}
	private void saveKeyStore(String ksName) {
		OutputStream fos=null;
		try {
			fos = new FileOutputStream(ksName);
			// A FileNotFoundException here means the output file could not be created.
			ks.store(fos,this.ksPass.toCharArray());
			fos.close();
		} catch (FileNotFoundException e) {
			System.out.println("Neexistuje keystore");
			System.exit(1);
		} catch (KeyStoreException e) {
			System.out.println("Nepodařilo se uložit keystore");
			System.exit(1);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Nepodařilo se uložit keystore");
			System.exit(1);
		} catch (CertificateException e) {
			System.out.println("Nepodařilo se uložit keystore");
			System.exit(1);
		} catch (IOException e) {
			System.out.println("Nepodařilo se uložit keystore");
			System.exit(1);
		}
		
	}
	/**
	 * 
	 * MethodName: openKeyStore
	 * Purpose: otevre JKS keystore ze souboru a zapamatuje si heslo
	 * Parameters: String ksname
	 * 			   String ksPass
	 * Return: void
	 * Throws: KeyStoreException
	 * Call: 
	 */
	private void openKeyStore(String ksname, String ksPass) throws KeyStoreException {
		// zpristupni keystore k pruchodu
		this.ks=KeyStore.getInstance("JKS");
		
		// nahraj keystore ze souboru
		InputStream fis=null;
		try {
			fis = new FileInputStream(ksname);
		} catch (FileNotFoundException e) {
			System.out.println("Neexistuje keystore");
			System.exit(1);
		}
		try {
			// Load errors are only printed. The password is stored anyway, and later calls run
			// against a keystore that may not be loaded.
			ks.load(fis,ksPass.toCharArray());
			fis.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.ksPass=ksPass;
	}
    /**
     * 
     * MethodName: getCert
     * Purpose: dej cerifikat pro daný alias a vypiš jeho DN
     * Parameters: String alias
     * Return: Certificate certif
     * Throws: 
     * Call: 
     */
	private Certificate getCert(String alias) {
		try {
			// getCertificate returns null for an unknown alias.
			Certificate cert = ks.getCertificate(alias);
			System.out.println("Certificate DN: ("+alias+") "+((X509Certificate)cert).getSubjectDN());
			return cert;
		} catch (KeyStoreException e) {
			return null;
		}
		
	}
	private PrivateKey getKey(String alias) {
		try {
			// Returns null on any failure, including a key password that differs from the keystore
			// password.
			return (PrivateKey) ks.getKey(alias,this.ksPass.toCharArray());
		} catch (KeyStoreException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnrecoverableKeyException e) {
			return null;
		}
	}

}
