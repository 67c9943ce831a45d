/*
 * Drives the certificate generator through its window object: fields are filled as a user would
 * fill them, genKey writes a self-signed key and certificate as .cer, .ks, .pfx and .pem files
 * named after the keystore field, and its messages land in popis. Further tests check that all
 * empty fields are reported at once and that the PKCS#12 file converts to an encrypted PEM
 * matching the keystore.
 */
package com.fenterix.epay.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PasswordFinder;
import org.junit.Test;

public class GenCertTest {

	/**
	 * Fills common name, merchant id, bank choice by index, keystore name and password; index 0
	 * leaves no bank chosen.
	 */
	private ZakladniOkno fill(String name, String mid, int bank, String ks, String psw) {
		ZakladniOkno okno = new ZakladniOkno("test");
		okno.cnTF.setText(name);
		okno.midTF.setText(mid);
		okno.acquirerCH.select(bank);
		okno.ksNameTF.setText(ks);
		okno.ksPswTF.setText(psw);
		return okno;
	}

	@Test
	public void generatesCertificateKeystorePfxAndPem() throws Exception {
		ZakladniOkno okno = fill("Shop, Ltd", "123", 1, "gencert", "secret");
		// GenerFile is an inner class, so it is created through the window whose fields it reads.
		okno.new GenerFile().genKey();

		for (String ext : new String[] {".cer", ".ks", ".pfx", ".pem"}) {
			assertTrue(ext, new File("gencert" + ext).length() > 0);
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("gencert.ks"), "secret".toCharArray());
		// The private key sits under the alias PayMuzo, guarded by the keystore password itself.
		assertNotNull(ks.getKey("PayMuzo", "secret".toCharArray()));
		X509Certificate cert = (X509Certificate) ks.getCertificate("PayMuzo");
		String bank = okno.acquirerCH.getItem(1);
		// The subject CN joins name, merchant id and bank name with colons, and the comma in Shop,
		// Ltd is dropped.
		assertTrue(cert.getSubjectX500Principal().getName(), cert.getSubjectX500Principal().getName()
				.contains("CN=Shop Ltd:123:" + bank));
		// popis must name both written files and carry indented lines for the PKCS#12 and PEM
		// outputs.
		assertTrue(okno.popis.toString(), okno.popis.toString().contains("gencert.ks")
				&& okno.popis.toString().contains("gencert.cer")
				&& okno.popis.contains("   " + okno.bundle.getString("label.PKCS12"))
				&& okno.popis.contains("   " + okno.bundle.getString("label.PEM")));
	}

	@Test
	public void emptyFieldsAreAllListedAndNothingIsWritten() throws Exception {
		// A blank name counts as empty, bank index 0 as no bank, and the eight-digit password is
		// refused too, so exactly five errors are expected.
		ZakladniOkno okno = fill(" ", "", 0, "", "12345678");
		okno.new GenerFile().genKey();

		// Five messages show that every check runs rather than stopping at the first failure.
		assertEquals(5, okno.popis.size());
		for (String key : new String[] {"error.name", "error.merchantId", "error.bank", "error.keystoreName",
				"error.keystorePsw"}) {
			assertTrue(key, okno.popis.contains(okno.bundle.getString(key)));
		}
		// With an empty keystore name no file is written.
		assertFalse(new File(".cer").exists() || new File(".ks").exists());
	}

	@Test
	public void convertsPkcs12ToEncryptedPem() throws Exception {
		ZakladniOkno okno = fill("Conv", "7", 1, "conv", "pw");
		okno.new GenerFile().genKey();
		// Removes the PEM written by genKey, so the file read below can only come from the
		// converter.
		new File("conv.pem").delete();

		// Arguments are the PKCS#12 input, the PEM output and the password shared by both.
		ConvertKeystore.main(new String[] {"conv.pfx", "conv.pem", "pw"});
		PEMReader reader = new PEMReader(new FileReader("conv.pem"), new PasswordFinder() {
			public char[] getPassword() {
				return "pw".toCharArray();
			}
		});
		// The PEM holds the encrypted key pair first and the certificate second; both must equal
		// what genKey put in the keystore and the .cer file.
		KeyPair pair = (KeyPair) reader.readObject();
		X509Certificate cert = (X509Certificate) reader.readObject();
		reader.close();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("conv.ks"), "pw".toCharArray());
		assertArrayEquals(ks.getKey("PayMuzo", "pw".toCharArray()).getEncoded(), pair.getPrivate().getEncoded());
		assertArrayEquals(Files.readAllBytes(Paths.get("conv.cer")), cert.getEncoded());

		// With a wrong password the conversion fails and leaves no output file.
		ConvertKeystore.main(new String[] {"conv.pfx", "wrong.pem", "bad"});
		assertFalse(new File("wrong.pem").exists());
	}
}
