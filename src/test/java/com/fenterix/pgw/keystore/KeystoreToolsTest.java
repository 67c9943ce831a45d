/*
 * Runs the keystore tools against real files and a MariaDB database named EPAY: ViewCert turns a
 * certificate into hex, ImportEpayKeyStore stores a keystore with its password and alias in
 * configuration tables, and ImportEpayMerchantCert writes one merchant's certificate as hex. The
 * import tests first copy in the ini file their tool reads, and results are checked by querying
 * the tables directly.
 */
package com.fenterix.pgw.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterix.dholovka.utils.Utils;
import com.fenterix.fencl.catool.EpayMerchantCertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class KeystoreToolsTest {

	/**
	 * One key pair and self-signed certificate serve every test, built once when the class loads.
	 */
	private static final KeyPair PAIR;
	private static final X509Certificate CERT;

	static {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			PAIR = gen.generateKeyPair();
			CERT = new EpayMerchantCertificateGenerator().issueCertificate(PAIR.getPublic(), PAIR.getPrivate(),
					"CN=merchant", BigInteger.ONE);
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions, so a failure surfaces as an
			// initializer error.
			throw new ExceptionInInitializerError(e);
		}
	}

	private static Connection db() throws Exception {
		// The server comes from the db2.server property, default localhost:3306; the database is
		// EPAY, with user and password epay.
		return DriverManager.getConnection("jdbc:mariadb://" + System.getProperty("db2.server", "localhost:3306")
				+ "/EPAY", "epay", "epay");
	}

	/**
	 * Returns column 1 of the first row for a query with one string parameter.
	 */
	private static String value(Connection con, String sql, String key) throws Exception {
		PreparedStatement st = con.prepareStatement(sql);
		st.setString(1, key);
		ResultSet rs = st.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	private static void copyIni(String name) throws Exception {
		// Copies the ini from two directories up into the working directory, replacing any earlier
		// copy, so the tool run next finds it there.
		Files.copy(Paths.get("../..", name), Paths.get(name), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void viewCertWritesHexAndRefusesOtherFiles() throws Exception {
		Files.write(Paths.get("muzo.signing_prod.cer"), CERT.getEncoded());
		// With no arguments ViewCert reads muzo.signing_prod.cer and writes its DER bytes as
		// uppercase hex to the same name plus .BCD.
		ViewCert.main(new String[0]);
		assertEquals(Utils.toFullHexString(CERT.getEncoded()),
				new String(Files.readAllBytes(Paths.get("muzo.signing_prod.cer.BCD"))));

		// The first run's output is deleted, so its absence later proves that the refused run
		// wrote nothing.
		new File("muzo.signing_prod.cer.BCD").delete();
		Files.write(Paths.get("muzo.signing_prod.cer"), "no certificate".getBytes());
		try {
			// The CertificateException escapes main, so the test catches it instead of checking an
			// exit code.
			ViewCert.main(new String[0]);
			fail("no certificate accepted");
		} catch (CertificateException expected) {
			assertFalse(new File("muzo.signing_prod.cer.BCD").exists());
		}
	}

	@Test
	public void importEpayKeyStoreStoresPasswordAliasAndKeystoreHex() throws Exception {
		copyIni("ImportEpayKeyStore.ini");
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setKeyEntry("PayMuzo", PAIR.getPrivate(), "kspass".toCharArray(), new Certificate[] {CERT});
		try (FileOutputStream out = new FileOutputStream("import.ks")) {
			ks.store(out, "kspass".toCharArray());
		}

		// Arguments are the keystore file, its password and the key alias.
		ImportEpayKeyStore.main(new String[] {"import.ks", "kspass", "PayMuzo"});
		try (Connection con = db()) {
			// Password and alias go to CONFIG.CONFIG by name; the whole keystore file goes to
			// CONFIG.KEYSTORE as hex under Keystore.MUZO.
			assertEquals("kspass", value(con, "select VALUE from CONFIG.CONFIG where NAME = ?", "keystorePassword"));
			assertEquals("PayMuzo", value(con, "select VALUE from CONFIG.CONFIG where NAME = ?", "keystoreAlias"));
			assertEquals(Utils.toFullHexString(Files.readAllBytes(Paths.get("import.ks"))),
					value(con, "select VALUE from CONFIG.KEYSTORE where NAME = ?", "Keystore.MUZO"));
		}
	}

	@Test
	public void importEpayMerchantCertSetsOnlyThatMerchantsKey() throws Exception {
		copyIni("ImportEpayMerchantCert.ini");
		String select = "select PUBLIC_KEY from EPAY.PAY_MERCHANT where MERCHANT_NUMBER = ?";
		try (Connection con = db()) {
			// replace into overwrites an existing row, so a rerun resets both merchants to old
			// instead of failing on a duplicate key.
			PreparedStatement st = con.prepareStatement("replace into EPAY.PAY_MERCHANT values (?, ?)");
			for (String merchant : new String[] {"1001", "1002"}) {
				st.setString(1, merchant);
				st.setString(2, "old");
				st.executeUpdate();
			}
			// main keeps the database URL in a static field, so the refused run gets its own JVM
			Files.write(Paths.get("merchant.cer"), "no certificate".getBytes());
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), ImportEpayMerchantCert.class.getName(), "merchant.cer",
					"1001").redirectErrorStream(true).start();
			// The child's output is read before waitFor so a full pipe cannot block it.
			String out = new String(p.getInputStream().readAllBytes());
			// A refused certificate ends the tool with exit code 1 and a CertificateException in
			// its output, and merchant 1001 keeps old.
			assertEquals(out, 1, p.waitFor());
			assertTrue(out, out.contains("CertificateException"));
			assertEquals("old", value(con, select, "1001"));

			Files.write(Paths.get("merchant.cer"), CERT.getEncoded());
			// Arguments are the certificate file and the merchant number whose row is updated.
			ImportEpayMerchantCert.main(new String[] {"merchant.cer", "1001"});
			assertEquals(Utils.toFullHexString(CERT.getEncoded()), value(con, select, "1001"));
			// Merchant 1002 keeps old, so the update touches only the given merchant number.
			assertEquals("old", value(con, select, "1002"));
		}
	}
}
