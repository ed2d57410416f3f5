/*
 * Sets named form fields in a PDF from name/value pairs in the request string, then saves the
 * result, flattened on request and watermarked when the flag is 0. After the source path, output
 * path, flag, flatten word and pair count, the string holds each name and each value on its own
 * line. All edits go through the stamper before stamp.close writes the file. Success returns "1",
 * and any exception returns "Error Message:" with its message.
 */
package zalnelix;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;

public class Batch_FillForm
{
    String inputData;
    String FilePathName,saveFilePathName;
	String csFlatten;
    int  registerFlag;
    int cntFields=0;
    String formNameValues;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public Batch_FillForm(String inputData){
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action(){
        outputData = "";

        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get FilePathName
        FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get saveFilePathName
        saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
  
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        // Get csFlatten
        csFlatten = token.Token_Newline(inputData);
       // Get cntFields
        cntFields = Integer.parseInt(token.Token_Newline(inputData));
        
        try{
            // Get PdfReader
            PdfReader reader = new PdfReader(FilePathName);
            reader.consolidateNamedDestinations();
            // Get PdfStamper
            PdfStamper stamp = new PdfStamper(reader,new FileOutputStream(saveFilePathName));
            // Get AcroFields
            AcroFields form = stamp.getAcroFields(); 
 
            String name,value;
            int i;
            for(i=0;i<cntFields;i++){
                name = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
                value = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
 
                // The name Field Names matches the header row that Batch_Export writes, so that
                // row sets no field; its two lines are still read, which keeps the token position
                // in step.
                if(name.compareToIgnoreCase("Field Names") != 0)
                    form.setField(name,value);
            }
		
			// Only the word Flatten, in any case, flattens the form; anything else leaves the
			// fields editable.
			if(csFlatten.compareToIgnoreCase("Flatten") == 0){
				stamp.setFormFlattening(true);
			}
			// With flag 0 every page, counted from 1, gets the watermark drawn over its content
			// before the file is closed.
			if(registerFlag==0){
                int ip;
				PdfContentByte cb;
				int cntTotalPages = reader.getNumberOfPages();
				for(ip=1;ip<=cntTotalPages;ip++){
					cb = stamp.getOverContent(ip);
					 token.Add_PDFill_Watermark(reader, cb, ip, 0f,0f);      // X,Y
				} 
			}                    
			stamp.close();
         }catch(Exception e){
            return "Error Message:" + e.getMessage();
        }
       return "1";
    }
}
