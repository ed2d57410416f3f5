/*
 * Reads the fields of an FDF file and returns them to the caller as text. The request string
 * carries only the FDF path. The result is the number of fields returned, followed by each encoded
 * name and value on its own line; on failure it is "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.FdfReader;

import java.util.HashMap;
import java.util.Iterator;

public class FDF_Import
{
    String inputData;
    String FDFPathName;
    String formNameValues;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public FDF_Import(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        int cnt=0;
        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get FDFPathName
        FDFPathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        try{
            // Get FdfReader
            FdfReader fr = new FdfReader(FDFPathName);
     
            // Get HashMap
            HashMap fd = fr.getFields(); 

            Iterator it = fd.keySet().iterator();
            String name,value;
            while (it.hasNext()) {
	            name = (String)it.next();
                // Fields with empty names or no value are left out and not counted, so cnt matches
                // the number of pairs in outputData.
                if(name.length()>0){
                    value = fr.getFieldValue(name);
                    if(value != null){
                        // Encode name and value as int strings
                        name = token.Process_Unicode_to_Int(name);
                        value = token.Process_Unicode_to_Int(value);      
                        outputData += name + "\n" + value + "\n";
                        cnt++;
                    }
                }
            }
			// Example: two fields give 2, followed by four lines: the first name, its value, the
			// second name, its value.
			outputData = cnt + "\n" + outputData;
        }catch(Exception e){
            return "Error Message:" + e.getMessage();
        }
       return outputData;
    }
}
