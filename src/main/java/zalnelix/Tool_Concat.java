/*
 * Concatenates several PDFs, in request order, into one file. The request lines are: a count, then
 * a path and password line pair for each file, the save path and a register flag. Each file's
 * bookmarks are shifted by the number of pages before it and gathered into one outline. Returns
 * "1" or "Error Message:" plus the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Tool_Concat
{
	String inputData;
	
	int countFiles;
	String[] FilePathNames;
	String[] FilePathWords;
		
	String saveFilePathName;

	
	int registerFlag;
	
	String outputData;
	
	
	public Tool_Concat(String inputData)
	{
		super();
		this.inputData=inputData;
	}
	
	
	public String  Action()
	{
		outputData="";
		
		Tool_Token token=new Tool_Token();
		token.posNewline=0;
		// Parsing runs outside the try, so a bad count or flag throws instead of returning the
		// error string.
		countFiles=Integer.parseInt(token.Token_Newline(inputData));
		
		FilePathNames=new String[countFiles];
		FilePathWords=new String[countFiles];
		
		for(int i=0;i<countFiles;i++)
		{
			FilePathNames[i]=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
			FilePathWords[i]=token.Process_Int_to_Unicode(token.Token_Newline(inputData));

		}
		
		saveFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		
		registerFlag=Integer.parseInt(token.Token_Newline(inputData));
		
		
		
		try
		{
			PdfReader reader = null;
			
			PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(saveFilePathName));
		    int pageOffset = 0;
		    ArrayList master = new ArrayList();

		    for (int iter  = 0; iter<countFiles; iter++)
		    {
		    		{
						if(FilePathWords[iter].length()<1)
					    {
					    	reader = new PdfReader(FilePathNames[iter]);
					    	
					    }
					    
					    else
					    {
					    	reader = new PdfReader(FilePathNames[iter], FilePathWords[iter].getBytes());

					    }
			    	
						reader.consolidateNamedDestinations();
						int cntPage = reader.getNumberOfPages();
			    		List bookmarks =SimpleBookmark.getBookmark(reader);

			    		if(bookmarks!=null)
				    	{
			    			// move the bookmarks behind the pages of the earlier files
							if(pageOffset!=0) SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
							master.addAll(bookmarks);
				    	}
							
						// The offset grows only after this file's bookmarks are shifted. With
						// files of 4 and 6 pages, the second file's page 1 bookmark points to page
						// 5.
						pageOffset += cntPage;
					    copy.addDocument(reader);
					    reader.close();
					    reader=null;
			    	}	
		    }
		    
		    // An outline is set only when at least one file had bookmarks.
		    if (master.size() > 0) copy.setOutlines(master);
		    
			copy.close();
		
			return "1";
				    	
		}
		
		catch(Exception e)
		{
			return "Error Message:"+e.getMessage();
		}
		
	}
	
	
	


	
}
