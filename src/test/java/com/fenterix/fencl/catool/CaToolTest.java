/*
 * Covers the CA utilities: CaTool issues a certificate from a prepared keystore, CertificateTool
 * prints a certificate, KeystoreCertChain rebuilds a key entry's chain or exits with a usage
 * message, and EpayMerchantCertificateGenerator issues self-signed certificates and formats their
 * fingerprints. Fresh RSA pairs are made inside each test.
 */
package com.fenterix.fencl.catool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class CaToolTest {

	/**
	 * Self-signs the public key with its own private key, using the given distinguished name and
	 * serial.
	 */
	private static X509Certificate issue(KeyPair pair, String dn, long serial) throws Exception {
		return new EpayMerchantCertificateGenerator().issueCertificate(pair.getPublic(), pair.getPrivate(), dn,
				BigInteger.valueOf(serial));
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		return gen.generateKeyPair();
	}

	@Test
	public void caToolWritesCertificatesThenCertificateToolPrintsThem() throws Exception {
		KeyPair pair = rsa();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// CaTool.main takes no arguments, so this keystore must match the fixed path, alias
		// PayMuzo and password changeit that it opens.
		ks.setKeyEntry("PayMuzo", pair.getPrivate(), "changeit".toCharArray(),
				new Certificate[] {issue(pair, "CN=pgw", 1)});
		try (FileOutputStream out = new FileOutputStream("c:\\pokus\\pgwkeystore.ks")) {
			ks.store(out, "changeit".toCharArray());
		}

		CaTool.main(new String[0]);
		// CaTool writes the same certificate twice, as test2.cer and test2.test.cer, and also
		// stores it in test2.keystore.
		byte[] cer = Files.readAllBytes(Paths.get("test2.cer"));
		assertArrayEquals(cer, Files.readAllBytes(Paths.get("test2.test.cer")));
		KeyStore written = KeyStore.getInstance("JKS");
		written.load(new FileInputStream("test2.keystore"), "changeit".toCharArray());
		assertArrayEquals(cer, written.getCertificate("PayMuzo").getEncoded());
		// The issued certificate carries a new 2048-bit key, not the 1024-bit one used to prepare
		// the keystore.
		assertEquals(2048, ((RSAPublicKey) written.getCertificate("PayMuzo").getPublicKey()).getModulus().bitLength());

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured by swapping System.out; the finally restores it so later tests print
		// normally even if the tool throws.
		System.setOut(new PrintStream(buf, true));
		try {
			CertificateTool.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		// The printout must show an issuer of CN=test with the long OU, and a line holding only
		// -64.
		assertTrue(out, out.contains("Issuer: CN=test,OU=obchodnik s dlouhym jmenem") && out.contains("\n-64\n"));
	}

	@Test
	public void keystoreCertChainSavesTwoCertificateChain() throws Exception {
		KeyPair pair = rsa();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		X509Certificate own = issue(pair, "CN=own", 2);
		X509Certificate ca = issue(rsa(), "CN=ca", 3);
		ks.setKeyEntry("key", pair.getPrivate(), "pw1234".toCharArray(), new Certificate[] {own});
		ks.setCertificateEntry("ca", ca);
		try (FileOutputStream out = new FileOutputStream("chain.ks")) {
			ks.store(out, "pw1234".toCharArray());
		}

		// Arguments are keystore, password, key alias and CA alias; the result goes to a new file
		// named with .new appended.
		KeystoreCertChain.main(new String[] {"chain.ks", "pw1234", "key", "ca"});
		KeyStore saved = KeyStore.getInstance("JKS");
		saved.load(new FileInputStream("chain.ks.new"), "pw1234".toCharArray());
		// The rebuilt chain is the key's own certificate followed by the CA certificate.
		assertArrayEquals(new Certificate[] {own, ca}, saved.getCertificateChain("key"));
	}

	@Test
	public void keystoreCertChainWithoutArgumentsExitsWithUsage() throws Exception {
		// Runs in a separate JVM because the tool ends with an exit code, which would otherwise
		// end the test run.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), KeystoreCertChain.class.getName())
				.redirectErrorStream(true).start();
		// Output is read to its end before waitFor so the child cannot block on a full pipe;
		// stderr is merged in so the usage text is captured wherever it is printed.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		// Exit code 2 marks missing arguments.
		assertEquals(2, p.waitFor());
		assertTrue(out, out.contains("<keystore> <heslo keystore>"));
	}

	@Test
	public void issuedCertificateIsSelfSignedWithCriticalKeyUsage() throws Exception {
		KeyPair pair = rsa();
		X509Certificate cert = issue(pair, "CN=Shop:1:Bank, OU=GP webpay, C=CZ", 42);

		// Self-signed means subject and issuer match and the certificate verifies with the pair's
		// own public key.
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals(BigInteger.valueOf(42), cert.getSerialNumber());
		assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));
		cert.verify(pair.getPublic());

		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
			// Builds the expected form: each byte as two uppercase hex digits followed by a colon,
			// the last byte included.
			sha1.append(String.format("%02X:", b));
		}
		assertEquals(sha1.toString(), EpayMerchantCertificateGenerator.getSHA1Fingerprint(cert));
	}
}
