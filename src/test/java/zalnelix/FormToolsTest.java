/*
 * Runs form, FDF, bookmark and batch tools through run() with hex-encoded paths and values and
 * checks both the text replies and the files written. formPdf, letterPdf and the builders
 * defaultsAndAppearancesPdf, readBackPdf and originPdf make the inputs. PdfReader, SimpleBookmark,
 * content() and streams() inspect the outputs. Several tests chain tools: FDF export, import and
 * fill, and bookmark export to XML, import and read back. Others compare the reports of tools 1001
 * and 1010 on pages whose media box lies away from the origin or whose rotation differs.
 * hasWatermark checks the mark added to filled, merged and split files.
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Form, FDF, bookmark and batch tools: codes 11, 1001 (delete flag 0) and 1003 to 1014. */
public class FormToolsTest extends ToolTestBase {

	@Test
	public void pdfFormListsSetsFlattensAndRemoves() throws Exception {
		String src = formPdf("form.pdf", 0);
		String out = path("out.pdf");

		// Mode "2" only lists the fields as name, value and type lines after "11". The output file
		// must not be created.
		String list = run("11", "2", hex(src), hex(""), hex(out), hex(""), hex(""), "0");
		assertTrue(list, list.startsWith("11\n"));
		assertTrue(list, list.contains("first\nAnn\nTX\n"));
		assertTrue(list, list.contains("agree\nOff\nBTN\n"));
		assertFalse(new File(out).exists());

		assertEquals("1", run("11", "3", hex(src), hex(""), hex(out), hex("first"), hex("Bob"), "0"));
		assertEquals("Bob", new PdfReader(out).getAcroFields().getField("first"));

		// Mode "1" flattens: the fields disappear, but their appearances stay drawn through a form
		// XObject (" Do") holding "(Ann)".
		assertEquals("1", run("11", "1", hex(src), hex(""), hex(out), hex(""), hex(""), "0"));
		assertTrue(new PdfReader(out).getAcroFields().getFields().isEmpty());
		assertTrue(content(out, 1).contains(" Do"));
		assertTrue(streams(out).contains("(Ann)"));

		// Mode "0" removes the fields without drawing them, so no XObject call is left in the page
		// content.
		assertEquals("1", run("11", "0", hex(src), hex(""), hex(out), hex(""), hex(""), "0"));
		assertTrue(new PdfReader(out).getAcroFields().getFields().isEmpty());
		assertFalse(content(out, 1).contains(" Do"));
	}

	@Test
	public void selectPageReportsFormsCommentsAndBookmarks() throws Exception {
		String src = formPdf("form.pdf", 0);

		String[] lines = run("1001", hex(src), hex(""), "1", hex(path("sel.pdf")), "0", "0", "0").split("\n");

		// the highlight has no record type of its own and is not listed
		assertEquals("1,4,4,1,0", lines[0]);
		assertEquals("TIT:0000", lines[1]);
		assertEquals("0,612.0,792.0,612.0,792.0,0.0,0.0,0.0,0.0,612.0,0.0,792.0", lines[9]);
		String rest = String.join("\n", lines);
		assertTrue(rest, rest.contains("\nTX,") && rest.contains("\nCH,") && rest.contains("\nBTN,"));
		assertTrue(rest, rest.contains("\n8,0,400.0,72.0,420.0,92.0," + hex("A note") + ","));
		assertTrue(rest, rest.contains("\n12,0,300.0,242.0,400.0,292.0," + hex("a line") + ","));
		assertTrue(rest, rest.contains("\n13,0,300.0,342.0,400.0,392.0," + hex("a square") + ","));
		assertTrue(rest, rest.contains("\n7,0,300.0,442.0,400.0,492.0," + hex("free text") + ","));
		// The reply ends with the bookmark part: the tree line "{0}" and the single record for
		// "Start".
		assertTrue(rest, rest.endsWith("\n{0}\n1,1,0,-1,-1,-1," + hex("Start") + ",0,1"));
	}

	@Test
	public void fillFormAndFlatten() throws Exception {
		String src = formPdf("form.pdf", 0);
		String out = path("out.pdf");

		// "2" announces two name and value pairs. The unflattened fill must keep the fields and
		// still add the watermark.
		assertEquals("1", run("1003", hex(src), hex(out), "0", "", "2", hex("first"), hex("Zed"), hex("agree"), hex("Yes")));
		PdfReader reader = new PdfReader(out);
		assertEquals("Zed", reader.getAcroFields().getField("first"));
		assertEquals("Yes", reader.getAcroFields().getField("agree"));
		assertTrue(hasWatermark(reader, 1));

		assertEquals("1", run("1003", hex(src), hex(out), "0", "Flatten", "1", hex("first"), hex("Zed")));
		assertTrue(new PdfReader(out).getAcroFields().getFields().isEmpty());
		assertTrue(content(out, 1).contains(" Do"));
		assertTrue(streams(out).contains("(Zed)"));
	}

	@Test
	public void missingFileIsReported() throws Exception {
		assertTrue(run("1003", hex(path("none.pdf")), hex(path("out.pdf")), "0", "", "0").startsWith("Error Message:"));
	}

	@Test
	public void batchMergeShiftsBookmarksAndMarksEveryPage() throws Exception {
		String a = letterPdf("a.pdf", 2);
		String b = letterPdf("b.pdf", 1);
		outline(b, "B", "1 Fit");
		String out = path("out.pdf");

		// Page 1 of b must become page 3 of the merge, because a contributes two pages before it.
		assertEquals("1", run("1004", "0", "3", hex(a), hex(b), hex(out)));

		PdfReader reader = new PdfReader(out);
		assertEquals(3, reader.getNumberOfPages());
		assertTrue(((String) ((HashMap) SimpleBookmark.getBookmark(reader).get(0)).get("Page")).startsWith("3 "));
		for (int page = 1; page <= 3; page++) assertTrue(hasWatermark(reader, page));
	}

	@Test
	public void batchMergeResolvesNamedDestinations() throws Exception {
		String out = path("out.pdf");

		assertEquals("1", run("1004", "1", "3", hex(letterPdf("a.pdf", 1)), hex(namedDestPdf("b.pdf")), hex(out)));

		assertTrue(((String) ((HashMap) SimpleBookmark.getBookmark(new PdfReader(out)).get(0)).get("Page")).startsWith("3 "));
	}

	@Test
	public void batchSplitTakesARange() throws Exception {
		String src = letterPdf("in.pdf", 3);
		String out = path("out.pdf");

		// The range 2-3 of a three-page file gives two pages, and the first of them holds the text
		// of source page 2.
		assertEquals("1", run("1005", "0", "2-3", hex(src), hex(out)));

		PdfReader reader = new PdfReader(out);
		assertEquals(2, reader.getNumberOfPages());
		assertTrue(content(out, 1).contains("(Page 2)"));
		assertTrue(hasWatermark(reader, 2));
	}

	@Test
	public void fdfExportImportAndFill() throws Exception {
		String fdf = path("data.fdf");
		String value = "Zo\u00eb, \u65e5\u672c";

		// Tool 1006 writes the pairs to an FDF file. Tool 1007 must return the count 2 and the
		// same hex pairs, non-ASCII characters included.
		assertEquals("1", run("1006", hex(fdf), hex("form.pdf"), hex("first") + "," + hex(value) + "," + hex("last") + "," + hex("Kim")));

		String back = run("1007", hex(fdf));
		assertTrue(back, back.startsWith("2\n"));
		assertTrue(back, back.contains(hex("first") + "\n" + hex(value) + "\n"));
		assertTrue(back, back.contains(hex("last") + "\n" + hex("Kim") + "\n"));

		String out = path("out.pdf");
		// Tool 1008 fills the form from that FDF file, so the accented and CJK value must reach
		// the field unchanged.
		assertEquals("1", run("1008", hex(fdf), hex(formPdf("form.pdf", 0)), hex(out), "", "0"));
		PdfReader reader = new PdfReader(out);
		assertEquals(value, reader.getAcroFields().getField("first"));
		assertEquals("Kim", reader.getAcroFields().getField("last"));
		assertTrue(hasWatermark(reader, 1));
	}

	@Test
	public void exportToCsvAndAsReturnedData() throws Exception {
		String src = formPdf("form.pdf", 0);
		String csv = path("out.csv");

		assertEquals("1", run("1009", "1", hex(src), hex(csv)));
		String text = new String(Files.readAllBytes(new File(csv).toPath()), "ISO-8859-1");
		assertTrue(text, text.startsWith("Field Names,Field Values\r\n"));
		assertTrue(text, text.contains("first,Ann\r\n"));
		assertTrue(text, text.contains("last,Lee\r\n"));
		PdfStamper stamper = new PdfStamper(new PdfReader(src), new FileOutputStream(path("quoted.pdf")));
		stamper.getAcroFields().setField("first", "Ann, \"Jo\"");
		stamper.close();
		assertEquals("1", run("1009", "1", hex(path("quoted.pdf")), hex(csv)));
		text = new String(Files.readAllBytes(new File(csv).toPath()), "ISO-8859-1");
		// A value with a comma and quotes is wrapped in quotes with each inner quote doubled: Ann,
		// "Jo" becomes "Ann, ""Jo""".
		assertTrue(text, text.contains("first,\"Ann, \"\"Jo\"\"\"\r\n"));

		// With an .xls target the tool replies with the data itself: the field count 4, then hex
		// name and value lines.
		String data = run("1009", "1", hex(src), hex(path("out.xls")));
		assertTrue(data, data.startsWith("4\n"));
		assertTrue(data, data.contains(hex("first") + "\n" + hex("Ann") + "\n"));
	}

	@Test
	public void unregisteredExportStopsAtTenFields() throws Exception {
		String src = formPdf("form.pdf", 10);

		// The form has 4 fields plus 10 more. With flag "0" the export stops at 10, while flag "1"
		// gives all 14.
		assertTrue(run("1009", "0", hex(src), hex(path("out.xls"))).startsWith("10\n"));
		assertTrue(run("1009", "1", hex(src), hex(path("out.xls"))).startsWith("14\n"));
	}

	@Test
	public void readFormListsTextWidgetsAndCheckBox() throws Exception {
		String[] lines = run("1010", hex(formPdf("form.pdf", 0))).split("\n");

		assertEquals("4", lines[0]);
		String all = String.join("\n", lines);
		assertTrue(all, all.contains("TX,") && all.contains("," + hex("first") + ","));
		for (String line : lines) {
			String[] f = line.split(",");
			if (line.contains("," + hex("first") + ",")) {
				assertEquals("0", f[2]);
				assertEquals(hex("Ann"), f[f.length - 1]);
				// A widget's position is reported relative to the page, here 72.0 for both of the
				// two fields checked.
				assertEquals("72.0", f[18]);
				assertEquals("72.0", f[19]);
			}
			if (f[0].equals("BTN")) {
				assertEquals("1", f[3]);
				assertEquals("0", f[4]);
				assertEquals("72.0,174.0,90.0,192.0", f[6] + "," + f[7] + "," + f[8] + "," + f[9]);
				assertEquals(hex("agree"), f[10]);
				assertEquals(hex("Yes"), f[11]);
				assertEquals(hex("Off"), f[12]);
			}
		}
	}

	/** Check boxes dv (/DV /Yes), ap (indirect /AP), on (checked, indirect /AP /N) and three (three states), and a list pick (/DV [(A)(P)]). */
	String defaultsAndAppearancesPdf() throws Exception {
		String file = path("boxes.pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		PdfFormField dv = new RadioCheckField(writer, new Rectangle(72, 700, 90, 718), "dv", "Yes").getCheckField();
		// The default value is a name, not a text string, and tool 1010 must still report it.
		dv.put(PdfName.DV, new PdfName("Yes"));
		writer.addAnnotation(dv);
		PdfFormField ap = new RadioCheckField(writer, new Rectangle(72, 650, 90, 668), "ap", "Yes").getCheckField();
		// Moves the appearance dictionary into its own object, so readers must follow an indirect
		// reference to find the on state.
		ap.put(PdfName.AP, writer.addToBody(ap.get(PdfName.AP)).getIndirectReference());
		writer.addAnnotation(ap);
		RadioCheckField checked = new RadioCheckField(writer, new Rectangle(72, 600, 90, 618), "on", "Yes");
		checked.setChecked(true);
		PdfFormField on = checked.getCheckField();
		PdfDictionary onAp = (PdfDictionary) on.get(PdfName.AP);
		// The checked box's normal appearances become indirect too, and tool 1010 must report
		// "Yes" for both its on state and its current state.
		onAp.put(PdfName.N, writer.addToBody(onAp.get(PdfName.N)).getIndirectReference());
		writer.addAnnotation(on);
		PdfFormField three = new RadioCheckField(writer, new Rectangle(72, 550, 90, 568), "three", "Yes").getCheckField();
		PdfDictionary states = (PdfDictionary) ((PdfDictionary) three.get(PdfName.AP)).get(PdfName.N);
		// Copies the "Yes" appearance under "Maybe", giving the normal appearance three states.
		states.put(new PdfName("Maybe"), states.get(new PdfName("Yes")));
		writer.addAnnotation(three);
		TextField pick = new TextField(writer, new Rectangle(72, 500, 272, 560), "pick");
		pick.setChoices(new String[]{"A", "P", "Z"});
		PdfFormField list = pick.getListField();
		PdfArray both = new PdfArray();
		both.add(new PdfString("A"));
		both.add(new PdfString("P"));
		// A default value of two picks is an array, not a string.
		list.put(PdfName.DV, both);
		writer.addAnnotation(list);
		doc.close();
		return file;
	}

	/**
	 * Matches the hex name between commas, so a name that is only part of another hex name does
	 * not match. Returns null when no line has it.
	 */
	static String[] lineOf(String[] lines, String name) {
		for (String line : lines)
			if (line.contains("," + hex(name) + ",")) return line.split(",");
		return null;
	}

	@Test
	public void readFormTakesADefaultValueThatIsNoText() throws Exception {
		String[] lines = run("1010", hex(defaultsAndAppearancesPdf())).split("\n");

		// One count line plus five field lines: four check boxes and the list.
		assertEquals(6, lines.length);
		assertEquals(hex("Yes"), lineOf(lines, "dv")[11]);
		assertTrue(lineOf(lines, "pick")[0].equals("CH"));
	}

	@Test
	public void readFormResolvesIndirectAppearances() throws Exception {
		String[] lines = run("1010", hex(defaultsAndAppearancesPdf())).split("\n");

		assertEquals(hex("Yes"), lineOf(lines, "ap")[11]);
		assertEquals(hex("Off"), lineOf(lines, "ap")[12]);
		assertEquals(hex("Yes"), lineOf(lines, "on")[11]);
		assertEquals(hex("Yes"), lineOf(lines, "on")[12]);
		assertEquals("BTN", lineOf(lines, "three")[0]);
	}

	/** A note titled "Zo\u00eb \u65e5\u672c", an attached att.txt, and the outline items "Here" (GoTo) and "There" (GoToR to a name). */
	String readBackPdf() throws Exception {
		String file = path("back.pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		doc.add(new com.lowagie.text.Paragraph("Back"));
		writer.addAnnotation(PdfAnnotation.createText(writer, new Rectangle(400, 700, 420, 720), "Zo\u00eb \u65e5\u672c", "A note", false, "Comment"));
		writer.addAnnotation(PdfAnnotation.createFileAttachment(writer, new Rectangle(400, 600, 420, 620), "file", "data".getBytes(), null, "att.txt"));
		new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FIT), "Here");
		new PdfOutline(writer.getRootOutline(), PdfAction.gotoRemotePage("other.pdf", "d1", false, false), "There");
		doc.close();
		return file;
	}

	@Test
	public void selectPageReadsAUnicodeCommentTitle() throws Exception {
		String read = run("1001", hex(readBackPdf()), hex(""), "1", hex(path("sel.pdf")), "0", "0", "0");

		assertTrue(read, read.contains("," + hex("Zo\u00eb \u65e5\u672c") + ","));
	}

	@Test
	public void remoteBookmarkToANamedDestinationIsListed() throws Exception {
		String src = readBackPdf();
		// A remote target named by a string has no page number, so the record carries 0,1 and the
		// page 0 after the file name.
		String there = "2,1,0,-1,-1,-1," + hex("There") + ",0,1," + hex("other.pdf") + ",0";

		String read = run("1001", hex(src), hex(""), "1", hex(path("sel.pdf")), "0", "0", "0");
		// Both outline items are top-level, giving the tree line {0}{1}, with "Here" going to page
		// 1.
		assertTrue(read, read.contains("\n{0}{1}\n1,1,0,-1,-1,-1," + hex("Here") + ",0,1\n" + there + "\n"));

		String xml = path("marks.xml");
		assertEquals("1", run("1012", "0", hex(src), hex(xml)));
		assertTrue(run("1014", hex(xml), "0", "0").contains("\n" + there));
	}

	@Test
	public void selectPageExtractsAttachmentsBesideTheOutput() throws Exception {
		String read = run("1001", hex(readBackPdf()), hex(""), "1", hex(path("sel.pdf")), "0", "0", "0");

		// The attachment is written as att.txt in the same directory as the sel.pdf output, and
		// its path is listed in the reply.
		assertTrue(read, read.contains("," + hex(path("att.txt"))));
		assertEquals("data", new String(Files.readAllBytes(new File(path("att.txt")).toPath())));
	}

	/** Two pages on a media box at o,o, the second turned 90 degrees, each with a field and a square 72 pt from the left. */
	String originPdf(int o) throws Exception {
		String file = path("o" + o + ".pdf");
		Document doc = new Document(new Rectangle(o, o, 612 + o, 792 + o));
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		for (int page = 1; page <= 2; page++) {
			if (page > 1) doc.newPage();
			doc.add(new com.lowagie.text.Paragraph("Page " + page));
			writer.addAnnotation(new TextField(writer, new Rectangle(o + 72, o + 700, o + 172, o + 720), "f" + page).getTextField());
			writer.addAnnotation(PdfAnnotation.createSquareCircle(writer, new Rectangle(o + 72, o + 600, o + 172, o + 650), "sq", true));
		}
		doc.close();
		PdfReader reader = new PdfReader(file);
		// Turns page 2 by 90 degrees after writing. The stamped copy r<o>.pdf is the file
		// returned.
		reader.getPageN(2).put(PdfName.ROTATE, new PdfNumber(90));
		new PdfStamper(reader, new FileOutputStream(path("r" + o + ".pdf"))).close();
		return path("r" + o + ".pdf");
	}

	/** The field lines of tool 1010 and the square comment lines of tool 1001. */
	String boxes(String src) throws Exception {
		StringBuilder sb = new StringBuilder(run("1010", hex(src)));
		// Selects both pages and keeps only square comment lines (13) and text field lines (TX)
		// from tool 1001.
		for (String line : run("1001", hex(src), hex(""), "1,2", hex(path("sel.pdf")), "0", "0", "0").split("\n"))
			if (line.startsWith("13,") || line.startsWith("TX,")) sb.append("\n").append(line);
		return sb.toString();
	}

	@Test
	public void readersListBoxesRelativeToTheCropBox() throws Exception {
		String atZero = boxes(originPdf(0));

		// The field 72,700 to 172,720 on a 792 tall box reads as 72, 792-720 = 72, 172, 792-700 =
		// 92, with y counted from the top. Moving the box by 100 must not change any number.
		assertTrue(atZero, atZero.contains(",72.0,72.0,172.0,92.0,"));
		assertEquals(atZero, boxes(originPdf(100)));
	}

	@Test
	public void commentPointsTurnWithTheirPage() throws Exception {
		String file = path("turned.pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		Rectangle rect = new Rectangle(100, 200, 300, 400);
		for (int page = 1; page <= 3; page++) {
			if (page > 1) doc.newPage();
			doc.add(new com.lowagie.text.Paragraph("Page " + page));
			writer.addAnnotation(PdfAnnotation.createLine(writer, rect, "line", 100, 200, 300, 400));
			PdfAnnotation polygon = new PdfAnnotation(writer, rect);
			polygon.put(PdfName.SUBTYPE, new PdfName("Polygon"));
			polygon.put(new PdfName("Vertices"), new PdfArray(new float[]{100, 200, 300, 200, 300, 400}));
			writer.addAnnotation(polygon);
			writer.addAnnotation(PdfAnnotation.createInk(writer, rect, "ink", new float[][]{{100, 200, 300, 400}}));
		}
		doc.close();
		PdfReader reader = new PdfReader(file);
		for (int page = 1; page <= 3; page++)
			reader.getPageN(page).put(PdfName.ROTATE, new PdfNumber(90 * page));
		new PdfStamper(reader, new FileOutputStream(path("t.pdf"))).close();

		// The point 100,200 as the page shows it, for 90, 180 and 270 degrees.
		String[] first = {"200.0,100.0", "512.0,200.0", "592.0,512.0"};
		int found = 0;
		for (String line : run("1001", hex(path("t.pdf")), hex(""), "1,2,3", hex(path("sel.pdf")), "0", "0", "0").split("\n")) {
			String[] f = line.split(",");
			int back = line.startsWith("12,") || line.startsWith("14,") && f[2].equals("9") ? 6 : line.startsWith("14,") ? 4 : 0;
			if (back == 0) continue;
			// Field 1 is the page index and chooses the expected point: 200,100 swaps x and y, 512
			// is 612-100 and 592 is 792-200.
			assertEquals(line, first[Integer.parseInt(f[1])], f[f.length - back] + "," + f[f.length - back + 1]);
			found++;
		}
		// Three comments on each of three pages give 9 checked points.
		assertEquals(9, found);
	}

	@Test
	public void bookmarksExportImportAndReadBack() throws Exception {
		String src = formPdf("form.pdf", 0);
		String xml = path("marks.xml");

		assertEquals("1", run("1012", "0", hex(src), hex(xml)));
		assertTrue(new String(Files.readAllBytes(new File(xml).toPath()), "ISO-8859-1").contains("Start"));

		String out = path("out.pdf");
		assertEquals("1", run("1013", "0", hex(xml), hex(letterPdf("plain.pdf", 2)), hex(out)));
		assertEquals("Start", ((HashMap) SimpleBookmark.getBookmark(new PdfReader(out)).get(0)).get("Title"));

		// The read-back reply is the count line, the number of records, the tree line and the
		// record for "Start" on page 1.
		assertEquals("1\n1\n{0}\n1,1,0,-1,-1,-1," + hex("Start") + ",0,1", run("1014", hex(xml), "0", "0"));
	}

	@Test
	public void bookmarkLinesTakeTheItemAndPageOffsets() throws Exception {
		String src = letterPdf("in.pdf", 3);
		outline(src, "One", "1 Fit", "Two", "2 XYZ 72 700 0");
		String xml = path("marks.xml");
		assertEquals("1", run("1012", "0", hex(src), hex(xml)));

		assertEquals("1\n2\n{5}{6}\n1,1,0,-1,-1,-1," + hex("One") + ",0,4\n1,1,0,-1,-1,-1," + hex("Two") + ",3,5,72.0,700.0,0.0",
				run("1014", hex(xml), "5", "3"));
		// A file with no outline gives null from getBookmark rather than an empty list.
		assertNull(SimpleBookmark.getBookmark(new PdfReader(letterPdf("none.pdf", 1))));
	}
}
