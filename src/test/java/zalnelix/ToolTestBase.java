package zalnelix;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import Main.Class1;

/** Runs tools as the front end does: a parameter file through Main.Class1.main, stdout read back. */
public abstract class ToolTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fonts folder handed to tool 1002, with its trailing '/', and the old fields it deletes. */
	String fontsDir = "";
	String deletedFields = "";

	/** Output options of tool 1002 that pick the built-in Helvetica. */
	static final String INFO_HELVETICA = repeat("\\n", 15) + "0,0,ADOBE HELVETICA\\n0,0,0,0,0,0,0";

	/**
	 * Returns "" for n of 0 or less; INFO_HELVETICA passes the two characters backslash and n, not
	 * a newline, so its options stay on one parameter line.
	 */
	static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(s);
		return sb.toString();
	}

	/** The protocol's text encoding: 4 upper-case hex digits per UTF-16 unit, "0000" when empty. */
	static String hex(String s) {
		if (s.length() == 0) return "0000";
		StringBuilder sb = new StringBuilder();
		// One group per UTF-16 unit, so "Ab" gives "00410062" and a character outside the BMP
		// gives two groups, one per surrogate.
		for (int i = 0; i < s.length(); i++) sb.append(String.format("%04X", (int) s.charAt(i)));
		return sb.toString();
	}

	String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/** Writes the lines (LF ends) as a parameter file, runs it and returns what was printed. */
	String run(String... lines) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		// Written as ISO-8859-1 with LF between lines and no final LF; characters outside Latin-1
		// cannot go in raw, which is why text values pass through hex().
		out.write(String.join("\n", lines).getBytes("ISO-8859-1"));
		out.close();
		PrintStream old = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			Class1.main(new String[]{f.getPath()});
		} finally {
			// Restored in finally so a tool that throws does not leave later tests printing into
			// this buffer.
			System.setOut(old);
		}
		// Decoded with the same charset the file was written in, so the bytes the tool printed map
		// one to one onto chars.
		return captured.toString("ISO-8859-1");
	}

	/** A PDF of the given pages, each with the text "Page n". */
	String pdf(String name, Rectangle... pages) throws Exception {
		String file = path(name);
		// An empty pages array throws here.
		Document doc = new Document(pages[0]);
		PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		for (int i = 0; i < pages.length; i++) {
			// The size is set before newPage because it applies to the next page opened; the first
			// page already got pages[0] from the constructor.
			doc.setPageSize(pages[i]);
			if (i > 0) doc.newPage();
			doc.add(new Paragraph("Page " + (i + 1)));
		}
		doc.close();
		return file;
	}

	String letterPdf(String name, int pages) throws Exception {
		Rectangle[] sizes = new Rectangle[pages];
		for (int i = 0; i < pages; i++) sizes[i] = PageSize.LETTER;
		return pdf(name, sizes);
	}

	String png(String name, int w, int h) throws Exception {
		File f = new File(path(name));
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	/** A TIFF of the given number of 40x30 pages. */
	String tiff(String name, int pages) throws Exception {
		File f = new File(path(name));
		// Throws NoSuchElementException when no TIFF writer is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(f);
		writer.setOutput(out);
		// A sequence is needed for a multi-page TIFF; with 0 pages the file holds no image.
		writer.prepareWriteSequence(null);
		for (int i = 0; i < pages; i++)
			writer.writeToSequence(new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), null, null), null);
		writer.endWriteSequence();
		out.close();
		return f.getPath();
	}

	/** Adds outline items {title, "page Fit"...} to a PDF in place. */
	static void outline(String file, String... titlesAndPages) throws Exception {
		PdfReader reader = new PdfReader(file);
		java.util.List<HashMap<String, Object>> list = new java.util.ArrayList<HashMap<String, Object>>();
		// Arguments come in title/page pairs; an odd count throws on the missing page.
		for (int i = 0; i < titlesAndPages.length; i += 2) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Title", titlesAndPages[i]);
			map.put("Action", "GoTo");
			map.put("Page", titlesAndPages[i + 1]);
			list.add(map);
		}
		// The stamped PDF is held in memory and written only after the stamper closes, so the file
		// is not overwritten while the reader still uses it.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, bytes);
		stamper.setOutlines(list);
		stamper.close();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes.toByteArray());
		out.close();
	}

	/** Two pages; the outline item "N" goes by the name d1 to the second. */
	String namedDestPdf(String name) throws Exception {
		String file = path(name);
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		doc.add(new Paragraph("Page 1"));
		doc.newPage();
		doc.add(new Chunk("Page 2").setLocalDestination("d1"));
		// false makes the action go to the named destination d1, not to a page number.
		new PdfOutline(writer.getRootOutline(), PdfAction.gotoLocalPage("d1", false), "N");
		doc.close();
		return file;
	}

	static String content(String file, int page) throws Exception {
		PdfReader reader = new PdfReader(file);
		return new String(reader.getPageContent(page), "ISO-8859-1");
	}

	/** A page line of tool 1002: old page index (-1 for a blank page) and the open and close actions. */
	static String pageLine(int oldIndex, String open, String close) {
		// 612 by 792 points is the Letter size.
		return oldIndex + ",-1,0,0,0,612,792,0,0,0,0," + open + "," + close;
	}

	static String[] pages(int n) {
		String[] lines = new String[n];
		for (int i = 0; i < n; i++) lines[i] = pageLine(i, "NO:0000", "NO:0000");
		return lines;
	}

	/** One page with text fields first/last, check box agree, combo color, five comments and a bookmark. */
	String formPdf(String name, int extraFields) throws Exception {
		String file = path(name);
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		doc.add(new Paragraph("Form"));
		TextField first = new TextField(writer, new Rectangle(72, 700, 272, 720), "first");
		first.setText("Ann");
		writer.addAnnotation(first.getTextField());
		TextField last = new TextField(writer, new Rectangle(72, 650, 272, 670), "last");
		last.setText("Lee");
		writer.addAnnotation(last.getTextField());
		for (int i = 0; i < extraFields; i++)
			writer.addAnnotation(new TextField(writer, new Rectangle(300, 100 + 22 * i, 400, 120 + 22 * i), "extra" + i).getTextField());
		RadioCheckField agree = new RadioCheckField(writer, new Rectangle(72, 600, 90, 618), "agree", "Yes");
		writer.addAnnotation(agree.getCheckField());
		TextField color = new TextField(writer, new Rectangle(72, 550, 272, 570), "color");
		color.setChoices(new String[]{"Red", "Green"});
		writer.addAnnotation(color.getComboField());

		writer.addAnnotation(PdfAnnotation.createText(writer, new Rectangle(400, 700, 420, 720), "me", "A note", false, "Comment"));
		writer.addAnnotation(PdfAnnotation.createMarkup(writer, new Rectangle(72, 740, 150, 760), "marked",
				PdfAnnotation.MARKUP_HIGHLIGHT, new float[]{72, 760, 150, 760, 72, 740, 150, 740}));
		writer.addAnnotation(PdfAnnotation.createLine(writer, new Rectangle(300, 500, 400, 550), "a line", 300, 500, 400, 550));
		writer.addAnnotation(PdfAnnotation.createSquareCircle(writer, new Rectangle(300, 400, 400, 450), "a square", true));
		// Gives the free-text note its default appearance, Helvetica 12.
		PdfContentByte da = new PdfContentByte(writer);
		da.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 12);
		writer.addAnnotation(PdfAnnotation.createFreeText(writer, new Rectangle(300, 300, 400, 350), "free text", da));
		doc.close();
		// Done after close because outline() reopens and rewrites the finished file.
		outline(file, "Start", "1 Fit");
		return file;
	}

	/** All decoded streams of a file, one after the other. */
	static String streams(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		StringBuilder sb = new StringBuilder();
		// Starts at 1, since object 0 is the head of the free list; the xref size is one past the
		// last object number.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject obj = reader.getPdfObject(i);
			// Streams are joined with no separator, so a match can span two of them.
			if (obj != null && obj.isStream()) sb.append(new String(PdfReader.getStreamBytes((PRStream) obj), "ISO-8859-1"));
		}
		return sb.toString();
	}

	/** The watermark of an unregistered run comes with a link on the page. */
	static boolean hasWatermark(PdfReader reader, int page) {
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		for (int i = 0; annots != null && i < annots.size(); i++)
			if (PdfName.LINK.equals(annots.getAsDict(i).getAsName(PdfName.SUBTYPE))) return true;
		return false;
	}

	/** A text field (type 100) widget of a field with count widgets; coordinates in points. */
	static String textField(int page, int count, String name, String value, int x1, int y1, int x2, int y2) {
		// Points are scaled by 1000, so x1 = 72 is sent as 72000.
		return "100," + page + "," + count + ",0,0,0,0,-1,-1,-1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,12000,1000,0,"
				+ x1 * 1000 + "," + y1 * 1000 + "," + x2 * 1000 + "," + y2 * 1000 + "," + hex(name) + "," + hex("") + ","
				+ hex("") + "," + hex("Helvetica,0") + "," + hex(value) + ",NO:0000";
	}

	/** Tool 1002 on src with the page lines, then the items and other lines after the counts. */
	String fillPage(String src, String[] pageLines, String out, String xml, String info, String counts, String... rest) throws Exception {
		java.util.List<String> lines = new java.util.ArrayList<String>();
		lines.add("1002");
		lines.add(hex(fontsDir));
		// A null src goes out as "0000", the encoding of an empty string.
		lines.add(src == null ? hex("") : hex(src));
		lines.add(hex(""));
		lines.add(hex(out));
		lines.add(hex(xml));
		// The page count must come right before the page lines it counts.
		lines.add("" + pageLines.length);
		for (String p : pageLines) lines.add(p);
		lines.add("0");
		lines.add("0");
		lines.add(info);
		lines.add(hex(deletedFields));
		lines.add(counts);
		for (String r : rest) lines.add(r);
		return run(lines.toArray(new String[0]));
	}
}
