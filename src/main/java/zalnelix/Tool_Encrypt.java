/*
 * Reads a newline-separated request from inputData, opens the source PDF with its password, and
 * writes it to saveFilePathName, either encrypted with user and owner passwords and a permission
 * mask or re-saved without encryption. Action returns "1" on success, or "Error Message:" followed
 * by the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class Tool_Encrypt {
    String inputData; 
    String outputData;
    String FilePathName;
    String FilePassWord;
    String userPWD;
    String ownerPWD;
    String optionStr;
    int m_encrypt_128;
    int m_encrypt_flag;
    String saveFilePathName;
    int registerFlag;
    
    public Tool_Encrypt(String in) {
        inputData = in;
        
    }
    
    // permission bits, one per character of optionStr
    final private static int[] permit = new int [] { 
    		PdfWriter.ALLOW_PRINTING,
        	PdfWriter.ALLOW_MODIFY_CONTENTS,
        	PdfWriter.ALLOW_COPY,
        	PdfWriter.ALLOW_MODIFY_ANNOTATIONS,
        	PdfWriter.ALLOW_FILL_IN,
        	PdfWriter.ALLOW_SCREENREADERS,
        	PdfWriter.ALLOW_ASSEMBLY,
        	PdfWriter.ALLOW_DEGRADED_PRINTING
        };
    public String Action() {
        
        outputData = "";
        Tool_Token token = new Tool_Token();
        // With the cursor at 0, each Token_Newline call below returns the next field in turn, so
        // these statements must stay in the same order as the fields in the request.
        token.posNewline = 0;
        FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        userPWD = token.Process_Int_to_Unicode(token.Token_Newline(inputData));

        ownerPWD = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        // Kept raw because each character is only compared against '0' below and is never decoded.
        optionStr = token.Token_Newline(inputData);

        // Numbers are parsed before the try block, so a malformed field throws
        // NumberFormatException to the caller instead of returning an error string.
        m_encrypt_128  = Integer.parseInt(token.Token_Newline(inputData));
        
        m_encrypt_flag  = Integer.parseInt(token.Token_Newline(inputData));
        
        saveFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));

        registerFlag  = Integer.parseInt(token.Token_Newline(inputData));
        
        try {
            
            
            
            
            PdfReader reader = null; 
           
            //加密的文件
            reader = new PdfReader(FilePathName, FilePassWord.getBytes());
            
            // Replaces named destinations with explicit ones before the copy is written.
            reader.consolidateNamedDestinations();

            token.SetProducer(reader, "PDFill: Free PDF Writer and Tools");
            
           
            //获得权限
            int permissions=0;
            // Character k of optionStr selects permit[k], so optionStr longer than eight
            // characters throws ArrayIndexOutOfBoundsException, caught below as an error message.
            // Example: "10100000" gives ALLOW_PRINTING|ALLOW_COPY.
            for (int k=0 ; k < optionStr.length() ; k++ ){
            
                permissions |=optionStr.charAt(k)=='0'?0:permit[k];
            }
            
            
            
            //加密
            boolean use128=false;
            // A value of 1 selects 128-bit encryption; any other value makes PdfEncryptor use a
            // 40-bit key.
            if (m_encrypt_128 == 1) use128=true;
            
            if ( m_encrypt_flag ==1 ){

                PdfEncryptor.encrypt(reader, new FileOutputStream(saveFilePathName),
                        userPWD.getBytes(), ownerPWD.getBytes(),
                        permissions,
                        use128
                        );

            }
            
            else{
                // Any flag other than 1 copies the document through a stamper, so the output
                // carries no encryption and the permission mask is not applied.
                PdfStamper stamper = new  PdfStamper(reader, new FileOutputStream(saveFilePathName));
                stamper.close();
            }
 
            return "1";
            
         }  catch (Exception e) {         
                return "Error Message:"+ e.getMessage();
            }
    }
}
