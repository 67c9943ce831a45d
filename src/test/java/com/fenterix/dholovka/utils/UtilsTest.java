/*
 * Exercises the shared helpers end to end: hex encoding of bytes and of Czech text, repair and
 * stripping of Czech letters, file copy and move, wildcard matching, filtered directory listing,
 * character replacement, trimming, time stamps and the parsing of a three-level XML file into a
 * flat list. The tests write their fixture files into the working directory.
 */
package com.fenterix.dholovka.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	/**
	 * Holds accented Czech letters such as ř, í, š, ž, ť, č, ý, ů and ň, each of which must
	 * survive the conversions below.
	 */
	private static final String CZECH = "P\u0159\u00edli\u0161 \u017elu\u0165ou\u010dk\u00fd k\u016f\u0148";

	@Test
	public void hexOfBytesAndCzechTextRoundTrips() throws Exception {
		// The bytes cover 10, -1, 0 and both ends of the signed range, so the expected hex shows
		// two uppercase digits per byte with negatives read unsigned: -1 gives FF and -128 gives
		// 80.
		byte[] bytes = {10, -1, 0, 127, -128};
		assertEquals("0AFF007F80", Utils.toFullHexString(bytes));
		assertArrayEquals(bytes, Utils.fromFullHexStringToBytes("0AFF007F80"));
		assertEquals(255, Utils.getIntValue((byte) -1));

		String hex = Utils.toFullHexString(CZECH);
		// Three bytes 50 F8 ED for the three characters P, ř and í show that the text is written
		// one byte per letter, not in a multi-byte encoding.
		assertTrue(hex, hex.startsWith("50F8ED"));
		assertEquals(CZECH, Utils.fromFullHexString(hex));
	}

	@Test
	public void czechLettersAreMendedAndStripped() throws Exception {
		// Reading the Cp1250 bytes as ISO-8859-1 gives the garbled form; text2cp1250 must undo
		// that and also drop the padding spaces added around it.
		String misread = new String(CZECH.getBytes("Cp1250"), StandardCharsets.ISO_8859_1);
		assertEquals(CZECH, Utils.text2cp1250(" " + misread + " "));
		// text2ascii drops the accents letter by letter, and a null text gives an empty string
		// rather than null.
		assertEquals("Prilis zlutoucky kun", Utils.text2ascii(CZECH));
		assertEquals("", Utils.text2ascii(null));
	}

	@Test
	public void copyAndMoveFile() throws Exception {
		File from = new File("copy-src.txt");
		File copy = new File("copy-dst.txt");
		File moved = new File("move-dst.txt");
		// Clears a result left by an earlier run, so the final read proves that this move wrote
		// it.
		moved.delete();
		Files.write(from.toPath(), "data".getBytes());

		Utils.copy(from, copy);
		assertEquals("data", new String(Files.readAllBytes(copy.toPath())));
		// After the move the source file must be gone, unlike after the copy.
		Utils.move(copy, moved);
		assertFalse(copy.exists());
		assertEquals("data", new String(Files.readAllBytes(moved.toPath())));
	}

	@Test
	public void wildcardMasksAndDirectoryListing() throws Exception {
		// Matching ignores case, ? takes exactly one character, the mask must cover the whole
		// name, * also matches an empty name and an empty mask matches nothing non-empty.
		assertTrue(WCMatcher.match("*.txt", "a.TXT"));
		assertTrue(WCMatcher.match("a?c", "abc"));
		assertFalse(WCMatcher.match("a?c", "ac"));
		assertFalse(WCMatcher.match("*.txt", "a.txt.bak"));
		assertTrue(WCMatcher.match("*", ""));
		assertFalse(WCMatcher.match("", "a"));

		File dir = new File("list");
		dir.mkdirs();
		for (String name : new String[] {"a.txt", "b.TXT", "c.log"}) {
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		// ?.txt keeps the two one-letter .txt names in either case and drops c.log.
		File[] files = Utils.dirListPrint("list", "?.txt");
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		// Sorted so the check does not depend on the order in which files are returned.
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a.txt", "b.TXT"}, names);
		// A missing directory yields null from both listing methods, not an empty array.
		assertEquals(null, Utils.dirList("no-such-dir", "*"));
		assertEquals(null, Utils.dirListPrint("no-such-dir", "*"));
	}

	@Test
	public void replaceTrimAndTime() {
		// str_replace maps characters by position: a becomes C, b becomes D, and c, having no
		// partner in CD, stays; in the second call the first a in aa wins, so a becomes X.
		assertEquals("CDcdef", Utils.str_replace("abcdef", "abc", "CD"));
		assertEquals("X", Utils.str_replace("a", "aa", "XY"));
		// toText trims but passes null through unchanged.
		assertEquals("x", Utils.toText(" x "));
		assertEquals(null, Utils.toText(null));
		// The stamp has the form yyyy-MM-dd HH:mm:ss.SSS with zero-padded fields.
		assertTrue(Utils.getCurTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
	}

	@Test
	public void parsesThreeLevelXml() throws Exception {
		File xml = new File("config.xml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<config>\n <db>\n  <user>epay</user>\n"
				+ "  <alias>CONFIG</alias>\n </db>\n</config>\n").getBytes());

		// Each leaf element becomes one XmlElement holding the names along its path in getElm(0)
		// to getElm(2) and its text in getValue; the wrapping config and db elements give no
		// entries of their own.
		List list = new ParserXML().parseXml(xml.getPath());
		assertEquals(2, list.size());
		XmlElement user = (XmlElement) list.get(0);
		XmlElement alias = (XmlElement) list.get(1);
		assertEquals("config db user epay", user.getElm(0) + " " + user.getElm(1) + " " + user.getElm(2) + " "
				+ user.getValue());
		assertEquals("alias CONFIG", alias.getElm(2) + " " + alias.getValue());

		// a second parse returns only its own document, and the first list keeps its elements
		Files.write(xml.toPath(), "<?xml version=\"1.0\"?>\n<app>\n <db>\n  <alias>EPAY</alias>\n </db>\n</app>\n".getBytes());
		List second = new ParserXML().parseXml(xml.getPath());
		assertEquals(1, second.size());
		assertEquals("app EPAY", ((XmlElement) second.get(0)).getElm(0) + " " + ((XmlElement) second.get(0)).getValue());
		assertEquals(2, list.size());
	}
}
