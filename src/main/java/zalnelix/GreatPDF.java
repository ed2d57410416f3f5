/*
 * Post-processes an existing PDF according to an instruction string split into lines and commas.
 * Action reads, in order, the input path, the output path, a merge mode, a file to merge and five
 * option lines, and splits each option line into document-info, security, viewer, presentation and
 * rotate/crop fields. It then optionally merges the second file before or after the input in
 * memory, rewrites page rotation and crop boxes, and opens a PdfStamper on the output path. The
 * stamper gets info, encryption, viewer preferences and page transitions before close writes the
 * file.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfRectangle;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfTransition;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class GreatPDF {
	
	String inputData;
	String m_TmpPDFNamewithPath = "";
	String m_FilePathName = "";
	/**
	 * A value of 2 merges the second file before the input and 3 merges it after; any other value
	 * merges nothing.
	 */
	int flagEXIST_PDF = 0;
	String m_cs_pend_filename = "";

	String m_PDF_Option_1, m_PDF_Option_2, m_PDF_Option_3, m_PDF_Option_4, m_PDF_Option_5;
	String outputData;
	
	/**
	 * Counted after any merge. SetPresentation loops over it, so Action must set it before that
	 * call.
	 */
	int cntPages;

	// All PDF PROPERTY....
	int flagUSEDESCRIPT;
	
	String csTITLE;
	String csAUTHOR;
	String csSUBJECT;
	String csKEYWORD;
	String csCREATIONDATE;
	String csCREATOR;
	String csPRODUCER;
	String csPDFVERSION;
	
	int flagUSESECURITY;
	int flagBIT128;
	/**
	 * Read raw, without Process_Int_to_Unicode; SetPassWord treats each of its characters as one
	 * permission switch.
	 */
	String csOptions;
	String csUSER_PASSWORD;
	String csOWNER_PASSWORD;
	
	int flagUSEVIEW;
	int flagLAYOUT;
	int flagDISPLAY;
	int flagHIDETOOLBAR;
	int flagHIDEMENUBAR;
	int flagHIDEWINDOWUI;
	int flagFITWINDOW;
	int flagCENTERWINDOW;
	int flagEXITFULL;
	
	int flagUSEPRESENT;
	int flagDISPLAYTIME;
	int flagTRANS_TYPE;
	int flagTRANS_TIME;
	
	int flagUSEROTATECROP;
	int m_rotate_degree;
	/**
	 * Margins in points from each page edge; only positive values start cropping.
	 */
	float m_Crop_Left, m_Crop_Right, m_Crop_Bottom, m_Crop_Top;
	
	
	public GreatPDF(String inputData) 
	{
		this.inputData = inputData;
	}

	/**
	 * Returns "1" once the output file is written, or "Error Message:" plus the message for
	 * failures inside the try. A malformed number in the header or option lines is parsed before
	 * the try, so its NumberFormatException propagates.
	 */
	public String Action() 
	{
		outputData = "";

		Tool_Token token = new Tool_Token();

		// Every value is taken by position, so the nine Token_Newline calls must keep this order
		// after posNewline is reset to 0.
		token.posNewline = 0;
		m_TmpPDFNamewithPath = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		m_FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		
		flagEXIST_PDF = Integer.parseInt(token.Token_Newline(inputData));
		m_cs_pend_filename = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		
		m_PDF_Option_1 = token.Token_Newline(inputData);
		m_PDF_Option_2 = token.Token_Newline(inputData);
		m_PDF_Option_3 = token.Token_Newline(inputData);
		m_PDF_Option_4 = token.Token_Newline(inputData);
		m_PDF_Option_5 = token.Token_Newline(inputData);

		// Each option line is read from posComma 0, which is why the position is reset before
		// every line below; the comma fields within a line are also positional.
		token.posComma = 0;

	//DOC PROPERTY....
		flagUSEDESCRIPT = Integer.parseInt(token.Token_Comma(m_PDF_Option_1));
		
		csTITLE = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csAUTHOR = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csSUBJECT = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csKEYWORD = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csCREATIONDATE = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csCREATOR = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csPRODUCER = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));
		csPDFVERSION = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_1));

		token.posComma = 0;

	//SECURITY PROPERTY....
		flagUSESECURITY = Integer.parseInt(token.Token_Comma(m_PDF_Option_2));
		
		flagBIT128 = Integer.parseInt(token.Token_Comma(m_PDF_Option_2));
		
		csOptions = token.Token_Comma(m_PDF_Option_2);
		
		csUSER_PASSWORD = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_2));
		csOWNER_PASSWORD = token.Process_Int_to_Unicode(token.Token_Comma(m_PDF_Option_2));

		token.posComma = 0;

	//VIEW PROPERTY....
		flagUSEVIEW = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		
		flagLAYOUT = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagDISPLAY = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagHIDETOOLBAR = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagHIDEMENUBAR = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagHIDEWINDOWUI = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagFITWINDOW = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagCENTERWINDOW = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));
		flagEXITFULL = Integer.parseInt(token.Token_Comma(m_PDF_Option_3));

		token.posComma = 0;
		
	//PRESENT PROPERTY....
		flagUSEPRESENT = Integer.parseInt(token.Token_Comma(m_PDF_Option_4));

		flagDISPLAYTIME = Integer.parseInt(token.Token_Comma(m_PDF_Option_4));
		flagTRANS_TYPE = Integer.parseInt(token.Token_Comma(m_PDF_Option_4));
		flagTRANS_TIME = Integer.parseInt(token.Token_Comma(m_PDF_Option_4));

		token.posComma = 0;
	//ROTATE and CROP PROPERTY....
		flagUSEROTATECROP = Integer.parseInt(token.Token_Comma(m_PDF_Option_5));

		m_rotate_degree = Integer.parseInt(token.Token_Comma(m_PDF_Option_5)); 
		m_Crop_Left = Float.parseFloat(token.Token_Comma(m_PDF_Option_5));
		m_Crop_Right = Float.parseFloat(token.Token_Comma(m_PDF_Option_5));
		m_Crop_Bottom = Float.parseFloat(token.Token_Comma(m_PDF_Option_5));
		m_Crop_Top = Float.parseFloat(token.Token_Comma(m_PDF_Option_5));

		try 
		{
			PdfReader reader = new PdfReader(m_TmpPDFNamewithPath);
			
			// The merge is written to memory, and the reader is replaced with one over those
			// bytes. This lets the page count, rotation, crop and stamper all see the combined
			// document.
			if (flagEXIST_PDF == 2 || flagEXIST_PDF == 3)	//merge with the pend file
			{
				PdfReader reader2 = new PdfReader(m_cs_pend_filename);

				ByteArrayOutputStream baos_tmp = new ByteArrayOutputStream();
				PdfCopyFields copy = new PdfCopyFields(baos_tmp);

				if (flagEXIST_PDF == 2)   //pend file first
				{
					copy.addDocument(reader2);
					copy.addDocument(reader);
				}
				else  //pend file last
				{
					copy.addDocument(reader);
					copy.addDocument(reader2);
				}
				copy.close();

				reader = new PdfReader(baos_tmp.toByteArray());

			}

			cntPages = reader.getNumberOfPages();
			
			if (flagUSEROTATECROP == 1)
			{
				// A degree of 0 or less leaves each page's own /Rotate unchanged, while a positive
				// value replaces it on every page.
				if (m_rotate_degree > 0)
				{
					for (int i = 1; i <= cntPages; i++)
					{
						reader.getPageN(i).put(PdfName.ROTATE, new PdfNumber(m_rotate_degree));
					}
				}

				// Example: a 612×792 page with left and right of 36 and bottom and top of 72 gets
				// a crop box from (36,72) to (576,720).
				if (m_Crop_Left > 0 || m_Crop_Right > 0 || m_Crop_Bottom > 0 || m_Crop_Top > 0)
				{
					for (int i = 1; i <= cntPages; i++)
					{
						Rectangle rect0 = reader.getPageSize(i);
						float W0 = rect0.width(); float H0 = rect0.height();

						float llx = m_Crop_Left;
						float lly = m_Crop_Bottom;
						float urx = W0 - m_Crop_Right;
						float ury = H0 - m_Crop_Top;

						// A page whose margins overlap is left uncropped; for example, left 400
						// and right 300 on a 612-wide page give urx 312, which is below llx 400.
						if (llx < urx && lly < ury)
						{
							Rectangle cropBox = new Rectangle(llx, lly, urx, ury);
							reader.getPageN(i).put(PdfName.CROPBOX, new PdfRectangle(cropBox));
						}
					}
				}
				
			}

			PdfStamper stamp = null;

			// Only the first character of csPDFVERSION is passed; an empty string gives '\0',
			// which keeps the reader's version.
			stamp = new PdfStamper(reader, new FileOutputStream(m_FilePathName), csPDFVERSION.length() > 0 ? csPDFVERSION.charAt(0) : '\0');

			// Producer is written whatever flagUSEDESCRIPT holds, while the other info entries are
			// written only when it is 1.
			HashMap hm = reader.getInfo();
			if (flagUSEDESCRIPT == 1)
			{
				hm.put("Title", csTITLE);
				hm.put("Author", csAUTHOR);
				hm.put("Subject", csSUBJECT);
				hm.put("Keywords", csKEYWORD);
				hm.put("CreationDate", csCREATIONDATE);
				hm.put("Creator", csCREATOR);
			}
			hm.put("Producer", csPRODUCER);

			stamp.setMoreInfo(hm);

			// All three must run before close, which writes the output with their settings.
			SetPassWord(stamp);
			SetViewerPreferences(stamp);
			SetPresentation(stamp);
			
			stamp.close();
			
			return "1";
		}
		catch (Exception e) 
		{
			return "Error Message:" + e.getMessage();
		}
	}
	
	/**
	 * Sets user and owner passwords with a permission mask, using 128-bit strength when flagBIT128
	 * is 1 and 40-bit otherwise. Any exception reaches Action's catch.
	 */
	public void SetPassWord(PdfStamper stamp) throws Exception
	{
		if (flagUSESECURITY == 0) return;
		
		boolean use128bit = false;
		if (flagBIT128 == 1) use128bit = true;
		
		// Position i of csOptions controls permit[i], so csOptions holds at most eight
		// characters. A ninth character throws before setEncryption is reached, and Action
		// returns the error.
		int[] permit = {
				PdfWriter.ALLOW_PRINTING,
				PdfWriter.ALLOW_MODIFY_CONTENTS,
				PdfWriter.ALLOW_COPY,
				PdfWriter.ALLOW_MODIFY_ANNOTATIONS,
				PdfWriter.ALLOW_FILL_IN,
				PdfWriter.ALLOW_SCREENREADERS,
				PdfWriter.ALLOW_ASSEMBLY,
				PdfWriter.ALLOW_DEGRADED_PRINTING
				};
					
		// Example: csOptions "10100000" gives ALLOW_PRINTING | ALLOW_COPY, and an empty string
		// permits nothing.
		int permissions = 0;
		
		// each character of the option string enables the matching permission unless it is '0'
		for (int i = 0; i < csOptions.length(); i++)
				permissions = permissions | (csOptions.charAt(i) == '0' ? 0 : permit[i]);
		
		stamp.setEncryption(use128bit, csUSER_PASSWORD, csOWNER_PASSWORD, permissions);
	}
	
	/**
	 * Combines four groups (layout, page mode, hidden UI, window fit and exit mode) into one mask,
	 * and a group value outside its listed range adds no bit for that group.
	 */
	public void SetViewerPreferences(PdfStamper stamp)
	{
		if (flagUSEVIEW == 0) return;
		
		int viewPrefer = 0;
		
		// page layout
		if (flagLAYOUT == 0) viewPrefer |= PdfWriter.PageLayoutSinglePage;
		else if (flagLAYOUT == 1) viewPrefer |= PdfWriter.PageLayoutOneColumn; 
		else if (flagLAYOUT == 2) viewPrefer |= PdfWriter.PageLayoutTwoColumnLeft; 
		else if (flagLAYOUT == 3) viewPrefer |= PdfWriter.PageLayoutTwoColumnRight; 
		
		// page mode
		if (flagDISPLAY == 0) viewPrefer |= PdfWriter.PageModeUseNone; 
		else if (flagDISPLAY == 1) viewPrefer |= PdfWriter.PageModeUseOutlines;
		else if (flagDISPLAY == 2) viewPrefer |= PdfWriter.PageModeUseThumbs; 
		else if (flagDISPLAY == 3) viewPrefer |= PdfWriter.PageModeFullScreen; 
		
		// hide toolbar, menubar, window UI
		if (flagHIDETOOLBAR == 1) viewPrefer |= PdfWriter.HideToolbar; 
		if (flagHIDEMENUBAR == 1) viewPrefer |= PdfWriter.HideMenubar; 
		if (flagHIDEWINDOWUI == 1) viewPrefer |= PdfWriter.HideWindowUI; 
		
		// fit window, center window
		if (flagFITWINDOW == 1) viewPrefer |= PdfWriter.FitWindow; 
		if (flagCENTERWINDOW == 1) viewPrefer |= PdfWriter.CenterWindow;
		
		// page mode after leaving full screen
		if (flagEXITFULL == 0) viewPrefer |= PdfWriter.NonFullScreenPageModeUseNone; 
		else if (flagEXITFULL == 1) viewPrefer |= PdfWriter.NonFullScreenPageModeUseOutlines; 
		else if (flagEXITFULL == 2) viewPrefer |= PdfWriter.NonFullScreenPageModeUseThumbs; 
		
		stamp.setViewerPreferences(viewPrefer);
	}
	
	/**
	 * Applies one transition and one display duration, both in seconds, to every page from 1 to
	 * cntPages; flagTRANS_TIME sets the transition length and flagDISPLAYTIME sets how long each
	 * page shows.
	 */
	public void SetPresentation(PdfStamper stamp)
	{
		// type stays 0 when flagTRANS_TYPE is outside 0–15.
		int type = 0;
		if (flagUSEPRESENT == 0) return;
		
		// map the option index to a PdfTransition type
		if (flagTRANS_TYPE == 0) type = PdfTransition.BLINDH;
		else if (flagTRANS_TYPE == 1) type = PdfTransition.BLINDV;
		else if (flagTRANS_TYPE == 2) type = PdfTransition.BTWIPE;
		else if (flagTRANS_TYPE == 3) type = PdfTransition.DGLITTER;
		else if (flagTRANS_TYPE == 4) type = PdfTransition.DISSOLVE;
		else if (flagTRANS_TYPE == 5) type = PdfTransition.INBOX;
		else if (flagTRANS_TYPE == 6) type = PdfTransition.LRGLITTER;
		else if (flagTRANS_TYPE == 7) type = PdfTransition.LRWIPE;
		else if (flagTRANS_TYPE == 8) type = PdfTransition.OUTBOX;
		else if (flagTRANS_TYPE == 9) type = PdfTransition.RLWIPE;
		else if (flagTRANS_TYPE == 10) type = PdfTransition.SPLITHIN;
		else if (flagTRANS_TYPE == 11) type = PdfTransition.SPLITHOUT;
		else if (flagTRANS_TYPE == 12) type = PdfTransition.SPLITVIN;
		else if (flagTRANS_TYPE == 13) type = PdfTransition.SPLITVOUT;
		else if (flagTRANS_TYPE == 14) type = PdfTransition.TBGLITTER;
		else if (flagTRANS_TYPE == 15) type = PdfTransition.TBWIPE;

		PdfTransition pdftrans = new PdfTransition(type, flagTRANS_TIME);
		
		for (int i = 1; i <= cntPages; i++) {
			stamp.setDuration(flagDISPLAYTIME, i);
			stamp.setTransition(pdftrans, i);
		}
	}

}
