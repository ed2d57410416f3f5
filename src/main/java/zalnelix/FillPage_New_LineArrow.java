package zalnelix;

import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.geom.AffineTransform;

/**
 * Draws lines and arrows (textType 4) and curves (textType 14) into the page content.
 */
public class FillPage_New_LineArrow
{
	public FillPage parentFillPage;

	public FillPage_New_LineArrow(FillPage fillPage)
	{
		parentFillPage =fillPage;
	}

	public String Add_LineArrow(PdfStamper stamp,JavaText javaText)
	{
		try
		{
			int index=javaText.pageIndexNumber;
			float ax=parentFillPage.m_page_ax[index];
			float ay=parentFillPage.m_page_ay[index];
			PdfContentByte cb =null;
			if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
			else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

			float ax1=javaText.x1+ax;
			float ay1=javaText.y1+ay;
			float ax2=javaText.x2+ax;
			float ay2=javaText.y2+ay;

			// no line colour, nothing to draw
			if(javaText.color_border==null) return "1";

			cb.saveState();
			SetTransparency(cb,javaText);

			cb.setLineWidth(javaText.border_size);
			cb.setColorStroke(javaText.color_border);
			// the line style code is read by ChangeLineStyle from border_style_str
			javaText.border_style_str=""+javaText.border_style;
			parentFillPage.newPDFFiller.ChangeLineStyle(cb,javaText);
			cb.moveTo(ax1,ay1);
			cb.lineTo(ax2,ay2);
			cb.stroke();

			// The begin ending sits at (x1, y1) and points away from the other end; the end ending
			// is the reverse.
			Add_Ending(cb,javaText,javaText.arrow_style_begin,javaText.arrow_size_begin,ax1,ay1,ax2,ay2);
			Add_Ending(cb,javaText,javaText.arrow_style_end,javaText.arrow_size_end,ax2,ay2,ax1,ay1);

			cb.restoreState();
			return "1";
		}
		catch( Exception e ) { return "Error Message:" + e.getMessage(); }
	}

	public String Add_Curve(PdfStamper stamp,JavaText javaText)
	{
		try
		{
			int index=javaText.pageIndexNumber;
			float ax=parentFillPage.m_page_ax[index];
			float ay=parentFillPage.m_page_ay[index];
			PdfContentByte cb =null;
			if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
			else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

			float ax1=javaText.x1+ax;
			float ay1=javaText.y1+ay;
			float ax2=javaText.x2+ax;
			float ay2=javaText.y2+ay;

			int cnt=javaText.curve_points_count;
			// Only a closed curve with a fill colour is filled. A curve with neither a stroke
			// colour nor a fill draws nothing.
			boolean fill=(javaText.curve_close_flag==1 && javaText.color_white_out!=null);
			if(cnt<1 || (javaText.color_border==null && !fill)) return "1";

			cb.saveState();
			SetTransparency(cb,javaText);

			double ANG=(javaText.rotate_deg/180.0)*Math.PI;
			// This rotates about the centre of the item's box, for everything drawn until
			// restoreState.
			cb.transform(AffineTransform.getRotateInstance(ANG,(ax1+ax2)/2.0,(ay1+ay2)/2.0)); //rotate

			cb.setLineWidth(javaText.border_size);
			if(javaText.color_border!=null) cb.setColorStroke(javaText.color_border);
			if(fill) cb.setColorFill(javaText.color_white_out);
			if(javaText.border_style_str.length()>0)
				cb.setLineDash(parentFillPage.newCommentTool.GetDashArray(javaText.border_style_str),0f);

			// a point flagged -1 ends a stroke, the next point starts a new one
			boolean newStroke=true;
			for(int i=0;i<cnt;i++)
			{
				float x=javaText.curve_points_X[i]+ax;
				float y=javaText.curve_points_Y[i]+ay;
				if(newStroke) cb.moveTo(x,y);
				else cb.lineTo(x,y);
				// The flag of point i decides whether point i+1 starts a new stroke. Flags 0, -1,
				// 0 on points A, B, C draw A-B, then start again at C.
				newStroke=(javaText.curve_flags[i]==-1);
			}

			if(javaText.curve_close_flag==1)
			{
				// Closing acts on the last stroke only.
				if(fill && javaText.color_border!=null) cb.closePathFillStroke();
				else if(fill)
				{
					cb.closePath();
					cb.fill();
				}
				else cb.closePathStroke();
			}
			else
			{
				cb.stroke();
				if(cnt>1)
				{
					// Endings use the first two and the last two points, whichever strokes they
					// belong to.
					Add_Ending(cb,javaText,javaText.arrow_style_begin,javaText.arrow_size_begin,
						javaText.curve_points_X[0]+ax,javaText.curve_points_Y[0]+ay,javaText.curve_points_X[1]+ax,javaText.curve_points_Y[1]+ay);
					Add_Ending(cb,javaText,javaText.arrow_style_end,javaText.arrow_size_end,
						javaText.curve_points_X[cnt-1]+ax,javaText.curve_points_Y[cnt-1]+ay,javaText.curve_points_X[cnt-2]+ax,javaText.curve_points_Y[cnt-2]+ay);
				}
			}

			//添加热区
			if(javaText.action_string.compareTo("NO:0000")!=0)
			{
				PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,stamp.getWriter());
				// The link rectangle gets the box corners as given; the rotation from cb.transform
				// does not enter these numbers.
				if(ac!=null) cb.setAction(ac,ax1,ay2,ax2,ay1);
			}

			cb.restoreState();
			return "1";
		}
		catch( Exception e ) { return "Error Message:" + e.getMessage(); }
	}

	void SetTransparency(PdfContentByte cb,JavaText javaText)
	{
		if(javaText.color_trans!=0)
		{
			PdfGState gs = new PdfGState();
			// color_trans is transparency, so 0.25 gives opacity 0.75. A value of 0 leaves the
			// current opacity.
			gs.setFillOpacity(1-javaText.color_trans);
			gs.setStrokeOpacity(1-javaText.color_trans);
			cb.setGState(gs);
		}
	}

	/**
	 * Draws one line ending at (px,py), pointing away from (qx,qy). The codes are those of the
	 * line comment's /LE: 0 None, 1 OpenArrow, 2 ClosedArrow, 3 Square, 4 Circle, 5 Diamond,
	 * 6 Butt, 7 ROpenArrow, 8 RClosedArrow, 9 Slash; any other code draws nothing. Closed endings
	 * are filled with color_white_out when it is set, else with the line colour.
	 */
	void Add_Ending(PdfContentByte cb,JavaText javaText,int style,int size,float px,float py,float qx,float qy)
	{
		if(style<1 || style>9) return;
		// This is the unit direction from q to p. Equal points give the +x direction.
		float len=(float)Math.sqrt((px-qx)*(px-qx)+(py-qy)*(py-qy));
		float cos=1f,sin=0f;
		if(len>0)
		{
			cos=(px-qx)/len;
			sin=(py-qy)/len;
		}
		// the ending's length grows with the line width and its size value
		float s=(2f+size)*3f*Math.max(javaText.border_size,1f);
		// Example: size 0 with line width 1 gives s = 6, h = 3, q = 1.5. Size 2 with width 2 gives
		// s = 24.
		float h=s/2f;
		float q=s/4f;
		// points along the line (u) and across it (v), the tip of an arrow at 0,0
		float[] uv=null;
		// Arrows are s long and s wide. The slash is s long, through the end point, at 60 degrees
		// to the line.
		if(style==1 || style==2) uv=new float[]{-s,h, 0,0, -s,-h};
		else if(style==3) uv=new float[]{-q,-q, q,-q, q,q, -q,q};
		else if(style==5) uv=new float[]{0,-q, q,0, 0,q, -q,0};
		else if(style==6) uv=new float[]{0,-h, 0,h};
		else if(style==7 || style==8) uv=new float[]{s,h, 0,0, s,-h};
		else if(style==9) uv=new float[]{-h*0.5f,-h*0.866f, h*0.5f,h*0.866f};
		boolean closed=(style==2 || style==3 || style==4 || style==5 || style==8);

		// Endings are drawn solid, and this dash reset lasts until the caller's restoreState.
		cb.setLineDash(0f);
		cb.setColorStroke(javaText.color_border);
		cb.setColorFill(javaText.color_white_out!=null ? javaText.color_white_out : javaText.color_border);
		// The circle has radius q and is centred on the end point.
		if(style==4) cb.circle(px,py,q);
		else
		{
			cb.moveTo(px+uv[0]*cos-uv[1]*sin,py+uv[0]*sin+uv[1]*cos);
			for(int i=2;i<uv.length;i+=2)
				cb.lineTo(px+uv[i]*cos-uv[i+1]*sin,py+uv[i]*sin+uv[i+1]*cos);
		}
		if(closed) cb.closePathFillStroke();
		else cb.stroke();
	}
}
