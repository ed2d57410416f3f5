/*
 * Reads bookmarks from an XML file and returns them as text to the caller, with the item and page
 * offsets applied by Tool_Token.GetBookmarks. The request string gives the XML path, the item
 * offset and the page offset. The result starts with "1"; when bookmarks were counted it adds the
 * count, the index text and the bookmark text, each on its own line.
 */
package zalnelix;

import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileInputStream;
import java.util.List;

public class Bookmark_From_XML{
    String inputData;
    String xmlFileName;
    int m_bookmark_items_offset=0,m_bookmark_page_offset=0;
    String out;
    Tool_Token token = new Tool_Token();

    public Bookmark_From_XML(){}
    
    public Bookmark_From_XML(String inputData){
        this.inputData = inputData;
    }
    
    public String Action(){
        out="1";
        // token is a field, so its position is reset to make each call read from the head of
        // inputData.
        token.posNewline = 0;
        // Get xmlFileName
        xmlFileName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_bookmark_items_offset = Integer.parseInt(token.Token_Newline(inputData));
        m_bookmark_page_offset =  Integer.parseInt(token.Token_Newline(inputData));
        try{
    		FileInputStream xmlIn = new FileInputStream(xmlFileName);
    		List bookmarks = SimpleBookmark.importFromXML(xmlIn);
    		xmlIn.close();
            // A file with no bookmarks returns just "1", and so does one for which GetBookmarks
            // counts none.
            if(bookmarks==null){
    			return "1";
    		}else{      
                token.GetBookmarks(bookmarks,m_bookmark_items_offset,m_bookmark_page_offset);
            }
            if(token.m_cntBookmarks>0){
                out += "\n" + token.m_cntBookmarks;
                out += '\n';
                out += token.m_csIndexBookmarks;
                out += '\n';
                out += token.m_csAllBookmarks;
            }
        }catch(Exception e){
            return "Error Message:" + e.getMessage();
        }
        return out;
    }
}
