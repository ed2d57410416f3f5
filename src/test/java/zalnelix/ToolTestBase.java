package zalnelix;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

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
