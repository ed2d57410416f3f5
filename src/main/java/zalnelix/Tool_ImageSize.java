/*
 * Reports an image file's width, height and page count as "1\nwidth\nheight\npages", or returns
 * "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

public class Tool_ImageSize {
	String fileName;
	String outputData;
	Tool_Token token =new Tool_Token();
	
	public Tool_ImageSize(String in) {
        // The file name is converted once here, and Action only reads it.
        fileName=token.Process_Int_to_Unicode(in);
		
	}
	
	public String Action(){
		outputData="";
		try{
		    
			float w = 0;
	        float h = 0;
	        int cntPages=0;
			
	        String tmpName=fileName.toLowerCase();
	        
	        
	        
	        // The extension match ignores case. TIFF files report their page count and the size of
	        // page 1, and any other format counts as one page.
	        if (tmpName.endsWith(".tif") || tmpName.endsWith(".tiff")){
	            RandomAccessFileOrArray ra = new RandomAccessFileOrArray(fileName);
	            cntPages=TiffImage.getNumberOfPages(ra);
	            
	            Image im = TiffImage.getTiffImage(ra, 1);
	            ra.close();
	            w= im.plainWidth() ;
	            h= im.plainHeight() ;
	        }
	        else{
			
	            Image im = Image.getInstance(fileName);
			

	            w= im.plainWidth() ;
	            h= im.plainHeight() ;
	            
	            cntPages=1;
	        }
			
			
	        return "1"+"\n"+w+"\n"+h+"\n"+cntPages;
		} catch (Exception e) {
			return "Error Message:"+e.getMessage();
		}
	}

}
