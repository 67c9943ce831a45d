/*
 * Reads the DER certificate that CaTool writes to test2.cer, parses it with Bouncy Castle's ASN.1
 * classes and prints its subject, public key bits, key usage octets, issuer, serial number and
 * signature. Only IOException and its FileNotFoundException subclass are caught, and both just
 * print a stack trace.
 */
package com.fenterix.fencl.catool;

import com.fenterix.dholovka.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

public class CertificateTool {

	public static void main(String[] args) {
		try {
			FileInputStream fis = new FileInputStream("test2.cer");
			DERInputStream dis = new DERInputStream(fis);
			DERObject dobj = dis.readObject();
			fis.close();
			
			// An X.509 certificate is encoded as one outer DER SEQUENCE, so the top-level object
			// read above is cast to ASN1Sequence.
			X509CertificateStructure certStruct = new X509CertificateStructure((ASN1Sequence)dobj);
			System.out.println(certStruct.getSubject());
			System.out.println(Utils.toFullHexString(certStruct.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
			
			// key usage extension (2.5.29.15)
			byte[] b = certStruct.getTBSCertificate().getExtensions()
				.getExtension(new DERObjectIdentifier("2.5.29.15")).getValue().getOctets();
			// Java bytes are signed, so 0xC0 in the key usage bit string prints as -64.
			for (int i=0;i<b.length;i++){
				System.out.println(b[i]);
			}
			System.out.println("Issuer: "+certStruct.getIssuer());
			System.out.println("Subject: "+certStruct.getSubject());
			
			System.out.println("Serial Number: "+certStruct.getSerialNumber().getValue());
			System.out.print("Signature  ("+certStruct.getSignatureAlgorithm().getObjectId().getId()+") :");
			byte[] s= certStruct.getSignature().getBytes();
			String se="";
			// Each signature byte is printed as a signed decimal followed by a colon, so bytes
			// 0x01, 0xFF give "1:-1:" with a trailing colon.
			for (int i=0;i<s.length;i++){
				se+=s[i]+":";
			}
			System.out.println(se);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
