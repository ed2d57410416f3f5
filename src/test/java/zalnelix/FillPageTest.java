/*
 * Checks what tool 1002 draws and writes into the saved PDF: bookmarks as the outline, page open
 * and close actions, one form field spread over two pages, and lines, curves, rectangles and
 * ellipses. The static builders line(), curve() and shape() produce item records as
 * comma-separated text. itemsOnOnePage() feeds them to fillPage on a one-page letter file, with
 * the first count set to the number of items. Results are read back with PdfReader and from the
 * raw page content via content(). Round trips also go through tools 1001 and 1010 via run().
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Tool 1002: the edited PDF saved with its items and document options. */
public class FillPageTest extends ToolTestBase {

	/** A line or arrow (type 4) item. */
	static String line(String rgb, int ending, float width, float x1, float y1, float x2, float y2) {
		// Only the colour, the ending code, the width and the two end points vary. All other slots
		// stay at their fixed defaults, with -1,-1,-1 as the fill colour.
		return "4,0," + rgb + ",-1,-1,-1,0,0," + ending + ",0,0,0," + width + "," + x1 + "," + y1 + "," + x2 + "," + y2 + ",0,";
	}

	/** A curve (type 14) item of the curve type through the points {x,y,flag,...}. */
	static String curve(int curveType, String rgb, String fill, int close, float[] pts) {
		// The point count is pts.length / 3, so pts must hold whole triples of x, y and flag. With
		// 12 values the record announces 4 points.
		StringBuilder sb = new StringBuilder("14,0," + rgb + "," + fill + ",0,0,0,0,0,0,1,100,700,300,500,0,,0,0,"
				+ pts.length / 3 + "," + close + "," + curveType + ",0,NO:0000");
		// i % 3 == 2 picks each point's flag and prints it as an integer, so -1 stays "-1", while
		// 100 and 300 print as "100.0" and "300.0".
		for (int i = 0; i < pts.length; i++) sb.append(",").append(i % 3 == 2 ? "" + (int) pts[i] : "" + pts[i]);
		return sb.append(",0,0,0,0000,0000,0000,0000").toString();
	}

	/** A rectangle (type 5) or ellipse (type 6) item. */
	static String shape(int type, String border, String fill, int style, float width, float rotate, float dash, float gap,
			float x1, float y1, float x2, float y2) {
		// The type leads the record, so one builder serves both the rectangle (5) and the ellipse
		// (6). The rotation in degrees and the dash and gap lengths sit before the two corner
		// points.
		return type + ",0," + border + "," + fill + "," + style + ",0,0,0," + width + "," + rotate + ",0," + dash + "," + gap
				+ "," + x1 + "," + y1 + "," + x2 + "," + y2 + ",0,NO:0000";
	}

	String itemsOnOnePage(String... items) throws Exception {
		String src = letterPdf("in.pdf", 1);
		String out = path("out.pdf");
		// The first count must equal the number of item records that follow, so it is taken from
		// items.length.
		assertEquals("1", fillPage(src, pages(1), out, "", INFO_HELVETICA, items.length + ",0,0,0,0,0,0,0", items));
		return out;
	}

	@Test
	public void bookmarksAreSavedAsTheOutline() throws Exception {
		String src = letterPdf("in.pdf", 3);
		String out = path("out.pdf");
		String xml = path("outline.xml");
		// Three bookmark records follow the tree line "{0{1}}{2}", which nests item 1 under item 0
		// and puts item 2 at the top level. That gives an outline of two entries, the first with
		// one kid.
		String[] marks = {
			"1,0,1,255,0,0," + hex("Chapter") + ",3,2,72.0,700.0,0.0",
			"3,1,0,-1,-1,-1," + hex("Site") + "," + hex("http://example.com/"),
			"2,1,0,-1,-1,-1," + hex("Other") + ",1,3,500.0," + hex("other.pdf") + ",1"};

		// The fourth count announces the three bookmark records. The non-empty xml path also makes
		// the tool write the outline as XML, checked below.
		assertEquals("1", fillPage(src, pages(3), out, xml, INFO_HELVETICA, "0,0,0,3,0,0,0,0",
				"{0{1}}{2}", "0", marks[0], marks[1], marks[2]));

		List outline = SimpleBookmark.getBookmark(new PdfReader(out));
		assertEquals(2, outline.size());
		HashMap chapter = (HashMap) outline.get(0);
		assertEquals("Chapter", chapter.get("Title"));
		assertEquals("GoTo", chapter.get("Action"));
		// The first record's target page 2 and x of 72 must come out as a "2 XYZ 72" destination,
		// shown bold and closed.
		assertTrue((String) chapter.get("Page"), ((String) chapter.get("Page")).startsWith("2 XYZ 72"));
		assertEquals("bold", chapter.get("Style"));
		assertEquals("false", chapter.get("Open"));
		assertEquals("http://example.com/", ((HashMap) ((List) chapter.get("Kids")).get(0)).get("URI"));
		HashMap other = (HashMap) outline.get(1);
		assertEquals("GoToR", other.get("Action"));
		assertEquals("other.pdf", other.get("File"));
		assertTrue(new String(Files.readAllBytes(new File(xml).toPath()), "ISO-8859-1").contains("Chapter"));

		// tool 1001 reads back the very lines that were sent
		String read = run("1001", hex(out), hex(""), "1,2,3", hex(path("sel.pdf")), "0", "0", "0");
		// Tool 1001 must give back exactly the tree line and the three records that were sent, in
		// the same order.
		assertTrue(read, read.contains("\n{0{1}}{2}\n" + marks[0] + "\n" + marks[1] + "\n" + marks[2] + "\n"));
	}

	String twoPagesWithActionsAndGroupedField() throws Exception {
		String src = letterPdf("in.pdf", 2);
		String out = path("out.pdf");
		String js = "app.alert('This close action is longer than fifty characters.');";
		// The first page line sets an open action to a local page and a JavaScript close action.
		// The second page line sets none.
		String[] pageLines = {pageLine(0, "LOCALPAGE:0:2:0:792:0", "JS:" + hex(js)), pageLine(1, "NO:0000", "NO:0000")};
		// Two text fields share the name "name" on pages 0 and 1, and the counts announce both.
		assertEquals("1", fillPage(src, pageLines, out, "", INFO_HELVETICA, "2,0,2,0,0,0,0,0",
				textField(0, 2, "name", "Alice", 72, 700, 272, 680), textField(1, 2, "name", "Alice", 72, 500, 272, 480)));
		return out;
	}

	@Test
	public void pageActionsAreSaved() throws Exception {
		PdfReader reader = new PdfReader(twoPagesWithActionsAndGroupedField());

		PdfDictionary aa = reader.getPageN(1).getAsDict(PdfName.AA);
		PdfDictionary open = aa.getAsDict(PdfName.O);
		assertEquals(PdfName.GOTO, open.getAsName(PdfName.S));
		// Destinations point at pages by indirect reference, so the object numbers are compared
		// instead of page numbers.
		assertEquals(reader.getPageOrigRef(2).getNumber(), ((PdfIndirectReference) open.getAsArray(PdfName.D).getPdfObject(0)).getNumber());
		assertEquals(PdfName.JAVASCRIPT, aa.getAsDict(PdfName.C).getAsName(PdfName.S));
	}

	@Test
	public void groupedTextFieldIsOneField() throws Exception {
		PdfReader reader = new PdfReader(twoPagesWithActionsAndGroupedField());

		PdfArray fields = reader.getCatalog().getAsDict(PdfName.ACROFORM).getAsArray(PdfName.FIELDS);
		// The shared name must give one field in /Fields with two kids, not two separate fields.
		assertEquals(1, fields.size());
		PdfDictionary field = fields.getAsDict(0);
		assertEquals("name", field.getAsString(PdfName.T).toUnicodeString());
		assertEquals(2, field.getAsArray(PdfName.KIDS).size());
	}

	@Test
	public void groupedTextFieldKeepsItsValue() throws Exception {
		String out = twoPagesWithActionsAndGroupedField();

		PdfDictionary field = new PdfReader(out).getCatalog().getAsDict(PdfName.ACROFORM).getAsArray(PdfName.FIELDS).getAsDict(0);
		assertEquals("Alice", field.getAsString(PdfName.V).toUnicodeString());

		// Tool 1010 lists one line per widget after a count line. Field 2 is the page index, field
		// 5 the hex name, and the last field the value.
		String[] lines = run("1010", hex(out)).split("\n");
		assertEquals("2", lines[0]);
		for (int page = 0; page < 2; page++) {
			String[] f = lines[1 + page].split(",");
			assertEquals("TX", f[0]);
			assertEquals("" + page, f[2]);
			assertEquals(hex("name"), f[5]);
			assertEquals(hex("Alice"), f[f.length - 1]);
		}
	}

	@Test
	public void lineWithArrowAndFilledCurveAreDrawn() throws Exception {
		String out = itemsOnOnePage(
				line("255,0,0", 2, 2, 72, 600, 300, 500),
				curve(0, "0,0,255", "255,255,0", 1, new float[]{100, 300, 0, 200, 350, 0, 250, 250, 0, 150, 200, -1}));

		String c = content(out, 1);
		// 255,0,0 becomes the stroke colour "1 0 0 RG", and the line is stroked with S from its
		// first point to its second.
		assertTrue(c, c.contains("1 0 0 RG\n[] 0 d\n0 J\n72 600 m\n300 500 l\nS"));
		// the closed arrow head: a filled triangle with its tip at the line's end
		assertTrue(c, c.matches("(?s).*300 500 l\n\\S+ \\S+ l\nb\n.*"));
		// With close set to 1 and a yellow fill, the curve's four points are joined by straight
		// segments and ended with b, which closes, fills and strokes.
		assertTrue(c, c.contains("0 0 1 RG\n1 1 0 rg\n100 300 m\n200 350 l\n250 250 l\n150 200 l\nb"));
	}

	@Test
	public void unknownEndingAndEmptyCurveDrawNoMore() throws Exception {
		String out = itemsOnOnePage(
				line("255,0,0", 42, 2, 72, 600, 300, 500),
				curve(0, "0,255,0", "-1,-1,-1", 0, new float[0]));

		String c = content(out, 1);
		// Ending code 42 adds nothing after the stroke, so the graphics state is restored right
		// after S. A curve with no points leaves no green stroke colour in the content.
		assertTrue(c, c.contains("72 600 m\n300 500 l\nS\nQ"));
		assertFalse(c, c.contains("0 1 0 RG"));
	}

	@Test
	public void rectangleAndRotatedDashedEllipseAreDrawn() throws Exception {
		String out = itemsOnOnePage(
				shape(5, "0,0,255", "-1,-1,-1", 0, 1.5f, 0, 0, 0, 72, 480, 272, 380),
				shape(6, "255,0,0", "0,255,0", 1, 2, 30, 6, 3, 300, 480, 500, 380));

		String c = content(out, 1);
		// The corners 72,480 and 272,380 become an re at the lower left 72,380 with width 200 and
		// height 100.
		assertTrue(c, c.contains("1.5 w\n0 0 1 RG\n72 380 200 100 re\nS"));
		// A 30 degree rotation enters the matrix as cos 30 = 0.86603 and sin 30 = 0.5.
		assertTrue(c, c.contains("0.86603 0.5 -0.5 0.86603 "));
		// The ellipse path starts at its right end, x 500 and the mid height (480+380)/2 = 430,
		// with the dash pattern [6 3].
		assertTrue(c, c.matches("(?s).*0 1 0 rg\n2 w\n1 0 0 RG\n\\[6 3\\] 0 d\n500 430 m\n.*B\n.*"));
	}

	@Test
	public void pagesAwayFromTheOriginCountItOnce() throws Exception {
		// Runs once on a media box at the origin and once on one moved by 100 in x and y. The
		// offset must be added exactly once.
		for (int o = 0; o <= 100; o += 100) {
			String src = pdf("in" + o + ".pdf", new Rectangle(o, o, 612 + o, 792 + o));
			String out = path("out" + o + ".pdf");
			assertEquals("1", fillPage(src, new String[]{"0,-1,0,0,0,612,792,10,20,30,40,NO:0000,NO:0000"}, out, "",
					INFO_HELVETICA, "4,0,1,0,0,0,0,0", shape(5, "0,0,255", "-1,-1,-1", 0, 1, 0, 0, 0, 72, 700, 172, 650),
					curve(0, "0,0,255", "-1,-1,-1", 0, new float[]{72, 700, 0, 172, 650, 0}),
					textField(0, 1, "f", "v", 72, 700, 172, 650), FillPageItemsTest.comment(13, 0, 72, 700, 172, 650, "sq", "")));

			PdfReader reader = new PdfReader(out);
			Rectangle crop = reader.getCropBox(1);
			assertEquals((10 + o) + "," + (30 + o) + "," + (592 + o) + "," + (752 + o),
					(int) crop.left() + "," + (int) crop.bottom() + "," + (int) crop.right() + "," + (int) crop.top());
			String c = content(out, 1);
			// The rectangle 72,700 to 172,650 must sit at 72+o, 650+o with size 100 by 50. Adding
			// the offset twice would shift it by 2o.
			assertTrue(c, c.contains((72 + o) + " " + (650 + o) + " 100 50 re"));
			assertTrue(c, c.contains((72 + o) + " " + (700 + o) + " m\n" + (172 + o) + " " + (650 + o) + " l"));
			PdfArray annots = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
			// Only widgets and squares are counted. The text field and the square comment must
			// each land once, on the same offset box.
			int placed = 0;
			for (int i = 0; i < annots.size(); i++) {
				PdfName subtype = annots.getAsDict(i).getAsName(PdfName.SUBTYPE);
				if (PdfName.WIDGET.equals(subtype) || PdfName.SQUARE.equals(subtype)) {
					Rectangle r = PdfReader.getNormalizedRectangle(annots.getAsDict(i).getAsArray(PdfName.RECT));
					assertEquals((72 + o) + "," + (650 + o) + "," + (172 + o) + "," + (700 + o),
							(int) r.left() + "," + (int) r.bottom() + "," + (int) r.right() + "," + (int) r.top());
					placed++;
				}
			}
			assertEquals(2, placed);
		}
	}
}
