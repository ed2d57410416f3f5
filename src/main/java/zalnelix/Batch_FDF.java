/*
 * Fills a PDF form from an FDF file and saves the result, flattened on request, with a watermark
 * on every page when the flag is 0. The request string carries, in this order, the FDF path, the
 * source PDF, the output path, the flatten word and the flag. The stamper writes to the output
 * stream as it works, and stamp.close finishes the file, so every change must be made before that
 * call. Returns "1", or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.FdfReader;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;

public class Batch_FDF
{
    String inputData;
    String FDFPathName;
    String FilePathName;
    String saveFilePathName;
	String csFlatten;
    int  registerFlag;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public Batch_FDF(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        Tool_Token token = new Tool_Token();
        // The five reads below depend on this exact order; here the flag comes last, unlike in
        // Batch_Export.
        token.posNewline = 0;
        // Get FDFPathName
        FDFPathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get FilePathName
        FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		// Get saveFilePathName
		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		// Get csFlatten
		csFlatten = token.Token_Newline(inputData);
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));

        try{

            // Get PdfReader
            PdfReader reader = new PdfReader(FilePathName);
            reader.consolidateNamedDestinations();
            // Get PdfStamper
            PdfStamper stamp = new PdfStamper(reader,new FileOutputStream(saveFilePathName));
            // Get AcroFields
            AcroFields form = stamp.getAcroFields(); 
            // Get FdfReader
            FdfReader fdf = new FdfReader(FDFPathName);
			
			form.setFields(fdf);       // fdf is a FdfReader object.
			// Only the word Flatten, in any case, flattens the form; any other value keeps the
			// fields editable.
			if(csFlatten.compareToIgnoreCase("Flatten") == 0){
				stamp.setFormFlattening(true);
			}
			if(registerFlag==0){
                int ip;
				PdfContentByte cb;
				int cntTotalPages = reader.getNumberOfPages();
				// The library numbers pages from 1, so the loop runs from 1 to cntTotalPages
				// inclusive and draws over each page's content.
				for(ip=1;ip<=cntTotalPages;ip++){
					cb = stamp.getOverContent(ip);
					token.Add_PDFill_Watermark(reader, cb, ip, 0f,0f);      // X,Y
				} 
			}
			stamp.close();
            return "1";
        }catch(Exception e){
            return "Error Message:" + e.getMessage();
        }
    }
}
