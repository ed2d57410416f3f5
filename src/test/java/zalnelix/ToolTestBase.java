package zalnelix;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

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

	/** Output options of tool 1002 that pick the built-in Helvetica. */
	static final String INFO_HELVETICA = repeat("\\n", 15) + "0,0,ADOBE HELVETICA\\n0,0,0,0,0,0,0";

	static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(s);
		return sb.toString();
	}

	/** The protocol's text encoding: 4 upper-case hex digits per UTF-16 unit, "0000" when empty. */
	static String hex(String s) {
		if (s.length() == 0) return "0000";
		StringBuilder sb = new StringBuilder();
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
		out.write(String.join("\n", lines).getBytes("ISO-8859-1"));
		out.close();
		PrintStream old = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			Class1.main(new String[]{f.getPath()});
		} finally {
			System.setOut(old);
		}
		return captured.toString("ISO-8859-1");
	}

	/** A PDF of the given pages, each with the text "Page n". */
	String pdf(String name, Rectangle... pages) throws Exception {
		String file = path(name);
		Document doc = new Document(pages[0]);
		PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		for (int i = 0; i < pages.length; i++) {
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
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(f);
		writer.setOutput(out);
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
		for (int i = 0; i < titlesAndPages.length; i += 2) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Title", titlesAndPages[i]);
			map.put("Action", "GoTo");
			map.put("Page", titlesAndPages[i + 1]);
			list.add(map);
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, bytes);
		stamper.setOutlines(list);
		stamper.close();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes.toByteArray());
		out.close();
	}

	static String content(String file, int page) throws Exception {
		PdfReader reader = new PdfReader(file);
		return new String(reader.getPageContent(page), "ISO-8859-1");
	}

	/** A page line of tool 1002: old page index (-1 for a blank page) and the open and close actions. */
	static String pageLine(int oldIndex, String open, String close) {
		return oldIndex + ",-1,0,0,0,612,792,0,0,0,0," + open + "," + close;
	}

	static String[] pages(int n) {
		String[] lines = new String[n];
		for (int i = 0; i < n; i++) lines[i] = pageLine(i, "NO:0000", "NO:0000");
		return lines;
	}

	/** Tool 1002 on src with the page lines, then the items and other lines after the counts. */
	String fillPage(String src, String[] pageLines, String out, String xml, String info, String counts, String... rest) throws Exception {
		java.util.List<String> lines = new java.util.ArrayList<String>();
		lines.add("1002");
		lines.add(hex(""));
		lines.add(src == null ? hex("") : hex(src));
		lines.add(hex(""));
		lines.add(hex(out));
		lines.add(hex(xml));
		lines.add("" + pageLines.length);
		for (String p : pageLines) lines.add(p);
		lines.add("0");
		lines.add("0");
		lines.add(info);
		lines.add(hex(""));
		lines.add(counts);
		for (String r : rest) lines.add(r);
		return run(lines.toArray(new String[0]));
	}
}
