/*
 * Stamps an image onto every page of a PDF and saves the result as a new file. Source path,
 * password, image path, width and height scale percentages, rotation degrees, a centering flag,
 * left and bottom offsets, a layer flag, a link URL and the save path come from a
 * newline-separated request string. For each page the crop box is expressed in the displayed
 * orientation, the rotated image's bounding box is computed, and the image is placed either at the
 * offsets from the crop box's lower-left corner or centered in it. Action returns "1" on success
 * or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;

public class Tool_Watermark_Image
{
    String inputData;
    String outputData;    
    String m_FilePathName;
    String m_FilePassWord;
    String m_ImagePathName;
    float m_scale_width;
    float m_scale_height;
    float m_deg_rotate;
    int m_center_flag;
    float m_edge_left;
    float m_edge_bottom;
    int m_order;
    String m_URL;
    String m_SavePathName;       
    int  registerFlag;           
      
    /**
	 * ********************
	 * constructor
	 * ********************
	 */
    public Tool_Watermark_Image(String inputData)   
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
        m_ImagePathName=token.Process_Int_to_Unicode(token.Token_Newline(inputData));       
        m_scale_width=Float.valueOf(token.Token_Newline(inputData)).floatValue();
        m_scale_height=Float.valueOf(token.Token_Newline(inputData)).floatValue();
        m_deg_rotate=Float.valueOf(token.Token_Newline(inputData)).floatValue();
        m_center_flag=Integer.parseInt(token.Token_Newline(inputData));
        m_edge_left=Float.valueOf(token.Token_Newline(inputData)).floatValue();
        m_edge_bottom=Float.valueOf(token.Token_Newline(inputData)).floatValue();
        m_order=Integer.parseInt(token.Token_Newline(inputData));    
        m_URL=token.Process_Int_to_Unicode(token.Token_Newline(inputData));          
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
            
            // The output file is written when stamp.close() runs after the page loop.
            stamp = new PdfStamper(reader,new FileOutputStream(m_SavePathName));             
            for(int ip = 1; ip <= cntPages; ip++)
            {
                // A layer flag of 0 draws beneath the existing page content; any other value draws
                // on top of it.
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
                // For 90 and 270 degree rotation the crop box's width and height swap, so wPage
                // and hPage describe the page as displayed; other rotation values leave both at 0.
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
                // Maps the crop box's lower-left corner into the rotated page's coordinates: for a
                // 90 degree page 612 wide whose crop box has bottom 20 and right 600, ax is 20 and
                // ay is 612-600=12.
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
                     
                float ax1=m_edge_left+ax;
                float ay1=m_edge_bottom+ay;                  
                
                // The image file is loaded again for each page.
                Image im = Image.getInstance(m_ImagePathName);
                                                
                // Scaled size in points, e.g. a 200 point wide image at 50 percent gives W=100.
                double W=(im.plainWidth()*m_scale_width)/100.0;
                double H=(im.plainHeight()*m_scale_height)/100.0;                
                // Len is the image diagonal and rad0 its angle above the bottom edge, so a square
                // image gives rad0 of 45 degrees.
                double Len=Math.sqrt(W*W+H*H);
                double rad0=Math.asin(H/Len);
                double rad=((double)m_deg_rotate)/180*Math.PI;
                double xc;
                double yc;
                // corners of the rotated image, used for its bounding box
                double x1=0;
                double y1=0;
                // Corners rotated about the lower-left corner: x2,y2 is the bottom-right, x3,y3
                // the top-right along the diagonal, x4,y4 the top-left.
                double x2=W*Math.cos(rad);
                double y2=W*Math.sin(rad);
                double x3=Len*Math.cos(rad0+rad);
                double y3=Len*Math.sin(rad0+rad);
                double x4=H*Math.cos((Math.PI/2)+rad);
                double y4=H*Math.sin((Math.PI/2)+rad);
                double xmin=x1;
                xmin=Math.min(xmin, x2);
                xmin=Math.min(xmin, x3);
                xmin=Math.min(xmin, x4);
                double xmax=x1;
                xmax=Math.max(xmax, x2);
                xmax=Math.max(xmax, x3);
                xmax=Math.max(xmax, x4);        
                double ymin=y1;
                ymin=Math.min(ymin, y2);
                ymin=Math.min(ymin, y3);
                ymin=Math.min(ymin, y4);
                double ymax=y1;
                ymax=Math.max(ymax, y2);
                ymax=Math.max(ymax, y3);
                ymax=Math.max(ymax, y4);                
                xc=(xmin+xmax)/2;
                yc=(ymin+ymax)/2;
                // dx and dy are half the bounding box's width and height.
                double dx=xc-xmin;
                double dy=yc-ymin;
                
                // Centers the bounding box on the crop box: with wPage 600, ax 10 and a box 200
                // wide (dx 100), ax1 is 300+10-100=210.
                if(m_center_flag==1)
                {
                    ax1=(wPage/2)+ax-(float)dx;
                    ay1=(hPage/2)+ay-(float)dy;
                }             
                im.setAbsolutePosition(ax1,ay1); 
                im.setRotationDegrees(m_deg_rotate);
                im.scalePercent(m_scale_width, m_scale_height);
                cb.addImage(im);

                // A link is added only for a URL longer than one character; its rectangle covers
                // the rotated bounding box starting at ax1, ay1.
                if(m_URL.length()>1)
                {
                    cb.setAction(new PdfAction(m_URL), ax1, ay1,ax1+(float)(xmax-xmin),ay1+(float)(ymax-ymin));
                }                
            }            
            stamp.close();              
            return "1";            
        }
        catch (Exception e)
        {
            return "Error Message:"+e.getMessage();
        }      
    }      
}
