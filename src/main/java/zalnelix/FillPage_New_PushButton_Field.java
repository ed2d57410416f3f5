/*
 * Builds one PDF push button field from every text element of type 105 that shares a form_name,
 * and adds it to a stamped page. Add_Form_Field_PushButton creates the named parent with its
 * tooltip and flags, then scans parentFillPage.Texts. For each unused match, Get_Kid_PushButton
 * builds an unnamed widget. That builder marks the element used, which keeps later scans from
 * adding it again. The parent has no rectangle of its own, so only the scanned elements appear on
 * the page.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PushbuttonField;

public class FillPage_New_PushButton_Field 
{
    FillPage parentFillPage;
    
    public FillPage_New_PushButton_Field()
    {
        
    }
    
    public FillPage_New_PushButton_Field(FillPage fillPage)
    {
        parentFillPage = fillPage;
    }
    
    /**
     * Returns "1" on success, or "Error Message:" with the exception text. On failure nothing is
     * added to the page.
     */
    public String Add_Form_Field_PushButton(PdfStamper stamp, JavaText javaText)
    {
        try{
            
            PdfWriter writer = stamp.getWriter();
            PdfFormField field = PdfFormField.createPushButton(writer);
            field.setFieldName(javaText.form_name);

            if(javaText.form_tooltip.length()>0)
                field.put(PdfName.TU,new PdfString(javaText.form_tooltip));
            
            // readonly / required
            int options = 0;
            if(javaText.form_op_readonly==1)options |= PdfFormField.FF_READ_ONLY;
            if(javaText.form_op_required==1)options |= PdfFormField.FF_REQUIRED;
            // Flags are written even when they are zero.
            field.setFieldFlags(options);
            
            // add more kid fields (105 = push button)
            for(int i=0;i<parentFillPage.textCount;i++)
            {
                JavaText jt = parentFillPage.Texts[i];
                if(jt.textType!=105)continue;
                if(jt.form_used_flag!=0)continue;
                // form_name is matched exactly and is case sensitive.
                if(jt.form_name.compareTo(javaText.form_name)!=0)continue;
                
                PdfFormField f = Get_Kid_PushButton(writer,jt);
                // Widgets that failed to build are skipped, so the field may end up with fewer
                // kids than matches, or none.
                if(f==null)continue;
                
                f.setPlaceInPage(jt.pageIndexNumber + 1);         
                field.addKid(f);
                
            }    
            // The field is added once on the first element's page. Each kid's own page comes from
            // setPlaceInPage, which turns the 0-based index into a 1-based page number.
            stamp.addAnnotation(field,javaText.pageIndexNumber+1);
            
            return "1";
            
        }catch(Exception e)
        {
            return "Error Message:" + e.getMessage();
        }
    }
    
    /**
     * Builds the widget for one element, with textString as the caption, marks the element used
     * and returns the field with the element's own action. Returns null if any step throws.
     */
    PdfFormField Get_Kid_PushButton(PdfWriter writer, JavaText javaText)
    {
        try{
            
            // get position
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            int pageRotation = parentFillPage.m_page_rotate[index];
            float ax1=javaText.x1 + ax;
            float ay1=javaText.y1 + ay;
            float ax2=javaText.x2 + ax;
            float ay2=javaText.y2 + ay;
        
            // After adding the page origin, (x1,y2) is the lower-left corner and (x2,y1) the upper
            // right.
            PushbuttonField bt = new PushbuttonField(
              writer,new Rectangle(ax1,ay2,ax2,ay1),null);
            bt.setText(javaText.textString);

            BaseFont bf = parentFillPage.token.GetAdobeFormFont(javaText,parentFillPage);
			if(bf!=null)bt.setFont(bf);
            bt.setFontSize(javaText.fontSize);
            bt.setTextColor(javaText.color);

            // Element rotation plus page rotation, less one full turn. For example, 180 + 270 =
            // 450 becomes 90.
            int rot=(int)(javaText.rotate_deg + pageRotation);
            if(rot>=360)rot-=360;
            bt.setRotation(rot);

            // Values outside 0 to 3 leave the widget's default visibility.
            if(javaText.form_visible==0)bt.setVisibility(PushbuttonField.VISIBLE);
            else if(javaText.form_visible==1)bt.setVisibility(PushbuttonField.HIDDEN);
            else if(javaText.form_visible==2)bt.setVisibility(PushbuttonField.VISIBLE_BUT_DOES_NOT_PRINT);
            else if(javaText.form_visible==3)bt.setVisibility(PushbuttonField.HIDDEN_BUT_PRINTABLE);
            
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
            
            // Set before getField, so an element whose getField or action call throws is still
            // marked used, yet returns null and is skipped.
            javaText.form_used_flag=1;
            
            PdfFormField field = bt.getField();  
               
            // Each button gets the action_string of its own element.
            parentFillPage.token.SetPdfFieldAction(field,javaText.action_string,writer);

            return field;
            
        }catch(Exception e)
        {
            return null;
        }
        
    }
         
        
}
