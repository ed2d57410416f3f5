/*
 * Draws one line of text across every page of a PDF and saves the result as a new file, with the
 * text, font, colors, layout, render mode and layer taken from twenty newline-separated fields of
 * a request string. For each page the crop box is expressed in the displayed orientation and
 * shrunk by a 10% margin. The text is measured at 12 points and its size scaled so it spans that
 * margin box horizontally, vertically or along its diagonal. The chunk is then drawn centered on
 * the box at the matching angle, under or over the page content. Action returns "1" on success or
 * "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.FileOutputStream;

public class Tool_Watermark_Text
{
    String inputData;
    String outputData;    
    String m_FilePathName;
    String m_FilePassWord;
    String m_FontsDir; 
    String m_text_string;
    int m_text_layout;
    int m_draw_type;
    String m_fontName;  
    String m_fontFileName;    
    int m_fontencode=0;
    int m_fontstyle=0;
    int m_fontcolor_r;
    int m_fontcolor_g;
    int m_fontcolor_b;
    int m_strokecolor_r;
    int m_strokecolor_g;
    int m_strokecolor_b;
    float m_stroke_percent;
    int m_order;
    String m_SavePathName;       
    int  registerFlag;           
               
    /**
	 * ********************
	 * constructor
	 * ********************
	 */
    public Tool_Watermark_Text(String inputData)   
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
        
        m_FilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_FilePassWord=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_FontsDir=token.Process_Int_to_Unicode(token.Token_Newline(inputData));        
        m_text_string=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_text_layout=Integer.parseInt(token.Token_Newline(inputData));
        m_draw_type=Integer.parseInt(token.Token_Newline(inputData));
        m_fontName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_fontFileName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        m_fontencode=Integer.parseInt(token.Token_Newline(inputData));
        m_fontstyle=Integer.parseInt(token.Token_Newline(inputData));
        m_fontcolor_r=Integer.parseInt(token.Token_Newline(inputData));
        m_fontcolor_g=Integer.parseInt(token.Token_Newline(inputData));
        m_fontcolor_b=Integer.parseInt(token.Token_Newline(inputData)); 
        m_strokecolor_r=Integer.parseInt(token.Token_Newline(inputData));
        m_strokecolor_g=Integer.parseInt(token.Token_Newline(inputData));
        m_strokecolor_b=Integer.parseInt(token.Token_Newline(inputData));      
        // The stroke field is a percentage stored as a fraction: 5 becomes 0.05, later multiplied
        // by the font size.
        m_stroke_percent=0.01f*Float.valueOf(token.Token_Newline(inputData)).floatValue();          
        m_order=Integer.parseInt(token.Token_Newline(inputData));    
        m_SavePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));     
        registerFlag=Integer.parseInt(token.Token_Newline(inputData));

        try
        {                                        
            PdfReader reader=null;
            PdfContentByte cb=null; 
            PdfStamper stamp=null;  
            
            
            // The password bytes are passed even when the password is empty.
            reader = new PdfReader(m_FilePathName,m_FilePassWord.getBytes());          
            
                       
            token.SetProducer(reader, "ExamplePDF: Free PDF Writer and Tools");
            reader.consolidateNamedDestinations(); 
            int cntPages=reader.getNumberOfPages();
            
            stamp = new PdfStamper(reader,new FileOutputStream(m_SavePathName)); 
            for(int ip = 1; ip <= cntPages; ip++)
            {
                // A layer flag of 0 draws beneath the existing page content; any other value draws
                // on top.
                if(m_order==0)
                {
                    cb=stamp.getUnderContent(ip); 
                }
                else
                {
                    cb=stamp.getOverContent(ip);
                }
                Rectangle  rectCrop = reader.getCropBox(ip);  
                float wPage=0;
                float hPage=0;
                // For 90 and 270 degree rotation the crop box's sides swap so wPage and hPage
                // describe the displayed page; other rotation values leave both at 0.
                if((reader.getPageRotation(ip)==0)||(reader.getPageRotation(ip)==180))
                {
                    wPage=rectCrop.width();
                    hPage=rectCrop.height();
                }
                else if((reader.getPageRotation(ip)==90)||(reader.getPageRotation(ip)==270))
                {
                    hPage=rectCrop.width();
                    wPage=rectCrop.height();
                }
                float ax=0;
                float ay=0;
                // Maps the crop box's lower-left corner into the rotated page's coordinates, e.g.
                // at 180 degrees on a page 612 wide with crop right 600, ax is 12.
                if(reader.getPageRotation(ip)==0)
                {
                    ax=rectCrop.left();
                    ay=rectCrop.bottom();
                }
                else if(reader.getPageRotation(ip)==90)
                {
                    ax=rectCrop.bottom();
                    ay=reader.getPageSize(ip).width()-rectCrop.right();
                }
                else if(reader.getPageRotation(ip)==180)
                {
                    ax=reader.getPageSize(ip).width()-rectCrop.right();
                    ay=reader.getPageSize(ip).height()-rectCrop.top();
                }
                else if(reader.getPageRotation(ip)==270)
                {
                    ax=reader.getPageSize(ip).height()-rectCrop.top();
                    ay=rectCrop.left();
                }                

                // keep a 10% margin on each side of the page
                float adj=0.10f;
                // Margin box: on a page 600 wide with ax 0, ax1 is 60 and ax2 is 540, leaving 480
                // points for the text.
                float ax1=ax+wPage*adj;
                float ax2=wPage+ax-wPage*adj;
                float ay1=ay+hPage*adj;
                float ay2=hPage+ay-hPage*adj;                
                
                
                String filePathname=m_fontFileName;
                // A file name without ":\" is joined directly to the fonts directory with no
                // separator added, so the directory string must end with one.
                if(filePathname.indexOf(":\\")<0)
                {
                    filePathname=m_FontsDir+m_fontFileName;
                }
                BaseFont bf;
                // Encoding 0 uses CP1252 without embedding; any other value uses Identity-H with
                // the font embedded. The font is created again for each page.
                if(m_fontencode==0)
                {
                    bf=BaseFont.createFont(filePathname, BaseFont.CP1252, false);        
                }
                else
                {
                    bf=BaseFont.createFont(filePathname, BaseFont.IDENTITY_H, true);  
                }
                
                // Glyph width grows linearly with size, so size = 12 × target length / width at
                // 12: text 240 points wide at 12 fills 480 points at size 24. Layout values other
                // than 0, 1 and 2 keep size 12 and angle 0.
                float m_fontSize=12;
                float deg=0;
                float textlength_12=bf.getWidthPoint(m_text_string, m_fontSize);  
                if(m_text_layout==0)
                {
                    m_fontSize=m_fontSize*(ax2-ax1)/textlength_12;
                    deg=0;
                }                
                else if(m_text_layout==1)  
                {
                    m_fontSize=m_fontSize*(ay2-ay1)/textlength_12;
                    deg=90;
                }                
                else if(m_text_layout==2)
                {
                    // Fits the text to the margin box's diagonal: a box 480 by 640 has diagonal
                    // 800 and angle asin(0.8), about 53.13 degrees.
                    m_fontSize=(float)((m_fontSize*Math.sqrt((ax2-ax1)*(ax2-ax1)+(ay2-ay1)*(ay2-ay1)))/textlength_12);
                    // the angle of the margin box diagonal in degrees
                    deg=(float)(180/Math.PI*Math.asin((ay2-ay1)/Math.sqrt((ax2-ax1)*(ax2-ax1)+(ay2-ay1)*(ay2-ay1))));
                }

                // Ascent at the final size, used below to center the glyphs on the box center.
                float ascent = bf.getFontDescriptor(BaseFont.ASCENT, m_fontSize);
                
                Color fontcolor=new Color(m_fontcolor_r,m_fontcolor_g,m_fontcolor_b);
                Color strokecolor=new Color(m_strokecolor_r,m_strokecolor_g,m_strokecolor_b);
                      
                // Style values other than 1 to 3 stay normal.
                int style=Font.NORMAL;
                if(m_fontstyle==0)
                {
                    style=Font.NORMAL;
                }
                else if(m_fontstyle==1)
                {
                    style=Font.BOLD;
                }
                else if(m_fontstyle==2)
                {
                    style=Font.ITALIC;
                }
                else if(m_fontstyle==3)
                {
                    style=Font.BOLDITALIC;
                }

                Font font = new Font(bf, m_fontSize, style, fontcolor);
                Chunk  chunk = new Chunk(m_text_string,font);
                // Stroke width is the fraction times the font size: 0.05 at size 40 gives 2
                // points. Other draw types keep the chunk's default render mode.
                if(m_draw_type==0)
                {
                    chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_FILL,m_stroke_percent*m_fontSize,strokecolor);
                }                
                else if(m_draw_type==1)
                {
                    chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_STROKE,m_stroke_percent*m_fontSize,strokecolor);
                }                
                else if(m_draw_type==2)
                {
                    chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE,m_stroke_percent*m_fontSize,strokecolor);
                }                
                else if(m_draw_type==3)
                {
                    chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_INVISIBLE,m_stroke_percent*m_fontSize,strokecolor);
                }                
                
                // Leading 0, since the single line is placed by coordinates.
                Phrase phrase5 = new Phrase(0, chunk); 
                
                // Moves the baseline half an ascent away from the box center, perpendicular to the
                // text: at 0 degrees yp is center minus ascent/2, at 90 degrees xp is center plus
                // ascent/2.
                float xp=(float)((ax1+ax2)/2+(ascent/2)*Math.sin((deg/180)*Math.PI));
                float yp=(float)((ay1+ay2)/2-(ascent/2)*Math.cos((deg/180)*Math.PI));
                
                // ALIGN_CENTER centers the phrase on xp, yp, rotated by deg.
                ColumnText.showTextAligned(cb,Element.ALIGN_CENTER,phrase5,xp,yp,deg);  
                
            }            
            // The output file is written when the stamper closes after the page loop.
            stamp.close();    
            return "1";            
        }
        catch (Exception e)
        {
            return "Error Message:"+e.getMessage();
        }      
    }    
}
