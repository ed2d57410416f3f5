/*
 * Draws individual form-filling items onto the pages of an existing PDF through an iText
 * PdfStamper: wrapped multi-line text, single-line aligned text, check marks and scaled images.
 * Each Add_ method reads one JavaText, shifts its coordinates by the page offsets held in the
 * parent FillPage, picks the over- or under-content layer of page pageIndexNumber+1, and brackets
 * its drawing in saveState/restoreState so that opacity, rotation and line styles stay with that
 * item. The parent FillPage also supplies the fonts directory, the Adobe-font switch and a token
 * that turns action strings into link actions. Add_Multiple_Line calls ChangeLineStyle to set the
 * border dash pattern before stroking. Each Add_ method returns "1" on success and otherwise
 * "Error Message:" plus the exception message instead of throwing.
 */
package zalnelix;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.geom.AffineTransform;

public class FillPage_New_PDFFiller
{
	/**
	 * Every Add_ method reads page offsets, font settings and the action token from this object,
	 * so it must be set through the one-argument constructor before any of them runs; the
	 * no-argument constructor leaves it null.
	 */
	public FillPage parentFillPage;
	public float[] XP = new float[4];
	public float[] YP = new float[4];
	public float[] XQ = new float[4];
	public float[] YQ = new float[4];
	public float XLowerLeft=0;
	public float YLowerLeft=0;

	public FillPage_New_PDFFiller() {
		try
		{
				jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public FillPage_New_PDFFiller(FillPage fillPage)
	{
		parentFillPage =fillPage;
	}
	private void jbInit() throws Exception {
	}

	/**
	 * Fills a box with wrapped text laid out by ColumnText, after optionally drawing a white-out
	 * shape, a translucent highlight and a styled border, all rotated about the box centre.
	 */
	public String Add_Multiple_Line(PdfStamper stamp,JavaText javaText)
	{
	 	//增加多行文本,基本方法是ColumnText.go()来顺序填写内容
			try
			{
				// The same index selects the page offsets and, plus one, the 1-based page number
				// that getOverContent and getUnderContent expect.
				int index=javaText.pageIndexNumber;
				float ax=parentFillPage.m_page_ax[index];
				float ay=parentFillPage.m_page_ay[index];
	    	PdfWriter writer = stamp.getWriter();
        PdfContentByte cb =null;
	      // underContent 0 draws on top of the existing page content; any other value draws
	      // beneath it.
	      if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
	     	else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);
	      //立即确定y0的值
	      float ay0=javaText.y0+ay;
	      // y1 is the top and y2 the bottom of the box, since rectangles are drawn from ay2 with
	      // height ay1-ay2; y0 is the top edge of the text column.
	      float ax1=javaText.x1+ax;
	      float ay1=javaText.y1+ay;
	      float ax2=javaText.x2+ax;
	      float ay2=javaText.y2+ay;

	      // Paired with the restoreState before the return, so the opacity, rotation and dash
	      // settings made below do not carry over to the next item drawn on this page.
	      cb.saveState();

	      //设置透明
			  if(javaText.color_trans!=0)
			  {
				    // color_trans is a transparency, so 0.25 gives fill and stroke opacity 0.75;
				    // the state is set only when nonzero.
				    PdfGState gs = new PdfGState();
						gs.setFillOpacity(1-javaText.color_trans);
						gs.setStrokeOpacity(1-javaText.color_trans);
						cb.setGState(gs);
				}

	      //这行必须在色块之前
 		    double ANG=(javaText.rotate_deg/180.0)*Math.PI;
     	  // The rotation is applied before the white-out, highlight, border and text, so all of
     	  // them turn together about the box centre; rotate_deg 90 gives ANG of pi/2.
     	  cb.transform(AffineTransform.getRotateInstance(ANG,(ax1+ax2)/2.0,(ay1+ay2)/2.0)); //rotate

	      // The shape switch here is repeated in the border block, so the filled area and its
	      // outline use the same geometry.
	      if(javaText.color_white_out!=null)
	      {	//处理遮白效果
						cb.setColorFill(javaText.color_white_out);
						float xc=(ax1+ax2)/2f;
						float yc=(ay1+ay2)/2f;
						float wc=ax2-ax1;
						// For a box with x from 100 to 200 and y from 50 to 80 this gives xc=150,
						// yc=65, wc=100 and hc=30.
						float hc=ay1-ay2;

						switch (javaText.check_draw_shape){
									case 0: //rectangle
												cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
												break;
									case 1:	//square
												wc=Math.max(wc,hc);
												hc=wc;
												cb.rectangle(xc-wc/2f,yc-hc/2f,wc,hc);
												break;
									case 2:	//ellipse
												// Scaling both axes by about the square root of two
												// makes the ellipse pass through the box corners;
												// the example box gives a 141.4 by 42.42 ellipse
												// centred on (150,65).
												wc*=1.414f;
												hc*=1.414f;
												cb.ellipse(xc-wc/2f,yc-hc/2f,xc+wc/2f,yc+hc/2f);
												break;
									case 3:	//circle
												// The radius is half the box diagonal,
												// sqrt(100*100+30*30)/2, about 52.2 for the example,
												// so the circle reaches the corners.
												wc=(float)Math.sqrt(wc*wc+hc*hc)/2f;
												cb.circle(xc,yc,wc);
												break;
									case 4:	//up triangle
												{
													// The apex sits two heights above the centre and the
													// base corners one full width to each side and one
													// height below, so the triangle extends well past
													// the box.
													float XP1=xc;
													float YP1=yc+hc*2f;
													float XP2=xc-wc;
													float YP2=yc-hc;
													float XP3=xc+wc;
													float YP3=yc-hc;
													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.closePath();
													break;
												}
									case 5:	//regular triangle
												{
													// The side is forced to the larger of width and
													// height; for wc=hc=100 the apex is about 135.65
													// above the centre and the base corners about 137.57
													// to each side, 100 below it.
													wc=Math.max(wc,hc);
													hc=wc;
													float isQ3=1.713f;
													float XP1=xc;
													float YP1=yc+(0.5f*hc+isQ3*wc/2f);
													float XP2=xc-(isQ3*wc/2f+1.5f*hc)/isQ3;
													float YP2=yc-hc;
													float XP3=xc+(isQ3*wc/2f+1.5f*hc)/isQ3;
													float YP3=yc-hc;

													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.closePath();
													break;
												}
									case 6:	//diamond shape
												{
													// Vertices lie a full width or height from the
													// centre, so the diamond is twice the box size in
													// each direction.
													float XP1=xc;
													float YP1=yc-hc;
													float XP2=xc-wc;
													float YP2=yc;
													float XP3=xc;
													float YP3=yc+hc;
													float XP4=xc+wc;
													float YP4=yc;

													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.lineTo(XP4,YP4);
													cb.closePath();
													break;
												}
				 }
				// Fills whatever path the switch built; a check_draw_shape value outside 0 to 6
				// builds no path.
				cb.fill();
			  }

	      if(javaText.color_highlight!=null)
	      {	//处理高亮效果
						// The highlight is always a rectangle, whatever the shape code, and its
						// own save/restore pair keeps this opacity off the border and text.
						PdfGState gs=new PdfGState();
						// Unlike color_trans, color_highlight_trans is used directly as the fill
						// opacity.
						gs.setFillOpacity(javaText.color_highlight_trans);
						cb.saveState();
						cb.setGState(gs);
						cb.setColorFill(javaText.color_highlight);

						cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
						cb.fill();
						cb.restoreState();
					}

			 if(javaText.border_size>0f)
			 {
				 // Sets the dash pattern first; width and colour follow, then the same shape
				 // switch builds the outline path.
				 ChangeLineStyle(cb,javaText);

				 //描边要先于内容
				 cb.setLineWidth(javaText.border_size);
				 cb.setColorStroke(javaText.color_border);

						float xc=(ax1+ax2)/2f;
						float yc=(ay1+ay2)/2f;
						float wc=ax2-ax1;
						float hc=ay1-ay2;

						switch (javaText.check_draw_shape){
									case 0: //rectangle
												cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
												break;
									case 1:	//square
												wc=Math.max(wc,hc);
												hc=wc;
												cb.rectangle(xc-wc/2f,yc-hc/2f,wc,hc);
												break;
									case 2:	//ellipse
												wc*=1.414f;
												hc*=1.414f;
												cb.ellipse(xc-wc/2f,yc-hc/2f,xc+wc/2f,yc+hc/2f);
												break;
									case 3:	//circle
												wc=(float)Math.sqrt(wc*wc+hc*hc)/2f;
												cb.circle(xc,yc,wc);
												break;
									case 4:	//up triangle
												{
													float XP1=xc;
													float YP1=yc+hc*2f;
													float XP2=xc-wc;
													float YP2=yc-hc;
													float XP3=xc+wc;
													float YP3=yc-hc;
													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.closePath();
													break;
												}
									case 5:	//regular triangle
												{
													wc=Math.max(wc,hc);
													hc=wc;
													float isQ3=1.713f;
													float XP1=xc;
													float YP1=yc+(0.5f*hc+isQ3*wc/2f);
													float XP2=xc-(isQ3*wc/2f+1.5f*hc)/isQ3;
													float YP2=yc-hc;
													float XP3=xc+(isQ3*wc/2f+1.5f*hc)/isQ3;
													float YP3=yc-hc;

													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.closePath();
													break;
												}
									case 6:	//diamond shape
												{
													float XP1=xc;
													float YP1=yc-hc;
													float XP2=xc-wc;
													float YP2=yc;
													float XP3=xc;
													float YP3=yc+hc;
													float XP4=xc+wc;
													float YP4=yc;

													cb.newPath();
													cb.moveTo(XP1,YP1);
													cb.lineTo(XP2,YP2);
													cb.lineTo(XP3,YP3);
													cb.lineTo(XP4,YP4);
													cb.closePath();
													break;
												}
									}

				 	 cb.stroke();
				 	 // Resetting to a solid line with butt caps keeps the border dash out of later
				 	 // stroked lines.
				 	 cb.setLineDash(0f);
				 	 cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
				}

				//添加热区
				if(javaText.action_string.compareTo("NO:0000")!=0)
				{
						// "NO:0000" means no action; for any other string the token builds the
						// action, and a null result adds no link. The link area is the box inset
						// by the margins.
						PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,writer);
						if(ac!=null)
							{
								cb.setAction(ac,ax1+javaText.x_Margin1,ay2+javaText.y_Margin2,ax2-javaText.x_Margin2,ay1-javaText.y_Margin1);
							}
				}

		    int align=javaText.textAlign;
		    float lineSpace=javaText.lineSpacing;
		    float indent=javaText.firstLineIndent;

				// Codes 0 to 3 map to left, centre, right and justified; any other value is passed
				// to ColumnText unchanged.
				if(align==0) align=Element.ALIGN_LEFT;
				else if(align==1) align=Element.ALIGN_CENTER;
				else if(align==2) align=Element.ALIGN_RIGHT;
				else if(align==3) align=Element.ALIGN_JUSTIFIED;

		    String tmpStr=javaText.textString;
		    String filePathname=javaText.fontFileName;
		    //非绝对路径时使用字体目录
		    if(javaText.fontFileName.indexOf(":\\")<0)
		    				filePathname=parentFillPage.m_FontsDir+javaText.fontFileName;

		    BaseFont bf;
		    // fontEncode 0 uses single-byte Cp1252 and embeds only when fontEmbed is 2; any other
		    // value uses Identity-H, which is always embedded.
		    if(javaText.fontEncode==0)
		     {
		      	// When m_str_adobe_font is not "NO" the font file is ignored and GetAdobeFontName
		      	// supplies a font that is not embedded.
		      	if(parentFillPage.m_str_adobe_font.compareTo("NO")==0)
							{
			      		if(javaText.fontEmbed!=2) bf = BaseFont.createFont(filePathname,BaseFont.WINANSI , false); //Cp1252
								else bf = BaseFont.createFont(filePathname,BaseFont.WINANSI ,true);
							}
		     	  else bf = BaseFont.createFont(parentFillPage.GetAdobeFontName(javaText),BaseFont.WINANSI , false); //added for non_embed in adobe
		      }
		    else bf = BaseFont.createFont(filePathname,BaseFont.IDENTITY_H , true);

		    // ascent-descent gives the font height at this size and scales the underline and
		    // strike-through below.
		    float ascent = bf.getFontDescriptor(BaseFont.ASCENT, javaText.fontSize);
		    float descent = bf.getFontDescriptor(BaseFont.DESCENT, javaText.fontSize);
		    int style=Font.NORMAL;

				if(javaText.styleFlag==0) style=Font.NORMAL;
				else if(javaText.styleFlag==1) style=Font.BOLD;
		    else if(javaText.styleFlag==2) style=Font.ITALIC;
		    else if(javaText.styleFlag==3) style=Font.BOLDITALIC;

		    Font font = new Font(bf, javaText.fontSize,style,javaText.color);

        ColumnText ct = new ColumnText(cb);

      	cb.setLineDash(0f);
				cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);

		    Chunk chunk = new Chunk(tmpStr,font);
		 		if(javaText.underLine==1)
					{
					 		// setUnderline takes thickness then offset from the baseline; a height
					 		// of 12 gives a 0.509 line at -1.728, or 1.018 at -2.04 when bold.
					 		if(javaText.boldFlag==0) chunk.setUnderline((ascent-descent)*0.0424f,-(ascent-descent)*0.144f); //normal
					 		else chunk.setUnderline((ascent-descent)*0.0848f,-(ascent-descent)*0.17f); //bold
					}
				// Strike-through reuses setUnderline with a positive offset, 3.096 above the
				// baseline for a height of 12; iText adds each call as a further line, so both can
				// appear.
				if(javaText.strikeThrough==1)chunk.setUnderline((ascent-descent)*0.0424f,(ascent-descent)*0.258f); //strike-through

				//添加描边效果
				if(javaText.stroke_type==1)
				{
					// The outline width is a percentage of the font size: fontSize 20 with
					// stroke_percent_font 5 gives a 1 point outline; type 1 draws outline only,
					// type 2 fill plus outline.
					chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_STROKE, javaText.fontSize*javaText.stroke_percent_font/100f,javaText.color_stroke);
				}
				else if(javaText.stroke_type==2){
					chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE, javaText.fontSize*javaText.stroke_percent_font/100f,javaText.color_stroke);
				}

				Phrase phrase = new Phrase(chunk);
		    // ColumnText applies this indent to the first line of the paragraph.
		    ct.setIndent(indent);

		    //垂直方向顶部对齐
			if(javaText.textAlignVertical==0)
				{
				    // The column is the box inset by the margins, with its top at ay0 rather than
				    // ay1.
				    ct.setSimpleColumn(phrase,ax1+javaText.x_Margin1,ay2+javaText.y_Margin2,ax2-javaText.x_Margin2,ay0-javaText.y_Margin1,lineSpace,align);
				 		ct.go();
			 	}
			else //先模拟排版得到行数,再调整垂直位置
			{
					 ct.setSimpleColumn(phrase,ax1+javaText.x_Margin1,ay2+javaText.y_Margin2,ax2-javaText.x_Margin2,ay0-javaText.y_Margin1,lineSpace,align);
					 // Simulation mode lays the text out without drawing, only to count the lines.
					 ct.go(true);

					 int lines = ct.getLinesWritten();
					 // Free space below the text; with ay0=700, ay2=600, zero margins, three lines
					 // at 14 and descent -3 it is 100-42-3=55. Code 1 halves it to 27.5 to centre
					 // the text, other codes keep 55 to push it to the bottom.
					 float adjHeight=ay0-ay2-javaText.y_Margin1-javaText.y_Margin2-lines*lineSpace+descent;
					 if(javaText.textAlignVertical==1) adjHeight=adjHeight/2f;
					 ay0=ay0-adjHeight;
					 // The column must be set again because the simulated go consumed the phrase;
					 // setting it restores the content at the lowered top.
					 ct.setSimpleColumn(phrase,ax1+javaText.x_Margin1,ay2+javaText.y_Margin2,ax2-javaText.x_Margin2,ay0-javaText.y_Margin1,lineSpace,align);
					 ct.go();
			}

			cb.restoreState();
			return "1";
		 }
		 catch( Exception e ) { return "Error Message:" + e.getMessage(); }
	}

  //根据设置改变线条样式
	public void ChangeLineStyle(PdfContentByte cb,JavaText javaText)
	{
			//改变边框风格
			if(javaText.border_style_str.compareTo("0")==0) //实线
			{
				cb.setLineDash(0f);
       	cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
			else if(javaText.border_style_str.compareTo("1")==0) //点线
			{
				cb.setLineDash(0f, 2f*javaText.border_size,0f);
        cb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
			}
			else if(javaText.border_style_str.compareTo("2")==0) //短线
			{
				cb.setLineDash(javaText.border_size, javaText.border_size,0);
		    cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
		 else if(javaText.border_style_str.compareTo("3")==0) //长线
			{
				cb.setLineDash(4f*javaText.border_size,3f*javaText.border_size,0);
       	cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
			else if(javaText.border_style_str.compareTo("4")==0) //短点线
			{
				float[] p_array={4,3,1,3};
				p_array[0]*=javaText.border_size;
				p_array[1]*=javaText.border_size;
				p_array[2]*=javaText.border_size;
				p_array[3]*=javaText.border_size;
   			cb.setLineDash(p_array,0f);
   			cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
			else if(javaText.border_style_str.compareTo("5")==0) //大线
			{
				cb.setLineDash(8f*javaText.border_size,3f*javaText.border_size, 0f);
				cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
			else if(javaText.border_style_str.compareTo("6")==0) //大短线
			{
				float []p_array={8,3,1,3};
				p_array[0]*=javaText.border_size;
				p_array[1]*=javaText.border_size;
				p_array[2]*=javaText.border_size;
				p_array[3]*=javaText.border_size;
   			cb.setLineDash(p_array,0);
   			cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
			}
			else if(javaText.border_style_str.compareTo("7")==0) //大双短线
			{
				float []p_array={8,3,1,3,1,3};
				p_array[0]*=javaText.border_size;
				p_array[1]*=javaText.border_size;
				p_array[2]*=javaText.border_size;
				p_array[3]*=javaText.border_size;
				p_array[4]*=javaText.border_size;
				p_array[5]*=javaText.border_size;
				cb.setLineDash(p_array, 0f);
				cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
	   	}
	}

	/**
	 * Draws one unwrapped line anchored at (x1, y0), with optional white-out and link sized to the
	 * measured text width.
	 */
	public String Add_SingleLine(PdfStamper stamp,JavaText javaText)
	{
	 	//增加单行文本,基本方法是ColumnText.showTextAligned()
		try
		{
		   int index=javaText.pageIndexNumber;
			 float ax=parentFillPage.m_page_ax[index];
			 float ay=parentFillPage.m_page_ay[index];
		   PdfWriter writer = stamp.getWriter();
       PdfContentByte cb =null;

	     if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
	     else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

	     //加上页面偏移后的坐标
	     float ay0=javaText.y0+ay;
	     float ax1=javaText.x1+ax;
	     float ay1=javaText.y1+ay;
	     float ax2=javaText.x2+ax;
	     float ay2=javaText.y2+ay;

  	   String tmpStr=javaText.textString;

       cb.saveState();

       //设置透明
			 if(javaText.color_trans!=0)
			 {
				    PdfGState gs = new PdfGState();
						gs.setFillOpacity(1-javaText.color_trans);
						gs.setStrokeOpacity(1-javaText.color_trans);
						cb.setGState(gs);
				}

			 //这行必须在色块之前
 		   double ANG=(javaText.rotate_deg/180.0)*Math.PI;
     	 // The rotation pivot is the anchor point (ax1, ay0), not the box centre, so the line
     	 // turns about where it is placed.
     	 cb.transform(AffineTransform.getRotateInstance(ANG,ax1,ay0)); //rotate

  	   String filePathname=javaText.fontFileName;
		   if(javaText.fontFileName.indexOf(":\\")<0)  filePathname=parentFillPage.m_FontsDir+javaText.fontFileName;
       BaseFont bf=null;
       if(javaText.fontEncode==0)
       {
  	      if(parentFillPage.m_str_adobe_font.compareTo("NO")==0)
           {
							if(javaText.fontEmbed!=2) bf = BaseFont.createFont(filePathname,BaseFont.WINANSI , false); //Cp1252
  	     			else bf = BaseFont.createFont(filePathname,BaseFont.WINANSI,true); //(encoding,embedded)
          }
  	      else bf = BaseFont.createFont(parentFillPage.GetAdobeFontName(javaText),BaseFont.WINANSI ,false); //added for non_embed in adobe
       }
		   else bf = BaseFont.createFont(filePathname, BaseFont.IDENTITY_H, true);

	     float ascent = bf.getFontDescriptor(BaseFont.ASCENT, javaText.fontSize);
	     float descent = bf.getFontDescriptor(BaseFont.DESCENT, javaText.fontSize);
       // The measured width gives the horizontal span used by the white-out and the link.
       float textWidth = bf.getWidthPoint(javaText.textString, javaText.fontSize);

	       //根据设置重新定位坐标
	      int align=0;
	      float ax1Save=ax1;
	      // With ax1=100 and a width of 60, left gives 100 to 160, centre 70 to 130 and right 40
	      // to 100; any other code leaves ax2 at the box's x2 and align at 0.
	      if(javaText.textAlign==0)
	      {ax2=ax1+textWidth;align=Element.ALIGN_LEFT;}
	      else if(javaText.textAlign==1) {ax1=ax1Save-textWidth/2;ax2=ax1Save+textWidth/2;align=Element.ALIGN_CENTER;}
	      else if(javaText.textAlign==2) {ax1=ax1Save-textWidth;ax2=ax1Save;align=Element.ALIGN_RIGHT;}

	      if(javaText.color_white_out!=null)
	      {	//处理遮白效果
	 					cb.setColorFill(javaText.color_white_out);
	 					// The white-out spans the measured text horizontally but the box's y1 to
	 					// y2 vertically.
	 					cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
	 					cb.fill();
	 			 }

	       //添加热区
	       if(javaText.action_string.compareTo("NO:0000")!=0)
	       {
	 				PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,writer);
	 				if(ac!=null)
	 				{
  	          // Unlike the multi-line case, the link rectangle has no margins.
  	          cb.setAction(ac,ax1,ay2,ax2,ay1);
	 			 	}
	  	   }

         int style=Font.NORMAL;
  	     if(javaText.styleFlag==0) style=Font.NORMAL;
  	     else if(javaText.styleFlag==1) style=Font.BOLD;
  	     else if(javaText.styleFlag==2) style=Font.ITALIC;
  	 	   else if(javaText.styleFlag==3) style=Font.BOLDITALIC;

       Font font = new Font(bf, javaText.fontSize,style, javaText.color);

       cb.setLineDash(0f);
			 cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);

       Chunk chunk = new Chunk(tmpStr,font);
  		 if(javaText.underLine==1)
  					{
  					  if(javaText.boldFlag==0) chunk.setUnderline((ascent-descent)*0.0424f,-(ascent-descent)*0.144f); //normal
  					  else chunk.setUnderline((ascent-descent)*0.0848f,-(ascent-descent)*0.17f); //bold
  					}
  			 if(javaText.strikeThrough==1)chunk.setUnderline((ascent-descent)*0.0424f,(ascent-descent)*0.258f); //strike-through

			 //添加描边效果
			 if(javaText.stroke_type==1)
			 {
					chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_STROKE, javaText.fontSize*javaText.stroke_percent_font/100f,javaText.color_stroke);
			 }
			 else if(javaText.stroke_type==2){
					chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE, javaText.fontSize*javaText.stroke_percent_font/100f,javaText.color_stroke);
	     }

		   Phrase phrase = new Phrase(chunk);
       // The saved anchor is passed because showTextAligned does its own alignment around it; the
       // shifted ax1 would offset the text twice. Rotation is 0 here since the transform above
       // already turned the canvas.
       ColumnText.showTextAligned(cb,align,phrase, ax1Save,ay0, 0); //左，中，右

       cb.restoreState();

		 return "1";
		}
		catch( Exception e ) { return "Error Message:" + e.getMessage(); }
	}

		/**
		 * Draws a cross, tick or dot in a square of side fontSize centred on (x1, y1), with an
		 * optional white-out and link.
		 */
		public String Add_Check_Box(PdfStamper stamp,JavaText javaText)
		{
				//增加checkBox
		  try
		  {
				int index=javaText.pageIndexNumber;
				float ax=parentFillPage.m_page_ax[index];
				float ay=parentFillPage.m_page_ay[index];
		    PdfWriter writer = stamp.getWriter();
	      PdfContentByte cb =null;

	      if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
	      else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

	      //save graphics state
	      cb.saveState();

	      //设置透明
			  if(javaText.color_trans!=0)
			 	 {
				    PdfGState gs = new PdfGState();
						gs.setFillOpacity(1-javaText.color_trans);
						gs.setStrokeOpacity(1-javaText.color_trans);
						cb.setGState(gs);
				 }

	      // fontSize 12 at (100,200) gives a square from 94 to 106 in both axes, centre (100,200)
	      // and da=12.
	      float ax1=javaText.x1-javaText.fontSize/2f+ax;
	      float ay1=javaText.y1+javaText.fontSize/2f+ay;
	      float ax2=javaText.x1+javaText.fontSize/2f+ax;
	      float ay2=javaText.y1-javaText.fontSize/2f+ay;
	      float cx=(ax1+ax2)/2f;
	      float cy=(ay1+ay2)/2f;
	      float da=Math.min(ax2-ax1,ay1-ay2);

	      if(javaText.color_white_out!=null)
	      {   //处理遮白效果
			 		cb.setColorFill(javaText.color_white_out);
			 		cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
			 		cb.fill();
			 	}

	      //描边要放在色块之后
        cb.setLineDash(0f);
	      cb.setColorStroke(javaText.color);
	      cb.setColorFill(javaText.color);
	      // The line width is 10 percent of the mark size, 1.2 points in the example.
	      cb.setLineWidth(da*0.10f);

				cb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
				cb.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);

				//0:叉 1:勾 2:圆点
				if(javaText.check_draw_shape==0)
				{
						// Two diagonals reaching 0.4*da from the centre, 4.8 points in the
						// example.
						cb.moveTo(cx-0.4f*da, cy-0.4f*da);
		        cb.lineTo(cx+0.4f*da, cy+0.4f*da);
		        cb.moveTo(cx-0.4f*da, cy+0.4f*da);
		        cb.lineTo(cx+0.4f*da, cy-0.4f*da);
		        cb.stroke();
				}
	  		else if(javaText.check_draw_shape==1)
	  		{
					// The tick runs from the left middle down to a low point and up to the upper
					// right corner.
					cb.moveTo(cx-0.3218f*da, cy+0f*da);
					cb.lineTo(cx-0.0942f*da, cy-0.2921f*da);
					cb.lineTo(cx+0.4f*da, cy+0.4f*da);
	   		 	cb.stroke();
	  		}
	  		else if(javaText.check_draw_shape==2)
	  		{
			   //画圈
			   //描边
	  		 cb.circle(cx,cy,da*0.425f);
	  		 // The ring of radius 0.425*da is only stroked; the inner dot of radius 0.15*da is
	  		 // then filled and outlined.
	  		 cb.stroke();

	  		 //填充
	  		 cb.circle(cx,cy,da*0.15f);
	  		 cb.fillStroke();
		 			}

		 //restore graphics state--limit within one drawing
		 cb.restoreState();

		 	//添加热区
	       if(javaText.action_string.compareTo("NO:0000")!=0)
	       {
					// The link is added after restoreState; it uses the square's bounds and this
					// item has no rotation.
					PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,writer);
					if(ac!=null)
					{
						cb.setAction(ac,ax1,ay2,ax2,ay1);
			 		}
		  }
		 return "1";
		}
		catch( Exception e )	{return "Error Message:" + e.getMessage();}
	}

	/**
	 * Scales an image to fill its box and draws it rotated about the box centre, after an optional
	 * white-out and link.
	 */
	public String Add_Image(PdfStamper stamp,JavaText javaText)
	{
	  //增加图片
		try
	   {
			 int index=javaText.pageIndexNumber;
			 float ax=parentFillPage.m_page_ax[index];
			 float ay=parentFillPage.m_page_ay[index];
		   PdfWriter writer = stamp.getWriter();
       PdfContentByte cb =null;

	     if(javaText.underContent==0) cb = stamp.getOverContent(javaText.pageIndexNumber+1);
	     else cb = stamp.getUnderContent(javaText.pageIndexNumber+1);

	     //save graphics state
	     cb.saveState();

		   //粗略定位区域
		   float ax1=javaText.x1+ax;
		   float ay1=javaText.y1+ay;
		   float ax2=javaText.x2+ax;
		   float ay2=javaText.y2+ay;
		   //位图旋转
		   double ANG=(javaText.rotate_deg/180f)*Math.PI;
			 cb.transform(AffineTransform.getRotateInstance(ANG,(ax1+ax2)/2f,(ay1+ay2)/2f));

	     //遮白效果
		   if(javaText.color_white_out!=null)
		   {
					cb.setColorFill(javaText.color_white_out);
					cb.rectangle(ax1, ay2, ax2-ax1, ay1-ay2);
					cb.fill();
				}

		   //添加热区
	       if(javaText.action_string.compareTo("NO:0000")!=0)
	       {
					PdfAction ac=parentFillPage.token.GetPdfAction(javaText.action_string,writer);
	 				if(ac!=null)
		 			{
				    cb.setAction(ac, ax1, ay2, ax2, ay1);
		       }
		 		}

		 		if(javaText.image!=null)
		 		{
							// Resetting to 100 percent makes plainWidth and plainHeight return the
							// natural size before the box scale is computed.
							javaText.image.scalePercent(100f, 100f);
							float wi=javaText.image.plainWidth();
		 					float hi=javaText.image.plainHeight();

		 					// Each axis is scaled on its own, so a 200 by 100 box over a 400 by
		 					// 400 image gives 50 percent wide and 25 percent high, and the aspect
		 					// ratio is not kept.
		 					float wiPctScale=(ax2-ax1)/wi*100f; //百分比
		 					float hiPctScale=(ay1-ay2)/hi*100f;

		 					javaText.image.scalePercent(wiPctScale, hiPctScale);
		 					// The lower-left corner goes at (ax1, ay2); with a null image only the
		 					// white-out and link are added.
		 					javaText.image.setAbsolutePosition(ax1,ay2);
		 					cb.addImage(javaText.image);
				}

		    //restore graphics state
		     cb.restoreState();
	 		 return "1";
	 	}
	  catch( Exception e )	{return "Error Message:" + e.getMessage();}
		}

}
