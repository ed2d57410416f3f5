package com.lowagie.text.pdf.parser;

import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfStream;

/**
 * Callback interface that allows a client to override the handling of the Do operator.
 */
public interface XObjectDoHandler {
	/**
	 * Called in place of the default Do handling, with the XObject stream and its reference.
	 */
	public void handleXObject(PdfContentStreamProcessor processor, PdfStream xobjectStream, PdfIndirectReference refi);
}
