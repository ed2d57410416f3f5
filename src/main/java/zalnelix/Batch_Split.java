/*
 * Copies a selection of pages from one PDF into a new file and adds a watermark to every page when
 * the flag is 0. The request string carries the flag, the page selection, the source path and the
 * output path in that order. With flag 1 the copy is written straight to the output; otherwise it
 * is built in memory, read back and stamped. Returns "1", or "Error Message:" with the exception
 * text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class Batch_Split
{
    String inputData;
    String FilePathName;
	String pdfPagesSelection;
    String saveFilePathName;
    int  registerFlag;
    String outputData;
    int method = 0;
    Tool_Token token = new Tool_Token();
    
    // Constructors
    public Batch_Split(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        // token is a field here and keeps its position between calls, so the reset lets a second
        // Action call start again from the head of inputData.
        token.posNewline = 0;
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        // Get Pages' selection
        pdfPagesSelection = token.Token_Newline(inputData);
        // Get FilePathName
 		FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get saveFilePathName
        saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
      	
      	try
		{ 
            ByteArrayOutputStream baos = null;           
 			PdfReader reader = null;
		    PdfContentByte cb = null;
		    PdfStamper stamp = null;
            PdfCopyFields copy = null;
            
			reader = new PdfReader(FilePathName);
            reader.consolidateNamedDestinations();
			
            baos = new ByteArrayOutputStream();
           // Any flag other than 1 builds the copy in memory so it can be watermarked before it is
           // saved.
           if(registerFlag == 1){
                copy = new PdfCopyFields(new FileOutputStream(saveFilePathName));
            }else{
                copy = new PdfCopyFields(baos);         // 非注册版先按非注册版处理，处理后再加水印然后输入。   
            }
            
			// Only the selected pages are copied, and close completes the output, whether it goes
			// to the file or to baos.
			copy.addDocument(reader,pdfPagesSelection); 
            copy.close();
            if(registerFlag==0){
                reader = new PdfReader(baos.toByteArray());
                int cntTotalPages = reader.getNumberOfPages();
                int ip;
                stamp = new PdfStamper(reader,new FileOutputStream(saveFilePathName));
                for(ip=1;ip<=cntTotalPages;ip++){
                    cb = stamp.getOverContent(ip);
                    token.Add_PDFill_Watermark(reader, cb, ip, 0f,0f);      // X,Y
                }
			    stamp.close(); 
            }
            // This closes whichever reader is current: the source for flag 1, the re-read copy
            // otherwise.
            reader.close();
            reader = null;
           
	    }
	    catch(Exception e)
		{
			return "Error Message:" + e.getMessage();
		}
       return "1";
    }
}
