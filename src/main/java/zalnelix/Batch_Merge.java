/*
 * Joins several PDFs into one and keeps each file's bookmarks, with their pages shifted to the new
 * positions. The request string holds the flag, a path count and that many paths, and the last
 * path is the output. With flag 1 the copy goes straight to the output file; otherwise it is built
 * in memory and then stamped with a watermark on each page before it is saved. Returns "1", or
 * "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Batch_Merge
{
    String inputData;
    int  registerFlag = 0;
    int countFiles = 0;
    // 以下可变长度
    String[] FilePathNames;
    String outputData;
    Tool_Token token = new Tool_Token();
    // Constructors
    public Batch_Merge(String inputData)
    {
        this.inputData = inputData;
    }

    // Method Declaration
    public String Action()
    {
        outputData = "";

        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        // Get registerFlag and Files Count
        registerFlag = Integer.parseInt(token.Token_Newline(inputData));
        countFiles = Integer.parseInt(token.Token_Newline(inputData));
        // countFiles includes the output path, so n inputs need a count of n+1; a count of 0 leads
        // to index -1 below, which is reported as an Error Message.
        FilePathNames = new String[countFiles];
        
        // the last path is the output file
        for(int i=0;i<countFiles;i++)
            FilePathNames[i] = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
            
        try{
            ByteArrayOutputStream baos_tmp = new ByteArrayOutputStream();
		    int iter = 0;
		    PdfReader reader = null;
            PdfCopyFields copy = null;
            
            // Any flag other than 1 takes the in-memory route.
            if(registerFlag == 1){ // 注册版
                copy = new PdfCopyFields(new FileOutputStream(FilePathNames[countFiles-1]));
            }else{
                copy = new PdfCopyFields(baos_tmp);         // 非注册版先按非注册版处理，处理后再加水印然后输入。   
            }
            
		   	// pageOffset counts the pages already added. Example: with inputs of 3 and 5 pages, a
		   	// bookmark to page 2 of the second file points to page 5 of the result.
		   	int pageOffset = 0;
            ArrayList master = new ArrayList();
		    while (iter < countFiles-1) {
			    reader = new PdfReader(FilePathNames[iter]);
			    reader.consolidateNamedDestinations();
                int cntPage = reader.getNumberOfPages();
                
                // 合并BookMark
                List bookmarks = SimpleBookmark.getBookmark(reader);
			    if (bookmarks != null) {
				    // The first file keeps its page numbers, so no shift is needed while
				    // pageOffset is 0.
				    if (pageOffset != 0)
					    SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
				    master.addAll(bookmarks);
			    }
			    pageOffset += cntPage;

		        copy.addDocument(reader);
			    iter++;
		    }
		   // Outlines are only set when at least one input had bookmarks.
		   if (master.size() > 0) {
			    copy.setOutlines(master);
		    }

            // Closing finishes the merged document; on the in-memory route baos_tmp holds the
            // whole PDF only after this call.
            copy.close();
            
            if(registerFlag == 0){      // 非注册版，加水印。
                // The merged bytes are read back in so that the stamper can draw over each
                // finished page and write the output path.
                reader = new PdfReader(baos_tmp.toByteArray());
                                        
                int cntTotalPages = reader.getNumberOfPages();
                PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(FilePathNames[countFiles-1]));
                PdfContentByte cb;
                int ip;
                for(ip=1;ip<=cntTotalPages;ip++){
                    cb = stamp.getOverContent(ip);
                    token.Add_PDFill_Watermark(reader, cb, ip, 0f,0f);      // X,Y
                }
                stamp.close();
                return "1";
            }
        }catch(Exception e){
            return "Error Message:" + e.getMessage();
       }
       return "1";
    }
}
