/*
 * Exports the form fields of one PDF to an FDF file, a tab-separated text file or a CSV file, or
 * returns them encoded to an XLS caller. Action reads a flag and two paths from the request string
 * in that order, then picks the format from the last three characters of the save path. For FDF
 * the library writes the file; for the other formats Action walks the field map and builds csAll.
 * It returns "1" (for XLS, the count and the pairs), and any exception inside the try becomes
 * "Error Message:" plus its message.
 */
package zalnelix;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.FdfWriter;
import com.lowagie.text.pdf.PdfReader;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;

public class Batch_Export
{
    String inputData;
    String FilePathName;
    String saveFilePathName;
    int registerFlag;
    String type;
    String outputData;
    String name;
    String value;
    /**
     * This is only set when the object is built, so a second Action call on the same object
     * appends its export after the first one.
     */
    String csAll = "";
    Tool_Token token = new Tool_Token();
    // Constructors

    public Batch_Export(String inputData){
        
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        Tool_Token token = new Tool_Token();
        // Parsing starts at the head of inputData, so the Token_Newline calls below must stay in
        // the request's order: flag, source path, save path.
        token.posNewline = 0;
        // Get registerFlag
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        // Get FilePathName
        FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get saveFilePathName
        saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        // Get type
        type = saveFilePathName.substring(saveFilePathName.length()-3);
        if(type.compareToIgnoreCase("TXT") == 0){
            csAll += "Field Names\tField Values\r\n";
        }else if(type.compareToIgnoreCase("CSV") == 0){
            csAll += "Field Names,Field Values\r\n";
        }
        try{
            // Get PdfReader
            PdfReader reader = new PdfReader(FilePathName);
            // Get AcroFields
            AcroFields form = reader.getAcroFields(); 
            if(type.compareToIgnoreCase("FDF") == 0){
                FdfWriter fdf = new FdfWriter();
                // With C:\docs\a.pdf the FDF records only a.pdf; when there is no backslash, iFind
                // is -1 and the whole path is kept.
                int iFind = FilePathName.lastIndexOf('\\');
                fdf.setFile(FilePathName.substring(iFind+1));
    
                form.exportAsFdf(fdf);
                fdf.writeTo(new FileOutputStream(saveFilePathName));   // save FDF file
            }else{
                Iterator it;
                HashMap fd = form.getFields();
                it = fd.keySet().iterator();
                int cnt = 0;
                while(it.hasNext())
                {
                    // Fields with empty names are skipped before cnt++, so they do not count
                    // toward this limit.
                    if((registerFlag == 0) && (cnt>9))     // unregistered version exports at most 10 fields.
                        break;
                    name = (String) it.next();
                    if(name.length() < 1){
                        continue;
                    }
                    value = form.getField(name);
                    if(type.compareToIgnoreCase("TXT") == 0){
                        csAll += name + "\t" + value + "\r\n";
                    }else if(type.compareToIgnoreCase("CSV") == 0){
                        csAll += Quote_CSV(name) + "," + Quote_CSV(value) + "\r\n";
                    }else if(type.compareToIgnoreCase("XLS") == 0){
                        name = token.Process_Unicode_to_Int(name);
                        value = token.Process_Unicode_to_Int(value);
                        // XLS rows are never written to disk; each pair becomes two encoded lines,
                        // returned below after the count.
                        csAll += name + "\n" + value + "\n";
                    }
                    cnt++;
                }
                // An extension other than TXT, CSV, XLS or FDF also reaches this point: it writes
                // whatever csAll held before the loop and returns "1".
                if(type.compareToIgnoreCase("XLS") != 0){
                    BufferedWriter out = new BufferedWriter(new FileWriter(saveFilePathName));
                    out.write(csAll);
                    out.close();
                    return "1";
                }else{
                    return cnt + "\n" + csAll;
                }
            }
       }catch(Exception e){
            return "Error Message:" + e.getMessage();
       }
       return "1";
    }

    // A CSV field holding a comma, quote or line break is quoted, with its quotes doubled.
    String Quote_CSV(String s)
    {
        // Example: say "hi" becomes "say ""hi""" wrapped in quotes, while abc comes back
        // unchanged.
        if(s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\r') < 0 && s.indexOf('\n') < 0)
            return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
