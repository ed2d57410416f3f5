/*
 * Splits a PDF according to a newline-separated request string: source path, password, comma list
 * of pages, save path, bookmark flag and a register flag, then up to three optional integers for
 * per-page splitting, an extra file of unselected pages, and pages per part. The fields are read
 * in order through one Tool_Token, whose posNewline cursor must start at 0, and the page list is
 * walked with its posComma cursor. The valid, de-duplicated pages drive bookmark renumbering and
 * the part files, while the single-file output receives the page string as given. Action returns
 * "1" on success or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileOutputStream;
import java.util.List;

public class Tool_Split
{
    String inputData;
    String FilePathName;
    String FilePassWord;
    String pdfPagesSelection;  
    String saveFilePathName;
    int keepBookmark;
    int registerFlag;
    String outputData;
    
    //SplitEachPage
    int SplitEachPageFlag=0;
    /**
     * Optional request fields: a request that stops after six fields means no split, no extra file
     * and one page per part.
     */
    int OtherPagesFlag=0;
    String OtherPagesSelection="";
    int cnt_extract_pages=1;
       
	/**
	 * ********************
	 * constructor
	 * ********************
	 */
    public Tool_Split(String inputData)   
    {
        this.inputData=inputData;    
    }
    /**
	 * ********************
	 * Action
	 * ********************
	 */    
    public String Action()   
    {     
        outputData="";         
        
        Tool_Token token;
        token=new Tool_Token();
        token.posNewline=0;
        
        FilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        FilePassWord=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        pdfPagesSelection=token.Token_Newline(inputData);
        saveFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData)); 
        // These parses run before the try block, so a non-numeric flag throws out of Action
        // instead of giving the error string.
        keepBookmark=Integer.parseInt(token.Token_Newline(inputData));       
        registerFlag=Integer.parseInt(token.Token_Newline(inputData)); 
        if(token.posNewline<inputData.length())
        {
            SplitEachPageFlag=Integer.parseInt(token.Token_Newline(inputData));
        }
        if(token.posNewline<inputData.length())
        {
            OtherPagesFlag=Integer.parseInt(token.Token_Newline(inputData));
        }        
        if(token.posNewline<inputData.length())
        {
            cnt_extract_pages=Integer.parseInt(token.Token_Newline(inputData));
        }        
        try
        {
            PdfReader reader=null;
            // An empty password opens the file without one; otherwise the password's bytes in the
            // platform default charset are passed.
            if(FilePassWord.length()<1)
            {
                reader=new PdfReader(FilePathName);
            }
            else
            {
                reader=new PdfReader(FilePathName,FilePassWord.getBytes());
            }       
            reader.consolidateNamedDestinations();  
            int cntPage=reader.getNumberOfPages();
            //*** pSelectFlag marks the selected pages, pSelectPages lists them in selection order
            int[] pSelectFlag=new int[cntPage];
            int[] pSelectPages=new int[cntPage];
            for(int i=0;i<cntPage;i++)
            {
                pSelectFlag[i]=0;
                pSelectPages[i]=0;
            }
            int cntOldPages=0;

            // Resets the comma cursor used by Token_Comma; a non-numeric entry in the list throws
            // and is reported through the catch below.
            token.posComma=0;
            // Walks the comma list. Page numbers outside 1..cntPage and repeats are dropped, so
            // pSelectPages holds each valid page once, in the order it was first given.
            while(token.posComma>=0 && token.posComma<pdfPagesSelection.length() )
            {
                int iPage=Integer.parseInt(token.Token_Comma(pdfPagesSelection));
                if(iPage>=1 && iPage<=cntPage && pSelectFlag[iPage-1]==0)
                {
                    pSelectFlag[iPage-1]=1;
                    pSelectPages[cntOldPages]=iPage;
                    cntOldPages=cntOldPages+1;
                }
            }
            //*** OtherPages
            if(OtherPagesFlag==1)
            {
               // Lists every unselected page, each followed by a comma: with 5 pages and the
               // selection "2,4" this gives "1,3,5,". If all pages were selected it stays empty
               // and no extra file is written.
               OtherPagesSelection="";
               for(int i=0;i<cntPage;i++)
               {
                  if(pSelectFlag[i]==0)
                  {
                      OtherPagesSelection=OtherPagesSelection+(i+1)+",";
                  }
               }
            }
            
            List bookmarks=null;
            if (keepBookmark == 1)
            {
                bookmarks = SimpleBookmark.getBookmark(reader);
            }
            if(bookmarks!=null)
            {
                // One from-to pair per page: a dropped page p gets p,p and a kept page keeps 0,0,
                // which covers no page. With 3 pages and selection "2" the array is 1,1,0,0,3,3.
                int[] pDropped=new int[2*cntPage];
                for(int i=0;i<cntPage;i++)
                {
                    if(pSelectFlag[i]==0)
                    {
                        pDropped[2*i]=i+1;
                        pDropped[2*i+1]=i+1;
                    }
                }
                // Removes bookmarks that point at any page left out of the output, all pages at
                // once, so a parent whose page and whose children's pages are dropped goes too.
                SimpleBookmark.eliminatePages(bookmarks, pDropped);
                if(bookmarks!=null)
                {
                    int sizeBookmark=bookmarks.size();
                    if(sizeBookmark>0)
                    {
                        for(int i=0;i<cntOldPages;i++)
                        {
                            // Renumbers each kept page to its new position, first past the last
                            // old page so no later range catches it again. For the selection
                            // "3,1", page 3 becomes 1 and page 1 becomes 2.
                            SimpleBookmark.shiftPageNumbers(bookmarks, cntPage+i+1-pSelectPages[i], new int[] { pSelectPages[i],pSelectPages[i]}); 
                        }
                        // Moves every bookmark back by cntPage, so the temporary numbers past the
                        // old last page land on 1..cntOldPages: with 3 pages and "3,1" the shifted
                        // 4 and 5 become 1 and 2.
                        SimpleBookmark.shiftPageNumbers(bookmarks, -cntPage, null);
                    }
                }
            }            
            if(SplitEachPageFlag!=0)
            {
                String iPageStr="";
                // Drops the last four characters of the save path, meant for the ".pdf" extension;
                // a shorter path throws and is reported as an error.
                String filePageName0=saveFilePathName.substring(0,saveFilePathName.length()-4);
                String filePageName="";
                //*** one page / each pdf
                if(cnt_extract_pages==1)
                {
                    // One file per selected page, named with a space and the original page number,
                    // e.g. "out.pdf" and page 7 give "out 7.pdf"; no bookmarks are attached here.
                    for(int i=0;i<cntOldPages;i++)
                    {
                      iPageStr=""+pSelectPages[i];
                      filePageName=filePageName0+" "+iPageStr+".pdf";
                      PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(filePageName));
                      copy.addDocument(reader, iPageStr);
                      copy.close();
                    }
                }
                else
                {
                    // Runs one pass more than the number of full groups: 7 pages by 3 give
                    // "a,b,c," "d,e,f," "g,", while 6 by 3 leave the third pass empty and skipped.
                    // A value of 0 throws here.
                    for(int i=0;i<cntOldPages/cnt_extract_pages+1;i++)
                    {
                        iPageStr="";
                        for(int j=0;j<cnt_extract_pages;j++)
                        {
                            if(i*cnt_extract_pages+j<cntOldPages)
                            {
                               iPageStr=iPageStr+pSelectPages[i*cnt_extract_pages+j]+",";
                            }
                        }
                        if(iPageStr.length()>0)
                        {
                          filePageName=filePageName0+"_Part_"+(i+1)+".pdf";
                          PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(filePageName));
                          copy.addDocument(reader, iPageStr);
                          copy.close();                          
                        }
                    }
                }
            }
            else
            {

                // The raw selection string goes to addDocument, and the renumbered bookmarks
                // become outlines only when any are left.
                PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(saveFilePathName));
                copy.addDocument(reader, pdfPagesSelection);
                if(bookmarks!=null)
                {
                    int sizeBookmark=bookmarks.size();
                    if(sizeBookmark>0)
                    {
                        copy.setOutlines(bookmarks);
                    }
                }
                copy.close();

            }
            
            // Written after either branch, beside the save path as "<name>_OtherPages.pdf".
            if(OtherPagesSelection.length()>0)
            {
              String filePageName=saveFilePathName.substring(0,saveFilePathName.length()-4);
              filePageName=filePageName+"_"+"OtherPages.pdf";
              PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(filePageName));
              copy.addDocument(reader, OtherPagesSelection);
              copy.close();                          
            } 
            // The reader stays open until every writer above has copied from it.
            reader.close();
            reader=null;
            return "1";
        }
        catch (Exception e)
        {
            return "Error Message:"+e.getMessage();
        }            
     }   
}
