/*
 * Lays out the pages of a source PDF as a handout, where each output page of m_page_width by
 * m_page_height holds a grid of m_rows by m_columns cells. Cells fill left to right, then top to
 * bottom, and each source page is scaled into its cell and centred there. Action reads all
 * settings in a fixed order, computes the cell edges once, and then imports the pages one by one.
 * Each page can be framed, and the right half of its cell can be kept for ruled note lines. It
 * returns "1", or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class Tool_Handout {
    String inputData; 
    String outputData;
    String FilePathName;
    String FilePassWord;
    
    float m_page_width;
    float m_page_height;
    float m_edge_left;
    float m_edge_right;
    float m_edge_top;
    float m_edge_bottom;
    float m_margin_vert;
    float m_margin_horiz;
    int m_rows;
    int m_columns;
    int m_border;
    int m_noteline;
    
    int m_color_r;
    int m_color_g;
    int m_color_b;
    
    String saveFilePathName;
    int registerFlag;


    public Tool_Handout(String in) {
        inputData = in;
        
    }
    
    
    public String Action() {
        
        outputData = "";
        Tool_Token token = new Tool_Token();
        token.posNewline = 0;
        FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
        
        
        // Lengths arrive as integers in thousandths, so 612000 becomes 612.0.
        m_page_width  = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        m_page_height  =    ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        

        m_edge_left = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        m_edge_right = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        m_edge_top = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        m_edge_bottom = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        

        m_margin_vert = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;
        m_margin_horiz = ( Integer.parseInt(token.Token_Newline(inputData))  )/1000.00f;

        m_rows = Integer.parseInt(token.Token_Newline(inputData));
        
        m_columns = Integer.parseInt(token.Token_Newline(inputData));

        m_border = Integer.parseInt(token.Token_Newline(inputData));
        
        m_noteline = Integer.parseInt(token.Token_Newline(inputData));
        
        m_color_r = Integer.parseInt(token.Token_Newline(inputData));
        m_color_g = Integer.parseInt(token.Token_Newline(inputData));
        m_color_b = Integer.parseInt(token.Token_Newline(inputData));
        
        saveFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));

        registerFlag  = Integer.parseInt(token.Token_Newline(inputData));
        
        
 
        float wPage=m_page_width;
        float hPage=m_page_height;
        
        float leftSpace=m_edge_left;
        float rightSpace=m_edge_right;
        float xcentSpace=m_margin_horiz;
        
        float topSpace=m_edge_top;
        
        float bottomSpace=m_edge_bottom;
        float ycentSpace=m_margin_vert;
        
        
        
        
        try {
            
            Document document = null;
            PdfReader reader = null; 
            PdfWriter writer = null;
            PdfContentByte cb = null;
            PdfImportedPage page = null;
            
            // Cell edges are stored per column (X1 left, X2 right) and per row (Y1 top, Y2
            // bottom); a row or column count of zero makes the first index below throw, and the
            // catch turns that into an error message.
            float X1[]=new float[m_columns];
            float X2[]=new float[m_columns];
            float Y1[]=new float[m_rows];
            float Y2[]=new float[m_rows];
            
            // Example: page width 612, left and right edges 36, gap 18 and two columns give
            // (612-72-18)/2 = 261, so the columns span 36–297 and 315–576.
            float width=(wPage-leftSpace-rightSpace-xcentSpace*(m_columns-1))/(m_columns*1.00f);
            
            X1[ 0 ]=leftSpace;
            X2[ 0 ]=X1[ 0 ]+width;
            for (int i=1; i < m_columns ; i++){
                X1[ i ]=X2[ i -1]+xcentSpace;
                X2[ i ]=X1[ i ]+width;
            }
            
            // Rows count down from the top edge: page height 792, top and bottom edges 36, gap 18
            // and three rows give a height of 228, so the rows span 756–528, 510–282 and 264–36.
            float height = ( hPage - topSpace - bottomSpace - ycentSpace * ( m_rows - 1 )  ) / (  m_rows*1.00f  );
            
            Y1[0] = hPage - topSpace ;
            Y2[0] = Y1[0] - height;
            
            for (int i=1; i<m_rows; i++){
                Y1[i] = Y2[i-1] - ycentSpace ;
                Y2[i] = Y1[i] - height;
            }
            
      
            
            //PDF档
            reader = new PdfReader(FilePathName, FilePassWord.getBytes());
            reader.consolidateNamedDestinations();
            
            int cntPages = reader.getNumberOfPages();
            
            
            
            
             
            document = new Document(new Rectangle( wPage  , hPage ));

            writer = PdfWriter.getInstance(document, new FileOutputStream(saveFilePathName));
            
           
            document.open();
            cb = writer.getDirectContent();
            
            
            int iPage=0;
            int p=0;
            // iPage counts source pages from 1 and p is the current row; each pass of the for loop
            // fills one row, and the break leaves the last row partly empty when the pages run
            // out.
            while (iPage<cntPages){
                
                
                for (int i=0; i<m_columns ; i++){
                    iPage=iPage+1;
                    if ( iPage >cntPages ) break;
                    
                    Rectangle rect= reader.getPageSizeWithRotation(iPage);
                    float w0=rect.width();
                    float h0=rect.height();
                    
                    // With note lines, the page is fitted as if it were twice as wide, so it takes
                    // the left half of the cell and leaves the right half free for the lines.
                    if (m_noteline==1) w0=w0*2;
                    
                    float x1=X1[i];
                    float x2=X2[i];
                    float y1=Y1[p];
                    float y2=Y2[p];
                    
                    float factorx=(x2-x1)/w0;
                    float factory=(y1-y2)/h0;
                    
                    // Taking the smaller factor keeps the whole page inside the cell, and half the
                    // slack on the other axis becomes the centring offset. Example: a 261×228 cell
                    // and a 612×792 page give a factor of about 0.288, dx = (261-176.2)/2 ≈ 42.4
                    // and dy = 0.
                    float factor=factorx<factory ? factorx : factory;
                    
                    
                    float dx=factorx==factor ? 0 : (x2-x1-w0*factor)/2;
                    float dy=factory==factor ? 0 : (y1-y2-h0*factor)/2;
                    
                    page = writer.getImportedPage(reader, iPage);
                    int rotation = reader.getPageRotation(iPage);
                    // Rotated pages are drawn with their own rotation's matrix, and the offsets add
                    // the scaled height or width because the rotation pivots around the origin.
                    if (rotation == 90) {
                        cb.addTemplate(page,0,-factor,factor,0,x1+dx,y2+dy+h0*factor);
                    }
                    else if (rotation == 270) {
                        cb.addTemplate(page,0,factor,-factor,0,x1+dx+rect.width()*factor,y2+dy);
                    }
                    else if (rotation == 180) {
                        cb.addTemplate(page,-factor,0,0,-factor,x1+dx+rect.width()*factor,y2+dy+h0*factor);
                    }
                    else {
                        cb.addTemplate(page, factor, 0, 0,factor, x1+dx, y2+dy);
                    }
                    
                    // The colour is set before any path is drawn, so the border and the note lines
                    // are stroked in this colour by the stroke call at the end of the cell.
                    cb.setRGBColorStroke(m_color_r,m_color_g,m_color_b);
                    
                    if (m_border==1) cb.rectangle(x1+dx,y2+dy,w0*factor,h0*factor);
                    if (m_noteline==1){
                        float xLeft=x1+dx+w0*factor/2;
                        float xRight=x1+dx+w0*factor;
                        
                        // There is one ruled line for each 24 units of scaled height, spread
                        // evenly: a page 228 units high gets 9 lines spaced 22.8 apart, with none
                        // on the top or bottom edge.
                        int cntLines=(int)(h0*factor/24);
                        for (int ii=0 ; ii<cntLines ; ii++){
                            
                            float p1=y2+dy+h0*factor/(cntLines*1.00f + 1)*(ii+1); 
                            
                            cb.moveTo(xLeft,p1);
                            cb.lineTo(xRight,p1);
                            
                        }
                        // The vertical divider between the page and the notes is drawn only when a
                        // border is requested.
                        if (m_border==1){
                            cb.moveTo(xLeft,y2+dy);
                            cb.lineTo(xLeft,y2+dy+h0*factor);
                        }
                        
                    }
                    cb.stroke();                    
                }
                p=p+1;
                // After the last row, the grid starts over on a fresh output page.
                if (p==m_rows) {
                    p=0;
                    document.newPage();
                }
            }
            // Closing the document writes the finished file.
            document.close();
            return "1";
            
         }  catch (Exception e) {         
                return "Error Message:"+ e.getMessage();
            }
        
    }
}
