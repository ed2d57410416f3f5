/*
 * Reads a PDF's bookmark outline and writes it as XML to a second path; both paths follow a
 * numeric flag in the newline-separated request string. The flag is parsed but does not change the
 * export. Action returns "1" on success or when the PDF has no bookmarks, and otherwise "Error
 * Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileOutputStream;
import java.util.List;

public class Batch_Export_Bookmark
{
    String inputData;
    String pdfFilePathName;
    String xmlFilePathName;
    int registerFlag;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public Batch_Export_Bookmark(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        // Get pdfFilePathName
        pdfFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get xmlFilePathName
        xmlFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        try{
            // Get PdfReader
            PdfReader reader = new PdfReader(pdfFilePathName);
            // Named destinations are turned into explicit ones first, so the exported bookmarks
            // point at pages rather than at names.
            reader.consolidateNamedDestinations();
            List bookmarks = SimpleBookmark.getBookmark(reader);
            // With no outline there is nothing to export, and no XML file is created.
            if (bookmarks == null) {
                return "1";
            }
            FileOutputStream xmlOut = new FileOutputStream(xmlFilePathName);
            // The final true asks the library to escape non-ASCII characters in the ISO8859-1
            // output.
            SimpleBookmark.exportToXML(bookmarks, xmlOut, "ISO8859-1", true);
            xmlOut.close();
         }catch(Exception e){
            return "Error Message:" + e.getMessage();
         }
       return "1";
    }
}
