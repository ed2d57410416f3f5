/*
 * Rewrites a PDF so that every page gets a new /Rotate value and crop box, driven by one
 * newline-separated request. The request holds the input path, password, per-page rotation list,
 * output path and a flag. Action parses the request, opens the file, edits each page dictionary
 * and saves through PdfStamper, returning "1" or an error message.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfRectangle;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;

public class Tool_Rotate 
{ 
	String inputData;
	String FilePathName;
	String FilePassWord;
	String pdfPagesRotate;
	String saveFilePathName;
	int registerFlag; 
	
	String outputData;
	
	public Tool_Rotate(String inputData)
	{
		this.inputData = inputData;
	}
	public String Action()
	{  	 
		outputData="";
		Tool_Token token = new Tool_Token();
		
		// Both positions are reset because the five Token_Newline reads and the later Token_Comma
		// reads depend on this fixed order.
		token.posNewline = 0;
		FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));	
		pdfPagesRotate = token.Token_Newline(inputData);
		saveFilePathName =token.Process_Int_to_Unicode(token.Token_Newline(inputData));	
		registerFlag= Integer.parseInt(token.Token_Newline(inputData));
		
		try 
		{  		  	
			PdfReader reader = null;
			PdfStamper stamp = null; 
			
    		// An empty password opens the file without one.
    		if(FilePassWord.length()<1) 
    		{
    			reader = new PdfReader(FilePathName);    		
    		}
    		else
    		{
    			reader = new PdfReader(FilePathName, FilePassWord.getBytes());    		
    		}
    		
			reader.consolidateNamedDestinations(); 
			token.SetProducer(reader, "PDFill: Free PDF Writer and Tools");		
			
			int i;
			int cntPage = reader.getNumberOfPages();
			
			// Each page takes five comma values: degrees, then left, right, bottom and top in
			// thousandths of a point. For example, "90,0,612000,0,792000" gives rotation 90 and a
			// crop box from 0,0 to 612,792.
			token.posComma = 0;
			for(i = 1;i<=cntPage;i++)
			{    
				int degree = Integer.parseInt(token.Token_Comma(pdfPagesRotate));
				float L = Integer.parseInt(token.Token_Comma(pdfPagesRotate))/1000F;
				float R = Integer.parseInt(token.Token_Comma(pdfPagesRotate))/1000F;
				float B = Integer.parseInt(token.Token_Comma(pdfPagesRotate))/1000F;
				float T = Integer.parseInt(token.Token_Comma(pdfPagesRotate))/1000F;			
			
				reader.getPageN(i).put(PdfName.ROTATE, new PdfNumber(degree)); 
				
				// Rectangle takes left, bottom, right, top, unlike the order the request lists
				// them in.
				Rectangle cropbox = new Rectangle(L,B,R,T);			
				reader.getPageN(i).put(PdfName.CROPBOX, new PdfRectangle(cropbox));
			}	 
	        // The page dictionary edits made in the reader are written out when the stamper
	        // closes.
	        stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));
	        stamp.close();

			return "1";
		
		} catch (Exception e)
		{
			return "Error Message:"+e.getMessage();
		}
	}
}
