/*
 * Writes a letter page holding text, a filled rectangle, a stroked line-and-curve path, a clip and
 * an image. It lists the page's content objects with tool 1001, then cuts chosen ones with tool
 * 1015 by the end offsets that listing reports. The second test cuts two shows written on one
 * content line, and checks that offsets given out of stream order return an error message.
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Tools 1001 (delete flag 1) and 1015: content objects listed with their boxes, then cut out. */
public class ContentBoxTest extends ToolTestBase {

	@Test
	public void listedObjectsCanBeCutOut() throws Exception {
		String src = path("in.pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(src));
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		cb.beginText();
		cb.setFontAndSize(bf, 20);
		cb.setTextMatrix(72, 700);
		cb.showText("Hello");
		cb.endText();
		cb.rectangle(72, 500, 100, 50);
		cb.fill();
		cb.moveTo(300, 500);
		cb.lineTo(400, 550);
		cb.curveTo(450, 550, 450, 500);
		cb.stroke();
		cb.saveState();
		cb.rectangle(0, 0, 10, 10);
		cb.clip();
		// The clip rectangle is ended by n, not painted, so it adds no line: four objects are
		// listed, not five.
		cb.newPath();
		cb.restoreState();
		// The matrix maps the image's unit square to 300..400 by 600..650, which is the IM box
		// checked below.
		cb.addImage(Image.getInstance(png("a.png", 4, 2)), 100, 0, 0, 50, 300, 600);
		doc.close();

		String[] out = run("1001", hex(src), hex(""), "1", hex(path("sel.pdf")), "0", "0", "1").split("\n");

		Map<String, String[]> boxes = new HashMap<String, String[]>();
		int listed = 0;
		for (String line : out) {
			String[] f = line.split(",");
			// Box lines have seven fields and a two-letter tag; other output lines are skipped,
			// and each tag must appear only once.
			if (f.length == 7 && f[0].length() == 2) {
				assertFalse(line, boxes.containsKey(f[0]));
				boxes.put(f[0], f);
				listed++;
			}
		}
		assertEquals(4, listed);
		assertEquals("1,0,0,0,4", out[0]);
		float width = bf.getWidthPoint("Hello", 20);
		// The TE box runs from the baseline plus the descent up to the baseline plus the ascent,
		// the font's values scaled by size 20 per 1000 units.
		assertBox(boxes.get("TE"), 72, 700 - 4.14f, width, 14.36f + 4.14f);
		assertBox(boxes.get("RE"), 72, 500, 100, 50);
		// The PA box spans the line's start at 300,500 and the curve's end at 450,500; the curve's
		// control points at y 550 keep its top at 550, giving 150 by 50.
		assertBox(boxes.get("PA"), 300, 500, 150, 50);
		assertBox(boxes.get("IM"), 300, 600, 100, 50);

		String cut = path("cut.pdf");
		// The last argument names page 1 and the RE and IM end offsets, so the rectangle and the
		// image Do are cut.
		assertEquals("1", run("1015", hex(src), hex(cut), "0", "1", "0",
				"1," + boxes.get("RE")[2] + "," + boxes.get("IM")[2]));

		String c = content(cut, 1);
		assertFalse(c, c.contains("72 500 100 50 re"));
		assertFalse(c, c.contains(" Do"));
		assertTrue(c, c.contains("(Hello)Tj"));
		assertTrue(c, c.contains("300 500 m\n400 550 l"));
	}

	@Test
	public void objectsOnOneLineAreCutTogetherAndOffsetsOutOfOrderReported() throws Exception {
		String src = path("in.pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(src));
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 20);
		cb.setTextMatrix(72, 700);
		// Two shows share one content line and a third follows on the next line.
		cb.setLiteral("(Hello)Tj (World)Tj\n(Again)Tj\n");
		cb.endText();
		doc.close();
		String p = "";
		for (String line : run("1001", hex(src), hex(""), "1", hex(path("sel.pdf")), "0", "0", "1").split("\n"))
			if (line.startsWith("TE,")) p += "," + line.split(",")[2];
		String cut = path("cut.pdf");

		String[] te = p.substring(1).split(",");

		assertEquals("1", run("1015", hex(src), hex(cut), "0", "1", "0", "1," + te[0] + "," + te[1]));
		String c = content(cut, 1);
		assertFalse(c, c.contains("Hello") || c.contains("World"));
		assertTrue(c, c.contains("(Again)Tj"));

		// Offsets listed with a later one first are refused.
		assertTrue(run("1015", hex(src), hex(cut), "0", "1", "0", "1," + te[2] + "," + te[0]).startsWith("Error Message:"));
	}

	static void assertBox(String[] line, float left, float bottom, float width, float height) {
		assertEquals("1", line[1]);
		// Each value may be off by up to one point.
		assertEquals(left, Float.parseFloat(line[3]), 1);
		assertEquals(bottom, Float.parseFloat(line[4]), 1);
		assertEquals(width, Float.parseFloat(line[5]), 1);
		assertEquals(height, Float.parseFloat(line[6]), 1);
	}
}
