/*
 * Builds a finished PDF with iText from one job description held in a byte buffer. Action reads
 * the buffer line by line into fields: the page list, inserted items as JavaText records, old form
 * values, bookmarks, attachments, scripts, calculation order, signature and output options. It
 * then calls New_PDF. New_PDF opens the source PDF or builds blank pages, applies rotation and
 * crop and the document settings, and draws each item page by page through helper tool objects
 * that share this instance. It writes the result, with an optional second pass that flattens forms
 * and an optional signing pass. Every read goes through one Tool_Token whose comma and newline
 * cursors are shared, so each parser resets the cursor it uses, and Action must run before
 * New_PDF.
 */
package zalnelix;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfIndirectReference;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

/**
 * All parsed settings live in package-private fields, and each FillPage_New_* tool is given this
 * instance when it is built. An instance serves one job: Action resets the token cursor and
 * outputData, but m_cnt_blankpages and m_cnt_oldpages keep counting if it is called again.
 */
public class FillPage 
{
	
	/**
	 * Raw job description; Action reads it one line at a time through token.Token_Newline, which
	 * advances token.posNewline.
	 */
	byte [] Buffers = null; 
	
	/**
	 * Only keeps the buffer reference; nothing is parsed until Action runs.
	 */
	public FillPage(byte [] abuf)
	{
		Buffers = abuf;
	}//end public fillpage(...)
		
	String outputData = "";
	/**
	 * Parses Buffers in a fixed line order and then calls New_PDF. Every read moves the shared
	 * newline cursor, so a missing or extra line shifts every field after it. Parse errors from
	 * bad input, such as NumberFormatException or a Color component outside 0..255, are not caught
	 * here and reach the caller. Failures inside New_PDF come back as text instead.
	 */
	public String Action()
	{
		outputData = "";
		// Moves the newline cursor back to 0 so parsing starts at the head of Buffers.
		token.posNewline=0;
		
		// The first line is read only to move past it.
		token.Token_Newline(Buffers);
		// Path, password and name fields pass through Process_Int_to_Unicode; numeric fields and
		// action strings are parsed as read.
		m_FontsDir = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		
		pdfFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		pdfPassword = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		pdfFilePathName_Filled = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		xmlFileName = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		
		String cs;
		
		cs = token.Token_Newline(Buffers);
		// The page count sizes every per-page array below. Each index is a page number minus one,
		// the same index New_PDF and SetRotationcrop_EachPage use for reader pages.
		m_TotalIndexPages = Integer.parseInt(cs);
	 	m_page_Old_Index = new int[m_TotalIndexPages];
	 	m_page_Width = new float[m_TotalIndexPages];
	 	m_page_Height = new float[m_TotalIndexPages];	
	 	m_page_backcolor = new Color[m_TotalIndexPages];	
	 	
	 	m_Add_RotateDeg = new int[m_TotalIndexPages];
	 	m_Add_Crop_L = new float[m_TotalIndexPages];
	 	m_Add_Crop_R = new float[m_TotalIndexPages];
	 	m_Add_Crop_B = new float[m_TotalIndexPages];
	 	m_Add_Crop_T = new float[m_TotalIndexPages];
	 	
	 	m_action_opens = new String[m_TotalIndexPages];
	 	m_action_closes = new String[m_TotalIndexPages];	 	
		for(int i=0;i<m_TotalIndexPages;i++)
		{
			// Each page line holds 13 comma fields in this order: old index, background red, green
			// and blue, added rotation, width, height, added crop left, right, bottom and top,
			// open action and close action.
			cs = token.Token_Newline(Buffers);
			token.posComma = 0;
			
			m_page_Old_Index[i] = Integer.parseInt(token.Token_Comma(cs));//Index
			
			int rr,gg,bb; 
			rr = Integer.parseInt(token.Token_Comma(cs));
			gg = Integer.parseInt(token.Token_Comma(cs));
			bb = Integer.parseInt(token.Token_Comma(cs));
			
			m_Add_RotateDeg[i] = Integer.parseInt(token.Token_Comma(cs));
			m_page_Width[i] = Float.parseFloat(token.Token_Comma(cs));//Page Width
			m_page_Height[i] = Float.parseFloat(token.Token_Comma(cs));//Page Height
			m_Add_Crop_L[i] = Float.parseFloat(token.Token_Comma(cs));
			m_Add_Crop_R[i] = Float.parseFloat(token.Token_Comma(cs));
			m_Add_Crop_B[i] = Float.parseFloat(token.Token_Comma(cs));
			m_Add_Crop_T[i] = Float.parseFloat(token.Token_Comma(cs));
			m_action_opens[i] = token.Token_Comma(cs);
			m_action_closes[i] = token.Token_Comma(cs);
			
			// A negative red component means no background, and gg and bb are then ignored.
			// Otherwise java.awt.Color throws IllegalArgumentException for any component outside
			// 0..255.
			if(rr<0)
				m_page_backcolor[i] = null;
			else
				m_page_backcolor[i] = new Color(rr,gg,bb);
			
			// Any negative old index counts as a blank page and any other value as a source page.
			// New_PDF takes the blank-only path when m_cnt_oldpages is 0.
			if (m_page_Old_Index[i] < 0)
				m_cnt_blankpages++;
			else 
				m_cnt_oldpages++;			
		}//end for(int i=0;i<m_TotalIndexPages;i++)
			
		cs = token.Token_Newline(Buffers);
		// When registerFlag is 0, New_PDF runs the token's watermark step on every page.
		registerFlag = Integer.parseInt(cs);

		cs = token.Token_Newline(Buffers);
		// When flagCheckPDF is 1, New_PDF rewrites every page's content uncompressed and drops
		// unused objects.
		flagCheckPDF = Integer.parseInt(cs);
		
		// The info string is kept raw here and split only after the last Buffers read, because
		// splitting it reuses the newline cursor.
		m_PdfInfoString = token.Token_Newline(Buffers);
		// Holds either a newline-separated list of field names to remove or a marker value that
		// New_PDF treats as "remove every old field".
		m_Deleted_FieldNames = token.Process_Int_to_Unicode(token.Token_Newline(Buffers));
		
		// Eight counts on one comma line decide which optional sections follow. A section whose
		// count is 0 has no line in Buffers, so the order of the checks below must match the order
		// of the lines.
		cs = token.Token_Newline(Buffers);
		token.posComma = 0;
		textCount = Integer.parseInt(token.Token_Comma(cs));
		oldFormCount = Integer.parseInt(token.Token_Comma(cs));
		newFormCount = Integer.parseInt(token.Token_Comma(cs));
		bookmarkCount = Integer.parseInt(token.Token_Comma(cs));
		cntAttachFiles = Integer.parseInt(token.Token_Comma(cs));
		cntJS = Integer.parseInt(token.Token_Comma(cs));
		cntCO = Integer.parseInt(token.Token_Comma(cs));
		cntSign = Integer.parseInt(token.Token_Comma(cs));
		
		// One line per item. Its first comma field is the type code that picks the parser; each
		// parser resets posComma and reads the type code again for itself.
		if (textCount > 0)
		{
			Texts = new JavaText[textCount];
			String eachInsertLine;
			
			for(int i=0;i<textCount;i++)
			{
				eachInsertLine = token.Token_Newline(Buffers);
				token.posComma = 0;
				// textType is a field, so after the loop it still holds the last item's type.
				textType = Integer.parseInt(token.Token_Comma(eachInsertLine));
				
				if (textType== 0  || textType== 1) //  For single line and multiple line text  
					Texts[i]=Create_Single_Multiple_Line_Text(eachInsertLine);
				else if (textType== 2 )  // For check box symbol
					Texts[i]=Create_Check_Box(eachInsertLine);
				else if (textType== 3 )   // For Image
				{
					Texts[i]=Create_Image(eachInsertLine);
					
					for(int j=0;j<i;j++)
					{
						// Each image path is loaded once. A later type 3 item whose path matches
						// an earlier image item, ignoring case, shares that item's Image object.
						// Only items before i are searched, so the first occurrence does the
						// loading.
						if (Texts[j].textType==3 && Texts[j].image_pathname.compareToIgnoreCase(Texts[i].image_pathname)==0)
						{
							Texts[i].image = Texts[j].image;
							break;
						}
					}
					
					// The search copies a null image as well, so when an earlier load failed, this
					// item tries to load the same path again.
					if (Texts[i].image ==null )
					{
						try
						{
							// A missing or unreadable image leaves image null instead of failing
							// the job.
							Texts[i].image  = Image.getInstance(Texts[i].image_pathname);
						}
						catch(MalformedURLException me)
						{
							Texts[i].image = null;
						}
						catch(IOException ie)
						{
							Texts[i].image = null;
						}
						catch(BadElementException be)
						{
							Texts[i].image = null;
						}
					}
				}
				else if (textType== 4 || textType==14)    //  For Line and Arrow 
					Texts[i]=Create_LineArrow(eachInsertLine);
				else if (textType== 5 || textType== 6 )  //  For Square and Circle 
					Texts[i]=Create_RectCircle(eachInsertLine);
				else if (textType>=7 && textType<=13 || textType==15)
					Texts[i]=Create_Comment_Text(eachInsertLine);
				else if (textType== 100 )   // For  Form Field - Text Field 
					Texts[i]=Create_Form_Field_Text(eachInsertLine);
				else if (textType== 101 || textType== 102 )  // For Form Field - Check Box and Radio Button
					Texts[i]=Create_Form_Field_Check_Radio(eachInsertLine);
				else if (textType== 103 || textType== 104)   // For Form Field - Combox Box and List Box
					Texts[i]=Create_Form_Field_Combo_List_Box(eachInsertLine);
				else if (textType== 105)   // For Form Field - Button
					Texts[i]=Create_Form_Field_Push_Button(eachInsertLine);
			}//end for(int i=0;i<textCount;i++)
		}//end if (textCount > 0)
		
		if (oldFormCount > 0)
		{
			// All old form values sit on one comma line as name,value pairs. Both parts are
			// decoded, and exactly oldFormCount pairs are read.
			m_Form_Names = new String[oldFormCount];
			m_Form_Values = new String[oldFormCount];
			String s = token.Token_Newline(Buffers);
			token.posComma = 0;

			for (int i=0;i<oldFormCount;i++)
			{
				m_Form_Names[i] = token.Token_Comma(s);
				m_Form_Values[i] = token.Token_Comma(s);

				m_Form_Names[i] = token.Process_Int_to_Unicode(m_Form_Names[i]);
				m_Form_Values[i] = token.Process_Int_to_Unicode(m_Form_Values[i]);				
			}//end for (int i=0;i<oldFormCount;i++)
		}//end if (oldFormCount > 0)
		
		
		if (bookmarkCount > 0)
		{
			// Bookmark data comes as a brace string giving the tree shape, then an option line,
			// then one line per Bookmark. SetBookmarkProperties finds bookmarks by their position
			// in this array.
			bookmarkString = token.Token_Newline(Buffers);
			
			bookmarkOption = Integer.parseInt(token.Token_Newline(Buffers));
			
			
			Bookmarks = new Bookmark[bookmarkCount];

			for (int i=0; i<bookmarkCount; i++)
				Bookmarks[i] = new Bookmark(token.Token_Newline(Buffers));
		}//end if (bookmarkCount > 0)
		
		// Attachments, scripts and the signature each arrive as one comma line that their Set
		// method splits later. Only the calculation-order line is split here.
		if (cntAttachFiles > 0)
			m_str_AttachFiles = token.Token_Newline(Buffers);

		if (cntJS > 0)
			m_str_JS =  token.Token_Newline(Buffers);

		if (cntCO > 0)
		{
			m_str_CO =  token.Token_Newline(Buffers);
			// Names are decoded in input order. m_CO_Refs is only allocated here, and New_PDF
			// appends its entries to the form's CO array in the same index order.
			m_CO_Names = new String[cntCO];
			m_CO_Refs = new PdfIndirectReference[cntCO];	
		
			token.posComma = 0;
			for (int i=0;i<cntCO;i++)
				m_CO_Names[i] = token.Process_Int_to_Unicode(token.Token_Comma(m_str_CO));
		}//end if (cntCO > 0)

		if (cntSign > 0)
			m_str_Sign = token.Token_Newline(Buffers);
		
		// With an empty info string every option below keeps its default. All m_flag_tab_ flags
		// stay 0, so New_PDF skips the info, encryption, viewer and presentation settings, and
		// page hiding and flattening stay off.
		if ( m_PdfInfoString.length() > 0 )
		{
			// The decoded info string is split by lines from position 0.
			m_PdfInfoString = token.Process_Decode_NewLine(m_PdfInfoString);
			// Reusing the newline cursor on another string works here only because Buffers has no
			// more lines to read.
			token.posNewline = 0;
			
			m_str_title = token.Token_Newline(m_PdfInfoString);
			m_str_author = token.Token_Newline(m_PdfInfoString);
			m_str_subject = token.Token_Newline(m_PdfInfoString);
			m_str_keywords = token.Token_Newline(m_PdfInfoString);
			m_str_creationDate = token.Token_Newline(m_PdfInfoString);
			m_str_creator = token.Token_Newline(m_PdfInfoString);		
			m_str_producer = token.Token_Newline(m_PdfInfoString);
			m_str_version = token.Token_Newline(m_PdfInfoString);
			// The ninth line is read only to move the cursor past it.
			token.Token_Newline(m_PdfInfoString);
			
			m_str_password_user = token.Token_Newline(m_PdfInfoString);
			m_str_password_owner = token.Token_Newline(m_PdfInfoString);
			m_pdf_encrypt_options = token.Token_Newline(m_PdfInfoString);
			m_pdf_save_view = token.Token_Newline(m_PdfInfoString);
			m_pdf_save_present = token.Token_Newline(m_PdfInfoString);
			m_pdf_save_rotatecrop = token.Token_Newline(m_PdfInfoString);
			
			m_pdf_save_output = token.Token_Newline(m_PdfInfoString);
			// Character 0 is the hide-page flag, character 2 is the flatten flag, and characters 1
			// and 3 are skipped. For "1,0,ADOBE COURIER" this gives hide 1, flatten 0 and font
			// choice "ADOBE COURIER".
			m_flag_hide_pdf_page = Integer.parseInt(m_pdf_save_output.substring(0,1));
			m_flag_flatten_form = Integer.parseInt(m_pdf_save_output.substring(2,3));			
			m_str_adobe_font = m_pdf_save_output.substring(4);
			
			m_pdf_save_output_tab = token.Token_Newline(m_PdfInfoString);
			// The tab flags sit at positions 4, 6, 8, 10 and 12; positions 0 to 3 and the odd
			// positions are not read. If positions 4 to 12 read "1,0,1,0,0", only info and viewer
			// settings are on. A shorter string makes substring throw.
			m_flag_tab_info = Integer.parseInt(m_pdf_save_output_tab.substring(4,5));	
			m_flag_tab_crypt = Integer.parseInt(m_pdf_save_output_tab.substring(6,7));	
			m_flag_tab_view = Integer.parseInt(m_pdf_save_output_tab.substring(8,9));		
			m_flag_tab_present = Integer.parseInt(m_pdf_save_output_tab.substring(10,11));	
			m_flag_tab_rotatecrop = Integer.parseInt(m_pdf_save_output_tab.substring(12,13));		
		}//end if ( m_PdfInfoString.length() > 0 )

		// New_PDF catches its own exceptions, so Action returns either "1" or an error text.
		outputData = New_PDF();
	
		return outputData;
		
	}//end public String Action()
	
	
	
	
	
	
	String m_str_page_info = "";
	String m_str_page_encrypt = "";
	String m_str_page_view = "";


	String m_str_password_user = "";
	String m_str_password_owner = "";
	
	String m_pdf_encrypt_options = "";
	String m_pdf_save_view = "";
	String m_pdf_save_present = "";
	String m_pdf_save_rotatecrop = "";	
	
	String m_pdf_save_output = "";
	/**
	 * These three values come from m_pdf_save_output. The default "NO" matches none of the choices
	 * in GetAdobeFontName, which then returns Times-Roman.
	 */
	int m_flag_flatten_form = 0;
	int m_flag_hide_pdf_page = 0;
	String m_str_adobe_font = "NO";
	
	String m_pdf_save_output_tab = "";
	/**
	 * Each flag turns on one group of output settings in New_PDF.
	 */
	int m_flag_tab_info = 0,m_flag_tab_crypt = 0,m_flag_tab_view = 0,m_flag_tab_present = 0,m_flag_tab_rotatecrop = 0;
		
	int textType = 0;
	int textCount,oldFormCount,newFormCount;
	int bookmarkCount = 0;
	
	String[] m_Form_Names;
	String[] m_Form_Values;
	
	int cntAttachFiles = 0;
	String m_str_AttachFiles = "";
	int cntJS = 0;
	String m_str_JS = "";
	int cntCO = 0;
	String m_str_CO = "";
	String[] m_CO_Names;
	/**
	 * One indirect reference per calculation-order name; New_PDF adds them to the CO array in
	 * index order.
	 */
	PdfIndirectReference[] m_CO_Refs;
	int cntSign = 0;
	String m_str_Sign = "";
	
	java.lang.String m_FontsDir = "";
	java.lang.String pdfFilePathName = "";
	java.lang.String pdfFilePathName_Filled = "";
	java.lang.String pdfPassword = "";
	java.lang.String xmlFileName = "";
	java.lang.String pdfPagesSelection = "";
	
	/**
	 * Parsed items in input order. An item whose type code matches no branch in Action stays null.
	 */
	JavaText[] Texts;
	
	/**
	 * Builds the output in up to three stages. The first PdfStamper pass applies page geometry,
	 * document settings and every inserted item. An optional second pass re-reads that result and
	 * flattens the forms. SetSign then signs the in-memory result. Intermediate results stay in
	 * baos, and only the last stage writes pdfFilePathName_Filled. Every exception is caught and
	 * returned as text.
	 */
	public java.lang.String New_PDF()
	{
		try
		{
			java.io.ByteArrayOutputStream baos = null;
			com.lowagie.text.Document document = null;
			com.lowagie.text.pdf.PdfReader reader = null;
			com.lowagie.text.pdf.PdfWriter writer = null;
			com.lowagie.text.pdf.PdfContentByte cb = null;
			com.lowagie.text.pdf.PdfStamper stamp = null;
			com.lowagie.text.pdf.AcroFields form = null;

			// With no source pages, only entries whose old index is -1 are built, in memory with a
			// PdfWriter. The bytes are then re-read, so the rest of the method works on a
			// PdfReader in both cases.
			if (m_cnt_oldpages == 0)
			{//only insert blank pages
				int cntBlanks = 0;
				
				for (int i=0;i<m_TotalIndexPages;i++)
				{
					if (m_page_Old_Index[i]==-1)
					{
						// The first blank page opens the Document at its own size. Later pages set
						// the size before newPage, because iText applies a page size only to the
						// next page it starts.
						if (cntBlanks == 0)
						{
							document = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(m_page_Width[i], m_page_Height[i]));
							baos = new java.io.ByteArrayOutputStream();
							writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, baos);
							
							document.open();
						}
						else
						{
							document.setPageSize(new com.lowagie.text.Rectangle(m_page_Width[i], m_page_Height[i]));
							document.newPage();
						}						
				        cb = writer.getDirectContent();
				        cb.setLineWidth(1f);
						
				        // This short stroke outside the page gives every page some content. iText
				        // does not start a new page in newPage while the current page is empty, so
				        // consecutive blank pages would otherwise merge.
				        cb.moveTo(-100,-100); //hide it
				        cb.lineTo(-50,-50); //hide it
				        cb.stroke();
				        
				        if (m_page_backcolor[i] != null)
				        {
					        cb.setColorStroke(m_page_backcolor[i]);
					        // The background is one thick horizontal line at mid-height whose
					        // width is the page height plus 10. For a 612 by 792 page it runs from
					        // x -10 to 622 and covers y from -5 to 797, past every edge.
					        cb.setLineWidth(m_page_Height[i]+10.0f); //line witdth
					        cb.moveTo(-10,m_page_Height[i]/2.0f); 
					        cb.lineTo(m_page_Width[i]+10.0f,m_page_Height[i]/2.0f); 
					        cb.stroke();				        	
				        }
					        
				        
						// The Document is closed once the number of pages built equals
						// m_cnt_blankpages. That finishes the bytes in baos that the reader below
						// parses.
						cntBlanks++;
						if (cntBlanks == m_cnt_blankpages)
							document.close();
					}
				}//end for
				
				reader = new com.lowagie.text.pdf.PdfReader(baos.toByteArray());
			}
			else
			{
				// An empty password opens the source directly. Otherwise the password's bytes in
				// the platform default charset are given to the reader.
				if (pdfPassword.length()<1)
					reader = new com.lowagie.text.pdf.PdfReader(pdfFilePathName);
				else
					reader = new com.lowagie.text.pdf.PdfReader(pdfFilePathName, pdfPassword.getBytes());
				
				// Usage-rights entries are removed because they would no longer match a document
				// that this code changes.
				reader.removeUsageRights();		
				
				// The marker value removes every existing field and sets oldFormCount to 0, so the
				// filling and name-based removal steps below are skipped.
				if (m_Deleted_FieldNames.compareTo("_pdfill_deleleted_old_form")==0)
				{
					reader.removeFields();
					oldFormCount = 0;
				}
			}
			
	        // The source info map is taken before any change; SetMoreInfo overwrites keys in it
	        // and passes it back.
	        java.util.HashMap hm = reader.getInfo();
	        int cntTotalPages = reader.getNumberOfPages();
	        
	        if (flagCheckPDF == 1)
	        {
	        	// Document.compress is a static field, so turning it off affects every iText
	        	// document written later in the same JVM.
	        	com.lowagie.text.Document.compress = false;
	        	
				// Getting and setting each page's content writes it back uncompressed because of
				// the flag above; removeUnusedObjects then drops objects that nothing refers to.
				for (int i=1;i<=cntTotalPages;i++)
					reader.setPageContent(i,reader.getPageContent(i) );

				reader.removeUnusedObjects();
	        }
		 
	        {
		        // Rotation and crop are applied to the reader first, so both the offsets computed
		        // later and the pages the stamper writes use the new values.
		        SetRotationcrop_EachPage(reader);
		        
	    		// Output goes to memory when another stage must follow: flattening the newly added
	    		// fields needs a second stamper, and signing needs the finished bytes. Only the
	    		// direct-to-file branch applies encryption here; the other paths apply it in the
	    		// stage that writes the file.
	    		if (m_flag_flatten_form==1 && newFormCount> 0 ||	cntSign > 0)
				{
					baos = new  java.io.ByteArrayOutputStream();
					stamp = new com.lowagie.text.pdf.PdfStamper(reader, baos);
				}
				else
				{
					if (m_str_version.length()>0)
					{
						// The first character of m_str_version is passed as iText's version
						// character, for example '6' for version 1.6. An empty version string
						// keeps the reader's version.
						stamp = new com.lowagie.text.pdf.PdfStamper(reader, new  java.io.FileOutputStream(pdfFilePathName_Filled), m_str_version.charAt(0));
					}
					else
						stamp = new com.lowagie.text.pdf.PdfStamper(reader, new java.io.FileOutputStream(pdfFilePathName_Filled));

					
					if (m_flag_tab_crypt==1)
						SetPassWord(stamp,m_pdf_encrypt_options);
				}
	    		
		        // Each document-level setting runs only when its tab flag or count asks for it,
		        // and all of them run before any page content is added.
		        if (m_flag_tab_info==1)
		        	SetMoreInfo(stamp,hm);
		        
		        if (m_flag_tab_view==1)
		        	SetViewerPreferences(stamp,m_pdf_save_view);
		        
		        if (m_flag_tab_present==1)
		        	SetPresentEffect(stamp, cntTotalPages);
		        
		        if (bookmarkCount > 0)
		        	SetBookmarkTree(stamp);
		        
		        if (cntAttachFiles> 0)
		        	SetAttachedFiles(stamp);
			
		        if (cntJS> 0)
		        	SetJavaScripts(stamp);
		        
		        //Add or Modify Old Form Field Values
				if (oldFormCount > 0)
				{
					// Old fields are filled by fully qualified name. setField returns false rather
					// than throwing when a name is not in the form.
					form = stamp.getAcroFields();
					
					// oldFormCount is 0 here when the marker value removed every field, so this
					// fill step is skipped in that case.
					for (int i=0;i<oldFormCount;i++)
						form.setField(m_Form_Names[i],m_Form_Values[i]);
					
					// Removal runs after filling, so a name that is both filled and listed for
					// deletion ends up removed.
					if (m_Deleted_FieldNames.length() > 0)
					{
						// The newline cursor is reset to walk the deletion list. The loop ends
						// when the cursor reaches the end of the string.
						token.posNewline=0;
						while (token.posNewline < m_Deleted_FieldNames.length()) 
						{
							String csName =  token.Token_Newline(m_Deleted_FieldNames);
							form.removeField(csName);
						}//end 						
					}//end if (m_Deleted_FieldNames.length() > 0)
					
					if (m_flag_flatten_form==1)
					{
						// Flattening set here applies only when old values were filled. Fields
						// added later in this pass are flattened by the second pass when
						// newFormCount is above 0.
						stamp.setFormFlattening(true);
					}
				}//end if (oldFormCount > 0)
			
			
				// The offsets must exist before the page loop reads m_page_ax and m_page_ay.
				Calculate_Page_Offsets(reader);
				
				for (int ip=1; ip<=cntTotalPages;ip++)
				{
			        // All drawing for a page uses its over-content. Items are handled in four
			        // steps in order: drawn items, the watermark step, comment annotations, then
			        // form fields.
			        cb = stamp.getOverContent(ip);

					float ax = m_page_ax[ip-1];
					float ay = m_page_ay[ip-1];
					
					
					// Hiding paints a white rectangle reaching 100 units past every edge before
					// any item is drawn. The size comes from m_page_Width and m_page_Height at
					// ip-1, so the page list from Action needs an entry for every reader page.
					if (m_flag_hide_pdf_page==1)
					{
						cb.setColorFill(java.awt.Color.white);
						cb.rectangle(-100, -100, m_page_Width[ip-1]+200,m_page_Height[ip-1] +200);
						cb.fill();						
					}
					
					for (int ii=0; ii<textCount;ii++)
					{
						// pageIndexNumber counts from 0 and ip from 1. In this loop images are
						// drawn only when border_style is 0; those with 23 are added as comments
						// below. Curves of type 8, 9 and 10 are likewise left to the comment loop.
						if (ip==Texts[ii].pageIndexNumber + 1)
						{
							// For single line text, multiple text, image, line and rectangle, fill in attributes to PDF template
				            if (Texts[ii].textType == 0 )// For single line text
				            	newPDFFiller.Add_SingleLine(stamp,Texts[ii]);
				            else if (Texts[ii].textType == 1 ) //For Multiple text    
				            	newPDFFiller.Add_Multiple_Line(stamp,Texts[ii]);
				            else if (Texts[ii].textType == 2 )// For check box symbol
				            	newPDFFiller.Add_Check_Box(stamp,Texts[ii]); 
				            else if (Texts[ii].textType== 3 && Texts[ii].border_style==0)   // For Images when annotation (for review) is not used
				            	newPDFFiller.Add_Image(stamp,Texts[ii]);
				            else if (Texts[ii].textType== 4 ) // For Line and Arrow 
				            	newLineArrowTool.Add_LineArrow(stamp,Texts[ii]);
				            else if (Texts[ii].textType== 14 )
				            {
				            	// curve types 8, 9 and 10 are added as comments below
				            	if (Texts[ii].curve_type==8 || Texts[ii].curve_type==9 || Texts[ii].curve_type==10)
				            	{
				            		
				            	}
				            	else
				            		newLineArrowTool.Add_Curve(stamp,Texts[ii]);
				            }
				            else if (Texts[ii].textType== 5 || Texts[ii].textType== 6)  // For Square and Circle
				            	newRectCircleTool.Add_RectCircle(stamp,Texts[ii]);

						}//end if (ip==Texts[ii].pageIndexNumber + 1)
					}//end for (int ii=0; ii<textCount;ii++)
					
					// The watermark step gets this page's offsets and runs after the drawn items,
					// so it lands later in the over-content.
					if ( this.registerFlag ==0)
					{
						token.Add_PDFill_Watermark(reader,cb,ip,ax,ay);
					}
				
					//Add annotation text here
					for (int ii=0; ii<textCount;ii++)
					{
						// newCommentTool handles three cases: comment types 7 to 13 and 15, curves
						// of type 8 to 10, and images whose border_style is 23.
						if (ip==Texts[ii].pageIndexNumber + 1)
						{
				            if (Texts[ii].textType>=7 && Texts[ii].textType<=13  || Texts[ii].textType==15)
				            	newCommentTool.Add_Comment(stamp,Texts[ii]);
				            if (Texts[ii].textType==14 && (Texts[ii].curve_type==8 || Texts[ii].curve_type==9 || Texts[ii].curve_type==10))
				            	newCommentTool.Add_Comment(stamp,Texts[ii]);
				            	
				            if (Texts[ii].textType==3 && Texts[ii].border_style==23)
				            	newCommentTool.Add_Comment(stamp,Texts[ii]);

						}//end if (ip==Texts[ii].pageIndexNumber + 1)
					}//end for (int ii=0; ii<textCount;ii++)
					
				
					// Form fields are added last and only while form_used_flag is 0.
					// Create_Form_Field_Check_Radio sets that flag to 0 explicitly; the other
					// creators leave JavaText's default.
					for (int ii=0; ii<textCount;ii++)
					{
						if (ip==Texts[ii].pageIndexNumber + 1)
						{
				            if (Texts[ii].textType== 100)   // For  Form Field - Text Field 
				            {
				            	if (Texts[ii].form_used_flag==0)
				            		newTextFieldTool.Add_Form_Field_TextField(stamp,Texts[ii]);
				            }
				            if (Texts[ii].textType== 101 || Texts[ii].textType== 102)//  For Form Field - Check Box and Radio Button
				            {
				            	if (Texts[ii].form_used_flag==0)
				            		newCheckRadioFieldTool.Add_Form_Field_Check_Radio(stamp,Texts[ii]);
				            }
						
				            if (Texts[ii].textType== 103 || Texts[ii].textType== 104)   // For Form Field - Combox Box and List Box
				            {
				            	if (Texts[ii].form_used_flag==0)
				            		newComboListFieldTool.Add_Form_Field_ComboList(stamp,Texts[ii]);
				            }
				            
				            if (Texts[ii].textType== 105)   // For Form Field - Button
				            {
				            	if (Texts[ii].form_used_flag==0)
				            		newPushButtonTool.Add_Form_Field_PushButton(stamp,Texts[ii]);
				            }
				            
						}//end if (ip==Texts[ii].pageIndexNumber + 1)
					}//end for (int ii=0; ii<textCount;ii++)
					
					
				}//end for (int ip=1; ip<=cntTotalPages;ip++)
				
				
				// Calculation order: the CO array of the AcroForm dictionary is created if absent,
				// and m_CO_Refs is appended in order. When the catalog has no AcroForm dictionary,
				// nothing is written.
				if (cntCO > 0)
				{
					com.lowagie.text.pdf.PdfDictionary catalog = reader.getCatalog();
					com.lowagie.text.pdf.PdfDictionary acro = catalog.getAsDict(com.lowagie.text.pdf.PdfName.ACROFORM);
					
					if (acro != null)
					{
						com.lowagie.text.pdf.PdfArray co = acro.getAsArray(com.lowagie.text.pdf.PdfName.CO);
						
						// An existing CO array is kept, and the new references go after its
						// entries.
						if (co == null)
						{
							co = new com.lowagie.text.pdf.PdfArray();
							acro.put(com.lowagie.text.pdf.PdfName.CO, co);
						}
						
						for (int i=0;i<cntCO;i++)
							co.add(m_CO_Refs[i]);
					}//end if (acro != null)
					
				}//end if (cntCO > 0)
								
				// Page open and close actions are indexed by ip-1 like the other per-page data.
				for (int ip=1;ip<=cntTotalPages;ip++)
				{
					com.lowagie.text.pdf.PdfAction ac;

					// "NO:0000" means no action. A null result from GetPdfAction is skipped, so an
					// action that cannot be built is left out without an error.
					if ( m_action_opens[ip-1].compareTo("NO:0000")!=0)
					{
						ac = token.GetPdfAction(  m_action_opens[ip-1],stamp.getWriter());
						
						if (ac != null)
							stamp.setPageAction(com.lowagie.text.pdf.PdfWriter.PAGE_OPEN,ac,ip);
					}
					
					if ( m_action_closes[ip-1].compareTo("NO:0000")!=0)
					{
						ac = token.GetPdfAction(  m_action_closes[ip-1],stamp.getWriter());
						
						if (ac != null)
							stamp.setPageAction(com.lowagie.text.pdf.PdfWriter.PAGE_CLOSE,ac,ip);
					}
				}
			
				// Closing writes the first stage, either to the output file or to baos.
				stamp.close();

				// Second stage: the first stage's bytes are re-read and every field, including
				// those just added, is flattened. Encryption is applied here only when no
				// signature stage follows.
				if (m_flag_flatten_form==1 && newFormCount> 0)
				{
					// baos is still the first stage's stream here, because the second-stage test
					// implies the first stage wrote to memory.
					reader = new  com.lowagie.text.pdf.PdfReader(baos.toByteArray());
					
					if(cntSign>0)
					{
						baos = new  java.io.ByteArrayOutputStream();
						stamp = new com.lowagie.text.pdf.PdfStamper(reader, baos);
					}
					else
					{
						if (m_str_version.length()>0)
						{
							stamp = new  com.lowagie.text.pdf.PdfStamper(reader, new  java.io.FileOutputStream(pdfFilePathName_Filled),m_str_version.charAt(0));
						}
						else
							stamp = new   com.lowagie.text.pdf.PdfStamper(reader, new  java.io.FileOutputStream(pdfFilePathName_Filled));
						
						if (m_flag_tab_crypt==1)
							SetPassWord(stamp,m_pdf_encrypt_options);
					}
					
					// Flattening is set on every second-stage stamper, whatever flag applied in
					// the first pass.
					stamp.setFormFlattening(true);
					stamp.close();
				}//end if (m_flag_flatten_form==1 && newFormCount> 0)
	    	}
			
	    		
        	// Signing reads whatever baos holds last: the second stage's output when that stage
        	// ran, otherwise the first stage's.
        	if (cntSign > 0)
        		SetSign(baos);

        	return "1";
		}
		catch (Exception ex)
		{
			// Only the exception message is returned, so an exception without a message gives
			// "Error Message:null".
			return "Error Message:" + ex.getMessage();
		}
		
	}//end public java.lang.String New_PDF()
	
	/**
	 * One tokenizer for every parser in this class; its cursors carry state between calls, so each
	 * method resets the cursor it uses before reading.
	 */
	Tool_Token token = new Tool_Token();
	/**
	 * Each tool is built with this instance during field initialisation and, per call, receives
	 * the stamper and one JavaText.
	 */
	FillPage_New_PDFFiller newPDFFiller = new FillPage_New_PDFFiller(this);  
    FillPage_New_LineArrow newLineArrowTool = new FillPage_New_LineArrow(this) ; 
    FillPage_New_RectCircle newRectCircleTool = new FillPage_New_RectCircle(this) ;
	FillPage_New_Text_Field newTextFieldTool =   new FillPage_New_Text_Field(this);
	FillPage_New_Check_Radio_Field newCheckRadioFieldTool =   new FillPage_New_Check_Radio_Field(this);
	FillPage_New_Combo_List_Field newComboListFieldTool =   new FillPage_New_Combo_List_Field(this);
	FillPage_New_PushButton_Field newPushButtonTool = new FillPage_New_PushButton_Field(this);
	FillPage_New_Comment newCommentTool = new FillPage_New_Comment(this);

	/**
	 * Counted while Action parses the pages. New_PDF closes the blank Document after
	 * m_cnt_blankpages pages and uses m_cnt_oldpages to choose its path.
	 */
	int m_cnt_blankpages = 0;	
	int m_cnt_oldpages = 0;
	int m_total_oldpages = 0;
	int m_TotalIndexPages = 0;
	/**
	 * Old page index per entry; a negative value marks a blank page.
	 */
	int[] m_page_Old_Index;
	float[] m_page_Width;
	float[] m_page_Height;
	Color[] m_page_backcolor;
	
	/**
	 * Added rotation and crop per page, applied by SetRotationcrop_EachPage and subtracted back in
	 * Calculate_Page_Offsets.
	 */
	int[] m_Add_RotateDeg;
	float[] m_Add_Crop_L;
	float[] m_Add_Crop_R;
	float[] m_Add_Crop_B;
	float[] m_Add_Crop_T;
	
	/**
	 * Raw action strings passed to token.GetPdfAction; "NO:0000" means none.
	 */
	String[] m_action_opens;
	String[] m_action_closes;
	
	/**
	 * Filled by Calculate_Page_Offsets for the current reader and indexed by page number minus
	 * one.
	 */
	float[] m_page_ax;
	float[] m_page_ay;
	int[] m_page_rotate;
	
	/**
	 * For each reader page, computes the offsets ax and ay from the crop box, the page size and
	 * the media box origin, using the formula for the page's rotation. SetRotationcrop_EachPage
	 * has already moved the crop box inward by the added crop, and subtracting those amounts again
	 * makes the offsets refer to the crop box as it was before. Rotations other than 0, 90, 180
	 * and 270 leave both offsets at 0.
	 */
	public void Calculate_Page_Offsets(com.lowagie.text.pdf.PdfReader reader)
	{
		int cntTotalPages = reader.getNumberOfPages();
		
		m_page_ax = new float[cntTotalPages];
		m_page_ay = new float[cntTotalPages];
		m_page_rotate = new int[cntTotalPages];
		
		for (int ip=1;ip<=cntTotalPages;ip++)
		{
			float ax = 0.0f;
			float ay = 0.0f;
			// The rotation already includes any degrees added by SetRotationcrop_EachPage.
			int rotate = reader.getPageRotation(ip);
			
			com.lowagie.text.Rectangle rectCropBox = reader.getCropBox(ip);
			com.lowagie.text.Rectangle rectPageBox = reader.getPageSize(ip);
			com.lowagie.text.Rectangle rectMediaBox = reader.getPageSize(ip);
			
			// rectMediaBox is read with getPageSize, the same call as rectPageBox, so both hold
			// the same box.
			float leftMediaBox = rectMediaBox.getLeft();
			float bottomMediaBox = rectMediaBox.getBottom();
			
			if (rotate==0)
			{
				// At rotation 0, the offset is the crop box's lower-left corner, moved back by the
				// added left and bottom crop. For example, crop left 50 with added crop L 10 gives
				// ax = 40. The crop box already holds the media box origin.
				ax = rectCropBox.left();
				ay = rectCropBox.bottom();
				
				ax -= m_Add_Crop_L[ip-1];
				ay -= m_Add_Crop_B[ip-1];
			}
			else if (rotate==90)
			{
				// At 90 degrees, x comes from the crop bottom and y from the gap between the
				// crop's right edge and the page width. For a 612-wide page whose crop right is
				// now 600 after an added right crop of 5, ay = 612 - 600 - 5 = 7, plus the media
				// box left.
				ax = rectCropBox.bottom();
				ay = rectPageBox.width() - rectCropBox.right();
				
				ax -= m_Add_Crop_B[ip-1];
				ay -= m_Add_Crop_R[ip-1];

				// The media box left is added back because at 90 degrees the page's x direction
				// maps onto ay.
				ay += leftMediaBox;
			}
			else if (rotate==180)
			{
				// At 180 degrees, both offsets are measured from the opposite (right and top)
				// edges of the media box.
				ax = rectPageBox.width() - rectCropBox.right();
				ay = rectPageBox.height() - rectCropBox.top();
				
				ax -= m_Add_Crop_R[ip-1];
				ay -= m_Add_Crop_T[ip-1];
				
				// Both media box origins are added back at 180 degrees, since both axes are
				// measured from the far edges.
				ax += leftMediaBox;
				ay += bottomMediaBox;
			}
			else if (rotate==270)
			{
				// At 270 degrees, x is measured from the crop top down from the page height, and y
				// from the crop left.
				ax = rectPageBox.height() - rectCropBox.top();
				ay = rectCropBox.left();
				
				ax -= m_Add_Crop_T[ip-1];
				ay -= m_Add_Crop_L[ip-1];
				
				// Only the media box bottom is added back at 270 degrees.
				ax += bottomMediaBox;
			}

			// The rotation is stored with the offsets, so one index gives all three values for a
			// page.
			m_page_ax[ip-1] = ax;
			m_page_ay[ip-1] = ay;
			m_page_rotate[ip-1] = rotate;			
		}//end for (int ip=1;ip<=cntTotalPages;ip++)
	}//end public void Calculate_Page_Offsets(PdfReader reader)
	
	
	int registerFlag = 0;
	int flagCheckPDF = 0;	

	
	/**
	 * Encrypts through the given stamper using the 9-character option string. The length check
	 * reads the field of the same name, while the parsing below uses the parameter; every caller
	 * in this class passes the field. Any parse or iText failure is swallowed, and the stamper
	 * then writes without encryption.
	 */
	public void SetPassWord(com.lowagie.text.pdf.PdfStamper stamp,String m_pdf_encrypt_options)
	{
		// expects the key-length flag followed by eight permission flags
		if (this.m_pdf_encrypt_options.length() != 9)
			return;
				
		try
		{
			//first 0; using 40 bit, else using 128 bit
			int m_encrypt_128 =  Integer.parseInt(m_pdf_encrypt_options.substring(0,1));
		    // Only the value 1 selects 128-bit keys; any other digit gives 40-bit.
		    boolean bl128 = false;
		    
		    if (m_encrypt_128 == 1)
		    	bl128 = true;
		    
	 		// The eight characters after the key-length flag map one to one onto the permit table.
	 		String optionStr = m_pdf_encrypt_options.substring(1);
	 		// Each digit other than '0' ORs in the permission bit at the same position. For
	 		// example, "011000000" gives 40-bit keys and ALLOW_PRINTING | ALLOW_MODIFY_CONTENTS.
	 		int[] permit = {com.lowagie.text.pdf.PdfWriter.ALLOW_PRINTING, com.lowagie.text.pdf.PdfWriter.ALLOW_MODIFY_CONTENTS, com.lowagie.text.pdf.PdfWriter.ALLOW_COPY, com.lowagie.text.pdf.PdfWriter.ALLOW_MODIFY_ANNOTATIONS, com.lowagie.text.pdf.PdfWriter.ALLOW_FILL_IN, com.lowagie.text.pdf.PdfWriter.ALLOW_SCREENREADERS, com.lowagie.text.pdf.PdfWriter.ALLOW_ASSEMBLY, com.lowagie.text.pdf.PdfWriter.ALLOW_DEGRADED_PRINTING}; // permission bit for each option flag

	 		int permissions =0;
	 		
	 		// The loop is bounded by the string length, which the check above fixes at eight here.
	 		for (int k=0;k<optionStr.length();k++)
	 		{
	 			// Any character other than '0' grants the permission, not only '1'.
	 			permissions |= optionStr.charAt(k)=='0'? 0 : permit[k];
	 		}//end for

	 		// The user and owner passwords come from the info string.
	 		stamp.setEncryption(bl128,m_str_password_user,m_str_password_owner,permissions);	 		
		 
		}
		catch(Exception ex)
		{
		}
	}//end void SetPassWord(stamp,m_pdf_encrypt_options)
	
	String m_PdfInfoString = "";
	String m_Deleted_FieldNames = "";
	String m_str_title = "";
	String m_str_author = "";
	String m_str_subject = "" ;
	String m_str_keywords = "" ;
	String m_str_creationDate = "";
	String m_str_creator = "";
	String m_str_producer = "";
	String m_str_version = "";
	String m_str_info_last2 = "";
	String m_str_hide_pdf = "0";

	/**
	 * Sets document info through the stamper. With no info string, the source keys are kept and
	 * only Creator and Producer are replaced with a fixed text. Otherwise seven keys are
	 * overwritten with the parsed values, empty strings included. m_str_version is not written as
	 * info.
	 */
	public void SetMoreInfo(com.lowagie.text.pdf.PdfStamper stamp,java.util.HashMap hm)
	{
        if (m_PdfInfoString.length()==0)
        {
        	hm.put("Creator","Example Forms Studio 9.0");
            hm.put("Producer","Example Forms Studio 9.0");
        } 
        else
        {
	        	// The parsed strings are put as given, including creation dates, without any date
	        	// check.
	        	hm.put("Title", m_str_title);

		        hm.put("Author", m_str_author);
		
		        hm.put("Subject", m_str_subject);
		
		        hm.put("Keywords", m_str_keywords);
		
		        hm.put("CreationDate", m_str_creationDate);
		        
		        hm.put("Creator",  m_str_creator);
		        
		        hm.put("Producer", m_str_producer);  
		         
		 }
        
        // The whole map is passed, so any source keys not set above go back to the stamper too.
        stamp.setMoreInfo(hm);		
	}//end void SetMoreInfo(stamp,hm)
	//-------------------------------------------------------------------------------------------------------------------------------------------
	
	public void SetViewerPreferences(com.lowagie.text.pdf.PdfStamper stamp,String m_pdf_save_view)
	{
		// Turns an 8-digit string into viewer preference bits, one digit per group. For
		// "01110000", the digits give SinglePage, UseOutlines, HideToolbar, HideMenubar and
		// NonFullScreenPageModeUseNone. A non-digit makes parseInt throw, and that reaches the
		// catch in New_PDF. A digit with no listed meaning adds no bit for its group.
		if ( m_pdf_save_view.length() != 8)
			return;				

		int i1 = Integer.parseInt(m_pdf_save_view.substring(0,1));		
		int i2 = Integer.parseInt(m_pdf_save_view.substring(1,2));	
		int i3 = Integer.parseInt(m_pdf_save_view.substring(2,3));	
		int i4 = Integer.parseInt(m_pdf_save_view.substring(3,4));		
		int i5 = Integer.parseInt(m_pdf_save_view.substring(4,5));		
		int i6 = Integer.parseInt(m_pdf_save_view.substring(5,6));	
		int i7 = Integer.parseInt(m_pdf_save_view.substring(6,7));	
		int i8 = Integer.parseInt(m_pdf_save_view.substring(7));	
		
	    // The bits of all eight groups are combined with OR into one preference value.
	    int viewPrefer = 0;

	    if (i1==0)
		 	viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageLayoutSinglePage;
		else if (i1==1)
			viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageLayoutOneColumn;
		else if (i1==2)
			viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageLayoutTwoColumnLeft;
		else if (i1==3)
			viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageLayoutTwoColumnRight;

	    if (i2==0)
	 		viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageModeUseNone;
	 	else if (i2== 1)
	 		viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageModeUseOutlines;
	 	else if (i2== 2)
	 		viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageModeUseThumbs;
	 	else if (i2== 3)
	 		viewPrefer |= com.lowagie.text.pdf.PdfWriter.PageModeFullScreen;
		
		if (i3==1)
			 viewPrefer |= com.lowagie.text.pdf.PdfWriter.HideToolbar;
		 	
		if (i4==1)
		   viewPrefer |= com.lowagie.text.pdf.PdfWriter.HideMenubar;

		if (i5==1)
		  viewPrefer |= com.lowagie.text.pdf.PdfWriter.HideWindowUI;
		 
		if (i6==1)
		 viewPrefer |= com.lowagie.text.pdf.PdfWriter.FitWindow;
		 	
		if (i7==1)
		 	viewPrefer |= com.lowagie.text.pdf.PdfWriter.CenterWindow;
		 	
		if (i8==0)
		 	viewPrefer |= com.lowagie.text.pdf.PdfWriter.NonFullScreenPageModeUseNone;
		else if (i8==1)
		 	viewPrefer |= com.lowagie.text.pdf.PdfWriter.NonFullScreenPageModeUseOutlines;
		else if (i8==2) 	
			viewPrefer |= com.lowagie.text.pdf.PdfWriter.NonFullScreenPageModeUseThumbs;
		 
	    // The combined bits are set on the stamper once.
	    stamp.setViewerPreferences(viewPrefer);
	 	
	}//end public void SetViewerPreferences(stamp,m_pdf_save_view)
	
	public void SetPresentEffect(com.lowagie.text.pdf.PdfStamper stamp,int cntTotalPages)
	{
		// @PRESENTATION PARAMETER => TRANS_TIME,TRANS_TYPE,DISPLAYTIME,
		if (m_pdf_save_present.length() < 1)
			return;

		// The option string holds transition duration, transition type and display time. For
		// "1,4,5", every page gets a DISSOLVE transition lasting 1 second and is shown for 5
		// seconds.
		com.lowagie.text.pdf.PdfTransition pdftrans;
		// The comma cursor is reset because the creators and the other setters use it too.
		token.posComma = 0;			
		int flagTRANS_TIME= Integer.parseInt(token.Token_Comma(m_pdf_save_present));
		int flagTRANS_TYPE= Integer.parseInt(token.Token_Comma(m_pdf_save_present));
		int flagDISPLAYTIME= Integer.parseInt(token.Token_Comma(m_pdf_save_present));
		
		int type=0;
		
		// Type codes 0 to 15 select a transition; any other code leaves type at 0.
		if (flagTRANS_TYPE == 0)
			type = com.lowagie.text.pdf.PdfTransition.BLINDH;
		else if (flagTRANS_TYPE == 1)
			type = com.lowagie.text.pdf.PdfTransition.BLINDV;
		else if (flagTRANS_TYPE == 2)
			type = com.lowagie.text.pdf.PdfTransition.BTWIPE;
		else if (flagTRANS_TYPE == 3)
			type = com.lowagie.text.pdf.PdfTransition.DGLITTER;
		else if (flagTRANS_TYPE == 4)
			type = com.lowagie.text.pdf.PdfTransition.DISSOLVE;
		else if (flagTRANS_TYPE == 5)
			type = com.lowagie.text.pdf.PdfTransition.INBOX;
		else if (flagTRANS_TYPE == 6)
			type = com.lowagie.text.pdf.PdfTransition.LRGLITTER;
		else if (flagTRANS_TYPE == 7)
			type = com.lowagie.text.pdf.PdfTransition.LRWIPE;
		else if (flagTRANS_TYPE == 8)
			type = com.lowagie.text.pdf.PdfTransition.OUTBOX;
		else if (flagTRANS_TYPE == 9)
			type = com.lowagie.text.pdf.PdfTransition.RLWIPE;
		else if (flagTRANS_TYPE == 10)
			type = com.lowagie.text.pdf.PdfTransition.SPLITHIN;
		else if (flagTRANS_TYPE == 11)
			type = com.lowagie.text.pdf.PdfTransition.SPLITHOUT;
		else if (flagTRANS_TYPE == 12)
			type = com.lowagie.text.pdf.PdfTransition.SPLITVIN;
		else if (flagTRANS_TYPE == 13)
			type = com.lowagie.text.pdf.PdfTransition.SPLITVOUT;
		else if (flagTRANS_TYPE == 14)
			type = com.lowagie.text.pdf.PdfTransition.TBGLITTER;
		else if (flagTRANS_TYPE == 15)
			type = com.lowagie.text.pdf.PdfTransition.TBWIPE;
		
		// One transition object is shared by every page.
		pdftrans = new com.lowagie.text.pdf.PdfTransition(type,flagTRANS_TIME);
		
		// The same display time and transition are set on every page from 1 to the page count.
		for (int i=1;i<=cntTotalPages;i++)
		{
			stamp.setDuration(flagDISPLAYTIME, i);
			stamp.setTransition(pdftrans, i);			
		}
	}//end public void SetPresentEffect(com.lowagie.text.pdf.PdfStamper stamp,int cntTotalPages)
	
	/**
	 * Adds each requested rotation to the page's /Rotate entry and shrinks its crop box by the
	 * requested margins. The arrays are indexed by reader page minus one, so they need an entry
	 * for every page in the reader.
	 */
	public void SetRotationcrop_EachPage(com.lowagie.text.pdf.PdfReader reader)
	{
		int cntPages =  reader.getNumberOfPages();
		
		for (int iPage=1;iPage<=cntPages;iPage++)
		{
			// Only positive added rotations are written. The sum is not reduced modulo 360, so 270
			// plus 180 stores 450.
			if (m_Add_RotateDeg[iPage-1] > 0)
			{
				// The current rotation comes from the reader, so the added degrees stack on any
				// rotation the source page already has.
				int rot_deg = reader.getPageRotation(iPage);
				reader.getPageN(iPage).put(com.lowagie.text.pdf.PdfName.ROTATE, new com.lowagie.text.pdf.PdfNumber(rot_deg + m_Add_RotateDeg[iPage-1]));
			}
		}//end for (int iPage=1;iPage<=cntPages;iPage++)
		
		// Cropping runs in a separate loop after every rotation has been written.
		for (int iPage=1;iPage<=cntPages;iPage++)
		{
			com.lowagie.text.Rectangle cropBox =   reader.getCropBox(iPage);
			
			float llx = cropBox.left();
			float lly = cropBox.bottom();
			
			float urx =  cropBox.right();
			float ury =  cropBox.top();

			// Example: crop box 0,0,612,792 with added left 10, bottom 20, right 30 and top 40
			// becomes 10,20,582,752.
			llx += m_Add_Crop_L[iPage-1];
			lly += m_Add_Crop_B[iPage-1];
			urx -= m_Add_Crop_R[iPage-1];
			ury -= m_Add_Crop_T[iPage-1];
			
			// A new /CropBox is written for every page, even when all four margins are 0.
			com.lowagie.text.Rectangle newCropBox = new com.lowagie.text.Rectangle(llx,lly,urx,ury);
			reader.getPageN(iPage).put(com.lowagie.text.pdf.PdfName.CROPBOX, new com.lowagie.text.pdf.PdfRectangle(newCropBox));			
		}//end for (int iPage=1;iPage<=cntPages;iPage++)
		
	}//end SetRotationcrop_EachPage(PdfReader reader)
	
	
	/**
	 * Parses one single- or multi-line text record. The order of reads below is the record format.
	 * A non-number in a numeric slot throws NumberFormatException, which passes through Action to
	 * its caller.
	 */
	public JavaText Create_Single_Multiple_Line_Text(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		
		// Each creator resets the comma cursor because Action has already read the type code from
		// the same line.
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));

		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);
		
		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
	
		// A negative red component gives no white-out or highlight colour. The font, border and
		// stroke colours are always built, so their components must be within 0..255.
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);

		int bh_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bh_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bh_b = Integer.parseInt(token.Token_Comma(textLineTmp));
	
		if (bh_r < 0)
			javaText.color_highlight = null;
		else
			javaText.color_highlight = new java.awt.Color(bh_r,bh_g,bh_b);
		
		int brr = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bgg = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bbb = Integer.parseInt(token.Token_Comma(textLineTmp));
		// The border colour has no null case in this record, unlike the white-out and highlight
		// colours.
		javaText.color_border = new java.awt.Color(brr,bgg,bbb);

		javaText.boldFlag= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.underLine= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.strikeThrough= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.fontEncode = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.fontEmbed = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.underContent = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.rightToLeft = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.textAlignVertical = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.check_draw_shape = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.border_style_str = token.Token_Comma(textLineTmp);
		javaText.stroke_type = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		int rs = Integer.parseInt(token.Token_Comma(textLineTmp));
		int gs = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bs = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color_stroke =  new java.awt.Color(rs,gs,bs);
		
		// Size, transparency, border, rotation, stroke and margin values are parsed as floats,
		// with no scaling.
		javaText.fontSize= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.color_highlight_trans = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.color_trans= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.border_size= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.rotate_deg = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.stroke_percent_font = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.x_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.x_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		
		// The last character of the font field is the style digit, the character before it is
		// dropped, and the rest is the font file name. For "abc.ttf;2" this gives fontFileName
		// "abc.ttf" and styleFlag 2. A field shorter than two characters makes substring throw.
		String fontFile_style = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		int lenTmp = fontFile_style.length();
		javaText.fontFileName = fontFile_style.substring(0,lenTmp-2);
		javaText.styleFlag=Integer.parseInt(fontFile_style.substring(lenTmp - 1 )); 

		javaText.url_string = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);

		// This record starts its coordinates with y0 and then gives x1, y1, x2 and y2.
		javaText.y0 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.x2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y2 = Float.parseFloat(token.Token_Comma(textLineTmp));

	 	javaText.lineSpacing= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.firstLineIndent= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.textAlign= Integer.parseInt(token.Token_Comma(textLineTmp));  	
		// The text itself comes last, after alignment, and is decoded like the other string
		// fields.
		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
	
		return javaText;
	}//end public JavaText Create_Single_Multiple_Line_Text(String textLineTmp)

	/**
	 * Check-box symbol record: page, shape, layer flag, symbol colour, optional white-out, one
	 * anchor point with size, transparency, link and action.
	 */
	public JavaText Create_Check_Box(String textLineTmp) 
	{
		JavaText javaText = new JavaText();

		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));
		// check_draw_shape is read before the colours here, unlike in the text record.
		javaText.check_draw_shape= Integer.parseInt(token.Token_Comma(textLineTmp));	
		javaText.underContent = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);
		
		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		

		// A check box has only one anchor point, so x2 and y2 keep JavaText's defaults.
		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.fontSize = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.color_trans= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.url_string = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);

		return javaText;
	}
	
	/**
	 * Parses lines and arrows (type 4) and curves (type 14). The trailing curve fields are present
	 * only for type 14.
	 */
	public JavaText Create_LineArrow(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));

		int brr = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bgg = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bbb = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		// The border colour becomes null only for a red value below -1, while the white-out test
		// below uses below 0.
		if (brr < -1)
			javaText.color_border = null;
		else
			javaText.color_border = new java.awt.Color(brr,bgg,bbb);
	
		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
	
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.arrow_style_begin = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.arrow_style_end = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.arrow_size_begin = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.arrow_size_end = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.underContent = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.border_size= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.x2 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.y2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		
		javaText.color_trans= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.points_string = token.Token_Comma(textLineTmp);
		
		// For curves, the record continues with rotation, transparency, point count, close flag,
		// curve type, cloud flag and action, then the points and the annotation fields.
		if (javaText.textType == 14)
		{
			javaText.rotate_deg = Float.parseFloat(token.Token_Comma(textLineTmp));
			javaText.color_highlight_trans = Float.parseFloat(token.Token_Comma(textLineTmp));
			
			javaText.curve_points_count= Integer.parseInt(token.Token_Comma(textLineTmp));
			javaText.curve_close_flag = Integer.parseInt(token.Token_Comma(textLineTmp));
			javaText.curve_type= Integer.parseInt(token.Token_Comma(textLineTmp));
			javaText.cloud_Inside= Integer.parseInt(token.Token_Comma(textLineTmp));
			
			// The action string is read only in the curve branch, so type 4 items keep JavaText's
			// default action.
			javaText.action_string = token.Token_Comma(textLineTmp);
			
			// The point arrays get 5 spare slots beyond curve_points_count, and the spares stay 0.
			javaText.curve_points_X = new float[javaText.curve_points_count+5];
			javaText.curve_points_Y = new float[javaText.curve_points_count+5];
			javaText.curve_flags = new int[javaText.curve_points_count+5];
			
			// Each point is an x, y, flag triple, so a count of 3 reads 9 fields.
			for (int i=0;i<javaText.curve_points_count;i++)
			{
				javaText.curve_points_X[i] = Float.parseFloat(token.Token_Comma(textLineTmp));
				javaText.curve_points_Y[i] = Float.parseFloat(token.Token_Comma(textLineTmp));
				javaText.curve_flags[i] = Integer.parseInt(token.Token_Comma(textLineTmp));
			}//end for (int i=0;i<javaText.curve_points_count;i++)

			javaText.form_op_readonly = Integer.parseInt(token.Token_Comma(textLineTmp));
			
			javaText.x_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));			
			javaText.x_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));			
			
			javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
			javaText.form_name= token.Process_Int_to_Unicode( token.Token_Comma(textLineTmp));
			javaText.form_tooltip= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
			javaText.border_style_str = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		}//end if (javaText.textType == 14)

		return javaText;
	}//end public JavaText Create_LineArrow(String textLineTmp)
	
	/**
	 * Parses square and circle records (types 5 and 6), with the same colour rules as lines and
	 * arrows.
	 */
	public JavaText Create_RectCircle(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));

		int brr = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bgg = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bbb = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		// As with lines, only a red value below -1 gives a null border.
		if (brr < -1)
			javaText.color_border = null;
		else
			javaText.color_border = new java.awt.Color(brr,bgg,bbb);
		
		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
	
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		// underLine and check_draw_shape are read into shape records too; only their order in the
		// record is fixed here.
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.underContent = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.underLine = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.check_draw_shape = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.border_size= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.rotate_deg = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.fontSize = Float.parseFloat(token.Token_Comma(textLineTmp));

		javaText.x_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.x_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));

		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.x2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y2 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		
		javaText.color_trans= Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.action_string = token.Token_Comma(textLineTmp);
		
		return javaText;
	}//end public JavaText Create_RectCircle(String textLineTmp)

	/**
	 * Parses an image record. Action uses image_pathname to load and share the Image, and New_PDF
	 * uses border_style to draw the image when it is 0 or add it as a comment when it is 23.
	 */
	public JavaText Create_Image(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
	
		javaText.underContent= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.x2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y2 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		
		javaText.rotate_deg = Float.parseFloat(token.Token_Comma(textLineTmp));
		// The link and the path are decoded, while the action string is kept as read.
		javaText.url_string = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.image_pathname = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);
		
		int stroke_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int stroke_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int stroke_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		// A negative red component gives no stroke colour.
		if (stroke_r < 0)
			javaText.color_stroke = null;
		else
			javaText.color_stroke = new java.awt.Color(stroke_r,stroke_g,stroke_b);

		// The last fields feed the comment form of an image: readonly flag, transparency, text,
		// name and tooltip.
		javaText.border_style= Integer.parseInt(token.Token_Comma(textLineTmp));		
		javaText.form_op_readonly =  Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color_highlight_trans= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_name= token.Process_Int_to_Unicode( token.Token_Comma(textLineTmp));
		javaText.form_tooltip= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		
		return javaText;
	}//end public JavaText Create_Image(String textLineTmp)
	
	/**
	 * Parses comment annotation records: types 7 to 13 and 15.
	 */
	public JavaText Create_Comment_Text(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));

		int border_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (border_r < 0)
			javaText.color_border = null;
		else
			javaText.color_border = new java.awt.Color(border_r,border_g,border_b);

		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);

		int r_strike = Integer.parseInt(token.Token_Comma(textLineTmp));
		int g_strike = Integer.parseInt(token.Token_Comma(textLineTmp));
		int b_strike = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		// For the stroke colour, a negative red component gives red instead of null.
		if(r_strike<0)
			javaText.color_stroke= java.awt.Color.red;		
		else
			javaText.color_stroke= new java.awt.Color(r_strike,g_strike,b_strike);  

		
		// After the three colours come style flags, size and transparency, then four margins,
		// rotation, the rectangle and five decoded strings.
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));		
		javaText.form_op_readonly= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_visible = Integer.parseInt(token.Token_Comma(textLineTmp));	
		javaText.arrow_style_begin = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.arrow_style_end = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.border_size= Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.color_highlight_trans= Float.parseFloat(token.Token_Comma(textLineTmp));
		

		javaText.x_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.x_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.y_Margin1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.y_Margin2 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.rotate_deg = Float.parseFloat(token.Token_Comma(textLineTmp));
		
		javaText.x1 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		javaText.y1 = Float.parseFloat(token.Token_Comma(textLineTmp));		
		javaText.x2 = Float.parseFloat(token.Token_Comma(textLineTmp));
		javaText.y2 = Float.parseFloat(token.Token_Comma(textLineTmp));	
		
		javaText.textString =token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_name= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_tooltip= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.image_pathname= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.border_style_str= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		
		return javaText;
	}//end JavaText Create_Comment_Text(String textLineTmp)

	/**
	 * Parses a text form field. Sizes and coordinates come as integers in thousandths.
	 */
	public JavaText Create_Form_Field_Text(String textLineTmp)
	{
		JavaText javaText = new JavaText();

		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		// form_fields_count and form_text_multi come right after the page, before the colours.
		javaText.form_fields_count= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_text_multi= Integer.parseInt(token.Token_Comma(textLineTmp));

		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);

		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		int border_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.color_border = new java.awt.Color(border_r,border_g,border_b);

		javaText.textAlign= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_maxlen= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_visible = Integer.parseInt(token.Token_Comma(textLineTmp));	
		
		javaText.fontEncode = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.fontEmbed = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.form_op_readonly= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_scrolllongtext= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_password= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_required= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_nospellcheck= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_fileselect= Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));

		// For example, 12500 becomes a font size of 12.5. rotate_deg is read as a whole number and
		// is not scaled.
		javaText.fontSize = Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.border_size=  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.rotate_deg = Integer.parseInt(token.Token_Comma(textLineTmp));//angle
		
		javaText.x1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		javaText.y1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.x2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.y2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		
		javaText.form_name = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_default_value = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_tooltip = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));

		// The font field uses the same layout as in text records: file name, one dropped
		// character, style digit.
		String fontFile_style = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		int lenTmp = fontFile_style.length();
		javaText.fontFileName = fontFile_style.substring(0,lenTmp-2);
		javaText.styleFlag=Integer.parseInt(fontFile_style.substring(lenTmp - 1 )); 

		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);
		
		return javaText;
	}//end JavaText Create_Form_Field_Text(String textLineTmp)
	
	/**
	 * Parses a push-button record with the same thousandths scaling and font-field layout. It has
	 * no default value, and the tooltip follows textString.
	 */
	public JavaText Create_Form_Field_Push_Button(String textLineTmp)
	{
		JavaText javaText = new JavaText();

		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));
	
		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);

		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		int border_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.color_border = new java.awt.Color(border_r,border_g,border_b);

		javaText.form_visible = Integer.parseInt(token.Token_Comma(textLineTmp));	
		
		javaText.fontEncode = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.fontEmbed = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.form_op_readonly= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_required= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.fontSize = Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.border_size=  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.rotate_deg = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.x1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		javaText.y1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.x2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.y2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		
		// Only the field name precedes the font field here; the tooltip comes after the caption
		// text.
		javaText.form_name = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));

		String fontFile_style = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		int lenTmp = fontFile_style.length();
		javaText.fontFileName = fontFile_style.substring(0,lenTmp-2);
		javaText.styleFlag=Integer.parseInt(fontFile_style.substring(lenTmp - 1 )); 

		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_tooltip = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);
				
		return javaText;
	}//end JavaText Create_Form_Field_Push_Button(String textLineTmp)

	/**
	 * Parses combo box and list box records (types 103 and 104), with the same scaling rules.
	 */
	public JavaText Create_Form_Field_Combo_List_Box(String textLineTmp)
	{
		JavaText javaText = new JavaText();

		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.form_fields_count= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_combo_edit= Integer.parseInt(token.Token_Comma(textLineTmp));

		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);

		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		int border_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.color_border = new java.awt.Color(border_r,border_g,border_b);

		javaText.textAlign= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_visible = Integer.parseInt(token.Token_Comma(textLineTmp));	
		
		javaText.fontEncode = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.fontEmbed = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.form_op_readonly= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_required= Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.fontSize = Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.border_size=  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.rotate_deg = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.x1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		javaText.y1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.x2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.y2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		
		
		javaText.form_name = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_tooltip = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));

		String fontFile_style = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		int lenTmp = fontFile_style.length();
		javaText.fontFileName = fontFile_style.substring(0,lenTmp-2);
		javaText.styleFlag=Integer.parseInt(fontFile_style.substring(lenTmp - 1 )); 

		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		
		// The default value, the item list and the export list are each kept as one decoded
		// string, in that order.
		javaText.form_default_value = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_combo_items= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_combo_exports= token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);
			
		return javaText;
	}//end JavaText Create_Form_Field_Combo_List_Box(String textLineTmp)
	
	/**
	 * Parses check box and radio button records (types 101 and 102), with the same scaling rules.
	 */
	public JavaText Create_Form_Field_Check_Radio(String textLineTmp)
	{
		JavaText javaText = new JavaText();
		// form_used_flag starts at 0, which New_PDF requires before it adds the field.
		javaText.form_used_flag = 0;		
		token.posComma = 0;			
		javaText.textType= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.pageIndexNumber= Integer.parseInt(token.Token_Comma(textLineTmp));

		int font_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int font_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.color = new java.awt.Color(font_r,font_g,font_b);

		int bk_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int bk_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		if (bk_r < 0)
			javaText.color_white_out = null;
		else
			javaText.color_white_out = new java.awt.Color(bk_r,bk_g,bk_b);
		
		int border_r = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_g = Integer.parseInt(token.Token_Comma(textLineTmp));
		int border_b = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.color_border = new java.awt.Color(border_r,border_g,border_b);

		javaText.check_draw_shape = Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_visible = Integer.parseInt(token.Token_Comma(textLineTmp));	

		javaText.form_op_readonly= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_op_required= Integer.parseInt(token.Token_Comma(textLineTmp));
		javaText.form_button_allow_unchecked = Integer.parseInt(token.Token_Comma(textLineTmp));			
		
		javaText.border_style = Integer.parseInt(token.Token_Comma(textLineTmp));

		javaText.fontSize = Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.border_size=  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.rotate_deg = Integer.parseInt(token.Token_Comma(textLineTmp));
		
		javaText.x1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		javaText.y1 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;		
		javaText.x2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;
		javaText.y2 =  Integer.parseInt(token.Token_Comma(textLineTmp))/1000.0f;	
		
		javaText.form_name = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		// form_CheckAllValue comes between the name and the caption text.
		javaText.form_CheckAllValue = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		
		javaText.textString = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.form_tooltip = token.Process_Int_to_Unicode(token.Token_Comma(textLineTmp));
		javaText.action_string = token.Token_Comma(textLineTmp);

		return javaText;
	}//end JavaText Create_Form_Field_Check_Radio(String textLineTmp)
	
	/**
	 * Maps m_str_adobe_font and styleFlag to a standard PDF font name: 0 plain, 1 bold, 2 oblique
	 * or italic, 3 bold with oblique or italic. Symbol and ZapfDingbats ignore the style.
	 */
	public String GetAdobeFontName(JavaText javaText)
	{
		if (m_str_adobe_font.compareTo("ADOBE COURIER")==0)
		{
			if (javaText.styleFlag==0)
				return "Courier";
			else if (javaText.styleFlag==1)
				return "Courier-Bold";
			else if (javaText.styleFlag==2)
				return "Courier-Oblique";
			else if (javaText.styleFlag==3)
				return "Courier-BoldOblique";
		}
		else if (m_str_adobe_font.compareTo("ADOBE HELVETICA")==0)
		{
			if (javaText.styleFlag==0)
				return "Helvetica";
			else if (javaText.styleFlag==1)
				return "Helvetica-Bold";
			else if (javaText.styleFlag==2)
				return "Helvetica-Oblique";
			else if (javaText.styleFlag==3)
				return "Helvetica-BoldOblique";
		}
		else if (m_str_adobe_font.compareTo("ADOBE TIMES ROMAN")==0)
		{
			if (javaText.styleFlag==0)
				return "Times-Roman";
			else if (javaText.styleFlag==1)
				return "Times-Bold";
			else if (javaText.styleFlag==2)
				return "Times-Italic";
			else if (javaText.styleFlag==3)
				return "Times-BoldItalic";
		}
		else if (m_str_adobe_font.compareTo("ADOBE SYMBOL")==0)
			return "Symbol";
		else if (m_str_adobe_font.compareTo("ADOBE ZAPFDINGBATS")==0)
			return "ZapfDingbats";
		
		// Any other font choice, including the default "NO", and any styleFlag outside 0..3 for
		// the three text families fall through to Times-Roman.
		return "Times-Roman";
	}//end public String GetAdobeFontName(JavaText javaText)
	
	
	int bookmarkOption = 0;
	String bookmarkString;
	Bookmark[] Bookmarks;
	
	/**
	 * Builds iText outline maps from a brace string. Top-level items follow one another as
	 * {content}, and content is a bookmark index, optionally followed by its children in the same
	 * format. For "{0}{1{2}{3}}", item "0" becomes a leaf, and item "1{2}{3}" splits at its first
	 * '{' into "1" and "{2}{3}", which recurses into two children. The children list is stored
	 * under "Kids" in parentMap, even when it is empty.
	 */
	public void SetBookmarkTreefromString(String csTreeString,java.util.HashMap parentMap)
	{
		java.util.ArrayList kids = new java.util.ArrayList();
		
		int LenAll = csTreeString.length();
		int cntItem = 0;
		int cntBrace = 0;
		
		int iBegin = 0;
		int iEnd = 0;
		int cntList = 0;
		int i1;

		// Every character must lie inside some braces: depth 0 is expected only at an item's
		// closing '}', which is where the item ends.
		for (int iCur=0;iCur<LenAll;iCur++)
		{
			if (csTreeString.charAt(iCur) == '{')
				cntBrace++;	

			if (csTreeString.charAt(iCur) == '}')
				cntBrace--;	
			
			// An item's text runs from just after its opening brace at iBegin to this closing
			// brace.
			if (cntBrace == 0)
			{
				iEnd = iCur;
				
				cntItem++;
			
				// skip the enclosing braces of this item
				String subStr = csTreeString.substring(iBegin+1,iEnd);

 				i1 = subStr.indexOf('{');
				
				// i1 > 0 requires at least one index character before the children; the text
				// before the first '{' is parsed as the parent's index.
				if (i1 > 0)
	        	{ 
    				cntList++;
    				
    				String itemText = subStr.substring(0,i1);
					String nextText = subStr.substring(i1);
  					HashMap sonMap = new HashMap();
  					SetBookmarkProperties(sonMap,itemText);
  					SetBookmarkTreefromString(nextText,sonMap);
  					kids.add(sonMap);
	        	} 
	        	else
	        	{
	        		cntList++;
	        		java.util.HashMap sonMap = new java.util.HashMap();
	        		SetBookmarkProperties(sonMap,subStr);
	        		kids.add(sonMap);
	        	}
					
				// The next item starts right after this closing brace.
				iBegin = iEnd + 1;
				iEnd = iBegin;
			}//end if (cntBrace == 0)
		}//end for (int iCur=0;iCur<LenAll;iCur++)

		// The key "Kids" is the one iText's outline maps use for children.
		parentMap.put("Kids", kids);
		
	}//end public void SetBookmarkTreefromString(String csTreeString,HashMap parentMap )
	
	/**
	 * Builds the outline list, exports it as XML when a file name is set, and sets it on the
	 * stamper. Any exception, from parsing or from the file, is swallowed, and because the export
	 * runs first, a failed export also leaves the document without outlines.
	 */
	public void SetBookmarkTree(com.lowagie.text.pdf.PdfStamper stamp)
	{
	 	try
	 	{
			java.util.List list = new java.util.ArrayList(); 
			java.util.HashMap parentMap = new java.util.HashMap();
			
			SetBookmarkTreefromString(bookmarkString,parentMap);
			
		    // The top-level children become the outline list in their parsed order.
		    java.util.ArrayList kids1 = (java.util.ArrayList)parentMap.get("Kids");
		    int sizeList = kids1.size();

		    for (int i=0;i<sizeList;i++)
		    {
		    		HashMap mapi = (HashMap)kids1.get(i);
		    		list.add(i,mapi);
		    }

	        // The XML export is written only when xmlFileName is not empty.
	        if (xmlFileName.length()>0)
	        {
	        	java.io.FileOutputStream xmlOut = new java.io.FileOutputStream(xmlFileName);
	        	// With onlyASCII true, characters above 127 are escaped, so ISO8859-1 output can
	        	// hold any title.
	        	com.lowagie.text.pdf.SimpleBookmark.exportToXML(list, xmlOut, "ISO8859-1", true);
	        	xmlOut.close();
	        }
	        	
			// The outlines are set on the stamper only after a successful export, or when no
			// export was asked for.
			stamp.setOutlines(list);
	 	}
	 	catch(Exception ex)
	 	{
	 	}
	}//end public void SetBookmarkTree(com.lowagie.text.pdf.PdfStamper stamp)
	
	/**
	 * Fills one outline map from Bookmarks[pos]. subStr must be a bare integer; anything else
	 * throws. The keys written are the ones SimpleBookmark reads.
	 */
	public void SetBookmarkProperties(java.util.HashMap sonMap,String subStr)
	{
		int pos = Integer.parseInt(subStr);
		
	    sonMap.put("Title", Bookmarks[pos].title);

	    // Only the closed state is written; without an "Open" entry the item is open.
	    if (Bookmarks[pos].openflag==0)
	    	sonMap.put("Open", "false");
	    
	    if (Bookmarks[pos].rbk >= 0)
	    {
	    	// Colour components become fractions of 255: 255, 0 and 128 give "1.0 0.0 0.5019608".
	    	// A negative red leaves the colour out.
	    	String csColor = Bookmarks[pos].rbk/255.0f + " " + Bookmarks[pos].gbk/255.0f + " " + Bookmarks[pos].bbk/255.0f;
	    	sonMap.put("Color", csColor);
	    }
	    
	    // Style 1 gives bold, 2 italic and 3 both; other non-zero values write no style.
	    if (Bookmarks[pos].style_bookmark != 0)
	    {
	    	if (Bookmarks[pos].style_bookmark==1)
	    		sonMap.put("Style", "bold");
	    	else if (Bookmarks[pos].style_bookmark==2)
	    		sonMap.put("Style", "italic");
	    	else if (Bookmarks[pos].style_bookmark==3)
	    		sonMap.put("Style", "italic bold");
	    }
	        		
        // Action type 0 writes no action.
        if (Bookmarks[pos].action_type != 0)
        {
	        if (Bookmarks[pos].action_type == 1 || Bookmarks[pos].action_type==2)
	        {
	        	if (Bookmarks[pos].action_type==1)
	        		sonMap.put("Action", "GoTo");
	        	else
	        	{
	        		sonMap.put("Action", "GoToR"); //first item page number is 1
	        		// The decrement changes page_number in the Bookmarks array itself, not a copy.
	        		Bookmarks[pos].page_number = Bookmarks[pos].page_number - 1;
	        	}
	
	        	String csPage="";
	        	
	        	// Example: page_number 3 with page_type 0 gives "3 Fit", and a GoToR item gives "2
	        	// Fit" after the decrement. A page_type outside 0..4 puts an empty Page value.
	        	if (Bookmarks[pos].page_type == 0)
	            {
	        		csPage = Bookmarks[pos].page_number + " Fit";
	           	}
	           	else if (Bookmarks[pos].page_type == 1)
	           	{
	           		csPage = Bookmarks[pos].page_number + " FitH " + Bookmarks[pos].page_width;
	           	}
	           	else if (Bookmarks[pos].page_type == 2)
	           	{
	           		csPage = Bookmarks[pos].page_number + " FitV " + Bookmarks[pos].page_height;
	           	}
	           	else  if (Bookmarks[pos].page_type == 3)
	            {
	        		csPage = Bookmarks[pos].page_number + " XYZ " + Bookmarks[pos].page_left + " " +
	        			Bookmarks[pos].page_top + " " + Bookmarks[pos].page_zoom;
	        	}
	            else  if (Bookmarks[pos].page_type == 4)
	            {  
	            	csPage = Bookmarks[pos].page_number + " FitR " + Bookmarks[pos].page_left + " " + Bookmarks[pos].page_bottom + 
	        			" " + Bookmarks[pos].page_right + " "  + Bookmarks[pos].page_top;
	            }
	           
				sonMap.put("Page",csPage);
	
	            // Remote targets also get the file path and a NewWindow flag, which is true for
	            // any non-zero value.
	            if (Bookmarks[pos].action_type==2)
	            {
	        		sonMap.put("File", Bookmarks[pos].PDF_Path);
	        		
	        		if (Bookmarks[pos].NewWindow == 0)
	        			sonMap.put("NewWindow", "false");
	        		else
	        			sonMap.put("NewWindow", "true");
	            }
	          }
	          else if (Bookmarks[pos].action_type == 3)
	          {
	              // URI actions carry the URL; action type 4 launches LaunchFile.
	              sonMap.put("Action", "URI");
	              sonMap.put("URI", Bookmarks[pos].URL);
	          }
	          else if (Bookmarks[pos].action_type == 4)
	          {
	              // A launch action sets only the file, with no page.
	              sonMap.put("Action", "Launch");
	              sonMap.put("File", Bookmarks[pos].LaunchFile);
	          }
        }
	}

	/**
	 * Reads cntAttachFiles triples of display name, description and file path from one comma
	 * string, decodes each part and attaches the file to the document.
	 */
	public void SetAttachedFiles(com.lowagie.text.pdf.PdfStamper stamp)
	{
		// The comma cursor is reset because the whole attachment string is read through it.
		token.posComma = 0;
		
		int i=0;
		try
		{
			for(i=0;i<cntAttachFiles;i++)
			{
				String csDisplayName = token.Token_Comma(m_str_AttachFiles);
				String csContents = token.Token_Comma(m_str_AttachFiles);
				String csPathName = token.Token_Comma(m_str_AttachFiles);
	
				csDisplayName = token.Process_Int_to_Unicode(csDisplayName);
				csContents = token.Process_Int_to_Unicode(csContents);
				csPathName = token.Process_Int_to_Unicode(csPathName);
	
				// With null file bytes, iText reads the file at csPathName. The first failure ends
				// the loop and is swallowed, so later attachments are skipped.
				stamp.addFileAttachment(csContents,null,csPathName,csDisplayName);
			}//end for(i=0;i<cntAttachFiles;i++)
		}
		catch(Exception ex)
		{
		}
	}//end void SetAttachedFiles(com.lowagie.text.pdf.PdfStamper stamp)

	/**
	 * Adds each script as document-level JavaScript in input order. The string holds name,script
	 * pairs.
	 */
	public void SetJavaScripts(com.lowagie.text.pdf.PdfStamper stamp)
	{
		token.posComma = 0;
		
		int i=0;
		try
		{
			for (i=0;i<cntJS;i++)
			{
				token.Token_Comma(m_str_JS); // skip the script name
				String csJS = token.Token_Comma(m_str_JS);
				
				csJS = token.Process_Int_to_Unicode(csJS);
				// A failure stops the remaining scripts and is swallowed, so New_PDF still returns
				// success.
				stamp.addJavaScript(csJS);				
			}//end for (i=0;i<cntJS;i++)
		}
		catch(Exception ex)
		{
		}
	}//end void SetJavaScripts(com.lowagie.text.pdf.PdfStamper stamp)

	/**
	 * Signs the finished document held in baos and writes it to pdfFilePathName_Filled. m_str_Sign
	 * is one comma-separated record that must be read in the exact order below. Any failure is
	 * thrown to New_PDF, which returns it as an error message.
	 */
	public void SetSign(java.io.ByteArrayOutputStream baos) throws Exception
	{
		// The signature record is read from its start through the shared comma cursor.
		token.posComma = 0;
		
		// The first field is parsed and discarded; a non-number there still throws.
		Integer.parseInt(token.Token_Comma(m_str_Sign));
		
		int allow_multi_sign = Integer.parseInt(token.Token_Comma(m_str_Sign));
		int signed_type = Integer.parseInt(token.Token_Comma(m_str_Sign));
		int cert_level = Integer.parseInt(token.Token_Comma(m_str_Sign));
		
		int visible = Integer.parseInt(token.Token_Comma(m_str_Sign));
		int page = Integer.parseInt(token.Token_Comma(m_str_Sign));
		int appear = Integer.parseInt(token.Token_Comma(m_str_Sign));
		
		// Coordinates are read in the order x1, x2, y1, y2.
		float x1 = Float.parseFloat(token.Token_Comma(m_str_Sign));
		float x2 = Float.parseFloat(token.Token_Comma(m_str_Sign));
		float y1 = Float.parseFloat(token.Token_Comma(m_str_Sign));
		float y2 = Float.parseFloat(token.Token_Comma(m_str_Sign));
		float imagescale = Float.parseFloat(token.Token_Comma(m_str_Sign));
		// imagescale applies only to a background image, and pageHeight is used only to flip the y
		// values.
		float pageHeight = Float.parseFloat(token.Token_Comma(m_str_Sign));
		
		// The keystore path, password, type and provider come first, then reason, location and
		// contact, then the two image paths.
		String filepathname = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String password = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String keystore_type = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String provider = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String reason = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String location = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String contact = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		
		String signimagepathname = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		String backimagepathname = token.Process_Int_to_Unicode(token.Token_Comma(m_str_Sign));
		
		// The input is the last in-memory stage. The output file is opened here, and the signed
		// document is written to it when stamp.close runs.
		com.lowagie.text.pdf.PdfReader reader =  new  com.lowagie.text.pdf.PdfReader(baos.toByteArray());
		java.io.FileOutputStream fout = new java.io.FileOutputStream(this.pdfFilePathName_Filled);
		com.lowagie.text.pdf.PdfStamper stamp = null;
		
		// With append true, the signature is added as an incremental update, which keeps earlier
		// signatures valid. '\0' keeps the source's PDF version, and a null temp file keeps the
		// work in memory.
		if(allow_multi_sign==1)
			stamp = com.lowagie.text.pdf.PdfStamper.createSignature(reader, fout, '\0',null,true);
		else
			stamp = com.lowagie.text.pdf.PdfStamper.createSignature(reader, fout, '\0',null,false);
		
		// A signature that is not appended writes the whole file, so it carries the encryption.
		if (allow_multi_sign != 1 && m_flag_tab_crypt == 1)
			SetPassWord(stamp,m_pdf_encrypt_options);
		
		com.lowagie.text.pdf.PdfSignatureAppearance sap = stamp.getSignatureAppearance(); 

		java.security.KeyStore ks = null;
		// An empty provider name uses the default provider lookup for the keystore type.
		if (provider.length()==0)
			ks = java.security.KeyStore.getInstance(keystore_type);
		else
			ks = java.security.KeyStore.getInstance(keystore_type,provider);
		
		java.io.FileInputStream ksin = new java.io.FileInputStream(filepathname);
		ks.load(ksin, password.toCharArray());
		ksin.close();
	
		// Only the keystore's first alias is used, and the keystore password also unlocks the
		// private key.
		String alias = ks.aliases().nextElement();
		java.security.PrivateKey key = (java.security.PrivateKey)ks.getKey(alias, password.toCharArray());
	    java.security.cert.Certificate[] chain = ks.getCertificateChain(alias);

        // signed_type 0 selects SELF_SIGNED; 1 and any other value select the other two filter
        // constants, in that order.
        if(signed_type == 0)
        	sap.setCrypto(key, chain, null, com.lowagie.text.pdf.PdfSignatureAppearance.SELF_SIGNED);
        else if(signed_type == 1)
        	sap.setCrypto(key, chain, null, com.lowagie.text.pdf.PdfSignatureAppearance.VERISIGN_SIGNED);
        else
        	sap.setCrypto(key, chain, null, com.lowagie.text.pdf.PdfSignatureAppearance.WINCER_SIGNED);

        // Empty reason, location and contact strings are not set.
        if(reason.length()>0)
        	sap.setReason(reason);	    
        	
        if(location.length()>0)
        	sap.setLocation(location);	    
        	
        if(contact.length()>0)
        	sap.setContact(contact);

        // A cert_level outside 0..3 keeps the appearance's default level.
        if(cert_level==0)
            sap.setCertificationLevel(com.lowagie.text.pdf.PdfSignatureAppearance.NOT_CERTIFIED);
        else if(cert_level==1)
            sap.setCertificationLevel(com.lowagie.text.pdf.PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
        else if(cert_level==2)
            sap.setCertificationLevel(com.lowagie.text.pdf.PdfSignatureAppearance.CERTIFIED_FORM_FILLING);
        else if(cert_level==3)
            sap.setCertificationLevel(com.lowagie.text.pdf.PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS);

        if (visible > 0)
        {
        	// The y values are flipped against pageHeight. With pageHeight 792, y1 100 and y2 150,
        	// the rectangle spans y 692 to 642 on the given 1-based page.
        	sap.setVisibleSignature(new com.lowagie.text.Rectangle(x1,pageHeight-y1, x2,pageHeight-y2), page, null);

        	// appear selects the render mode. Only mode 2 loads signimagepathname, and other
        	// values keep the default rendering.
        	if(appear==0)
        		sap.setRender(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderDescription);
        	else if(appear==1)
        	{
        		sap.setRender(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderNameAndDescription);
        	}
        	else if(appear==2)
        	{
        		sap.setRender(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderGraphicAndDescription);
        		com.lowagie.text.Image im = com.lowagie.text.Image.getInstance(signimagepathname);
        		sap.setSignatureGraphic(im);
        	}

        	// A background image is used whenever a path is given, scaled by imagescale.
        	if (backimagepathname.length()>0)
        	{
        		com.lowagie.text.Image im = com.lowagie.text.Image.getInstance(backimagepathname);
        		sap.setImage(im);
        		sap.setImageScale(imagescale);
        	}
        }//end if (visible > 0)

        // Closing computes the signature and writes the output file.
        stamp.close();
		
	}//end void SetSign(java.io.ByteArrayOutputStream baos)
	
	/**
	 * Leaves Buffers null; jbInit does nothing, and any exception from it is only printed.
	 */
	public FillPage() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Empty; it declares Exception only so the no-argument constructor's try block compiles.
	 */
	private void jbInit() throws Exception {
	}
}
