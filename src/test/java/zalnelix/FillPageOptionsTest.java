/*
 * Checks the document-wide options of tool 1002: info fields, encryption, viewer preferences, page
 * transitions, attachments, scripts, calculation order, flattening, old-field edits and signing.
 * Each test builds an info line with info() or uses INFO_HELVETICA, and passes a counts line
 * followed by the records those counts announce. It then reads the written file back with
 * PdfReader. save() wraps the call for a single page line, asserts the "1" success reply and
 * returns the output path. The signing tests first create a PKCS12 key store with the JDK keytool.
 * The two failure tests expect a reply starting with "Error Message:" instead of "1".
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;

/** Tool 1002: the options of the save, each on the saved document. */
public class FillPageOptionsTest extends ToolTestBase {

	/**
	 * The info line: fields, passwords, encryption, viewer and presentation options, the output
	 * options (flatten flag, Helvetica) and the tab flags "0,0,info,crypt,view,present,rotatecrop".
	 */
	static String info(String encrypt, String view, String present, int flatten, String tabs) {
		// The separators are the two characters backslash and n, not line breaks. Title, author,
		// keywords and producer are read back in infoFields. The "u" that follows is the password
		// that opens the encrypted output in encryptionWithPermissions. The caller's encrypt, view
		// and present strings and the flatten flag fill the later slots.
		return "The title\\nAn author\\nA subject\\nk1 k2\\nD:20260101000000\\nA creator\\nA producer\\n\\n\\nu\\no\\n"
				+ encrypt + "\\n" + view + "\\n" + present + "\\n\\n0," + flatten + ",ADOBE HELVETICA\\n" + tabs;
	}

	/**
	 * Always sends the single page line from pages(1) and an empty bookmark XML path. Any records
	 * in rest follow the counts line unchanged, so their order must match the counts.
	 */
	String save(String src, String info, String counts, String... rest) throws Exception {
		String out = path("out.pdf");
		assertEquals("1", fillPage(src, pages(1), out, "", info, counts, rest));
		return out;
	}

	@Test
	public void blankPagesOnlyWithBackground() throws Exception {
		String out = path("out.pdf");
		// With a null source, each of the two identical lines gives a blank 300 by 400 page. The
		// colour 0,128,255 reaches the content as the stroke colour 0 0.50196 1, because 128/255 =
		// 0.50196.
		String blank = "-1,0,128,255,0,300,400,0,0,0,0,NO:0000,NO:0000";

		assertEquals("1", fillPage(null, new String[]{blank, blank}, out, "", INFO_HELVETICA, "0,0,0,0,0,0,0,0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(2, reader.getNumberOfPages());
		assertEquals(300f, reader.getPageSize(2).width(), 0.01);
		assertEquals(400f, reader.getPageSize(2).height(), 0.01);
		assertTrue(content(out, 2).contains("0 0.50196 1 RG\n410 w"));
	}

	@Test
	public void addedRotationAndCrop() throws Exception {
		String out = path("out.pdf");

		// The four numbers 10,20,30,40 come back as a crop box with left 10, bottom 30, right
		// 612-20 = 592 and top 792-40 = 752. The 90 before 612 becomes the page rotation.
		assertEquals("1", fillPage(letterPdf("in.pdf", 1), new String[]{"0,-1,0,0,90,612,792,10,20,30,40,NO:0000,NO:0000"},
				out, "", INFO_HELVETICA, "0,0,0,0,0,0,0,0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(90, reader.getPageRotation(1));
		Rectangle crop = reader.getCropBox(1);
		assertEquals("10.0,30.0,592.0,752.0", crop.left() + "," + crop.bottom() + "," + crop.right() + "," + crop.top());
	}

	@Test
	public void infoFields() throws Exception {
		// Only the third tab flag is set, the one for the info fields.
		String out = save(letterPdf("in.pdf", 1), info("", "", "", 0, "0,0,1,0,0,0,0"), "0,0,0,0,0,0,0,0");

		HashMap map = new PdfReader(out).getInfo();
		assertEquals("The title", map.get("Title"));
		assertEquals("An author", map.get("Author"));
		assertEquals("k1 k2", map.get("Keywords"));
		assertEquals("A producer", map.get("Producer"));
	}

	@Test
	public void encryptionWithPermissions() throws Exception {
		String out = save(letterPdf("in.pdf", 1), info("110100000", "", "", 0, "0,0,0,1,0,0,0"), "0,0,0,0,0,0,0,0");

		try {
			// Without a password the reader must throw, which shows the output is encrypted.
			new PdfReader(out);
			fail("opened without a password");
		} catch (java.io.IOException expected) {
		}
		PdfReader reader = new PdfReader(out, "u".getBytes());
		// Only the three asked bits are compared. The options "110100000" must grant printing and
		// copying but not changes to the content.
		int asked = PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_MODIFY_CONTENTS;
		assertEquals(PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, reader.getPermissions() & asked);
	}

	@Test
	public void encryptOptionsOfTheWrongLengthLeaveTheFileOpen() throws Exception {
		// Eight option characters instead of nine: the save still reports "1", but the file opens
		// with no password.
		String out = save(letterPdf("in.pdf", 1), info("10100000", "", "", 0, "0,0,0,1,0,0,0"), "0,0,0,0,0,0,0,0");

		assertFalse(new PdfReader(out).isEncrypted());
	}

	@Test
	public void viewerPreferences() throws Exception {
		String out = save(letterPdf("in.pdf", 1), info("", "11100101", "", 0, "0,0,0,0,1,0,0"), "0,0,0,0,0,0,0,0");

		PdfDictionary catalog = new PdfReader(out).getCatalog();
		// "11100101" with the view tab flag must give a one-column layout, outlines shown, and a
		// hidden toolbar and fit-window, but no hidden menu bar.
		assertEquals(PdfName.ONECOLUMN, catalog.getAsName(PdfName.PAGELAYOUT));
		assertEquals(PdfName.USEOUTLINES, catalog.getAsName(PdfName.PAGEMODE));
		PdfDictionary prefs = catalog.getAsDict(PdfName.VIEWERPREFERENCES);
		assertEquals(PdfBoolean.PDFTRUE, prefs.get(PdfName.HIDETOOLBAR));
		assertEquals(PdfBoolean.PDFTRUE, prefs.get(PdfName.FITWINDOW));
		assertNull(prefs.get(PdfName.HIDEMENUBAR));
	}

	@Test
	public void pageTransitions() throws Exception {
		String out = save(letterPdf("in.pdf", 1), info("", "", "2,4,5", 0, "0,0,0,0,0,1,0"), "0,0,0,0,0,0,0,0");

		PdfDictionary page = new PdfReader(out).getPageN(1);
		assertEquals(PdfName.DISSOLVE, page.getAsDict(PdfName.TRANS).getAsName(PdfName.S));
		// The present string "2,4,5" must end up as a dissolve transition on page 1 with a /Dur of
		// 5.
		assertEquals(5, page.getAsNumber(PdfName.DUR).intValue());
	}

	@Test
	public void fileAttachmentAndDocumentJavaScript() throws Exception {
		File data = tmp.newFile("data.txt");
		FileOutputStream out = new FileOutputStream(data);
		out.write("some data".getBytes());
		out.close();

		// The fifth and sixth counts announce one attachment record (name, description, file path)
		// and one JavaScript record (name, code), each field hex-encoded.
		String saved = save(letterPdf("in.pdf", 1), INFO_HELVETICA, "0,0,0,0,1,1,0,0",
				hex("data.txt") + "," + hex("the data") + "," + hex(data.getPath()),
				hex("init") + "," + hex("app.alert('hi');"));

		PdfDictionary names = new PdfReader(saved).getCatalog().getAsDict(PdfName.NAMES);
		// A name tree's /Names array alternates key and value, so a single attachment and a single
		// script each give a size of 2.
		assertEquals(2, names.getAsDict(PdfName.EMBEDDEDFILES).getAsArray(PdfName.NAMES).size());
		assertEquals(2, names.getAsDict(PdfName.JAVASCRIPT).getAsArray(PdfName.NAMES).size());
	}

	@Test
	public void calculationOrder() throws Exception {
		// Two text fields are followed by one record listing "b" before "a". The /CO array must
		// keep that order rather than the order the fields were added.
		String out = save(formPdf("form.pdf", 0), INFO_HELVETICA, "2,0,2,0,0,0,2,0",
				textField(0, 1, "a", "1", 300, 700, 400, 680), textField(0, 1, "b", "2", 300, 650, 400, 630),
				hex("b") + "," + hex("a"));

		PdfArray co = new PdfReader(out).getCatalog().getAsDict(PdfName.ACROFORM).getAsArray(PdfName.CO);
		assertEquals(2, co.size());
		assertEquals("b", co.getAsDict(0).getAsString(PdfName.T).toUnicodeString());
		assertEquals("a", co.getAsDict(1).getAsString(PdfName.T).toUnicodeString());
	}

	@Test
	public void newFieldsFlattened() throws Exception {
		// The flatten flag of 1 in the info line must remove the new field and leave its value
		// "Alice" drawn in the page streams.
		String out = save(letterPdf("in.pdf", 1), info("", "", "", 1, "0,0,0,0,0,0,0"), "1,0,1,0,0,0,0,0",
				textField(0, 1, "name", "Alice", 72, 700, 272, 680));

		assertTrue(new PdfReader(out).getAcroFields().getFields().isEmpty());
		assertTrue(FormToolsTest.streams(out).contains("(Alice)"));
	}

	@Test
	public void oldFieldsSetAndRemoved() throws Exception {
		// Names the form field the save is to drop. The test expects "last" gone, "first" set to
		// "Bob" by the one set-field record, and "agree" left in place.
		deletedFields = "last";

		String out = save(formPdf("form.pdf", 0), INFO_HELVETICA, "0,1,0,0,0,0,0,0", hex("first") + "," + hex("Bob"));

		AcroFields form = new PdfReader(out).getAcroFields();
		assertEquals("Bob", form.getField("first"));
		assertFalse(form.getFields().containsKey("last"));
		assertTrue(form.getFields().containsKey("agree"));
	}

	/** A sign record (visible, on page 1, not appended) with a new key store. */
	String signRecord() throws Exception {
		String keystore = path("me.p12");
		// Creates a fresh RSA key pair in a PKCS12 store whose store and key password is "secret".
		// The exit code must be 0 before the store is used.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore, "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
				"-alias", "me", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Tester").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The numbers 72,272,100,150 with 792 place the signature box. The y values are measured
		// from the top and turned by the page height, as signedWithAVisibleSignature checks.
		// "Approved" is the reason read back later.
		return "0,0,0,0,1,1,0,72,272,100,150,1,792," + hex(keystore) + "," + hex("secret") + "," + hex("PKCS12")
				+ "," + hex("") + "," + hex("Approved") + "," + hex("Here") + "," + hex("") + "," + hex("") + "," + hex("");
	}

	@Test
	public void signedWithAVisibleSignature() throws Exception {
		String out = save(letterPdf("in.pdf", 1), INFO_HELVETICA, "0,0,0,0,0,0,0,1", signRecord());

		AcroFields form = new PdfReader(out).getAcroFields();
		assertEquals(1, form.getSignatureNames().size());
		String name = (String) form.getSignatureNames().get(0);
		assertTrue(form.verifySignature(name).verify());
		assertEquals("Approved", form.verifySignature(name).getReason());
		float[] pos = form.getFieldPositions(name);
		// getFieldPositions returns page, then left, bottom, right, top. The bottom is 792-150 =
		// 642 and the top is 792-100 = 692, while the left 72 passes through as given.
		assertEquals(72f, pos[1], 0.01);
		assertEquals(642f, pos[2], 0.01);
		assertEquals(692f, pos[4], 0.01);
	}

	@Test
	public void signedAndEncrypted() throws Exception {
		String out = save(letterPdf("in.pdf", 1), info("110100000", "", "", 0, "0,0,0,1,0,0,0"), "0,0,0,0,0,0,0,1", signRecord());

		try {
			// A wrong password must fail. The signature must still verify when the file is opened
			// with the user password "u", so encryption must not break it.
			new PdfReader(out, "wrong".getBytes());
			fail("opened with a wrong password");
		} catch (java.io.IOException expected) {
		}
		AcroFields form = new PdfReader(out, "u".getBytes()).getAcroFields();
		assertTrue(form.verifySignature((String) form.getSignatureNames().get(0)).verify());
	}

	@Test
	public void signingThatFailsIsReported() throws Exception {
		// Swaps the key store password for a wrong one, so loading the key fails and the tool must
		// report the error instead of "1".
		String sign = signRecord().replace(hex("secret"), hex("wrong"));

		assertTrue(fillPage(letterPdf("in.pdf", 1), pages(1), path("out.pdf"), "", INFO_HELVETICA, "0,0,0,0,0,0,0,1", sign).startsWith("Error Message:"));
	}

	@Test
	public void unreadableSourceIsReported() throws Exception {
		File bad = tmp.newFile("bad.pdf");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a pdf".getBytes());
		out.close();

		// A file holding plain text instead of PDF data must also produce an "Error Message:"
		// reply.
		assertTrue(fillPage(bad.getPath(), pages(1), path("out.pdf"), "", INFO_HELVETICA, "0,0,0,0,0,0,0,0").startsWith("Error Message:"));
	}
}
