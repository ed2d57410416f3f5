/*
 * Checks what tool 1002 writes for each kind of item. Static helpers build item lines, with their
 * text fields hex-encoded, and itemsOn hands them to fillPage and asserts that it returns "1".
 * Each test then reads the output with PdfReader and checks content stream operators, font names,
 * annotation entries or AcroForm fields. Some tests also read the file back through tools 1001 and
 * 1010.
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Tool 1002: each kind of item, as the content or annotation it becomes. */
public class FillPageItemsTest extends ToolTestBase {

	/** A black text item: type 0 single line or 1 multi-line, font "file,style". */
	static String text(int type, int valign, String fontStyle, float y0, float x1, float y1, float x2, float y2, String text) {
		// The box values y0, x1, y1, x2, y2 and the text sit near the end of the line; the font
		// spec and the text go through hex, and the other fields are fixed.
		return type + ",0" + ",0,0,0" + ",-1,-1,-1" + ",-1,-1,-1" + ",0,0,0" + ",0,0,0" + ",0,0,0,0," + valign + ",0,0,0"
				+ ",0,0,0" + ",12,0,0,0,0,0,0,0,0,0," + hex(fontStyle) + ",0000,NO:0000," + y0 + "," + x1 + "," + y1 + ","
				+ x2 + "," + y2 + ",14,0,0," + hex(text);
	}

	/** A comment item (types 7 to 13 and 15) in red. */
	static String comment(int type, int style, float x1, float y1, float x2, float y2, String text, String image) {
		// Colour, style and box sit in fixed places; the text, the author "me" and the image path
		// go through hex. style picks a variant, such as the note's icon or the stamp's kind.
		return type + ",0,255,0,0,-1,-1,-1,-1,-1,-1," + style + ",0,0,0,0,1,0,0,0,0,0,0," + x1 + "," + y1 + "," + x2 + ","
				+ y2 + "," + hex(text) + "," + hex("me") + "," + hex("") + "," + hex(image) + "," + hex("");
	}

	/** A check box (101) or radio button (102) widget; allValue is the field's value. */
	static String checkRadio(int type, String name, String export, String allValue, int x1, int y1) {
		// Coordinates are given in thousandths and the box is 18 square, top edge first: x1 72 and
		// y1 640 give 72000,658000,90000,640000.
		return type + ",0,0,0,0,-1,-1,-1,0,0,0,1,0,0,0,0,0,12000,1000,0," + x1 * 1000 + "," + (y1 + 18) * 1000 + ","
				+ (x1 + 18) * 1000 + "," + y1 * 1000 + "," + hex(name) + "," + hex(allValue) + "," + hex(export) + ","
				+ hex("") + ",NO:0000";
	}

	/** A single combo (103) or list (104) field; items, exports and selection are LF-separated. */
	static String comboList(int type, int edit, String name, String items, String exports, String selection, int y1) {
		// The box spans x 72 to 272 and y1 to y1+40, in thousandths; edit and the three
		// LF-separated lists are passed as given.
		return type + ",0,1," + edit + ",0,0,0,-1,-1,-1,0,0,0,0,0,0,0,0,0,0,12000,1000,0,72000," + (y1 + 40) * 1000
				+ ",272000," + y1 * 1000 + "," + hex(name) + "," + hex("") + "," + hex("Helvetica,0") + "," + hex(selection)
				+ "," + hex("") + "," + hex(items) + "," + hex(exports) + ",NO:0000";
	}

	String itemsOn(String src, String info, String... items) throws Exception {
		String out = path("out.pdf");
		// The item count appears twice in the header line; with one item the header is
		// "1,0,1,0,0,0,0,0".
		assertEquals("1", fillPage(src, pages(1), out, "", info, items.length + ",0," + items.length + ",0,0,0,0,0", items));
		return out;
	}

	/** The subtypes of the page's annotations, the watermark's link left out. */
	static List<String> annotationTypes(PdfReader reader) {
		List<String> types = new ArrayList<String>();
		PdfArray annots = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
		// Any link annotation is skipped wherever it sits; decodeName drops the name's leading
		// slash.
		for (int i = 0; i < annots.size(); i++) {
			PdfName subtype = annots.getAsDict(i).getAsName(PdfName.SUBTYPE);
			if (!PdfName.LINK.equals(subtype)) types.add(PdfName.decodeName(subtype.toString()));
		}
		return types;
	}

	@Test
	public void singleLineTextInAdobeHelvetica() throws Exception {
		// An Arial.ttf request with INFO_HELVETICA ends up as the standard /Helvetica font, and
		// the page still gets its watermark.
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, text(0, 0, "Arial.ttf,0", 700, 72, 712, 300, 696, "Hello"));

		PdfReader reader = new PdfReader(out);
		assertTrue(content(out, 1).contains("(Hello)Tj"));
		assertTrue(fontNames(reader), fontNames(reader).contains("/Helvetica "));
		assertTrue(FormToolsTest.hasWatermark(reader, 1));
	}

	@Test
	public void singleLineTextInATrueTypeFontFromTheFontsFolder() throws Exception {
		File fonts = tmp.newFolder("fonts");
		InputStream in = getClass().getResourceAsStream("/net/sf/jasperreports/fonts/dejavu/DejaVuSans.ttf");
		FileOutputStream font = new FileOutputStream(new File(fonts, "DejaVuSans.ttf"));
		byte[] buf = new byte[65536];
		for (int n; (n = in.read(buf)) > 0; ) font.write(buf, 0, n);
		font.close();
		// The font file is copied from the classpath into a fresh folder, and fontsDir, ending in
		// a slash, points the tool at it. With an empty info string, the output's /BaseFont then
		// names DejaVuSans.
		fontsDir = fonts.getPath() + "/";

		String out = itemsOn(letterPdf("in.pdf", 1), "", text(0, 0, "DejaVuSans.ttf,0", 700, 72, 712, 300, 696, "Hello"));

		assertTrue(content(out, 1).contains("(Hello)Tj"));
		assertTrue(fontNames(new PdfReader(out)).contains("DejaVuSans "));
	}

	@Test
	public void multiLineTextCentredVertically() throws Exception {
		// The same box, 700 down to 500, is filled twice with valign 0 and then 1. The first
		// baseline must sit about 14 below the top, and the middle one within 10 of 600, the box's
		// centre.
		String top = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, text(1, 0, "Arial.ttf,0", 700, 72, 700, 300, 500, "one two"));
		float yTop = firstTextY(content(top, 1), "(one two)");
		String mid = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, text(1, 1, "Arial.ttf,0", 700, 72, 700, 300, 500, "one two"));
		float yMid = firstTextY(content(mid, 1), "(one two)");

		assertEquals(700 - 14, yTop, 3);
		assertEquals(600, yMid, 10);
	}

	/** The y of the text matrix or move just before the shown text. */
	static float firstTextY(String content, String shown) {
		String before = content.substring(0, content.indexOf(shown));
		Matcher m = Pattern.compile("(\\S+) (\\S+) (Tm|Td)\n").matcher(before);
		// Group 2 is the y operand of each Tm or Td, and the last match before the shown text
		// wins: "72 686 Td" gives 686. NaN is left when none comes before the text.
		float y = Float.NaN;
		while (m.find()) y = Float.parseFloat(m.group(2));
		return y;
	}

	@Test
	public void checkMarkIsDrawn() throws Exception {
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, "2,0,0,0,255,0,0,-1,-1,-1,100,500,20,0,0000,NO:0000");

		String c = content(out, 1);
		// The mark is stroked and filled red and drawn as two crossing strokes from 92 to 108
		// around the point 100,500.
		assertTrue(c, c.contains("1 0 0 RG\n1 0 0 rg\n"));
		assertTrue(c, c.contains("92 492 m\n108 508 l\n92 508 m\n108 492 l\nS"));
	}

	@Test
	public void imageIsPlacedInItsBox() throws Exception {
		String image = png("pic.png", 30, 20);
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA,
				"3,0,-1,-1,-1,0,100,400,250,300,0,0000," + hex(image) + ",NO:0000,-1,-1,-1,0,0,0,0000,0000,0000");

		// The box 100..250 by 300..400 scales the image to 150 by 100 and moves it to its
		// lower-left corner at 100,300.
		assertTrue(content(out, 1).contains("150 0 0 100 100 300 cm"));
	}

	@Test
	public void missingImageFileLeavesTheItemOut() throws Exception {
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA,
				"3,0,-1,-1,-1,0,100,400,250,300,0,0000," + hex(path("none.png")) + ",NO:0000,-1,-1,-1,0,0,0,0000,0000,0000");

		// fillPage still returns "1", which itemsOn checks; only the image placement is absent.
		assertFalse(content(out, 1).contains("100 300 cm"));
	}

	@Test
	public void commentsBecomeTheirAnnotations() throws Exception {
		String attach = png("attach.png", 2, 2);
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA,
				comment(7, 0, 72, 700, 200, 650, "free", ""),
				comment(8, 1, 220, 700, 240, 680, "note", ""),
				comment(9, 0, 260, 700, 360, 650, "popup", ""),
				comment(10, 0, 380, 700, 400, 680, hex(attach) + ":" + hex("attach.png") + ":" + hex("a file"), ""),
				comment(11, 0, 420, 700, 520, 650, "URL00:http://example.com/v.mp4", ""),
				comment(12, 0, 72, 600, 200, 550, "line", ""),
				comment(13, 0, 220, 600, 300, 550, "square", ""),
				comment(15, 0, 320, 600, 420, 550, "named stamp", ""),
				comment(15, 17, 440, 600, 540, 550, "image stamp", png("stamp.png", 40, 20)),
				FillPageTest.curve(8, "0,0,255", "-1,-1,-1", 0, new float[]{72, 400, 0, 100, 450, -1, 120, 400, 0, 150, 420, -1}),
				FillPageTest.curve(9, "0,0,255", "-1,-1,-1", 1, new float[]{200, 400, 0, 250, 450, 0, 300, 400, 0}),
				FillPageTest.curve(10, "0,0,255", "-1,-1,-1", 1, new float[]{350, 400, 0, 400, 450, 0, 450, 400, 0}));

		PdfReader reader = new PdfReader(out);
		List<String> types = annotationTypes(reader);
		// Subtypes come in item order; the three curve items, types 8, 9 and 10, give Ink and then
		// two Polygons.
		assertEquals("[FreeText, Text, Popup, FileAttachment, Screen, Line, Square, Stamp, Stamp, Ink, Polygon, Polygon]", types.toString());
		PdfArray annots = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
		// With links placed ahead of the item annotations, first is the index of the first item's
		// annotation, and first+k is the index of the k-th item's annotation.
		int first = annots.size() - types.size();
		assertEquals(PdfName.decodeName(annots.getAsDict(first + 1).getAsName(PdfName.NAME).toString()), "Comment");
		PdfDictionary fs = annots.getAsDict(first + 3).getAsDict(PdfName.FS);
		assertTrue(fs.getAsDict(PdfName.EF) != null);
		assertEquals("SHWitness", PdfName.decodeName(annots.getAsDict(first + 7).getAsName(PdfName.NAME).toString()));
		PdfDictionary imageStamp = annots.getAsDict(first + 8);
		assertTrue(imageStamp.getAsDict(PdfName.AP).get(PdfName.N) != null);
		// The points come as x, y, flag triples; the two -1 flags match the two strokes in
		// /InkList.
		assertEquals(2, annots.getAsDict(first + 9).getAsArray(PdfName.INKLIST).size());
		// The last polygon item gets /IT PolygonCloud.
		assertEquals("PolygonCloud", PdfName.decodeName(annots.getAsDict(first + 11).getAsName(new PdfName("IT")).toString()));
	}

	@Test
	public void freeTextGetsItsOwnDefaultAppearance() throws Exception {
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, comment(7, 0, 72, 700, 200, 650, "free", ""));

		PdfArray annots = new PdfReader(out).getPageN(1).getAsArray(PdfName.ANNOTS);
		String da = annots.getAsDict(annots.size() - 1).getAsString(PdfName.DA).toString();
		// The red of the comment helper shows up as 1 0 0 rg in /DA, with Helv at 12.
		assertEquals("1 0 0 rg /Helv 12 Tf", da.trim());
	}

	@Test
	public void attachmentIconsAreNames() throws Exception {
		String attach = hex(png("attach.png", 2, 2)) + ":" + hex("attach.png") + ":" + hex("a file");
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, comment(10, 0, 72, 700, 92, 680, attach, ""),
				comment(10, 1, 112, 700, 132, 680, attach, ""), comment(10, 2, 152, 700, 172, 680, attach, ""),
				comment(10, 3, 192, 700, 212, 680, attach, ""));

		PdfArray annots = new PdfReader(out).getPageN(1).getAsArray(PdfName.ANNOTS);
		// Reading the file back with tool 1001, last argument 0, yields each attachment's icon
		// name and file name in hex after a 1.0 field.
		String read = run("1001", hex(out), hex(""), "1", hex(path("sel.pdf")), "0", "0", "0");
		String[] icons = {"Paperclip", "Graph", "PushPin", "Tag"};
		for (int i = 0; i < 4; i++) {
			// Styles 0 to 3 map to Paperclip, Graph, PushPin and Tag, in order, for the last four
			// annotations.
			assertEquals(new PdfName(icons[i]), annots.getAsDict(annots.size() - 4 + i).getAsName(PdfName.NAME));
			assertTrue(read, read.contains(",1.0," + hex(icons[i]) + "," + hex("attach.png") + ","));
		}
	}

	@Test
	public void eachPictureStampHasItsOwnImage() throws Exception {
		String image = hex(png("pic.png", 30, 20));
		// String.format fills the two %d slots, and three image items go into a two-page input.
		String stamp = ",-1,-1,-1,0,100,400,250,300,%d,0000," + image + ",NO:0000,-1,-1,-1,%d,0,0,0000,0000,0000";
		String out = path("out.pdf");
		assertEquals("1", fillPage(letterPdf("in.pdf", 2), pages(2), out, "", INFO_HELVETICA, "3,0,3,0,0,0,0,0",
				"3,0" + String.format(stamp, 30, 23), "3,1" + String.format(stamp, 0, 0), "3,1" + String.format(stamp, 0, 23)));

		PdfReader reader = new PdfReader(out);
		for (int page = 1; page <= 2; page++) {
			PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
			// The last annotation on each page must have a normal appearance whose /Icon XObject
			// is an image, so each page's stamp carries its own image.
			PdfDictionary n = (PdfDictionary) PdfReader.getPdfObject(annots.getAsDict(annots.size() - 1).getAsDict(PdfName.AP).get(PdfName.N));
			PdfDictionary icon = n.getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			assertEquals(PdfName.IMAGE, ((PdfDictionary) PdfReader.getPdfObject(icon.get(new PdfName("Icon")))).getAsName(PdfName.SUBTYPE));
		}
		// Page 2 also shows an image placed in its box, with the same cm as in
		// imageIsPlacedInItsBox.
		assertTrue(content(out, 2).contains("150 0 0 100 100 300 cm"));
	}

	@Test
	public void passwordFieldValueIsText() throws Exception {
		String[] f = textField(0, 1, "pw", "p\u00e4 ss\u20ac", 72, 700, 272, 680).split(",");
		// Field 20 of the text-field line is switched to 1 before the item is written.
		f[20] = "1";
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA, String.join(",", f));

		AcroFields.Item item = new PdfReader(out).getAcroFields().getFieldItem("pw");
		// The value with non-ASCII characters is stored as a string /V. Tool 1010 reports its hex
		// as the last field of its second output line.
		assertTrue(((PdfDictionary) item.merged.get(0)).get(PdfName.V).isString());
		String[] read = run("1010", hex(out)).split("\n")[1].split(",");
		assertEquals(hex("p\u00e4 ss\u20ac"), read[read.length - 1]);
	}

	@Test
	public void formFieldsOfEveryKind() throws Exception {
		String out = itemsOn(letterPdf("in.pdf", 1), INFO_HELVETICA,
				textField(0, 1, "name", "Alice", 72, 700, 272, 680),
				checkRadio(101, "agree", "Yes", "Yes", 72, 640),
				checkRadio(102, "pick", "A", "B", 72, 600),
				checkRadio(102, "pick", "B", "B", 100, 600),
				comboList(103, 0, "color", "Red\nGreen\nBlue", "r\ng\nb", "Green", 520),
				comboList(104, 1, "many", "Red\nGreen\nBlue", "r\ng\nb", "Red\nBlue", 440),
				"105,0,0,0,0,-1,-1,-1,0,0,0,0,0,0,0,0,0,12000,1000,0,300000,700000,400000,680000," + hex("go") + ","
						+ hex("Helvetica,0") + "," + hex("Go") + "," + hex("") + ",JS:" + hex("app.alert('go');"));

		PdfReader reader = new PdfReader(out);
		AcroFields form = reader.getAcroFields();
		// Seven items give six fields, because the two radio widgets share the name pick.
		assertEquals(6, form.getFields().size());
		assertEquals("Alice", form.getField("name"));
		assertEquals("Yes", form.getField("agree"));
		assertEquals("B", form.getField("pick"));
		assertEquals(2, ((AcroFields.Item) form.getFields().get("pick")).merged.size());
		PdfDictionary pick = (PdfDictionary) ((AcroFields.Item) form.getFields().get("pick")).merged.get(0);
		// The radio field has NoToggleToOff set, so clicking the button that is on does not turn
		// it off.
		assertTrue((pick.getAsNumber(PdfName.FF).intValue() & com.lowagie.text.pdf.PdfFormField.FF_NO_TOGGLE_TO_OFF) != 0);
		// A combo reports the export value, which is g for Green.
		assertEquals("g", form.getField("color"));
		PdfDictionary many = (PdfDictionary) ((AcroFields.Item) form.getFields().get("many")).merged.get(0);
		assertTrue((many.getAsNumber(PdfName.FF).intValue() & com.lowagie.text.pdf.PdfFormField.FF_MULTISELECT) != 0);
		// The list selection of Red and Blue becomes /I [0, 2] and two /V entries, with
		// multiselect on.
		assertEquals("[0, 2]", many.getAsArray(PdfName.I).toString());
		assertEquals(2, many.getAsArray(PdfName.V).size());
		PdfDictionary go = (PdfDictionary) ((AcroFields.Item) form.getFields().get("go")).merged.get(0);
		// The JS: prefix gives the button a JavaScript action.
		assertEquals(PdfName.JAVASCRIPT, go.getAsDict(PdfName.A).getAsName(PdfName.S));
	}

	/** The /BaseFont names of page 1's fonts. */
	static String fontNames(PdfReader reader) {
		PdfDictionary fonts = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		StringBuilder sb = new StringBuilder();
		// A space follows each name, so contains("/Helvetica ") matches the whole name and not a
		// longer name that starts with it.
		for (Object key : fonts.getKeys()) sb.append(fonts.getAsDict((PdfName) key).getAsName(PdfName.BASEFONT)).append(' ');
		return sb.toString();
	}
}
