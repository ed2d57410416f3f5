/*
 * Builds one PDF check box or radio group from the page's text elements and adds it to a stamped
 * page. Add_Form_Field_Check_Radio takes the first element and asks Get_Kid_Check_Radio_Field for
 * its widget. It wraps that widget in a top-level field, then scans parentFillPage.Texts for every
 * unused check or radio element with the same form_name and attaches each one as another kid.
 * Get_Kid_Check_Radio_Field sets each element's form_used_flag, and this shared flag keeps an
 * element from being added twice. parentFillPage must be set through the one-argument constructor
 * before either method is called.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;

public class FillPage_New_Check_Radio_Field 
{
    /**
     * Supplies the page origins, the text element list and the token helper. The no-argument
     * constructor leaves it null.
     */
    FillPage parentFillPage;
    
    public FillPage_New_Check_Radio_Field()
    {
        
    }
    
    public FillPage_New_Check_Radio_Field(FillPage fillPage)
    {
        parentFillPage = fillPage;
    }
    
    /**
     * Returns "1" on success, or "Error Message:" plus the exception message. Every failure lands
     * in the catch before addAnnotation, so nothing reaches the page; this includes a null widget
     * from Get_Kid_Check_Radio_Field.
     */
    public String Add_Form_Field_Check_Radio(PdfStamper stamp, JavaText javaText)
    {
        try{
            
            PdfWriter writer = stamp.getWriter();
            
            // 102 = radio button
            int flagRadio=0;
            // Only a radio element with form_button_allow_unchecked equal to 0 takes the radio
            // path. A radio that may be unchecked, and every textType 101 element, goes through
            // the check box path.
            if(javaText.textType==102 &&  
               javaText.form_button_allow_unchecked==0)flagRadio=1;
            
            // Create the first kid:
            RadioCheckField bt = Get_Kid_Check_Radio_Field(writer, javaText);
            PdfFormField field=null; 
            
            if(flagRadio==0)
            {
                field = bt.getCheckField();     // a check
                // The widget drops its own name, and the parent created below carries form_name,
                // so widget and parent form one named field.
                field.remove(PdfName.T);
            }  
            else
            {
                // a radio kid
                field = bt.getRadioField();      
            }
            
            // setPlaceInPage takes a 1-based page number, hence the +1 on the 0-based
            // pageIndexNumber.
            field.setPlaceInPage(javaText.pageIndexNumber + 1);         
            parentFillPage.token.SetPdfFieldAction(field,javaText.action_string,writer);
            
            PdfFormField topField = null;
            // For a check, the parent is a new named check box. For a radio, the group comes from
            // the first widget's RadioCheckField, which was given form_name, so every radio kid
            // shares that name.
            if(flagRadio==0)
            {
                topField = PdfFormField.createCheckBox(writer);
                topField.setFieldName(javaText.form_name);     // a check
            }    
            else topField = bt.getRadioGroup(true,true);
            
            // readonly / required
            int options = 0;
            if(javaText.form_op_readonly==1)options |= PdfFormField.FF_READ_ONLY;
            if(javaText.form_op_required==1)options |= PdfFormField.FF_REQUIRED;
            if(options>0)topField.setFieldFlags(options);
            
            // The parent value is the export value of the checked state. Any widget whose
            // textString equals it was built checked.
            topField.setValueAsName(javaText.form_CheckAllValue);
                
            topField.addKid(field);
            
            if(javaText.form_tooltip.length()>0)topField.put(PdfName.TU,new PdfString(javaText.form_tooltip));
            
            // add more kids with the same name (101 = check, 102 = radio)
            for(int i=0;i<parentFillPage.textCount;i++)
            {
                // Kids are unused 101 or 102 elements whose form_name matches exactly, and
                // compareTo is case sensitive. Each kid is built as check or radio according to
                // flagRadio of the first element, not its own type.
                JavaText jt = parentFillPage.Texts[i];
                if(jt.textType!=101 && 
                   jt.textType!=102)continue;
                 
                if(jt.form_used_flag!=0)continue;
                if(jt.form_name.compareTo(javaText.form_name)!=0)continue;
            
                RadioCheckField bjt = Get_Kid_Check_Radio_Field(writer, jt);
                // add more kid fields
                
                PdfFormField fieldKid=null; 
                if(flagRadio==0)
                {
                    fieldKid = bjt.getCheckField();     // a check
                    fieldKid.remove(PdfName.T);
                }    
                else fieldKid = bjt.getRadioField();
                
                fieldKid.setPlaceInPage(jt.pageIndexNumber + 1);         
                // Every kid takes the first element's action string, not its own.
                parentFillPage.token.SetPdfFieldAction(fieldKid,javaText.action_string,writer);

                topField.addKid(fieldKid);
                
            }        
            // The whole field is added once, on the first element's page. Kids on other pages
            // carry their own page from setPlaceInPage.
            stamp.addAnnotation(topField,javaText.pageIndexNumber+1);
            return "1";
            
        }catch(Exception e)
        {
            return "Error Message:" + e.getMessage();
        }
    }
    
    /**
     * Builds one unnamed widget for a check or one named widget for a radio, marks the element
     * used and returns it. Returns null if any step throws, which leaves the element unused.
     */
    RadioCheckField Get_Kid_Check_Radio_Field(PdfWriter writer, JavaText javaText) 
    {
        try{    
            
            int index = javaText.pageIndexNumber;
            // The page origin is added to the element coordinates. y1 is the top edge and y2 the
            // bottom, so the Rectangle is (x1,y2)-(x2,y1) and dy comes out positive.
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1=javaText.x1 + ax;
            float ay1=javaText.y1 + ay;
            float ax2=javaText.x2 + ax;
            float ay2=javaText.y2 + ay;
                        
            float dx=ax2-ax1;
            float dy=ay1-ay2;
            // da is the shorter side of the box. For a 20 by 12 box it is 12, which gives the
            // circle border width 1.2 below.
            float da=Math.min(dx,dy);

            String formname=null;
            if(javaText.textType==102)formname=javaText.form_name;
            
            RadioCheckField bt = new RadioCheckField(
            writer,new Rectangle(ax1,ay2,ax2,ay1),formname,javaText.textString);
            
            // javaText.textString == export value
            if(javaText.textString.compareTo(javaText.form_CheckAllValue)==0)
            {
                // Every widget whose export value equals form_CheckAllValue starts checked; all
                // others start unchecked.
                bt.setChecked(true);
            }   
            else
            {
                bt.setChecked(false);
            }
            
            // 0-5 built-in shapes, then ascii code
            // draw shape
            if(javaText.check_draw_shape<=0)bt.setCheckType(RadioCheckField.TYPE_CROSS);
            else if(javaText.check_draw_shape==1)bt.setCheckType(RadioCheckField.TYPE_CHECK);    
            else if(javaText.check_draw_shape==2)bt.setCheckType(RadioCheckField.TYPE_CIRCLE);    
            else if(javaText.check_draw_shape==3)bt.setCheckType(RadioCheckField.TYPE_SQUARE);    
            else if(javaText.check_draw_shape==4)bt.setCheckType(RadioCheckField.TYPE_DIAMOND);    
            else if(javaText.check_draw_shape==5)bt.setCheckType(RadioCheckField.TYPE_STAR);    
            else
            {
                // Shape codes above 5 are treated as a character code; for example, 65 draws "A".
                // setCheckType sets the glyph too, so the character is set after it.
                bt.setCheckType(RadioCheckField.TYPE_CROSS);
                bt.setText(String.valueOf((char)javaText.check_draw_shape));
            }
            
            // circle shape gets a solid border in the text color
            if(javaText.check_draw_shape==2)
            {
                // When border_size is positive, the border block below overwrites this circle
                // border.
                bt.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
                bt.setBorderColor(javaText.color);
                bt.setBorderWidth(da*0.1f);
            }
			
            if(javaText.color_white_out!=null)bt.setBackgroundColor(javaText.color_white_out);
            
			if(javaText.border_size>0)
			{
				bt.setBorderWidth(javaText.border_size);
				bt.setBorderColor(javaText.color_border);
				     // 0- solid,1- dashed,2- beveled,3- inset,4- underline
				if(javaText.border_style==0)bt.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
				else if(javaText.border_style==1)bt.setBorderStyle(PdfBorderDictionary.STYLE_DASHED);
				else if(javaText.border_style==2)bt.setBorderStyle(PdfBorderDictionary.STYLE_BEVELED);
				else if(javaText.border_style==3)bt.setBorderStyle(PdfBorderDictionary.STYLE_INSET);
				else if(javaText.border_style==4)bt.setBorderStyle(PdfBorderDictionary.STYLE_UNDERLINE);
				else bt.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
			}
            
            // Text color sets the mark color. The font size comes straight from the element, and
            // rotation below is the element's alone, without page rotation.
            bt.setTextColor(javaText.color);
            bt.setFontSize(javaText.fontSize);
            
            // rotation in degrees
            bt.setRotation((int)(javaText.rotate_deg));
            
            // form_visible maps onto the field visibility constants
            if(javaText.form_visible==0)bt.setVisibility(RadioCheckField.VISIBLE);
            else if(javaText.form_visible==1)bt.setVisibility(RadioCheckField.HIDDEN);
            else if(javaText.form_visible==2)bt.setVisibility(RadioCheckField.VISIBLE_BUT_DOES_NOT_PRINT);
            else if(javaText.form_visible==3)bt.setVisibility(RadioCheckField.HIDDEN_BUT_PRINTABLE);
        
            // Set only after every setter has succeeded, so an element whose build throws stays
            // unused.
            javaText.form_used_flag=1;
            
            return bt;
            
        }catch(Exception e)
        {
            return null;
        }
    }
    
}
