package com.fenterix.fencl.catool;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Issues self-signed X.509 v3 certificates through BouncyCastle.
 */
public class EpayMerchantCertificateGenerator extends X509V3CertificateGenerator {
	
	public EpayMerchantCertificateGenerator() throws Exception {
		super();
		//kontrola JVM jestli je bouncyCastle provider nahrany a pripadne ho nahrat jako nulty
		Provider[] providers = Security.getProviders();
		Provider bc = new BouncyCastleProvider();
		int i=0;
		// The loop ends with i == providers.length only when no installed provider equals the new
		// instance.
		for (i=0;i<providers.length;i++){
			if (providers[i].equals(bc)) {
				break;
			}
		}
		if (i==providers.length) {
			int result = Security.insertProviderAt(bc,0);
			// insertProviderAt returns -1 when a provider with that name is already installed, and
			// that case is reported as a failure here.
			if (result==-1) {
				throw new Exception("BouncyCastle JCE is not installed");
			}
		}
	}

	/**
	 * 
	 * MethodName: issueCertificate
	 * Purpose: vygenerovany X509Certificat, Bouncy Castle implementation for X509CertificateStructure
	 * 		    | make sure you've generated keys with a SHA1 digest & RSA
	 * 			 java.security.KeyPairGenerator.getInstance("RSA",bcprovider).initialize(1024,new SecureRandom());
	 * Parameters: PublicKey pub, PrivateKey priv, String distinguishedName nase DN, BigInteger serialNumber
	 * Return: X509Certificate
	 * Throws: Exception
	 * Call: EpayMerchantCertificateGenerator certGen = new EpayMerchantCertificateGenerator();
	 *		 certGen.issueCertificate(...);
	 */
	public X509Certificate issueCertificate(PublicKey pub, PrivateKey priv, 
				String distinguishedName, BigInteger serialNumber) throws Exception {
		RSAPublicKeySpec pubspc=null;
		RSAPrivateKeySpec privspc=null;
		KeyFactory kf;
		try {
			// Both keys must be RSA. Any other type makes the cast fail, and that failure is
			// reported as InvalidKeyException.
			RSAPublicKey rsapub=(RSAPublicKey) pub;
			pubspc= new RSAPublicKeySpec(rsapub.getModulus(),rsapub.getPublicExponent());

			RSAPrivateKey rsapriv=(RSAPrivateKey) priv;
			// direct Java family with own classes

			privspc=new RSAPrivateKeySpec(rsapriv.getModulus(),rsapriv.getPrivateExponent());
		}
		catch (ClassCastException cce) {
			throw new InvalidKeyException("Invalid key algoritm, must be RSA, used "+pub.getAlgorithm()
				+" for public and "+priv.getAlgorithm()+" for private.");
		}
		

		// bouncy castle classes
		try {
			// The keys are rebuilt from their modulus and exponents through the BC factory, so the
			// generator gets BC key objects whichever provider made them.
			kf = KeyFactory.getInstance("RSA","BC");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("BouncyCastle JCE is not installed");
		} catch (NoSuchProviderException e) {
			throw new Exception("BouncyCastle JCE is not installed");
		}
		
		setPublicKey(kf.generatePublic(pubspc));
		setIssuerDN(new X509Name(distinguishedName));
		// Subject equals issuer, which makes the certificate self-signed.
		setSubjectDN(new X509Name(distinguishedName));
		setSignatureAlgorithm("SHA1WITHRSA");
		setSerialNumber(serialNumber);
		Calendar cal=Calendar.getInstance();
		// start is read before add() changes the calendar. Validity runs ten calendar years from
		// now, so a start on 29 February ends on 28 February.
		Date start=cal.getTime();
		cal.add(Calendar.YEAR,10);
		Date end=cal.getTime();
		setNotAfter(end);
		setNotBefore(start);
		// key usage extension toto prida o jednom radku k tomu aby byl X509V3Certificate
		
		// key usage, critical
		// DER BIT STRING: tag 03, delka 2, 3 nepouzite bity, C0 = digital signature + non-repudiation
		// 0000 0011, 0000 0010, 0000 0011, 1100 0000
		byte[] keyUsage = new byte[]{3, 2, 3, -64};
		
		// Marked critical, so a verifier that cannot parse key usage must reject the certificate.
		addExtension("2.5.29.15", true, keyUsage);
        return generateX509Certificate(kf.generatePrivate(privspc));
    }
	
	/**
	 * Returns 20 hex pairs in upper case, each followed by ':', trailing colon included. An
	 * encoding error returns a message instead of throwing.
	 */
	public static String getSHA1Fingerprint(X509Certificate cert) {
		byte[] certBytes;

		try {
			certBytes = cert.getEncoded();
		} catch (CertificateEncodingException e1) {
			return "Invalid certificate format";
		}

		SHA1Digest sha1 = new SHA1Digest();

		for (int i = 0; i < certBytes.length; i++ ) {
			sha1.update(certBytes[i]);
		}
		byte[] sha1result = new byte[sha1.getDigestSize()];
		sha1.doFinal(sha1result,0);
		
		String sha1Text="";
		
		for (int i=0;i<sha1result.length;i++) {
			byte b=sha1result[i]; 
			String hexByte=Integer.toHexString(b);
			// toHexString sign-extends negative bytes: -64 gives "ffffffc0", and substring(6)
			// keeps "c0".
			if (b<0) {hexByte=hexByte.substring(6);}
			
			// Values below 16 get a leading zero: 5 gives "5", then "05".
			if (hexByte.length()<2) {
				hexByte="0"+hexByte;
			}
			System.out.println(b+"->"+hexByte);
			sha1Text+=hexByte+":";
		}
		
		return sha1Text.toUpperCase();
	}

    
}
