/*
 * Builds an FDF file from field names and values sent by the caller and links it to a named PDF.
 * The request string holds the save path, the PDF name, then one line of comma-separated name and
 * value pairs. Returns "1" once the FDF is written, otherwise "Error Message:" with the exception
 * text.
 */
package zalnelix;

import com.lowagie.text.pdf.FdfWriter;

import java.io.FileOutputStream;

public class FDF_Export
{
    String inputData;
    String saveFilePathName;
    String pdfFileName;
    String formNameValues;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public FDF_Export(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get saveFilePathName
        saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get pdfFileName
        pdfFileName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));

        formNameValues = token.Token_Newline(inputData);        
        try{  
            FdfWriter fdf = new FdfWriter();
            
            // The PDF name is stored as given, whereas Batch_Export keeps only the part after the
            // last backslash.
            fdf.setFile(pdfFileName);
            String name,value;
            // The pair line has its own position, posComma, separate from the newline position
            // used for the earlier fields.
            token.posComma = 0;
            // Each pass takes two comma tokens, a name and then its value; an empty pair line sets
            // no fields and still writes an FDF.
            while(token.posComma < formNameValues.length()){
                name=token.Process_Int_to_Unicode(token.Token_Comma(formNameValues));
                value=token.Process_Int_to_Unicode(token.Token_Comma(formNameValues));
                fdf.setFieldAsString(name,value);
            }
            fdf.writeTo(new FileOutputStream(saveFilePathName));   // save FDF file
       }catch(Exception e){
            return "Error Message:" + e.getMessage();
       }
       return "1";
    }
}
