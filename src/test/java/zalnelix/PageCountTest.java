/*
 * Checks the three commands the front end sends before any tool: GETVERSION, 999 and 1000. Each
 * test passes hex-encoded paths and passwords as command arguments and compares the printed output
 * line by line. Where a tool writes a PDF, the test also reopens that PDF with PdfReader.
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import org.junit.Test;

import Main.Class1;

/** GETVERSION, 999 and 1000: the calls the front end makes before any tool. */
public class PageCountTest extends ToolTestBase {

	@Test
	public void versionIsPrintedWithoutAFile() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failing main call
		// cannot leave later tests printing into this buffer.
		java.io.PrintStream old = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true));
		try {
			Class1.main(new String[]{"GETVERSION"});
		} finally {
			System.setOut(old);
		}
		// String.matches needs the whole output to fit: a non-space first character, then a space
		// and a dotted number at the very end, so no trailing line break is allowed; the output
		// itself is the failure message.
		assertTrue(out.toString(), out.toString().matches("\\S.* \\d+\\.\\d+"));
	}

	@Test
	public void encryptedPdfGivesPageCountAndDecryptedCopy() throws Exception {
		String plain = letterPdf("plain.pdf", 3);
		String locked = path("locked.pdf");
		PdfEncryptor.encrypt(new PdfReader(plain), new FileOutputStream(locked),
				"user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, true);
		String copy = path("copy.pdf");

		String out = run("999", hex(locked), hex("owner"), hex(copy));

		// With the owner password the command prints the page count, 3, and then echoes the hex
		// path of the decrypted copy.
		assertEquals("3\n" + hex(copy) + "\n", out);
		PdfReader reader = new PdfReader(copy);
		assertFalse(reader.isEncrypted());
		assertEquals(3, reader.getNumberOfPages());
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		String plain = letterPdf("plain.pdf", 1);
		String locked = path("locked.pdf");
		PdfEncryptor.encrypt(new PdfReader(plain), new FileOutputStream(locked),
				"user".getBytes(), "owner".getBytes(), 0, true);

		assertTrue(run("999", hex(locked), hex("nope"), hex(path("copy.pdf"))).startsWith("Error Message:"));
	}

	@Test
	public void geometryOfEachPage() throws Exception {
		String file = pdf("two.pdf", PageSize.LETTER, PageSize.A4.rotate());

		String[] lines = run("1000", hex(file), hex("")).split("\n");

		assertEquals("2", lines[0]);
		assertEquals("612.0,792.0,0,0.0,612.0,0.0,792.0", lines[1]);
		assertEquals("595.0,842.0,90,0.0,595.0,0.0,842.0", lines[2]);
		// The count line, two page lines and one more line make four; split drops trailing empty
		// strings, so that fourth line is not empty.
		assertEquals(4, lines.length);
	}
}
