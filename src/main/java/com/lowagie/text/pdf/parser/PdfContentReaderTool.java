/*
 * Reads a PDF's pages in two ways. GetPageContents walks every page and appends one CSV line per
 * annotation (kind, page, object number, left, bottom, width, height) to m_cs_box_all, plus the
 * boxes the content stream processor reports. Action parses a newline-separated command, removes
 * listed annotations by object number, cuts byte ranges around listed operators out of page
 * content streams, and saves the result through a stamper. Cutting needs a fixed call order:
 * getContentBytesFromContentObject records each stream's object number and length,
 * ProcessAllPageStream fills m_All_Begin/m_All_End as offsets into the concatenated page bytes,
 * and SetContentBytesFromContentObject visits the same streams in the same order to map those
 * offsets back into each stream. All of this state lives in shared mutable fields, so an instance
 * handles one command at a time.
 */
package com.lowagie.text.pdf.parser;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ListIterator;

import zalnelix.Tool_Token;

/** This class is able to scan the contents of a PDF file, list the boxes of its annotations and content,
 *  and remove selected annotations and content.
 */
public class PdfContentReaderTool {
	/** this is the reader with the Pdf file */
	public PdfReader reader = null;
	/**
	 * CSV lines gathered by GetPageContents, one per box; m_cnt_all counts them.
	 */
	public String   m_cs_box_all = "";
	public int m_cnt_all = 0;
    /** this is the input with a command to process  */
	public String   inputData;
	public String   out;
	/** this is the tokenizer for the arguments of the command */
	public Tool_Token token = new Tool_Token();
	public String   csOriginalPDF = "";
	public String   csNewPDFPathName = "";
	/**
	 * When 0, Action has the token draw on every page's over-content before saving.
	 */
	public int      registerFlag = 0;
	/**
	 * Numbers of content-removal lines and annotation-removal lines that follow the command's
	 * header lines.
	 */
	public int      cntLines = 0, cntLineANs = 0;
	/**
	 * Page number of each content-removal line, and in m_cs_FPs the rest of that line: a comma
	 * list of operator end positions.
	 */
	public int[]    m_Pages = null;
	public String[] m_cs_FPs = null;
	/**
	 * Page number of each annotation-removal line, and in m_cs_ID_ANs a comma list of annotation
	 * object numbers.
	 */
	public int[]    m_PageANs = null;
	public String[] m_cs_ID_ANs = null;
	public int PTRSIZE = 3000;
	/**
	 * Start and inclusive end offsets of each range to cut, measured in the page's concatenated
	 * content bytes; RemoveAnnotations also reuses m_All_End for object numbers.
	 */
	public int[]    m_All_Begin = new int[PTRSIZE];
	public int[]    m_All_End = new int[PTRSIZE];
	/**
	 * The same ranges clipped to one stream and given in that stream's own offsets.
	 */
	public int[]    m_Each_Begin = new int[PTRSIZE];
	public int[]    m_Each_End = new int[PTRSIZE];
	public int      m_Each_cnt = 0;
	/**
	 * Capacity of m_Obj_ID and m_Obj_Len; raised only when a content array has more elements than
	 * this.
	 */
	public int OBJSIZE = 1500;
	public int[]    m_Obj_ID = new int[OBJSIZE];
	public int[]    m_Obj_Len = new int[OBJSIZE];
	/**
	 * m_Obj_cnt indexes the next stream while collecting and again while rewriting; m_Obj_count
	 * keeps the total after collecting.
	 */
	public int      m_Obj_cnt = 0;
	public int      m_Obj_count = 0;
	/**
	 * First and last offset of the current stream within the concatenated bytes.
	 */
	public int      m_N_Left = 0;
	public int      m_N_Right = 0;
	public int      m_Ptr_cnt = 0;
	/**
	 * Holds the two bytes just before an end position, which name the operator.
	 */
	public byte[] OpBytes = new byte[2];

	/**
	 * Parses page content in GetPageContents; its m_cs_box lines and m_cnt_box count are appended
	 * to this tool's totals.
	 */
	PdfContentStreamProcessor processor = new PdfContentStreamProcessor();
	/**
	 * Creates a new PdfContentReaderTool
	 *
	 * @param pdfReader this is the reader with the Pdf file 
	 */
	public PdfContentReaderTool(PdfReader pdfReader) 
	{
		// Only GetPageContents uses this reader; Action opens its own from the command.
		this.reader = pdfReader;
	}
	/** This method check if the character is in Whitespace category.
	 * 
	 * @param ch this is the character to check.
	 * @return boolean this method returns if the character is Whitespace or not.
	 */
	public boolean isWhitespace(int ch) 
	{
		// The six PDF whitespace bytes: NUL, tab, line feed, form feed, carriage return and space.
		if (ch == 0 || ch == 9 || ch == 10 || ch == 12 || ch == 13 || ch == 32) 
			return true;
		return false;
	}
	
	public void GetPageContents(int flag_delete_origin)
	{
		try
		{
			// Results are appended without a reset, so a second call repeats every line.
			if (flag_delete_origin != 1)
			    return;
			int cntPages = reader.getNumberOfPages();
			for (int pageNumber = 1; pageNumber <= cntPages; pageNumber++)
			{
				PdfDictionary pageDic = reader.getPageN(pageNumber);
				PdfDictionary resourcesDic = pageDic.getAsDict(PdfName.RESOURCES);
				PdfObject contentObject = pageDic.get(PdfName.CONTENTS);
				PdfArray annotsArray = pageDic.getAsArray(PdfName.ANNOTS);
				if (annotsArray != null)
				{
					String csAnnot = "";
					ListIterator iter = annotsArray.listIterator();
					while (iter.hasNext())
					{
						PdfObject obj = (PdfObject) iter.next();
						// The object number of this reference is what a later annotation-removal
						// line names.
						PRIndirectReference refObj = (PRIndirectReference) obj;
						PdfDictionary annot = (PdfDictionary)PdfReader.getPdfObject(obj);
						Rectangle box = PdfReader.getNormalizedRectangle(annot.getAsArray(PdfName.RECT));
						PdfName ST = annot.getAsName(PdfName.SUBTYPE);
						// Widget annotations, the form fields, are tagged FM and every other
						// annotation AN.
						String csSubtype = "AN";
						if (ST != null)
						{
							String subtype = ST.toString();
							if (subtype.compareToIgnoreCase("/Widget") == 0)
								csSubtype = "FM";
						}
		                // Example: a widget at object 12 on page 1 with rect [10 20 110 70] gives
		                // "FM,1,12,10.0,20.0,100.0,50.0".
		                csAnnot = csSubtype + "," + pageNumber + "," + refObj.getNumber() + "," + box.left() + "," + box.bottom() + "," + box.width() + "," + box.height() + "\n";
		                this.m_cs_box_all += csAnnot;
		                m_cnt_all++;
					}
				}
				if (contentObject != null)
				{
					// Restarts the object table so this page's streams are recorded from index 0.
					m_Obj_cnt = 0;
					byte[] bContent = getContentBytesFromContentObject(contentObject, null);
					processor.processContent(bContent, resourcesDic, pageNumber);
					if (processor.m_cnt_box > 0)
					{
					    m_cs_box_all += processor.m_cs_box;
					    m_cnt_all += processor.m_cnt_box;
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception discards everything gathered, earlier pages included.
			m_cs_box_all = "";
			m_cnt_all = 0;
		}
	}
	
	/**
	 * Extracts the raw bytes from a content object.
	 * @param contentObject an object that is potentially a stream or an array of streams
	 * @return the bytes from one or more content streams
	 * @throws IOException if content bytes can not be retrieved
	 */
	public byte[] getContentBytesFromContentObject(PdfObject contentObject, PRIndirectReference ref) throws IOException {
		byte[] result = null;
		switch (contentObject.type()){
			case PdfObject.INDIRECT:
				PRIndirectReference refInd = (PRIndirectReference) contentObject;
				PdfObject directObject = PdfReader.getPdfObject(refInd);
				// The reference is passed down so the stream case can record its object number.
				result = getContentBytesFromContentObject(directObject, refInd);
				break;
			case PdfObject.STREAM:
				PRStream stream = (PRStream) PdfReader.getPdfObject(contentObject);
				result = PdfReader.getStreamBytes(stream);
				// Object number and decoded length are stored in concatenation order;
				// SetObjectContentBytes later walks this table by the same order to find each
				// stream's bounds.
				m_Obj_ID[m_Obj_cnt] = ref.getNumber();
				m_Obj_Len[m_Obj_cnt] = result.length;
				m_Obj_cnt++;
				break;
			case PdfObject.ARRAY:
				ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
				PdfArray contentArray = (PdfArray) contentObject;
				ListIterator iter = contentArray.listIterator();
				// check if m_Obj_ID and m_Obj_Len have enough size to save data
				if (OBJSIZE < contentArray.size())
				{
					OBJSIZE = contentArray.size() + 1000;
					m_Obj_ID = new int[OBJSIZE];
					m_Obj_Len = new int[OBJSIZE];
				}
				while (iter.hasNext()){
					PdfObject element = (PdfObject) iter.next();
					allBytes.write(getContentBytesFromContentObject(element, null));
				}
				result = allBytes.toByteArray();
				break;
			default:
				// Any other object type, such as null or a dictionary, is rejected.
				throw new IllegalStateException("Unable to handle Content of type " + contentObject.getClass());
		}
		return result;
	}
	
   public PdfContentReaderTool(String inputData)
   {
       this.inputData = inputData;
   }

   public String Action()
   {
	   String csTmpLine = "";
	   this.m_Ptr_cnt = 0;
       try
       {
    	   // Restarts reading at the command's beginning; lines are read in order: source path,
    	   // target path, register flag, the two line counts, then the content lines and the
    	   // annotation lines.
    	   token.posNewline = 0;
           this.csOriginalPDF = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
           this.csNewPDFPathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
           this.registerFlag = Integer.parseInt(token.Token_Newline(inputData));
           this.cntLines = Integer.parseInt(token.Token_Newline(inputData));
           this.cntLineANs = Integer.parseInt(token.Token_Newline(inputData));
           if (cntLines > 0)
           {
               this.m_Pages = new int[cntLines];
               this.m_cs_FPs = new String[cntLines];
               for (int i = 0; i < cntLines; i++)
               {
                   csTmpLine = token.Token_Newline(inputData);
                   // The page number is read up to the first comma, and the substring from
                   // posComma keeps the remainder of the line.
                   token.posComma = 0;
	     	       m_Pages[i] = Integer.parseInt(token.Token_Comma(csTmpLine));
	     	       this.m_cs_FPs[i] = csTmpLine.substring(token.posComma);
               }
           }
           if (cntLineANs > 0)
           {
               this.m_PageANs = new int[cntLineANs];
               this.m_cs_ID_ANs = new String[cntLineANs];
               for (int i = 0; i < cntLineANs; i++)
               {
                   csTmpLine = token.Token_Newline(inputData);
                   token.posComma = 0;
	     	       m_PageANs[i] = Integer.parseInt(token.Token_Comma(csTmpLine));
	     	       this.m_cs_ID_ANs[i] = csTmpLine.substring(token.posComma);
               }
           }
           
           // read Original Pdf file
			this.reader = new PdfReader(csOriginalPDF);
			// Usage rights are dropped before editing, since the changed file would no longer
			// match them.
			reader.removeUsageRights();

			byte[] bContent = null;
			int cntPages = reader.getNumberOfPages();
			for (int pageNumber = 1; pageNumber <= cntPages; pageNumber++)
			{
				PdfDictionary pageDic = reader.getPageN(pageNumber);
				PdfObject contentObject = pageDic.get(PdfName.CONTENTS);
				// delete annotation first
				for (int i = 0; i < this.cntLineANs; i++)
				    if (m_PageANs[i] == pageNumber)
				    {
				    	// Annotations for this page are removed before its content is cut.
				    	PdfArray annotsArray = pageDic.getAsArray(PdfName.ANNOTS);
				        RemoveAnnotations(annotsArray, m_cs_ID_ANs[i]);
				    }
				// delete the listed content from the page streams
			for (int i = 0; i < this.cntLines; i++)
			if (m_Pages[i] == pageNumber)
				{
					// Bytes are read afresh for each line, so a later line for the same page sees
					// the content already cut by earlier lines.
					m_Obj_cnt = 0;
				    bContent = getContentBytesFromContentObject(contentObject, null);
					m_Obj_count = m_Obj_cnt;
				    ProcessAllPageStream(bContent, m_cs_FPs[i]);
					m_Obj_cnt = 0;
				    // Starting at -1 makes the first stream's left bound m_N_Right + 1 = 0.
				    m_N_Left = -1;
					m_N_Right = -1;
					SetContentBytesFromContentObject(contentObject, null);
				}
			}
			// Drops objects no longer referenced, such as the removed annotations.
			reader.removeUnusedObjects();
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(csNewPDFPathName));
			PdfContentByte cb = null;
			if (registerFlag == 0)
			for (int pageNumber = 1; pageNumber <= cntPages; pageNumber++)
			{
				  cb = stamper.getOverContent(pageNumber);
				  token.Add_PDFill_Watermark(reader, cb, pageNumber, 0, 0);
			}
			stamper.close();
			// "1" means success; any failure returns its message with an error prefix.
			return "1";
       }
       catch(Exception ex)
       {
           return "Error Message:" + ex.getMessage();
       }
   }

    public void RemoveAnnotations(PdfArray annotsArray, String cs_ID_ANs)
    {
		int sizeArray = 0;
		m_Ptr_cnt = 0;
		PdfObject obj = null;
		PRIndirectReference refObj = null;
		token.posComma = 0;
		// Reads every comma-separated object number into m_All_End.
		while(token.posComma < cs_ID_ANs.length())
		{
		    m_All_End[m_Ptr_cnt] = Integer.parseInt(token.Token_Comma(cs_ID_ANs));
		    m_Ptr_cnt++;
		}
		for (int i = 0; i < m_Ptr_cnt; i++)
		{
		    // The size is re-read on each pass because a removal shrinks the array; only the first
		    // match of each number is removed and numbers not found are ignored.
		    sizeArray = annotsArray.size();
		    for (int idx = 0; idx < sizeArray; idx++)
		    {
			    obj = annotsArray.getAsIndirectObject(idx);
			    refObj = (PRIndirectReference) obj;
		    	if (refObj.getNumber() == m_All_End[i])
		    	{
		    		annotsArray.getArrayList().remove(idx);
		    		break;
		    	}
		    }
		}
    }

	// Finds the start of each operator whose end position is listed in csPointers.
	byte[] ProcessAllPageStream(byte[] streamBytes, String csPointers)
	{
		int k = 0, lengthBytes0 = streamBytes.length;
		String csOp = "";
		this.m_Ptr_cnt = 0;
		token.posComma = 0;
		while(token.posComma < csPointers.length())
		{
		    // Each listed position is one past the operator's last byte, so it is decremented to
		    // point at that byte.
		    m_All_End[m_Ptr_cnt] = Integer.parseInt(token.Token_Comma(csPointers));
		    m_All_End[m_Ptr_cnt]--;
		    m_Ptr_cnt++;
		}
		int begin = 0, end = 0;
		for (int i = 0; i < m_Ptr_cnt; i++)
		{
	        // Example: for "...] TJ\n" with position p where byte p-1 is J, the end becomes p-1
	        // and these bytes read "TJ"; one-letter operators such as " l" are trimmed to "l".
	        OpBytes[0] = streamBytes[m_All_End[i] - 1];
		    OpBytes[1] = streamBytes[m_All_End[i]];
            csOp = new String(OpBytes);
            csOp = csOp.trim();
		    if (csOp.compareToIgnoreCase("TJ") == 0)
		    {
			    begin = m_All_End[i] - 2;
			    // Scans back to the previous CR or LF; the cut starts at that newline byte, so the
			    // line break after the operator survives.
			    for (k = begin; k > 0; k--)
			    {
				    end = k;
				    if (streamBytes[k] == '\r' || streamBytes[k] == '\n')
				    {
					     m_All_Begin[i] = end;
					     break;
				    }
			    }
	    	    // A line starting with "T*" keeps that operator and begins the removal after it.
	    	    if (streamBytes[m_All_Begin[i] + 1] == 'T' && streamBytes[m_All_Begin[i] + 2] == '*')
	    	    	m_All_Begin[i] = m_All_Begin[i] + 3;
		    }
		    else
			if (csOp.compareTo("Do") == 0)
			{
			    // The cut starts one byte before the XObject name's slash, so in "q /Im1 Do" the
			    // bytes " /Im1 Do" go.
			    begin = m_All_End[i] - 2;
			    for (k = begin; k > 0; k--)
			    {
				    end = k;
				    if (streamBytes[k] == '/')
				    {
					     m_All_Begin[i] = end - 1;
					     break;
				    }
			    }
			}
		    else
	     	if (csOp.compareTo("BI") == 0)
			{
			    m_All_Begin[i] = m_All_End[i] - 2;
				for (k = m_All_Begin[i] + 2; k < lengthBytes0 - 3; k++)
				{
		    	     if (streamBytes[k] == 'E' && streamBytes[k + 1] == 'I')
		              if (this.isWhitespace(streamBytes[k - 1]))
		    	       if (this.isWhitespace(streamBytes[k + 2]))
		    	       {
		    		      m_All_End[i] = k + 1;
		    		      break;
		    	       }
				}
			}
  		    else
			if (csOp.compareTo("re") == 0)
			{
			    // Rectangles are cut from the preceding newline, the same way as TJ.
			    begin = m_All_End[i] - 2;
			    for (k = begin; k > 0; k--)
			    {
				     end = k;
				     if (streamBytes[k] == '\r' || streamBytes[k] == '\n')
				     {
					     m_All_Begin[i] = end;
					     break;
				     }
			    }
			}
			else
    		if (csOp.compareTo("l") == 0 || csOp.compareTo("c") == 0 || csOp.compareTo("v") == 0 || csOp.compareTo("y") == 0)
			{
			    // Scanning back skips lines that end in another segment operator; on reaching a
			    // line ending in " m" the cut extends to the newline before it, so "\n0 0 m\n10 0
			    // l\n10 10 l" loses the whole subpath from its moveto.
			    begin = m_All_End[i] - 2;
			    for (k = begin; k > 0; k--)
			    {
				     end = k;
				     if (streamBytes[k] == '\r' || streamBytes[k] == '\n')
				     {
				          if (streamBytes[k - 2] == ' ' && (streamBytes[k - 1] == 'l' || streamBytes[k - 1] == 'c' || streamBytes[k - 1] == 'v' || streamBytes[k - 1] == 'y'))
				          {
				        	  continue;
				          }
				          else
				          if (streamBytes[k - 2] == ' ' && streamBytes[k - 1] == 'm')
				          {
				              for (int pp = k - 1; pp > 0; pp--)
				              {
				            	 if (streamBytes[pp] == '\r' || streamBytes[pp] == '\n')
				            	 {
			            			  m_All_Begin[i] = pp;
				            	 	  break;
				            	 }
				              }
     				          break;
				          }
				          m_All_Begin[i] = end;
				          break;
				     }
			    }
			}
		}
		// Results are left in m_All_Begin and m_All_End rather than returned.
		return null;
	}
	public void SetContentBytesFromContentObject(PdfObject contentObject, PRIndirectReference ref) throws IOException 
	{
		switch (contentObject.type()){
			case PdfObject.INDIRECT:
				PRIndirectReference refInd = (PRIndirectReference) contentObject;
				PdfObject directObject = PdfReader.getPdfObject(refInd);
				SetContentBytesFromContentObject(directObject, refInd);
				break;
			case PdfObject.STREAM:
				PRStream stream = (PRStream) PdfReader.getPdfObject(contentObject);
				SetObjectContentBytes(stream);
				// Advancing after each stream lets SetObjectContentBytes read the next recorded
				// length.
				m_Obj_cnt++;
				break;
			case PdfObject.ARRAY:
				PdfArray contentArray = (PdfArray) contentObject;
				ListIterator iter = contentArray.listIterator();
				while (iter.hasNext()){
					PdfObject element = (PdfObject) iter.next();
					SetContentBytesFromContentObject(element, null);
				}
				break;
			default:
				throw new IllegalStateException("Unable to handle Content of type " + contentObject.getClass());
		}
	}
	
	public void SetObjectContentBytes(PRStream stream) throws IOException
	{
	    byte[] streamBytes = PdfReader.getStreamBytes(stream);
		// Example: streams of lengths 100 and 50 get bounds 0..99 and then 100..149.
		m_N_Left = m_N_Right + 1;
		m_N_Right = m_N_Left + m_Obj_Len[m_Obj_cnt] - 1;
	    int adjLeft = 0, adjRight = 0, LenM1 = m_Obj_Len[m_Obj_cnt] - 1;
	    int II, cntDeletedBytes = 0;
	    m_Each_cnt = 0;
    	for (int i = 0; i < m_Ptr_cnt; i++)
    	{
    	    // Converts a global range to this stream's offsets and keeps it only if it overlaps;
    	    // range 90..120 in the second stream above clips to 0..20.
    	    adjLeft = m_All_Begin[i] - m_N_Left;
    	    adjRight = m_All_End[i] - m_N_Left;
    	    if (adjRight >= 0 && adjLeft <= LenM1)
    	    {
    			m_Each_Begin[m_Each_cnt] = Math.max(0, adjLeft);
    			m_Each_End[m_Each_cnt] = Math.min(adjRight, LenM1);
    			// A range that overlaps earlier ones, such as two operators on one line, is joined
    			// with them, so no byte is counted twice.
    			while (m_Each_cnt > 0 && m_Each_Begin[m_Each_cnt] <= m_Each_End[m_Each_cnt - 1] && m_Each_End[m_Each_cnt] >= m_Each_Begin[m_Each_cnt - 1])
    			{
    				m_Each_cnt--;
    				// The earlier range's bytes are taken off the count because the joined range
    				// is counted once below.
    				cntDeletedBytes -= m_Each_End[m_Each_cnt] - m_Each_Begin[m_Each_cnt] + 1;
    				m_Each_Begin[m_Each_cnt] = Math.min(m_Each_Begin[m_Each_cnt], m_Each_Begin[m_Each_cnt + 1]);
    				m_Each_End[m_Each_cnt] = Math.max(m_Each_End[m_Each_cnt], m_Each_End[m_Each_cnt + 1]);
    			}
    			cntDeletedBytes += m_Each_End[m_Each_cnt] - m_Each_Begin[m_Each_cnt] + 1;
    			m_Each_cnt++;
    	    }
    	}
	    if (m_Each_cnt > 0)
	    {
			// Only bytes outside the joined ranges are kept.
			int newLenBytes = m_Obj_Len[m_Obj_cnt] - cntDeletedBytes;
			byte[] NewBytes = new byte[newLenBytes];
			int cnt = 0, iBegin = 0, iEnd = 0, j = 0;
			// Copies the bytes outside the clipped ranges, which are assumed to be ascending
			// and are non-overlapping once joined, since their lengths were subtracted to size
			// NewBytes.
			for (j = 0; j <= m_Each_Begin[0] - 1; j++)
			{
				NewBytes[cnt] = streamBytes[j];
                cnt++;
			}
			// Copies the gaps between consecutive ranges.
			for (II = 0; II < m_Each_cnt - 1; II++)
			{
				iBegin = m_Each_End[II] + 1;
				iEnd = m_Each_Begin[II + 1] - 1;
				for (j = iBegin; j <= iEnd; j++)
				{
					NewBytes[cnt] = streamBytes[j];
    				cnt++;
				}
			}
			// Copies the tail after the last range.
			for (j = m_Each_End[m_Each_cnt - 1] + 1; j <= LenM1; j++)
			{
				NewBytes[cnt] = streamBytes[j];
				cnt++;
			}
			// Streams that no range touches keep their data unchanged.
			stream.setData(NewBytes);
	    }
	}
}
