/*
 * Inserts blank pages into a PDF and saves the result to a new file. The request lines are: source
 * path, password, count, one "page,R,G,B,width,height" line per page, save path, a keep-bookmark
 * flag and a register flag. Each page is inserted and painted in list order, and the Producer
 * entry is overwritten. Returns "1" on success.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

public class Tool_AddBlank
{
	String inputData;
	
	String FilePathName;
	String FilePassWord;
	
	int cntBlankPages;
	
	int[] pBlankPage=null;
	int[] pR=null;
	int[] pG=null;
	int[] pB=null;
	float[] pW=null;
	float[] pH=null;
	
	String saveFilePathName;
	int keepBookmark;
	
	int registerFlag;
	
	
	String outputData;
	
	
	public Tool_AddBlank(String inputData)
	{
		super();
		this.inputData=inputData;
	}
	
	/**
	 * The request is parsed before the try, so a malformed number throws out of Action. A colour
	 * component outside 0..255 fails inside the try and comes back as the error string.
	 */
	public String Action()
	{
		outputData="";
		
		Tool_Token token=new Tool_Token();
		token.posNewline=0;
		FilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		FilePassWord=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		

		cntBlankPages=Integer.parseInt(token.Token_Newline(inputData));
		pBlankPage=new int[cntBlankPages];
		pR=new int[cntBlankPages];
		pG=new int[cntBlankPages];
		pB=new int[cntBlankPages];
		pW=new float[cntBlankPages];
		pH=new float[cntBlankPages];
		
		
		for(int i=0;i<cntBlankPages;i++)
		{
			String csBlankPage=token.Token_Newline(inputData);
			token.posComma=0;
			
			pBlankPage[i]=Integer.parseInt(token.Token_Comma(csBlankPage));
			
			pR[i]=Integer.parseInt(token.Token_Comma(csBlankPage));
			pG[i]=Integer.parseInt(token.Token_Comma(csBlankPage));
			pB[i]=Integer.parseInt(token.Token_Comma(csBlankPage));
			
			pW[i]=Float.parseFloat(token.Token_Comma(csBlankPage));
			pH[i]=Float.parseFloat(token.Token_Comma(csBlankPage));
		}
	
		saveFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		keepBookmark=Integer.parseInt(token.Token_Newline(inputData));
		
		registerFlag=Integer.parseInt(token.Token_Newline(inputData));
		
		
		try
		{
			PdfReader reader = null;
			PdfContentByte cb = null;
			PdfStamper stamp = null;
			
			if(FilePassWord.length()<1)
		    {
		    	reader = new PdfReader(FilePathName);
		    	
		    }
		    
		    else
		    {
		    	reader = new PdfReader(FilePathName, FilePassWord.getBytes());

		    }
			
			reader.consolidateNamedDestinations();
	    		{
					int cntPage = reader.getNumberOfPages();
					HashMap hm =reader.getInfo();
					// The changed map is written back by setMoreInfo just before close.
					hm.put("Producer", "SampleWriter: Free PDF Writer and Tools");

					List bookmarks=null;
					
					if(keepBookmark==1)
					{
						bookmarks =SimpleBookmark.getBookmark(reader);
					}	
					
					
					
					stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));
					
			    	for(int i=0;i<cntBlankPages;i++)
			    	{	
			    		Rectangle pageSize;
					    
			    		if(bookmarks!=null)
			    		{
							int sizeBookmark=bookmarks.size();
							
							if(sizeBookmark>0)
							{
								// Bookmarks pointing to pages from the insert position through the
								// current last page move down by one. The upper bound grows by i
								// because each earlier insert added a page. In a 10-page file with
								// inserts at 3 and then 5, pages 3..10 shift first, then 5..11.
								SimpleBookmark.shiftPageNumbers(bookmarks,1,new int[] {pBlankPage[i],cntPage+i});
								
							}
						}
				    	
				    	pageSize=new Rectangle(pW[i],pH[i]);
				    	// Each page number refers to the document as it stands after the earlier
				    	// inserts.
				    	stamp.insertPage(pBlankPage[i],pageSize);

			    		// Painted right after its insert, before a later insert can move it.
			    		// A negative red value means the page gets no fill colour.
			    		if(pR[i]>=0)
			    		{
				    		// fill the new page with its background color by one line as thick as the page
				    		cb = stamp.getUnderContent(pBlankPage[i]);		
				    		Color colorPage=new Color(pR[i],pG[i],pB[i]);
											
							cb.setColorStroke(colorPage);
							// A stroke pH+10 thick along y = pH/2 covers y from -5 to pH+5.
							// Running x from -10 to pW+10 overshoots every edge. For 612x792 this
							// is an 802-wide line along y=396.
							cb.setLineWidth(pH[i]+10);
							cb.moveTo(-10,pH[i]/2f);
							cb.lineTo(pW[i]+10,pH[i]/2f);
							cb.stroke();
			    		}
			    		
					}
			    	
					if(bookmarks!=null)
					{
						int sizeBookmark=bookmarks.size();
						
						
						if(sizeBookmark>0)
						{
							stamp.setOutlines(bookmarks);
						}
						
					}
  					
					stamp.setMoreInfo(hm);
					
					// The file is complete only after close, and "1" is returned only after that.
					stamp.close();
					
		    		
		    		return "1";
		    		
	    		}	
			
		}
		
		catch(Exception e)
		{
			return "Error Message:"+e.getMessage();
		}
		
	}
	
	


	
}
