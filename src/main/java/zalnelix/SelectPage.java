/*
 * Opens a PDF named in a newline-separated request, collects its metadata, comments, bookmarks,
 * form data and per-page box sizes, and writes a copy with fields and annotations removed. The
 * copy keeps either every page or only the listed ones. Action drives the whole run:
 * ProcessPdfFilePathName must fill the path, password, selection and flag fields first, and
 * ProcessPageSelection needs totalPages already set. One shared token object holds the parse
 * positions and the bookmark results between these calls. The result is a newline-separated
 * report.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfContentReaderTool;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

public class SelectPage {
	
	
	String inputData;
	String out;
	
	String pdfFilePathName;
	String pdfPassword;
	String pdfPagesSelection;
	String new_pdfFilePathName;
	
	int m_bookmark_items_offset=0;
	int m_bookmark_page_offset=0;
	int m_flag_delete_origin=0;
	
	String m_temp_folder="";
	
	int m_cnt_form=0;
	String m_form_data="";
	int m_cnt_comment=0;
	String m_comment_data="";

	
	
	
	int totalPages;
	int[] PageFlag;
	int cntSelectPages;
	int[] SelectPages;
	int m_flag_OriginalPages=1;
	
	
	
	String Title;
	String Author;
	String Subject;
	String Keywords;
	String CreationDate;
	String Creator;
	String Producer;
	int pdfversion;

	
	int sizeCount;
	int[] Size_Width_K;
	int[] Size_Height_K;
	int[] Size_Index;
	
	
	Tool_Token token=new Tool_Token();
	
	public SelectPage()
	{
		super();
	}
	public SelectPage(String inputData)
	{
		super();
		this.inputData=inputData;
	}
	/**
	 * On success the report ends with '\n'. It starts with a count line (pages, forms, comments,
	 * bookmarks, readerTool.m_cnt_all), then seven tagged metadata lines, the version, and one
	 * line per page. Form, comment, bookmark and box sections follow only when their count is
	 * above zero. Any exception inside the try returns "Error Message:" plus the message, with no
	 * trailing newline.
	 */
	public String Action()
	{
		out="";
		
		// This runs outside the try, so a malformed number in the request throws out of Action
		// instead of producing the error string.
		ProcessPdfFilePathName(inputData);
		try
		{
			PdfReader reader = null;
			if(this.pdfPassword.length()<1)
			{
				reader = new PdfReader(this.pdfFilePathName);
				
			}
			
			else
			{
				// getBytes() without a charset uses the platform default encoding for the
				// password.
				reader = new PdfReader(this.pdfFilePathName, this.pdfPassword.getBytes());

			}
			reader.removeUsageRights();
			
			totalPages = reader.getNumberOfPages();
			reader.consolidateNamedDestinations();
			
			// This must come after totalPages is set, because it sizes the selection arrays from
			// it.
			ProcessPageSelection();
			
			HashMap hm =reader.getInfo();	
			Title=token.GetMapString(hm,"Title");
			Author=token.GetMapString(hm,"Author");
			Subject=token.GetMapString(hm,"Subject");
			Keywords=token.GetMapString(hm,"Keywords");
			CreationDate=token.GetMapString(hm,"CreationDate");
			Creator=token.GetMapString(hm,"Creator");
			Producer=token.GetMapString(hm,"Producer");
			Title = token.RemoveNewLineChar(Title);
			Author = token.RemoveNewLineChar(Author);
			Subject = token.RemoveNewLineChar(Subject);
			Keywords = token.RemoveNewLineChar(Keywords);
			CreationDate = token.RemoveNewLineChar(CreationDate);
			Creator = token.RemoveNewLineChar(Creator);
			Producer = token.RemoveNewLineChar(Producer);

			String versionText= reader.getPdfVersion()+"";
			// getPdfVersion gives a character, so a file at version 1.4 turns '4' into the string
			// "4" and then 4. Values below 2 or above 5 are reported as 4.
			pdfversion=Integer.parseInt(versionText);
			if(pdfversion < 2) pdfversion=4;
			if(pdfversion > 5) pdfversion=4;
			
			// The bookmark state on the shared token is cleared so that counts from an earlier use
			// do not leak into this report.
			token.m_cntBookmarks=0;
			token.m_indexBookmarks=0;
			token.m_csIndexBookmarks="";
			token.m_csAllBookmarks="";
						
			// When m_flag_delete_origin is 1, comments, bookmarks and forms are not read, so their
			// counts keep their starting zeros and their sections are left out of the report.
			if(m_flag_delete_origin!=1){ //not delete ori file


				Tool_Read_Comment rc=new Tool_Read_Comment(reader,m_temp_folder);
				m_comment_data=rc.GetCommentData_for_MFC();
				m_cnt_comment=rc.m_cnt_comment;
				
				List bookmarks =SimpleBookmark.getBookmark(reader);

				if(bookmarks!=null)
				{
					try
					{
						token.GetBookmarks(bookmarks, m_bookmark_items_offset,m_bookmark_page_offset);
					}
					
					catch(Exception e)
					{
						// A failed bookmark walk resets the same token fields, so the report shows
						// zero bookmarks rather than part of the list.
						bookmarks=null;
						token.m_cntBookmarks=0;
						token.m_indexBookmarks=0;
						token.m_csIndexBookmarks="";
						token.m_csAllBookmarks="";
					}
					
				}
				
				
				Tool_Read_Form rf=new Tool_Read_Form(reader);
				m_form_data=rf.GetFormData_for_MFC();
				m_cnt_form=rf.m_cnt_form;
			}

			PdfContentReaderTool readerTool = new PdfContentReaderTool(reader);
			readerTool.GetPageContents(m_flag_delete_origin);

			
			// Fields and annotations are stripped only after their data has been read above, so
			// the written file carries neither.
			reader.removeFields();
			reader.removeAnnotations();

			
			
			
			
			
			//Create single PDF
			if(m_flag_OriginalPages==1)
			{
				// When the selection is exactly pages 1..n in order, the stamper writes the whole
				// reader unchanged.
				PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(new_pdfFilePathName));
				stamp.close();
			}
			
			//Copy only the selected pages
			else
			{		 
				 PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(new_pdfFilePathName));
				 // The raw selection string is handed to the copier, not the checked SelectPages
				 // array.
				 copy.addDocument(reader,this.pdfPagesSelection);
			     copy.close();
			}
				
			//Get target pages content size & rotate degree and CropBox size locations 
			 float WV[]=new float[totalPages];
		     float HV[]=new float[totalPages];
		     float Page_W[]=new float[totalPages];
			 float Page_H[]=new float[totalPages];
			 float Page_L[]=new float[totalPages];
			 float Page_B[]=new float[totalPages];
		     float Rotate_DEG[]=new float[totalPages];
		     float Crop_L[]=new float[totalPages];
		     float Crop_R[]=new float[totalPages];
		     float Crop_T[]=new float[totalPages];
			 float Crop_B[]=new float[totalPages];
			 

			 // This covers every source page, not only the selected ones.
			 for(int i=0;i<totalPages;i++)
			 {
				int rotation=0;			
				Rectangle rectCropBox;
			    Rectangle rectPageBox;
			    Rectangle rectMediaBox;
			    
				rotation=reader.getPageRotation(i+1);

				rectCropBox = reader.getCropBox(i+1);
				rectPageBox = reader.getPageSize(i+1);
				// This reads the same page-size box as rectPageBox, so Page_L and Page_B are that
				// box's left and bottom.
				rectMediaBox = reader.getPageSize(i+1);
							
								


				//Calculate the WV and HV
				if((rotation==0)||(rotation==180))
				{
					// At 0 or 180 degrees the crop box width and height are used as they are. At
					// 90 or 270 they swap: a 612x792 crop box at 90 gives WV 792 and HV 612. Any
					// other rotation leaves both at 0.
					WV[i]=rectCropBox.width();
					HV[i]=rectCropBox.height();						
				}
				else if((rotation==90)||(rotation==270))
				{
					HV[i]=rectCropBox.width();
					WV[i]=rectCropBox.height();
						
				}
				 
				Page_W[i]=rectPageBox.width();
				Page_H[i]=rectPageBox.height();
				Rotate_DEG[i] = rotation;
				Crop_L[i]=rectCropBox.left();
				Crop_R[i]=rectCropBox.right();
				Crop_B[i]=rectCropBox.bottom();
				Crop_T[i]=rectCropBox.top();
				 
				Page_L[i]=rectMediaBox.left();
				Page_B[i]=rectMediaBox.bottom();


			}
		
		
			 
				//Report and prepare data
				out=totalPages+","+m_cnt_form+","+m_cnt_comment+","+token.m_cntBookmarks+","+readerTool.m_cnt_all;
					
				out=out+"\nTIT:"+token.Process_Unicode_to_Int(Title);
				out=out+"\nAUT:"+token.Process_Unicode_to_Int(Author);
				out=out+"\nSUB:"+token.Process_Unicode_to_Int(Subject);
				out=out+"\nKEY:"+token.Process_Unicode_to_Int(Keywords);
				out=out+"\nCDE:"+token.Process_Unicode_to_Int(CreationDate);
				out=out+"\nCTR:"+token.Process_Unicode_to_Int(Creator);
				out=out+"\nPRO:"+token.Process_Unicode_to_Int(Producer);
				
										
				out=out+"\n"+pdfversion+"\n";
						
				for(int i=0;i<totalPages;i++)
				{
					// Each page line has twelve values and begins with its index counted from 0.
					// No newline follows the last line, because every later section adds its own
					// leading one.
					out=out+i+","+WV[i]+","+HV[i]+","+Page_W[i]+","+Page_H[i]+","+Page_L[i]+","+Page_B[i]+","+Rotate_DEG[i]+","+Crop_L[i]+","+Crop_R[i]+","+Crop_B[i]+","+Crop_T[i];
					if(i!=totalPages-1)out=out+"\n";
				}

				if(m_cnt_form>0) {out=out+"\n";

					out=out+m_form_data;
					
				}
				
				if(m_cnt_comment>0) {out=out+"\n";

				out=out+m_comment_data;

				}
		
				
				
				// The bookmark section is two lines: the index string, then the full list.
				if(token.m_cntBookmarks>0) {out=out+'\n';

					out=out+token.m_csIndexBookmarks;
					out=out+'\n';
					out=out+token.m_csAllBookmarks;
				}
					
				if(readerTool.m_cnt_all>0) {out=out+'\n';

				out=out+readerTool.m_cs_box_all;

				}

				
			
		}
		catch(Exception e)
		{
			return "Error Message:"+e.getMessage();
		}

		 //every command requires an "\n" at the end

		out=out+'\n';
		return out;
		
	}
	
	/**
	 * Reads seven lines in a fixed order, starting from position 0. The three paths and the
	 * password are converted with Process_Int_to_Unicode, while the selection stays raw. The last
	 * three lines must be integers, or parseInt throws.
	 */
	public void ProcessPdfFilePathName(String inputData)
	{
		token.posNewline=0;
		pdfFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		pdfPassword=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		pdfPagesSelection=token.Token_Newline(inputData);
		
		new_pdfFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		m_bookmark_items_offset=Integer.parseInt(token.Token_Newline(inputData));
		m_bookmark_page_offset=Integer.parseInt(token.Token_Newline(inputData));
		m_flag_delete_origin=Integer.parseInt(token.Token_Newline(inputData));

		// Keeps everything up to and including the last '/' or '\\'; a path without one gives "".
		m_temp_folder=new_pdfFilePathName.substring(0,(Math.max(new_pdfFilePathName.lastIndexOf('/'),new_pdfFilePathName.lastIndexOf('\\'))+1));

	}
		
	/**
	 * Builds SelectPages, which lists each valid page once in request order. PageFlag marks the
	 * pages already taken.
	 */
	public void ProcessPageSelection()
	{
		//generate page select array from string to pages array and select array
		PageFlag=new int[totalPages];
		SelectPages=new int[totalPages];
		for(int ii=0;ii<totalPages;ii++)
		{
			PageFlag[ii]=0;
			SelectPages[ii]=0;
		}
		
		cntSelectPages=0;
		
		token.posComma=0;
		
		// Token_Comma moves posComma past each token, so the loop stops at the end of the list.
		while(token.posComma>=0 && token.posComma<this.pdfPagesSelection.length())
		{
			int iPage=Integer.parseInt(token.Token_Comma(this.pdfPagesSelection));
			// Page numbers outside 1..totalPages and repeats are skipped, so cntSelectPages can be
			// smaller than the number of tokens.
			if(iPage>=1 && iPage<=totalPages && PageFlag[iPage-1]==0)
			{
				PageFlag[iPage-1]=1;
				SelectPages[cntSelectPages]=iPage;
				cntSelectPages++;
			}
		}
		

		
		// m_flag_OriginalPages stays 1 only when SelectPages equals 1..totalPages. For 3 pages,
		// "1,2,3" keeps it at 1. "2,1,3" sets it to 0, and so does "1,2", because the empty third
		// slot holds 0, not 3.
		for(int ii=0;ii<totalPages;ii++)
		{
			if(SelectPages[ii]!=ii+1)
			{
				m_flag_OriginalPages=0;
				break;
			}
		}
		
	}

	
	
	


}
