/*
 * Replaces the outline of a PDF with bookmarks read from an XML file and writes the result to a
 * new PDF. The request string gives the flag, the XML path, the source PDF and the output PDF in
 * that order; the flag is parsed but not used afterwards. Action returns "1" on success or when
 * the XML yields no bookmarks, and otherwise "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class Batch_Import_Bookmark
{
    String inputData;
    int registerFlag;
    String xmlName;
    String inputPDFName;
	String outputPDFName;
    String outputData;
    
    Tool_Token token = new Tool_Token();
    // Constructors
    public Batch_Import_Bookmark(String inputData) {

        this.inputData = inputData;
    }

    // Method Declaration
    public String Action() {

        outputData = "";

        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        // Get xmlName
        xmlName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get inputPDFName
		inputPDFName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		// Get outputPDFName
		outputPDFName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        try {
            FileInputStream xmlIn = new FileInputStream(xmlName);
            List bookmarks = SimpleBookmark.importFromXML(xmlIn);
            xmlIn.close();
            // With no bookmarks the method stops before opening either PDF, so no output file is
            // made.
            if (bookmarks == null) {
                return "1";
            }
            // Get PdfReader
            PdfReader reader = new PdfReader(inputPDFName);
            reader.consolidateNamedDestinations();
            
			// Get PdfStamper
            PdfStamper stamp = new PdfStamper(reader,new FileOutputStream(outputPDFName));  
            stamp.setOutlines(bookmarks);  // sets the bookmarks. The list structure is defined in {@link SimpleBookmark}.
            stamp.close();
         }catch(Exception e){
            return "Error Message:" + e.getMessage();
        }
       return "1";
    }
}
