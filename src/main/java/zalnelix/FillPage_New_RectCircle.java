/*
 * Draws one rectangle or ellipse item onto a page's over or under content, shifted by that page's
 * origin and turned about the box centre. Transparency, colours and dash are set inside a
 * save/restore pair, and an action hot area is added when the item has one. The method returns
 * "1", or the caught exception's message after "Error Message:".
 */
package zalnelix;

import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.geom.AffineTransform;

/**
 * Draws rectangles (textType 5) and the ellipses inscribed in their box (textType 6) into the
 * page content.
 */
public class FillPage_New_RectCircle
{
	public FillPage parentFillPage;

	public FillPage_New_RectCircle(FillPage fillPage)
	{
		parentFillPage =fillPage;
	}

	public String Add_RectCircle(PdfStamper stamp,JavaText javaText)
	{
		try
		{
			int index=javaText.pageIndexNumber;
			float ax=parentFillPage.m_page_ax[index];
			float ay=parentFillPage.m_page_ay[index];
			PdfContentByte cb =null;
			// pageIndexNumber counts from 0, while the stamper counts pages from 1.
			if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
			else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

			// y1 is the top of the box and y2 the bottom
			float ax1=javaText.x1+ax;
			float ay1=javaText.y1+ay;
			float ax2=javaText.x2+ax;
			float ay2=javaText.y2+ay;

			cb.saveState();

			// A color_trans of 0 adds no graphics state; 0.25 gives a fill and stroke opacity of
			// 0.75.
			if(javaText.color_trans!=0)
			{
				PdfGState gs = new PdfGState();
				gs.setFillOpacity(1-javaText.color_trans);
				gs.setStrokeOpacity(1-javaText.color_trans);
				cb.setGState(gs);
			}

			double ANG=(javaText.rotate_deg/180.0)*Math.PI;
			// For example, a box of 100..300 by 500..700 turns about (200, 600).
			cb.transform(AffineTransform.getRotateInstance(ANG,(ax1+ax2)/2.0,(ay1+ay2)/2.0)); //rotate

			boolean fill=(javaText.color_white_out!=null);
			boolean border=(javaText.border_size>0 && javaText.color_border!=null);
			if(fill) cb.setColorFill(javaText.color_white_out);
			if(border)
			{
				cb.setLineWidth(javaText.border_size);
				cb.setColorStroke(javaText.color_border);
				// dashed: x_Margin1 on, x_Margin2 off
				if(javaText.border_style!=0 && javaText.x_Margin1>0)
					cb.setLineDash(javaText.x_Margin1,javaText.x_Margin2,0f);
			}
			if(fill || border)
			{
				// rectangle takes the lower-left corner and a size, so y2 is the bottom and
				// ay1-ay2 the height; any textType other than 5 draws the ellipse.
				if(javaText.textType==5) cb.rectangle(ax1,ay2,ax2-ax1,ay1-ay2);
				else cb.ellipse(ax1,ay2,ax2,ay1);
				if(fill && border) cb.fillStroke();
				else if(fill) cb.fill();
				else cb.stroke();
			}

			//添加热区
			if(javaText.action_string.compareTo("NO:0000")!=0)
			{
				PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,stamp.getWriter());
				if(ac!=null) cb.setAction(ac,ax1,ay2,ax2,ay1);
			}

			cb.restoreState();
			return "1";
		}
		catch( Exception e ) { return "Error Message:" + e.getMessage(); }
	}
}
