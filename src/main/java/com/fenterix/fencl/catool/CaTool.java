package com.fenterix.fencl.catool;

import com.fenterix.common.guid.GuidGenerator;
import com.fenterix.dholovka.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 *
 * Cil: vygeneroval keystore jako hotovu instalaci pro paymuzo
 * postup
 * - vygenerovat nas klic
 * - vytvorit a podepsat certifikat
 * - pridat do keystore
 * - vyexportovat ks
 *
 */
public class CaTool {

	/**
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// A new RSA key pair on each run; the private key signs its own certificate below, so the
		// certificate is self-signed.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
	    keyGen.initialize(2048, new SecureRandom());
	    KeyPair keyPair = keyGen.generateKeyPair();
	    PrivateKey priv = keyPair.getPrivate();
	    PublicKey pub = keyPair.getPublic();


	    // vytvor certificatet z naseho public klice
	    
	    Provider cryptixProvider = new cryptix.jce.provider.CryptixCrypto ();
		// Inserted before the generator is built; the generator's constructor then adds
		// BouncyCastle only if it is not already installed.
		java.security.Security.insertProviderAt (cryptixProvider, 6);
		
	    EpayMerchantCertificateGenerator cg = new EpayMerchantCertificateGenerator();
	    
		// Issuer and subject are the same DN, so a one-element chain is enough. BigInteger(String)
		// needs the id in decimal form.
		X509Certificate cert = cg.issueCertificate(pub,priv,"CN=test, OU=obchodnik s dlouhym jmenem, O=banka s dlouhym jmenem, C=CZ", new BigInteger(String.valueOf(GuidGenerator.genId())));
		FileOutputStream fos = new FileOutputStream("test2.cer");
		fos.write(cert.getEncoded());
		fos.flush();
		fos.close();
	    
		System.out.println("Cert: "+Utils.toFullHexString(cert.getEncoded()));
		System.out.println("delka: "+Utils.toFullHexString(cert.getEncoded()).length());
		
		System.out.println(cert.toString());
		
		
		// vytvor keystore
		String ksPass="changeit";
		// The keystore password is also used as the key-entry password, so every later getKey call
		// must pass the same string.
		KeyStore ks = KeyStore.getInstance("JKS");
		
		// nahraj prazdy keystore
		ks.load(null,ksPass.toCharArray());
		
		// vytvor certificate chain s naseho certifikatu
		Certificate[] chain = new Certificate[1];
		chain[0]=cert;
		
		// nahraj do keystore
		ks.setKeyEntry("PayMuzo",priv,ksPass.toCharArray(),chain);
		
		// zapis KS
		fos = new FileOutputStream("test2.keystore");

		ks.store(fos, ksPass.toCharArray());
		fos.flush();
		fos.close();

		// test nacitani keystore
		InputStream fis = new FileInputStream("test2.keystore");
		// Reloading the file just written checks that the stored key and chain can be read back
		// with the same password.
		ks.load(fis,ksPass.toCharArray());
		fis.close();
		
		fis = new FileInputStream("test2.keystore");
		byte[] ksFileData =  new byte[fis.available()];
		fis.read(ksFileData);
		fis.close();
		
		// dej mi private key
		PrivateKey priKey = (PrivateKey)ks.getKey("PayMuzo",ksPass.toCharArray());
		
		System.out.println("Private key: "+Utils.toFullHexString(priKey.getEncoded()));
		
		// dej mi certifikat
		Certificate certif = ks.getCertificate("PayMuzo");
		
		PublicKey pubKey = certif.getPublicKey();
		System.out.println("Public key: "+Utils.toFullHexString(pubKey.getEncoded()));
		System.out.println("Cert: "+Utils.toFullHexString(certif.getEncoded()));
		System.out.println("delka: "+Utils.toFullHexString(certif.getEncoded()).length());

		// novy certifikat z encoded dat
		// The certificate goes to hex and back here; the re-parse and verify below show that the
		// round trip kept every byte.
		byte[] certEnc=Utils.fromFullHexStringToBytes(Utils.toFullHexString(certif.getEncoded()));
		fos = new FileOutputStream("test2.test.cer");
		fos.write(certEnc);
		fos.flush();
		fos.close();
		
		
		
       CertificateFactory certFactory=CertificateFactory.getInstance("X.509");
   	   InputStream input = new ByteArrayInputStream(certEnc);
   	   certif = certFactory.generateCertificate(input);
   	   
       // This works only because the certificate is self-signed. Any changed byte makes verify
       // throw.
       certif.verify(certif.getPublicKey());
       
       System.out.println("Cert: "+Utils.toFullHexString(certif.getEncoded()));
	   System.out.println("delka: "+Utils.toFullHexString(certif.getEncoded()).length());
		 
       
       System.out.println("KS: "+Utils.toFullHexString(ksFileData));
	   System.out.println("delka: "+Utils.toFullHexString(ksFileData).length());
       
       // privatni klic z ks file data
	   fis = new ByteArrayInputStream(ksFileData);
		// This literal must match ksPass, because the store was saved with it and the key entry
		// was set with it.
		ks.load(fis,"changeit".toCharArray());
		fis.close();
	   priKey = (PrivateKey)ks.getKey("PayMuzo","changeit".toCharArray());
		
		System.out.println("Private key: "+Utils.toFullHexString(priKey.getEncoded()));
		System.out.println("-------------------------------------------------------------");	
		
		
		// nacti KS ze souboru
		fis = new FileInputStream("c:\\pokus\\pgwkeystore.ks");
		ksFileData =  new byte[fis.available()];
		fis.read(ksFileData);
		fis.close();
		
		// prevod na hex string a zpet
		String s=Utils.toFullHexString(ksFileData);
		byte[] ksFD=Utils.fromFullHexStringToBytes(s); 
		fis = new ByteArrayInputStream(ksFD);
		ks.load(fis,"changeit".toCharArray());
		fis.close();
	   priKey = (PrivateKey)ks.getKey("PayMuzo","changeit".toCharArray());
		
		System.out.println("Private key: "+Utils.toFullHexString(priKey.getEncoded()));
		
		
	    
	    }

}
