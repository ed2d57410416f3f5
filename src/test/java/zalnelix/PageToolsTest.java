/*
 * Runs each page tool by its numeric code, passing a flat list of string arguments in which paths
 * and text are hex-encoded. Each test reads the result back with PdfReader, SimpleBookmark or the
 * page content to check pages, bookmarks, encryption, info fields and drawing operators. Lengths
 * in most tools are given in thousandths of a point, so 792000 becomes a 792-point page.
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Page tools: codes 0 to 12, 100 and 1011. */
public class PageToolsTest extends ToolTestBase {

	/**
	 * Tools 3, 5, 6 and 9 leave a Producer entry ending in this suffix, whatever the input had.
	 */
	static final String PRODUCER_END = ": Free PDF Writer and Tools";

	/**
	 * SimpleBookmark returns one HashMap per top-level bookmark, and its "Page" value reads like
	 * "2 Fit", so callers test the leading page number with startsWith.
	 */
	static String pageOf(List outline, int i) {
		return (String) ((HashMap) outline.get(i)).get("Page");
	}

	@Test
	public void imageSize() throws Exception {
		// The PNG yields 1, its 200 by 100 size and a final 1; the TIFF yields 40 by 30 with a
		// final 2, the same 2 given when the TIFF was built.
		assertEquals("1\n200.0\n100.0\n1", run("0" + "\n" + hex(png("a.png", 200, 100))));
		assertEquals("1\n40.0\n30.0\n2", run("0" + "\n" + hex(tiff("b.tif", 2))));
	}

	@Test
	public void concatKeepsAndShiftsBookmarks() throws Exception {
		String a = letterPdf("a.pdf", 3);
		outline(a, "A", "2 Fit");
		String b = letterPdf("b.pdf", 2);
		outline(b, "B", "1 Fit");
		String out = path("out.pdf");

		// The 2 matches the two file and empty-string pairs that follow; the result has 3 + 2 = 5
		// pages.
		assertEquals("1", run("1", "2", hex(a), hex(""), hex(b), hex(""), hex(out), "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(5, reader.getNumberOfPages());
		List outline = SimpleBookmark.getBookmark(reader);
		assertEquals("A", ((HashMap) outline.get(0)).get("Title"));
		assertTrue(pageOf(outline, 0).startsWith("2 "));
		// B's bookmark pointed at its page 1; after A's three pages it must point at 1 + 3 = 4.
		assertTrue(pageOf(outline, 1).startsWith("4 "));
	}

	@Test
	public void concatResolvesNamedDestinations() throws Exception {
		String out = path("out.pdf");

		assertEquals("1", run("1", "2", hex(letterPdf("a.pdf", 1)), hex(""), hex(namedDestPdf("b.pdf")), hex(""), hex(out), "0"));

		// A adds one page, so a target of page 3 means the named destination resolved to page 2 of
		// b.pdf.
		assertTrue(pageOf(SimpleBookmark.getBookmark(new PdfReader(out)), 0).startsWith("3 "));
	}

	@Test
	public void splitKeepsTheSelectedPages() throws Exception {
		String src = pdf("in.pdf", PageSize.LETTER, PageSize.A4, PageSize.A5);
		String out = path("out.pdf");

		// "1,3" keeps Letter and A5; the widths of 612 and A5 on pages 1 and 2 show the A4 page
		// was dropped.
		assertEquals("1", run("2", hex(src), hex(""), "1,3", hex(out), "0", "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(2, reader.getNumberOfPages());
		assertEquals(612f, reader.getPageSize(1).width(), 0.01);
		assertEquals(PageSize.A5.width(), reader.getPageSize(2).width(), 0.01);
	}

	@Test
	public void splitEachPageDropsPagesOutOfRangeAndWritesTheOthers() throws Exception {
		String src = letterPdf("in.pdf", 3);
		String out = path("out.pdf");

		// Page 9 is beyond the three pages, so no "out 9.pdf" exists; pages 3 and 1 get their own
		// files and the unselected page 2 goes to out_OtherPages.pdf.
		assertEquals("1", run("2", hex(src), hex(""), "3,9,1", hex(out), "0", "0", "1", "1", "1"));

		assertEquals(1, new PdfReader(path("out 3.pdf")).getNumberOfPages());
		assertEquals(1, new PdfReader(path("out 1.pdf")).getNumberOfPages());
		assertFalse(new File(path("out 9.pdf")).exists());
		assertEquals(1, new PdfReader(path("out_OtherPages.pdf")).getNumberOfPages());
	}

	@Test
	public void splitRenumbersBookmarksInSelectionOrderAndDropsEmptiedParents() throws Exception {
		String src = letterPdf("in.pdf", 5);
		// Bookmarks P1 to P4 point at pages 1 to 4; P4 then gets a child on page 5, so P4 and all
		// of its subtree sit on pages that the selections below leave out.
		outline(src, "P1", "1 Fit", "P2", "2 Fit", "P3", "3 Fit", "P4", "4 Fit");
		PdfReader reader = new PdfReader(src);
		List outline = SimpleBookmark.getBookmark(reader);
		HashMap kid = new HashMap();
		kid.put("Title", "P4k");
		kid.put("Action", "GoTo");
		kid.put("Page", "5 Fit");
		((HashMap) outline.get(3)).put("Kids", new java.util.ArrayList(java.util.Collections.singletonList(kid)));
		// PdfStamper writes the nested outline into nested.pdf, which both runs below read.
		com.lowagie.text.pdf.PdfStamper stamper = new com.lowagie.text.pdf.PdfStamper(reader, new FileOutputStream(path("nested.pdf")));
		stamper.setOutlines(outline);
		stamper.close();
		String out = path("out.pdf");

		// Selecting "3,1" makes old page 3 the new page 1 and old page 1 the new page 2.
		assertEquals("1", run("2", hex(path("nested.pdf")), hex(""), "3,1", hex(out), "1", "0"));
		outline = SimpleBookmark.getBookmark(new PdfReader(out));
		assertEquals(2, outline.size());
		assertEquals("P1", ((HashMap) outline.get(0)).get("Title"));
		// P1 still comes first but now targets page 2, and the second entry, P3, targets page 1:
		// the outline keeps its order while page numbers follow the selection; P2 and P4 are gone.
		assertTrue(pageOf(outline, 0).startsWith("2 "));
		assertTrue(pageOf(outline, 1).startsWith("1 "));

		assertEquals("1", run("2", hex(path("nested.pdf")), hex(""), "1,2", hex(out), "1", "0"));
		// With pages 1 and 2, only P1 and P2 remain; P4 and its child on page 5 are dropped.
		assertEquals(2, SimpleBookmark.getBookmark(new PdfReader(out)).size());
	}

	@Test
	public void encryptWithPasswordsAndPermissions() throws Exception {
		String src = letterPdf("in.pdf", 1);
		String out = path("out.pdf");

		assertEquals("1", run("3", hex(src), hex(""), hex("user"), hex("owner"), "10100000", "1", "1", hex(out), "0"));

		// Opening without any password must throw IOException, which proves a user password was
		// set.
		try {
			new PdfReader(out);
			fail("opened without a password");
		} catch (java.io.IOException expected) {
		}
		PdfReader reader = new PdfReader(out, "user".getBytes());
		assertEquals(PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, reader.getPermissions() & (PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_MODIFY_CONTENTS));
		assertTrue(((String) reader.getInfo().get("Producer")).endsWith(PRODUCER_END));
	}

	@Test
	public void encryptedInputNeedsItsOwnerPassword() throws Exception {
		String locked = path("locked.pdf");
		PdfEncryptor.encrypt(new PdfReader(letterPdf("in.pdf", 1)), new FileOutputStream(locked),
				"user".getBytes(), "owner".getBytes(), 0, true);
		String out = path("out.pdf");

		// The input's user password and a wrong password both give an error; only the owner
		// password "owner" lets the tool re-encrypt the file with "u" and "o".
		assertTrue(run("3", hex(locked), hex("user"), hex("u"), hex("o"), "10100000", "1", "1", hex(out), "0").startsWith("Error Message:"));
		assertTrue(run("3", hex(locked), hex("bad"), hex("u"), hex("o"), "10100000", "1", "1", hex(out), "0").startsWith("Error Message:"));
		assertEquals("1", run("3", hex(locked), hex("owner"), hex("u"), hex("o"), "10100000", "1", "1", hex(out), "0"));
		new PdfReader(out, "u".getBytes());
	}

	@Test
	public void handoutPutsFourPagesOnOneSheet() throws Exception {
		String src = letterPdf("in.pdf", 4);
		String out = path("out.pdf");

		// The 792000 by 612000 sheet becomes 792 by 612 points; the 2 and 2 give four cells, so
		// all four Letter pages fit on one sheet.
		assertEquals("1", run("4", hex(src), hex(""), "792000", "612000", "36000", "36000", "36000", "36000", "18000", "18000",
				"2", "2", "1", "0", "0", "0", "0", hex(out), "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(1, reader.getNumberOfPages());
		assertEquals(792f, reader.getPageSize(1).width(), 0.01);
		// Each placed page is drawn with one " Do", so the count of " Do" marks equals the pages
		// laid out.
		assertEquals(4, content(out, 1).split(" Do").length - 1);
	}

	@Test
	public void handoutTurnsPagesRotated180And270Upright() throws Exception {
		PdfReader reader = new PdfReader(pdf("in.pdf", new Rectangle(600, 600), new Rectangle(600, 600)));
		reader.getPageN(1).put(PdfName.ROTATE, new com.lowagie.text.pdf.PdfNumber(180));
		reader.getPageN(2).put(PdfName.ROTATE, new com.lowagie.text.pdf.PdfNumber(270));
		com.lowagie.text.pdf.PdfStamper stamper = new com.lowagie.text.pdf.PdfStamper(reader, new FileOutputStream(path("rot.pdf")));
		stamper.close();
		String out = path("out.pdf");

		// A 600000-square sheet with zero margins and gaps and a 1 by 1 grid gives each page one
		// 600-point cell that covers the whole sheet.
		assertEquals("1", run("4", hex(path("rot.pdf")), hex(""), "600000", "600000", "0", "0", "0", "0", "0", "0",
				"1", "1", "0", "0", "0", "0", "0", hex(out), "0"));

		// The corner that a viewer shows top left (180: W,0; 270: W,H) must land top left of the cell.
		float[][] topLeft = {{600, 0}, {600, 600}};
		for (int page = 1; page <= 2; page++) {
			// The first cm matrix [a b c d e f] maps a point (x, y) to (a·x + c·y + e, b·x + d·y +
			// f); for the 180 page the corner (600, 0) must land on (0, 600).
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\S+) (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) cm").matcher(content(out, page));
			assertTrue(m.find());
			float[] f = new float[6];
			for (int i = 0; i < 6; i++) f[i] = Float.parseFloat(m.group(i + 1));
			float[] c = topLeft[page - 1];
			assertEquals(0, f[0] * c[0] + f[2] * c[1] + f[4], 0.5);
			assertEquals(600, f[1] * c[0] + f[3] * c[1] + f[5], 0.5);
		}
	}

	@Test
	public void headerAndFooterWithPageNumbers() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");

		// The prefix "Page " and the suffix " of 2" wrap the page number, so page 1 shows "Page 1
		// of 2".
		assertEquals("1", run("5", hex(src), hex(""), hex(""), "1", "1", "1", hex("Page "), hex(" of 2"), "1",
				"1", "1", "0", hex("Footer"), hex(""), "2", hex("Helvetica"), hex("Helvetica"), "0", "0", "10",
				"0", "0", "0", "36", "36", "36", "36", hex(out), "0", "0", "0"));

		for (int page = 1; page <= 2; page++) {
			String c = content(out, page);
			assertTrue(c, c.contains("(Page " + page + " of 2)Tj"));
			assertTrue(c, c.contains("(Footer)Tj"));
		}
		assertTrue(((String) new PdfReader(out).getInfo().get("Producer")).endsWith(PRODUCER_END));
	}

	@Test
	public void textWatermarkOnEveryPage() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");

		assertEquals("1", run("6", hex(src), hex(""), hex(""), hex("DRAFT"), "2", "2", hex("Helvetica"), hex("Helvetica"),
				"0", "0", "255", "0", "0", "0", "0", "255", "5", "1", hex(out), "0"));

		for (int page = 1; page <= 2; page++)
			assertTrue(content(out, page).contains("(DRAFT)Tj"));
		assertTrue(((String) new PdfReader(out).getInfo().get("Producer")).endsWith(PRODUCER_END));
	}

	@Test
	public void imageWatermarkOnEveryPage() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");

		assertEquals("1", run("7", hex(src), hex(""), hex(png("logo.png", 100, 50)), "50", "50", "30", "1", "0", "0", "1",
				hex("http://example.com/"), hex(out), "0"));

		PdfReader reader = new PdfReader(out);
		for (int page = 1; page <= 2; page++) {
			assertTrue(content(out, page).contains(" Do"));
			assertEquals(1, reader.getPageN(page).getAsArray(PdfName.ANNOTS).size());
		}
	}

	@Test
	public void imagesAndTiffPagesLaidOutInCells() throws Exception {
		String out = path("out.pdf");

		// The PNG adds one image and the TIFF two, so three " Do" marks fill cells of a 2 by 2
		// grid on a single page, and a caption b_2.tif is drawn.
		assertEquals("1", run("8", "2", hex("a.png"), hex(png("a.png", 60, 40)), hex("b.tif"), hex(tiff("b.tif", 2)),
				"612", "792", "36", "36", "36", "36", "2", "2", "10", "10", "1", "10", hex(out), "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(1, reader.getNumberOfPages());
		String c = content(out, 1);
		assertEquals(3, c.split(" Do").length - 1);
		assertTrue(c, c.contains("(b_2.tif)Tj"));
	}

	@Test
	public void rotateAndCropEachPage() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");

		// Each page takes five values: rotation, then left, right, bottom and top in thousandths.
		// Page 1's 10000, 600000, 20000 and 780000 become 10, 600, 20 and 780.
		assertEquals("1", run("9", hex(src), hex(""), "90,10000,600000,20000,780000,180,0,612000,0,792000", hex(out), "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(90, reader.getPageRotation(1));
		assertEquals(180, reader.getPageRotation(2));
		Rectangle crop = reader.getCropBox(1);
		assertEquals(10f, crop.left(), 0.01);
		assertEquals(20f, crop.bottom(), 0.01);
		assertEquals(600f, crop.right(), 0.01);
		assertEquals(780f, crop.top(), 0.01);
		assertTrue(((String) reader.getInfo().get("Producer")).endsWith(PRODUCER_END));
	}

	@Test
	public void informationFieldsAreWritten() throws Exception {
		String src = letterPdf("in.pdf", 1);
		String out = path("out.pdf");

		// One hex block holds the newline-separated fields: title, author, subject, keywords,
		// date, creator, producer and a version digit; the '5' becomes PDF 1.5.
		assertEquals("1", run("12", hex(src), hex(""), hex("The title\nAn author\nA subject\nk1 k2\nD:20260101000000\nA creator\nA producer\n5"), hex(out)));

		PdfReader reader = new PdfReader(out);
		HashMap info = reader.getInfo();
		assertEquals("The title", info.get("Title"));
		assertEquals("An author", info.get("Author"));
		assertEquals("A subject", info.get("Subject"));
		assertEquals("k1 k2", info.get("Keywords"));
		assertEquals("A creator", info.get("Creator"));
		// Tool 12 keeps the given Producer as it is, without adding the suffix the other tools
		// append.
		assertEquals("A producer", info.get("Producer"));
		assertEquals('5', reader.getPdfVersion());
	}

	@Test
	public void greatPdfMergesAndSetsEveryOption() throws Exception {
		String tmpPdf = letterPdf("tmp.pdf", 2);
		String pend = pdf("pend.pdf", PageSize.A4);
		String out = path("out.pdf");

		// The one-page pend.pdf is added after the two-page tmp.pdf, giving three pages. The comma
		// lists then give info fields, security with a mask and passwords, viewer flags, page mode
		// and transition, and rotation with crop.
		assertEquals("1", run("100", hex(tmpPdf), hex(out), "3", hex(pend),
				"1," + hex("T") + "," + hex("A") + "," + hex("S") + "," + hex("K") + "," + hex("") + "," + hex("C") + "," + hex("P") + "," + hex(""),
				"1,1,10000000," + hex("user") + "," + hex("owner"),
				"1,1,1,1,0,0,1,0,1",
				"1,5,4,1",
				"1,90,10,10,10,10"));

		PdfReader reader = new PdfReader(out, "user".getBytes());
		assertEquals(3, reader.getNumberOfPages());
		assertTrue(reader.isEncrypted());
		assertEquals("T", reader.getInfo().get("Title"));
		assertEquals("P", reader.getInfo().get("Producer"));
		assertEquals(90, reader.getPageRotation(3));
		// Here crop values are plain points: the added A4 page, page 3, is cut by 10 on the right
		// and turned 90 degrees.
		assertEquals(PageSize.A4.width() - 10, reader.getCropBox(3).right(), 0.01);
		PdfDictionary prefs = reader.getCatalog().getAsDict(PdfName.VIEWERPREFERENCES);
		assertTrue(prefs.get(PdfName.HIDETOOLBAR).toString().equals("true"));
		assertEquals(PdfName.USEOUTLINES, reader.getCatalog().getAsName(PdfName.PAGEMODE));
		assertEquals(PdfName.DISSOLVE, reader.getPageN(1).getAsDict(PdfName.TRANS).getAsName(PdfName.S));
	}

	@Test
	public void greatPdfReportsPermissionsItCannotSet() throws Exception {
		// The mask "101000001" has nine characters, one more than the eight used elsewhere, and
		// the tool answers with an error.
		assertTrue(run("100", hex(letterPdf("tmp.pdf", 1)), hex(path("out.pdf")), "0", hex(""),
				"0," + repeat(hex("") + ",", 6) + hex("P") + "," + hex(""), "1,1,101000001," + hex("user") + "," + hex("owner"),
				"0,0,0,0,0,0,0,0,0", "0,0,0,0", "0,0,0,0,0,0").startsWith("Error Message:"));
	}

	@Test
	public void greatPdfWritesTheAskedVersion() throws Exception {
		String out = path("out.pdf");

		// The hex "6" in the last info slot asks for PDF 1.6; security is off, so the output opens
		// without a password.
		assertEquals("1", run("100", hex(letterPdf("tmp.pdf", 1)), hex(out), "0", hex(""),
				"0," + repeat(hex("") + ",", 6) + hex("P") + "," + hex("6"), "0,0,0," + hex("") + "," + hex(""),
				"0,0,0,0,0,0,0,0,0", "0,0,0,0", "0,0,0,0,0,0"));

		assertEquals('6', new PdfReader(out).getPdfVersion());
	}

	@Test
	public void blankPagesEachGetTheirOwnColour() throws Exception {
		String src = letterPdf("in.pdf", 3);
		String out = path("out.pdf");

		// Specs need not be ascending. "3,255,0,0,300,400" inserts a red 300 by 400 page before
		// original page 3, and "1,0,255,..." inserts a green one before page 1; 255 becomes 1 in
		// the RG operator.
		assertEquals("1", run("1011", hex(src), hex(""), "2", "3,255,0,0,300,400", "1,0,255,0,300,400", hex(out), "0", "0"));

		assertTrue(content(out, 1).contains("0 1 0 RG"));
		assertFalse(content(out, 3).contains("RG"));
		// Green before page 1 gives G,1,2,R,3, so page 4 is red and page 3, original page 2, has
		// no RG.
		assertTrue(content(out, 4).contains("1 0 0 RG"));
	}

	@Test
	public void blankPageInsertedWithColourAndSize() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");

		assertEquals("1", run("1011", hex(src), hex(""), "1", "2,255,0,0,300,400", hex(out), "0", "0"));

		PdfReader reader = new PdfReader(out);
		assertEquals(3, reader.getNumberOfPages());
		assertEquals(300f, reader.getPageSize(2).width(), 0.01);
		assertEquals(400f, reader.getPageSize(2).height(), 0.01);
		assertTrue(content(out, 2).contains("1 0 0 RG"));
		// The original second page, with its "(Page 2)" text, now sits third after the inserted
		// 300 by 400 page.
		assertTrue(content(out, 3).contains("(Page 2)"));
	}
}
