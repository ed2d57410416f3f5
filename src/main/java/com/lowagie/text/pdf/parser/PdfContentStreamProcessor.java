package com.lowagie.text.pdf.parser;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;

import java.util.ArrayList;
import java.util.HashMap;

/** Lists the content objects of a page that PdfContentReaderTool can cut out of the page stream:
 *  one line "TAG,page,P,left,bottom,width,height" for each text shown by Tj/TJ (TE), image (IM),
 *  form XObject (XO), rectangle (RE) and painted subpath (PA). P is the offset one past the
 *  operator's last byte in the bytes handed in; the box is in default user space.
 */
public class PdfContentStreamProcessor {
	public int      m_cnt_box = 0;
	public String   m_cs_box = "";

	int     m_page = 0;
	/** offset one past the operator being processed */
	int     m_op_end = 0;
	PdfDictionary m_resources = null;
	GraphicsState m_gs = new GraphicsState();
	ArrayList m_stack = new ArrayList();
	HashMap m_fonts = new HashMap();
	/** Do handlers by XObject subtype */
	HashMap m_handlers = new HashMap();
	float[] m_tm = IDENTITY;
	float[] m_tlm = IDENTITY;
	/** lines of the path being built; they are kept when it is painted */
	String  m_path_lines = "";
	int     m_path_cnt = 0;
	/** box of the current subpath, and the end of its last l/c/v/y (-1 for none) */
	float[] m_sub_box = null;
	int     m_sub_end = -1;
	float   m_cur_x = 0, m_cur_y = 0, m_start_x = 0, m_start_y = 0;

	static final float[] IDENTITY = {1, 0, 0, 1, 0, 0};

	public PdfContentStreamProcessor()
	{
		m_handlers.put(PdfName.IMAGE, new ImageDoHandler());
		m_handlers.put(PdfName.FORM, new FormDoHandler());
	}

	/** Lists the boxes of one page into m_cs_box and m_cnt_box; never throws. */
	public void processContent(byte[] contentBytes, PdfDictionary resources, int pageNumber)
	{
		m_cs_box = "";
		m_cnt_box = 0;
		m_page = pageNumber;
		m_resources = resources;
		m_gs = new GraphicsState();
		m_stack.clear();
		m_fonts.clear();
		m_tm = IDENTITY;
		m_tlm = IDENTITY;
		m_path_lines = "";
		m_path_cnt = 0;
		m_sub_box = null;
		m_sub_end = -1;
		try
		{
			PRTokeniser tokeniser = new PRTokeniser(contentBytes);
			PdfContentParser ps = new PdfContentParser(tokeniser);
			ArrayList operands = new ArrayList();
			while (ps.parse(operands).size() > 0)
			{
				// The parser leaves the operator as the last item. If the last item is not a
				// command, the stream ends in operands without an operator, and listing stops
				// there.
				PdfObject operator = (PdfObject) operands.get(operands.size() - 1);
				if (operator.type() != PdfContentParser.COMMAND_TYPE)
					break;
				// Read once the operator is parsed, so each line written for it, and the PA line
				// of a subpath whose last segment it is, carries the offset where this operator
				// ends.
				m_op_end = tokeniser.getFilePointer();
				try
				{
					InvokeOperator(operator.toString(), operands, contentBytes, tokeniser);
				}
				catch (Exception ex)
				{
					// a bad operator is skipped, the rest of the page is still listed
				}
			}
		}
		catch (Exception ex)
		{
			// the rest of an unreadable stream is left out; the lines found so far stay
		}
	}

	void InvokeOperator(String op, ArrayList ops, byte[] bytes, PRTokeniser tokeniser) throws Exception
	{
		if (op.equals("q"))
			m_stack.add(m_gs.Copy());
		else if (op.equals("Q"))
		{
			// A Q without a matching q is ignored rather than failing on an empty stack.
			if (m_stack.size() > 0)
				m_gs = (GraphicsState) m_stack.remove(m_stack.size() - 1);
		}
		else if (op.equals("cm"))
			m_gs.ctm = Multiply(GetMatrix(ops), m_gs.ctm);
		else if (op.equals("BT"))
		{
			// Matrices are only ever replaced by new arrays, never written into. That is what lets
			// IDENTITY, and matrices shared between state copies, be assigned directly.
			m_tm = IDENTITY;
			m_tlm = IDENTITY;
		}
		else if (op.equals("Tf"))
		{
			m_gs.font = GetFont((PdfName) ops.get(0));
			m_gs.fontSize = Num(ops, 1);
		}
		else if (op.equals("Tc"))
			m_gs.charSpace = Num(ops, 0);
		else if (op.equals("Tw"))
			m_gs.wordSpace = Num(ops, 0);
		else if (op.equals("Tz"))
			m_gs.scale = Num(ops, 0) / 100f;
		else if (op.equals("TL"))
			m_gs.leading = Num(ops, 0);
		else if (op.equals("Ts"))
			m_gs.rise = Num(ops, 0);
		else if (op.equals("Td"))
			MoveText(Num(ops, 0), Num(ops, 1));
		else if (op.equals("TD"))
		{
			// TD also sets the leading to minus its ty, so a later T* repeats the same line step.
			m_gs.leading = -Num(ops, 1);
			MoveText(Num(ops, 0), Num(ops, 1));
		}
		else if (op.equals("Tm"))
		{
			m_tlm = GetMatrix(ops);
			m_tm = m_tlm;
		}
		else if (op.equals("T*"))
			MoveText(0, -m_gs.leading);
		else if (op.equals("Tj") || op.equals("TJ"))
			ShowText((PdfObject) ops.get(0), true);
		else if (op.equals("'"))
		{
			// ' and " give no TE line but still move the text matrix, so later text boxes stay in
			// place.
			MoveText(0, -m_gs.leading);
			ShowText((PdfObject) ops.get(0), false);
		}
		else if (op.equals("\""))
		{
			// The operand order is word spacing, character spacing, then the string.
			m_gs.wordSpace = Num(ops, 0);
			m_gs.charSpace = Num(ops, 1);
			MoveText(0, -m_gs.leading);
			ShowText((PdfObject) ops.get(2), false);
		}
		else if (op.equals("m"))
		{
			// A subpath that got only an m has no segment and leaves no line.
			EndSubpath();
			m_start_x = m_cur_x = Num(ops, 0);
			m_start_y = m_cur_y = Num(ops, 1);
		}
		else if (op.equals("l"))
			AddSegment(new float[]{m_cur_x, m_cur_y, Num(ops, 0), Num(ops, 1)});
		else if (op.equals("c"))
			AddSegment(new float[]{m_cur_x, m_cur_y, Num(ops, 0), Num(ops, 1), Num(ops, 2), Num(ops, 3), Num(ops, 4), Num(ops, 5)});
		else if (op.equals("v"))
			AddSegment(new float[]{m_cur_x, m_cur_y, m_cur_x, m_cur_y, Num(ops, 0), Num(ops, 1), Num(ops, 2), Num(ops, 3)});
		else if (op.equals("y"))
			AddSegment(new float[]{m_cur_x, m_cur_y, Num(ops, 0), Num(ops, 1), Num(ops, 2), Num(ops, 3), Num(ops, 2), Num(ops, 3)});
		else if (op.equals("h"))
		{
			EndSubpath();
			m_cur_x = m_start_x;
			m_cur_y = m_start_y;
		}
		else if (op.equals("re"))
		{
			// Each re is a subpath of its own. It gives one RE line at the re's offset, held with
			// the path until painting, and the current point moves to the rectangle's origin.
			EndSubpath();
			float x = Num(ops, 0), y = Num(ops, 1), w = Num(ops, 2), h = Num(ops, 3);
			float[] box = NewBox();
			AddPoint(box, m_gs.ctm, x, y);
			AddPoint(box, m_gs.ctm, x + w, y);
			AddPoint(box, m_gs.ctm, x + w, y + h);
			AddPoint(box, m_gs.ctm, x, y + h);
			m_path_lines += GetLine("RE", m_op_end, box);
			m_path_cnt++;
			m_start_x = m_cur_x = x;
			m_start_y = m_cur_y = y;
		}
		else if (op.equals("S") || op.equals("s") || op.equals("f") || op.equals("F") || op.equals("f*")
				|| op.equals("B") || op.equals("B*") || op.equals("b") || op.equals("b*"))
		{
			EndSubpath();
			// The lines of a path reach the listing only when it is painted, all at once.
			m_cs_box += m_path_lines;
			m_cnt_box += m_path_cnt;
			m_path_lines = "";
			m_path_cnt = 0;
		}
		else if (op.equals("n"))
		{
			// a path ended without painting (a clip) is not listed
			m_sub_box = null;
			m_path_lines = "";
			m_path_cnt = 0;
		}
		else if (op.equals("Do"))
		{
			// A missing XObject resource or name throws here, and processContent skips just this
			// operator.
			PdfDictionary xobjects = m_resources.getAsDict(PdfName.XOBJECT);
			PdfObject obj = xobjects.get((PdfName) ops.get(0));
			PdfStream stream = (PdfStream) PdfReader.getPdfObject(obj);
			PdfIndirectReference ref = null;
			if (obj instanceof PdfIndirectReference)
				ref = (PdfIndirectReference) obj;
			// Subtypes without a handler are passed over without a line.
			XObjectDoHandler handler = (XObjectDoHandler) m_handlers.get(stream.getAsName(PdfName.SUBTYPE));
			if (handler != null)
				handler.handleXObject(this, stream, ref);
		}
		else if (op.equals("BI"))
		{
			// An inline image is listed at the offset after BI, as the CTM's unit square.
			AddUnitSquare("IM");
			// skip the image data up to the EI that has white space on both sides
			int k;
			// Starting after BI keeps k - 1 inside the array. With no match, k stops at length -
			// 2, the seek lands at the end and parsing stops.
			for (k = m_op_end + 1; k < bytes.length - 2; k++)
			{
				if (bytes[k] == 'E' && bytes[k + 1] == 'I' && PRTokeniser.isWhitespace(bytes[k - 1]) && PRTokeniser.isWhitespace(bytes[k + 2]))
					break;
			}
			// Parsing resumes just past EI, so the image data is never read as operators.
			tokeniser.seek(k + 2);
		}
	}

	/** Shows a string (Tj, ', ") or an array (TJ) and moves the text matrix past it. */
	void ShowText(PdfObject text, boolean listed)
	{
		float tx = 0;
		if (text.isArray())
		{
			ArrayList items = ((PdfArray) text).getArrayList();
			for (int i = 0; i < items.size(); i++)
			{
				PdfObject item = (PdfObject) items.get(i);
				// TJ numbers are thousandths of the font size and move left. For example, -250 at
				// size 20 and scale 1 widens the text by 5.
				if (item.isNumber())
					tx -= ((PdfNumber) item).floatValue() / 1000f * m_gs.fontSize * m_gs.scale;
				else
					tx += GetTextWidth(((PdfString) item).getBytes());
			}
		}
		else
			tx = GetTextWidth(((PdfString) text).getBytes());

		if (listed)
		{
			// Without a font the box has zero height.
			float ascent = 0, descent = 0;
			if (m_gs.font != null)
			{
				ascent = m_gs.font.ascent * m_gs.fontSize / 1000f;
				descent = m_gs.font.descent * m_gs.fontSize / 1000f;
			}
			// This goes from text space to default user space: the text matrix first, then the
			// CTM.
			float[] m = Multiply(m_tm, m_gs.ctm);
			float[] box = NewBox();
			AddPoint(box, m, 0, m_gs.rise + descent);
			AddPoint(box, m, tx, m_gs.rise + descent);
			AddPoint(box, m, tx, m_gs.rise + ascent);
			AddPoint(box, m, 0, m_gs.rise + ascent);
			AddLine("TE", box);
		}
		// The advance is applied in text space, so it follows any rotation or scale of Tm.
		m_tm = Multiply(new float[]{1, 0, 0, 1, tx, 0}, m_tm);
	}

	/** The advance of the string's glyphs in text space. */
	float GetTextWidth(byte[] b)
	{
		FontInfo font = m_gs.font;
		// Codes of Type0 fonts are read as two bytes. An odd last byte is dropped by the loop
		// bound.
		int step = (font != null && font.cidWidths != null) ? 2 : 1;
		float tx = 0;
		for (int i = 0; i + step <= b.length; i += step)
		{
			int code = (step == 1) ? (b[i] & 0xff) : ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
			float w0 = (font == null) ? 0 : font.GetWidth(code) / 1000f;
			float spacing = m_gs.charSpace;
			// Word spacing applies only to the single-byte code 32.
			if (step == 1 && code == 32)
				spacing += m_gs.wordSpace;
			// Example: "Hello" in Helvetica at 20 with no spacing sums widths 2278, giving 45.56.
			tx += (w0 * m_gs.fontSize + spacing) * m_gs.scale;
		}
		return tx;
	}

	void MoveText(float tx, float ty)
	{
		m_tlm = Multiply(new float[]{1, 0, 0, 1, tx, ty}, m_tlm);
		m_tm = m_tlm;
	}

	/** Reads the widths of a font of the page's resources, once per name. */
	FontInfo GetFont(PdfName name)
	{
		// Fonts are cached per resource name, failed ones included, so a bad font is read once per
		// page.
		FontInfo font = (FontInfo) m_fonts.get(name);
		if (font != null)
			return font;
		font = new FontInfo();
		try
		{
			PdfObject obj = m_resources.getAsDict(PdfName.FONT).get(name);
			PdfDictionary dic = (PdfDictionary) PdfReader.getPdfObject(obj);
			if (PdfName.TYPE0.equals(dic.getAsName(PdfName.SUBTYPE)))
			{
				PdfDictionary cid = dic.getAsArray(PdfName.DESCENDANTFONTS).getAsDict(0);
				font.cidWidths = new HashMap();
				PdfNumber dw = cid.getAsNumber(PdfName.DW);
				if (dw != null)
					font.dw = dw.floatValue();
				PdfArray w = cid.getAsArray(PdfName.W);
				// /W holds "c [w1 w2 ...]" and "c1 c2 w" groups. [10 [500 600] 20 22 700] gives 10
				// and 11 widths 500 and 600, and 20 to 22 width 700. The k increments plus the
				// loop's skip the whole group.
				for (int k = 0; w != null && k < w.size(); k++)
				{
					int c1 = w.getAsNumber(k).intValue();
					PdfArray list = w.getAsArray(k + 1);
					if (list != null)
					{
						for (int j = 0; j < list.size(); j++)
							font.cidWidths.put(new Integer(c1 + j), new Float(list.getAsNumber(j).floatValue()));
						k++;
					}
					else
					{
						int c2 = w.getAsNumber(k + 1).intValue();
						float width = w.getAsNumber(k + 2).floatValue();
						for (int c = c1; c <= c2; c++)
							font.cidWidths.put(new Integer(c), new Float(width));
						k += 2;
					}
				}
				PdfDictionary fd = cid.getAsDict(PdfName.FONTDESCRIPTOR);
				if (fd != null && fd.getAsNumber(PdfName.ASCENT) != null)
					font.ascent = fd.getAsNumber(PdfName.ASCENT).floatValue();
				if (fd != null && fd.getAsNumber(PdfName.DESCENT) != null)
					font.descent = fd.getAsNumber(PdfName.DESCENT).floatValue();
			}
			else
			{
				// Only an indirect font reference gets past this cast. A direct dictionary throws,
				// and the font keeps no widths.
				BaseFont bf = BaseFont.createFont((PRIndirectReference) obj);
				font.widths = bf.getWidths();
				// Both values are in 1000 units, matching the divisions in ShowText.
				font.ascent = bf.getFontDescriptor(BaseFont.ASCENT, 1000);
				font.descent = bf.getFontDescriptor(BaseFont.DESCENT, 1000);
			}
		}
		catch (Exception ex)
		{
			// an unreadable font gives text boxes without width or height
		}
		m_fonts.put(name, font);
		return font;
	}

	/** Adds a straight or Bezier segment (start point first) to the current subpath. */
	void AddSegment(float[] pts)
	{
		if (m_sub_box == null)
		{
			m_sub_box = NewBox();
			// The first segment also adds the subpath's start point.
			AddPoint(m_sub_box, m_gs.ctm, m_cur_x, m_cur_y);
		}
		if (pts.length == 4)
			AddPoint(m_sub_box, m_gs.ctm, pts[2], pts[3]);
		else
		{
			// the curve's box, from points along it
			for (int i = 1; i <= 32; i++)
			{
				// t runs from 1/32 to 1; t = 0 is the start point already in the box. Only points
				// on the curve enter the box, never its control points.
				float t = i / 32f, s = 1 - t;
				float b0 = s * s * s, b1 = 3 * s * s * t, b2 = 3 * s * t * t, b3 = t * t * t;
				AddPoint(m_sub_box, m_gs.ctm, b0 * pts[0] + b1 * pts[2] + b2 * pts[4] + b3 * pts[6],
						b0 * pts[1] + b1 * pts[3] + b2 * pts[5] + b3 * pts[7]);
			}
		}
		m_cur_x = pts[pts.length - 2];
		m_cur_y = pts[pts.length - 1];
		// The PA line carries the end of the subpath's latest segment.
		m_sub_end = m_op_end;
	}

	/** Keeps the current subpath's line, at its last l/c/v/y, until the path is painted. */
	void EndSubpath()
	{
		if (m_sub_box != null && m_sub_end >= 0)
		{
			m_path_lines += GetLine("PA", m_sub_end, m_sub_box);
			m_path_cnt++;
		}
		m_sub_box = null;
		m_sub_end = -1;
	}

	/** Lists the unit square through the CTM, the place of an image. */
	void AddUnitSquare(String tag)
	{
		float[] box = NewBox();
		AddPoint(box, m_gs.ctm, 0, 0);
		AddPoint(box, m_gs.ctm, 1, 0);
		AddPoint(box, m_gs.ctm, 1, 1);
		AddPoint(box, m_gs.ctm, 0, 1);
		AddLine(tag, box);
	}

	void AddLine(String tag, float[] box)
	{
		m_cs_box += GetLine(tag, m_op_end, box);
		m_cnt_box++;
	}

	String GetLine(String tag, int end, float[] box)
	{
		return tag + "," + m_page + "," + end + "," + box[0] + "," + box[1] + "," + (box[2] - box[0]) + "," + (box[3] - box[1]) + "\n";
	}

	static float[] NewBox()
	{
		// The box starts inverted, so the first AddPoint sets all four sides.
		return new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
	}

	/** Widens box {left, bottom, right, top} by the point (x, y) through matrix m. */
	static void AddPoint(float[] box, float[] m, float x, float y)
	{
		// The point is taken as the row vector [x y 1] times the matrix.
		float px = m[0] * x + m[2] * y + m[4];
		float py = m[1] * x + m[3] * y + m[5];
		box[0] = Math.min(box[0], px);
		box[1] = Math.min(box[1], py);
		box[2] = Math.max(box[2], px);
		box[3] = Math.max(box[3], py);
	}

	/** m1 x m2, for matrices [a b c d e f] as in the content stream. */
	static float[] Multiply(float[] m1, float[] m2)
	{
		// m1 is applied first. For cm, the new matrix comes before the old CTM: "2 0 0 2 10 0 cm"
		// on identity maps x to 2x + 10.
		return new float[]{
			m1[0] * m2[0] + m1[1] * m2[2],
			m1[0] * m2[1] + m1[1] * m2[3],
			m1[2] * m2[0] + m1[3] * m2[2],
			m1[2] * m2[1] + m1[3] * m2[3],
			m1[4] * m2[0] + m1[5] * m2[2] + m2[4],
			m1[4] * m2[1] + m1[5] * m2[3] + m2[5]};
	}

	static float[] GetMatrix(ArrayList ops)
	{
		return new float[]{Num(ops, 0), Num(ops, 1), Num(ops, 2), Num(ops, 3), Num(ops, 4), Num(ops, 5)};
	}

	static float Num(ArrayList ops, int i)
	{
		return ((PdfNumber) ops.get(i)).floatValue();
	}

	/** The part of the graphics state that q and Q keep. */
	static class GraphicsState
	{
		float[] ctm = IDENTITY;
		FontInfo font = null;
		float fontSize = 0, charSpace = 0, wordSpace = 0, scale = 1, leading = 0, rise = 0;

		GraphicsState Copy()
		{
			GraphicsState gs = new GraphicsState();
			// The ctm array is shared by both copies. This holds only because cm replaces the
			// array rather than changing it.
			gs.ctm = ctm;
			gs.font = font;
			gs.fontSize = fontSize;
			gs.charSpace = charSpace;
			gs.wordSpace = wordSpace;
			gs.scale = scale;
			gs.leading = leading;
			gs.rise = rise;
			return gs;
		}
	}

	/** Glyph widths (1000 units) by code: one byte for simple fonts, two for Type0 fonts. */
	static class FontInfo
	{
		int[] widths = null;
		HashMap cidWidths = null;
		float dw = 1000;
		float ascent = 0, descent = 0;

		float GetWidth(int code)
		{
			if (cidWidths != null)
			{
				Float w = (Float) cidWidths.get(new Integer(code));
				// Codes not in /W take /DW, else 1000.
				return (w == null) ? dw : w.floatValue();
			}
			return (widths == null) ? 0 : widths[code];
		}
	}

	/** Do of an image XObject: the unit square through the CTM. */
	static class ImageDoHandler implements XObjectDoHandler
	{
		public void handleXObject(PdfContentStreamProcessor processor, PdfStream xobjectStream, PdfIndirectReference refi)
		{
			processor.AddUnitSquare("IM");
		}
	}

	/** Do of a form XObject: its /BBox through its /Matrix and the CTM, as one box. */
	static class FormDoHandler implements XObjectDoHandler
	{
		public void handleXObject(PdfContentStreamProcessor processor, PdfStream xobjectStream, PdfIndirectReference refi)
		{
			PdfArray bbox = xobjectStream.getAsArray(PdfName.BBOX);
			PdfArray matrix = xobjectStream.getAsArray(PdfName.MATRIX);
			// /Matrix maps form space first, then the CTM. The form's own content is not read;
			// only its box is listed.
			float[] m = processor.m_gs.ctm;
			if (matrix != null)
			{
				float[] fm = new float[6];
				for (int i = 0; i < 6; i++)
					fm[i] = matrix.getAsNumber(i).floatValue();
				m = Multiply(fm, m);
			}
			// A form without /BBox throws, and the Do is skipped.
			float x1 = bbox.getAsNumber(0).floatValue(), y1 = bbox.getAsNumber(1).floatValue();
			float x2 = bbox.getAsNumber(2).floatValue(), y2 = bbox.getAsNumber(3).floatValue();
			float[] box = NewBox();
			AddPoint(box, m, x1, y1);
			AddPoint(box, m, x2, y1);
			AddPoint(box, m, x2, y2);
			AddPoint(box, m, x1, y2);
			processor.AddLine("XO", box);
		}
	}
}
