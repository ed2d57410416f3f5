/*
 * Stamps an optional header and footer of text onto every page of a PDF opened with
 * m_FilePassWord, and saves the result to m_SavePathName. Action reads all settings from inputData
 * in a fixed newline-separated order and then opens the source. For each page, it works out the
 * visible size and origin from the crop box and the rotation, places the margins from that origin,
 * builds the font, and draws the header at the top margin and the footer at the bottom margin.
 * Each text can place the page number plus an offset between its before and after strings. It
 * returns "1", or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.FileOutputStream;

public class Tool_HeadFoot {
    String inputData; 
    String outputData;
    String m_FilePathName;
    String m_FilePassWord;
    String m_FontsDir;
    int m_head_flag;
    int m_head_flag_first;
    int m_head_flag_number;
    String m_head_before;
    String m_head_after;
    int m_head_align;
    int m_foot_flag;
    int m_foot_flag_first;
    int m_foot_flag_number;
    String m_foot_before;
    String m_foot_after;
    int m_foot_align;
    String m_fontName;
    String m_fontFileName;
    
    /**
     * 0 selects WinAnsi encoding without embedding; any other value embeds the font with
     * Identity-H encoding.
     */
    int m_fontencode=0;
    /**
     * 0 is normal, 1 bold, 2 italic and 3 bold italic.
     */
    int m_fontstyle=0;
    float m_fontSize;
    
    int m_color_r;
    int m_color_g;
    int m_color_b;
    
    float m_margin_left;
    float m_margin_right;
    float m_margin_top;
    float m_margin_bottom;
    
    /**
     * Added to the page index before printing, so an offset of 4 labels page 1 as 5.
     */
    int m_offset_head=0;
    int m_offset_foot=0;


    String m_SavePathName;
    int registerFlag;
    


    public Tool_HeadFoot(String in) {
        inputData = in;
        
    }
    
    
    public String Action() {
        
        outputData = "";
        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        m_FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        m_FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        m_FontsDir=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        m_head_flag  = Integer.parseInt(token.Token_Newline(inputData));
        
        m_head_flag_first  = Integer.parseInt(token.Token_Newline(inputData));

        m_head_flag_number  = Integer.parseInt(token.Token_Newline(inputData));

        m_head_before = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_head_after=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_head_align  = Integer.parseInt(token.Token_Newline(inputData));

        m_foot_flag  = Integer.parseInt(token.Token_Newline(inputData));
        
        m_foot_flag_first  = Integer.parseInt(token.Token_Newline(inputData));
        
        m_foot_flag_number  = Integer.parseInt(token.Token_Newline(inputData));
        
        m_foot_before=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_foot_after=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_foot_align  = Integer.parseInt(token.Token_Newline(inputData));
        
        
        m_fontName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_fontFileName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));

        
        
        m_fontencode  = Integer.parseInt(token.Token_Newline(inputData));

        
        m_fontstyle  = Integer.parseInt(token.Token_Newline(inputData));
        
        
        // The font size and margins are decimal strings in page units.
        m_fontSize  = Float.valueOf(token.Token_Newline(inputData));

        m_color_r  = Integer.parseInt(token.Token_Newline(inputData));
        m_color_g  = Integer.parseInt(token.Token_Newline(inputData));
        m_color_b  = Integer.parseInt(token.Token_Newline(inputData));

        // Margins are measured inward from the crop box edges of each page, as the page appears
        // after rotation.
        m_margin_left = Float.valueOf(token.Token_Newline(inputData));    
        
        m_margin_right = Float.valueOf(token.Token_Newline(inputData));    
        
        m_margin_top = Float.valueOf(token.Token_Newline(inputData));
        
        m_margin_bottom = Float.valueOf(token.Token_Newline(inputData));
        
        outputData="\n"+m_margin_left +"\n"+m_margin_right+"\n"+m_margin_top+"\n"+m_margin_bottom;
    
        m_SavePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        
        m_offset_head  = Integer.parseInt(token.Token_Newline(inputData));

        m_offset_foot  = Integer.parseInt(token.Token_Newline(inputData));

        
        registerFlag  = Integer.parseInt(token.Token_Newline(inputData));
        
        outputData=m_SavePathName+registerFlag ;
        
        try {
        
        PdfReader reader = null; 
        PdfContentByte cb = null;
        PdfStamper stamp=null;

        //PDF档
        
        reader = new PdfReader(m_FilePathName, m_FilePassWord.getBytes());
        token.SetProducer(reader, "PDFill: Free PDF Writer and Tools");
        reader.consolidateNamedDestinations();

        int cntPages = reader.getNumberOfPages();

        
        
        
        //保存文件
        stamp= new PdfStamper(reader, new FileOutputStream(m_SavePathName));

        
        for (int ip=1; ip<=cntPages ; ip++){
        
            // Over-content is drawn above the existing page content, so the existing content
            // cannot hide the text.
            cb = stamp.getOverContent(ip);

            // y1=margin_bottom; y2=h-margin_top
            // x1=margin_left ,  x2=w-margin_right

            Rectangle rectCropBox = reader.getCropBox(ip);
            
            float wPage=0;
            float hPage=0;
            
            // For rotations of 90 and 270, the crop box width and height swap so that wPage and
            // hPage describe the page as viewed; any other rotation leaves both at 0.
            if ( reader.getPageRotation(ip) ==0   ||    reader.getPageRotation(ip) == 180   ) {
            	wPage = rectCropBox.width();
                hPage = rectCropBox.height();
            	
            }else if ( reader.getPageRotation(ip)==90   ||  reader.getPageRotation(ip)==270  ){
            	hPage = rectCropBox.width();
                wPage = rectCropBox.height();
            	
            }
             
            //计算偏移量
            float ax=0;
            float ay=0;
            
            // ax and ay move the origin to the crop box corner that sits at the lower left after
            // rotation, measured against the page size. For example, rotation 0 with a crop box
            // left of 10 and bottom of 20 shifts every margin by (10, 20).
            if (reader.getPageRotation(ip) == 0) {
                ax = rectCropBox.left();
                ay = rectCropBox.bottom();
            }
            else if (reader.getPageRotation(ip) == 90) {
                ax = rectCropBox.bottom();
               ay = reader.getPageSize(ip).width() - rectCropBox.right();
            }
            else if (reader.getPageRotation(ip) == 180) {
                ax = reader.getPageSize(ip).width() - rectCropBox.right();
                ay = reader.getPageSize(ip).height() - rectCropBox.top();
            }
            else if  (reader.getPageRotation(ip) == 270) {
                ax = reader.getPageSize(ip).height() - rectCropBox.top();
                ay = rectCropBox.left();
            }
             
        
            //x1
            float ax1= m_margin_left + ax;
            //x2
            float ax2= wPage  - m_margin_right + ax;
            //y1
            float ay1 = m_margin_bottom + ay ;
            //y2
            float ay2 = hPage - m_margin_top + ay;
            
            // The font is created again for every page from m_FontsDir joined directly to
            // m_fontFileName, so the folder string needs its trailing separator.
            BaseFont bf;
            
            //字体
            String filePathname =m_FontsDir + m_fontFileName;

            if ( this.m_fontencode==0 ){
                bf = BaseFont.createFont(filePathname , BaseFont.WINANSI, false);
            }
            else    bf = BaseFont.createFont( filePathname  , BaseFont.IDENTITY_H, true);
            
            //从fonttop到fontbottom是字体行的高度
            float fonttop=bf.getFontDescriptor(BaseFont.ASCENT,m_fontSize);
            float fontbottom=bf.getFontDescriptor(BaseFont.DESCENT,m_fontSize);
            // DESCENT is normally negative, so subtracting it lifts the footer baseline above the
            // bottom margin, and subtracting ASCENT lowers the header baseline so the glyph tops
            // meet the top margin. Example: size 10 with an ascent of 7 and a descent of -2 puts
            // the footer baseline 2 above the margin and the header baseline 7 below it.
            ay1 = ay1 - fontbottom;
            ay2 = ay2 - fonttop;
            
            //颜色
            Color color = new Color(m_color_r , m_color_g,  m_color_b);
            
            Font font=null;
            if  ( this.m_fontstyle==0 ){
                font = new Font(bf,m_fontSize,Font.NORMAL,color);
            }
            else if ( this.m_fontstyle==1 ){
                font = new Font(bf,m_fontSize,Font.BOLD,color);
            }
            else if ( this.m_fontstyle==2 ){
                font = new Font(bf,m_fontSize,Font.ITALIC,color);
            }
            else if ( this.m_fontstyle==3 ){
                font = new Font(bf,m_fontSize,Font.ITALIC|Font.BOLD,color);
            }

            // The header is skipped on page 1 only when m_head_flag_first is 0; while m_head_flag
            // is 1, every other page gets it.
            if (m_head_flag==1 && ( !(ip==1 && m_head_flag_first==0 ) ) ){

                String headerText="";
                if (m_head_flag_number==0){
                    headerText=m_head_before + m_head_after;
                }else{
                    // The page number is the 1-based index plus m_offset_head, placed between the
                    // before and after text.
                    headerText=m_head_before + (ip + this.m_offset_head) +m_head_after;
                }
                Phrase phrase = new Phrase(headerText,font);

                // Alignments 0, 1 and 2 anchor the text at the left margin, the midpoint or the
                // right margin; any other value draws no header.
                if      (m_head_align==0) ColumnText.showTextAligned(cb, Paragraph.ALIGN_LEFT,phrase, ax1,  ay2,  0);
                else if (m_head_align==1) ColumnText.showTextAligned(cb, Paragraph.ALIGN_CENTER, phrase,(ax1+ax2)/2,  ay2,  0);
                else if (m_head_align==2) ColumnText.showTextAligned(cb, Paragraph.ALIGN_RIGHT, phrase,  ax2,  ay2,  0);
            }
            
            // The footer follows the same rules with its own flags, offset and alignment, and is
            // drawn at baseline ay1.
            if (m_foot_flag==1 && ( !(ip==1 && m_foot_flag_first==0 ) ) ){

                String footerText="";
                if (m_foot_flag_number==0){
                    footerText=m_foot_before+m_foot_after;
                }else{
                    footerText=m_foot_before + (ip + this.m_offset_foot ) +m_foot_after;
                }
                Phrase phrase = new Phrase(footerText,font);

                if      (m_foot_align==0) ColumnText.showTextAligned(cb, Paragraph.ALIGN_LEFT,phrase, ax1,  ay1,  0);
                else if (m_foot_align==1) ColumnText.showTextAligned(cb, Paragraph.ALIGN_CENTER, phrase,(ax1+ax2)/2,  ay1,  0);
                else if (m_foot_align==2) ColumnText.showTextAligned(cb, Paragraph.ALIGN_RIGHT, phrase,  ax2,  ay1,  0);
            }
            
        }
        
        // Closing the stamper writes the output; until then, the file at m_SavePathName is
        // incomplete.
        stamp.close();
        
        return "1";
        
        }  catch (Exception e) {
            
            return "Error Message:"+ e.getMessage();
        }
    }
}
