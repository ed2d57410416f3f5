/*
 * Builds PDF combo box (textType 103) and list box (104) fields from the page's text elements and
 * adds them to a stamped page. Add_Form_Field_ComboList sends a form_fields_count of 1 to
 * Add_Single_ComboList, which makes one self-contained named field. Otherwise it creates a named
 * parent choice field and attaches, as unnamed kids built by Get_Kid_Combo_List_Field, every
 * unused 103 or 104 element with the same form_name. The kid builder parses the element's
 * newline-separated selections into m_IndexList and m_ValueList, which the parent reads
 * afterwards, so these two fields carry state between the calls. Both paths store the field's
 * indirect reference in parentFillPage.m_CO_Refs wherever m_CO_Names holds the same name.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.util.ArrayList;

public class FillPage_New_Combo_List_Field
{
    FillPage parentFillPage;
    /**
     * Hold the selected indexes and export values from the most recent Get_Kid_Combo_List_Field
     * call. Each call replaces both arrays, so after several kids they hold only the last kid's
     * selections.
     */
    PdfArray m_IndexList=null;
    PdfArray m_ValueList=null;

    public FillPage_New_Combo_List_Field()
    {
        
    }
    
    public FillPage_New_Combo_List_Field(FillPage fillPage)
    {
        parentFillPage = fillPage;
    }
    
    /**
     * Returns "1" on success, or "Error Message:" plus the exception text. The multi-widget path
     * reads m_IndexList after the scan, so it needs at least one kid to have been built.
     */
    public String Add_Form_Field_ComboList(PdfStamper stamp, JavaText javaText)
    {
        if(javaText.form_fields_count==1)
            return Add_Single_ComboList(stamp,javaText);
        
        try{
            
            PdfWriter writer = stamp.getWriter();
            
            // get the text items
            String[][] strs = new String[javaText.GetComboItems().length][2];
            for(int j=0;j<javaText.GetComboItems().length;j++)
            {
                strs[j][0] = javaText.GetComboExports()[j];
                strs[j][1] = javaText.GetComboItems()[j];
            }
                
            // 103 = combo, 104 = list
            boolean editflag=false;
            if(javaText.textType==103 && javaText.form_combo_edit==1)
                editflag=true;
            
            PdfFormField field=null;
            // The final argument 0 is the index of the first visible choice.
            if(javaText.textType==103)field= 
                PdfFormField.createCombo(writer,editflag,strs,0);
            else field= 
                PdfFormField.createList(writer,strs,0);
            
            field.setFieldName(javaText.form_name);
            
            field.setDefaultValueAsString(javaText.form_default_value);
            
            if(javaText.form_tooltip.length()>0)field.put(PdfName.TU,new PdfString(javaText.form_tooltip));
            
            // readonly / required
            int options = 0;
            if(javaText.form_op_readonly==1)options |= PdfFormField.FF_READ_ONLY;
            if(javaText.form_op_required==1)options |= PdfFormField.FF_REQUIRED;
            
            // For a list, form_combo_edit of 1 means multi-select rather than editable.
            if(javaText.textType==104 && 
               javaText.form_combo_edit==1)options |= PdfFormField.FF_MULTISELECT;
            
            // Flags are written even when they are zero.
            field.setFieldFlags(options);

            parentFillPage.token.SetPdfFieldAction(field,javaText.action_string,writer);
            
            // store the field reference for matching CO entries
            if(parentFillPage.cntCO>0)
            {
                // Every slot whose name matches gets the reference, so duplicate names in
                // m_CO_Names all point at this field.
                for(int i=0;i<parentFillPage.cntCO;i++)
                {
                    if(parentFillPage.m_CO_Names[i].compareTo(javaText.form_name)==0)
                        
                        parentFillPage.m_CO_Refs[i]=field.getIndirectReference();
                    
                }   
            }
            
            // add more kid fields
            for(int i=0;i<parentFillPage.textCount;i++)
            {
                JavaText jt = parentFillPage.Texts[i];
                if(jt.textType!=103 && 
                   jt.textType!=104)continue;
                
                // The parent field has no rectangle or page of its own, so only elements found by
                // this scan become visible widgets.
                if(jt.form_used_flag!=0)continue;
            
                if(jt.form_name.compareTo(javaText.form_name)!=0)continue;
                
                
                PdfFormField f = Get_Kid_Combo_List_Field(writer,jt);
                // A kid whose build threw is skipped instead of failing the whole field.
                if(f==null)continue;

                f.setPlaceInPage(jt.pageIndexNumber + 1);         

                // Kids take the first element's action string, not their own.
                parentFillPage.token.SetPdfFieldAction(f,javaText.action_string,writer);
                
                // The multi-select flag is repeated on each kid widget.
                if(javaText.textType==104 && 
                   javaText.form_combo_edit==1)
                    f.setFieldFlags(PdfFormField.FF_MULTISELECT);
                
                field.addKid(f);
                
            }
            
            if(m_IndexList.size()>0)
            {
                if(javaText.textType==104)
                {
                    field.put(PdfName.I,m_IndexList);
                    field.put(PdfName.V,m_ValueList);
                }    
                else field.put(PdfName.V, m_ValueList.getPdfObject(0));
            }    
            
            // An editable combo takes the raw textString as its value, replacing any V written
            // above.
            if(javaText.textType==103 && 
               javaText.form_combo_edit==1)field.setValueAsString(javaText.textString);
        
            // The field is added once, on the first element's page; kids carry their own pages.
            stamp.addAnnotation(field,javaText.pageIndexNumber+1);
            return "1";
        
        }catch(Exception e)
        {
            return "Error Message:" + e.getMessage();
        }
    }
    
    /**
     * Builds one unnamed choice widget for an element, refills m_IndexList and m_ValueList from
     * its selections, marks it used and returns the combo or list field. Returns null if any step
     * throws.
     */
    PdfFormField Get_Kid_Combo_List_Field(PdfWriter writer, JavaText javaText)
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
            TextField app=new TextField(writer, new Rectangle(ax1,ay2,ax2,ay1),null);
            
            // editable combo, or multi-select list
            int options = 0;
            if(javaText.form_combo_edit==1)
            {
              // EDIT is applied to combos only; for lists the caller sets multi-select on the
              // returned field.
              if(javaText.textType==103)options |= TextField.EDIT;
            }  
            
            app.setOptions(options);
            
            app.setChoices(javaText.GetComboItems());
            app.setChoiceExports(javaText.GetComboExports());
            
            ArrayList selectedIndexes=new ArrayList();
            // Reset on every call, which discards the selections of earlier kids.
            m_IndexList=new PdfArray();
            m_ValueList=new PdfArray();
            
            // newline-delimited choice selections
            if(javaText.textString.length()>0)
            {
                Tool_Token token = new Tool_Token();
                token.posNewline=0;
                String csIndex;

                // The loop ends only once Token_Newline has moved posNewline to the end of
                // textString, so each call must advance it.
                while(token.posNewline<javaText.textString.length())
                {
                    csIndex = token.Token_Newline(javaText.textString);

                    for(int i=0;i<javaText.GetComboItems().length;i++)
                    {
                        // Each token is compared with every item. A token matching two identical
                        // items selects both, and a token matching no item adds nothing.
                        if(javaText.GetComboItems()[i].compareTo(csIndex)==0)
                        {
                            selectedIndexes.add(new Integer(i));
                            m_IndexList.add(new PdfNumber(i));
                            m_ValueList.add(new PdfString(javaText.GetComboExports()[i]));
                        }    
                    }
                }   
                // The widget appearance shows only the first selected index; the full set reaches
                // the parent through the shared arrays.
                if(selectedIndexes.size()>0)app.setChoiceSelection(((Integer)selectedIndexes.get(0)).intValue());
            
            }    
            
            BaseFont bf = parentFillPage.token.GetAdobeFormFont(javaText,parentFillPage);
			// If no form font is found, the widget keeps its default font.
			if(bf!=null)app.setFont(bf);
            app.setFontSize(javaText.fontSize);
            app.setTextColor(javaText.color);
            
            // Element and page rotation are summed and one full turn is removed. For example, 90 +
            // 270 gives 360, stored as 0, and 270 + 180 gives 450, stored as 90.
            int rot=(int)(javaText.rotate_deg + pageRotation);
            if(rot>=360)rot-=360;
            app.setRotation(rot);

            // Values outside 0 to 3 leave the widget's default visibility.
            if(javaText.form_visible==0)app.setVisibility(TextField.VISIBLE);
            else if(javaText.form_visible==1)app.setVisibility(TextField.HIDDEN);
            else if(javaText.form_visible==2)app.setVisibility(TextField.VISIBLE_BUT_DOES_NOT_PRINT);
            else if(javaText.form_visible==3)app.setVisibility(TextField.HIDDEN_BUT_PRINTABLE);
            
            if(javaText.color_white_out!=null)app.setBackgroundColor(javaText.color_white_out);
            
            if(javaText.border_size>0)
            {
                app.setBorderWidth(javaText.border_size);
                app.setBorderColor(javaText.color_border);
                     // 0- solid,1- dashed,2- beveled,3- inset,4- underline
                if(javaText.border_style==0)app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
                else if(javaText.border_style==1)app.setBorderStyle(PdfBorderDictionary.STYLE_DASHED);
                else if(javaText.border_style==2)app.setBorderStyle(PdfBorderDictionary.STYLE_BEVELED);
                else if(javaText.border_style==3)app.setBorderStyle(PdfBorderDictionary.STYLE_INSET);
                else if(javaText.border_style==4)app.setBorderStyle(PdfBorderDictionary.STYLE_UNDERLINE);
                else app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
            }
             
            // Set just before the field is extracted, so later kids in the scan skip this element.
            javaText.form_used_flag=1;
            
            if(javaText.textType==103)return app.getComboField();
            else return app.getListField();
              
        }catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Builds a complete named combo or list from one element and adds it to the page, returning
     * "1" or the error text. Its selections go into local arrays, so it never touches m_IndexList
     * or m_ValueList.
     */
    public String Add_Single_ComboList(PdfStamper stamp,JavaText javaText)
    {
        try{
            
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            int pageRotation = parentFillPage.m_page_rotate[index];
            float ax1=javaText.x1 + ax;
            float ay1=javaText.y1 + ay;
            float ax2=javaText.x2 + ax;
            float ay2=javaText.y2 + ay;
            
            TextField app=new TextField(stamp.getWriter(), 
              new Rectangle(ax1,ay2,ax2,ay1),javaText.form_name);
            
            // The choices shown in the field.
            app.setChoices(javaText.GetComboItems());
            
            // The export values to be used, one export value per choice.
            app.setChoiceExports(javaText.GetComboExports());

            // Read-only and required are passed to the widget as TextField options, together with
            // EDIT for an editable combo.
            int options = 0;
            if(javaText.form_op_readonly==1)options |= PdfFormField.FF_READ_ONLY;
            if(javaText.form_op_required==1)options |= PdfFormField.FF_REQUIRED;

            // 103 = combo (editable), otherwise list (multi-select)
            if(javaText.form_combo_edit==1)
            {
                if(javaText.textType==103)
                    options |= TextField.EDIT;
            }    
            app.setOptions(options);
            
            // newline-delimited choice selections
            ArrayList selectedIndexes=new ArrayList();
            // Same newline parsing as in the kid builder, but into arrays local to this call.
            PdfArray indexList=new PdfArray();
            PdfArray valueList=new PdfArray();
        
            if(javaText.textString.length()>0)
            {
                Tool_Token token = new Tool_Token();
                token.posNewline=0;
                String csIndex;

                while(token.posNewline<javaText.textString.length())
                {
                    csIndex = token.Token_Newline(javaText.textString);

                    for(int i=0;i<javaText.GetComboItems().length;i++)
                    {
                        if(javaText.GetComboItems()[i].compareTo(csIndex)==0)
                        {
                            selectedIndexes.add(new Integer(i));
                            indexList.add(new PdfNumber(i));
                            valueList.add(new PdfString(javaText.GetComboExports()[i]));
                        }
                    }
                }   
            
                if(selectedIndexes.size()>0)app.setChoiceSelection(((Integer)selectedIndexes.get(0)).intValue());
                
            }
		    
            BaseFont bf = parentFillPage.token.GetAdobeFormFont(javaText,parentFillPage); 
			if(bf!=null)app.setFont(bf);

            app.setFontSize(javaText.fontSize);
            app.setTextColor(javaText.color);
            
            int rot=(int)(javaText.rotate_deg + pageRotation);
            if(rot>=360)rot-=360; 
            app.setRotation(rot);
            
            if(javaText.form_visible==0)app.setVisibility(TextField.VISIBLE);
            else if(javaText.form_visible==1)app.setVisibility(TextField.HIDDEN);
            else if(javaText.form_visible==2)app.setVisibility(TextField.VISIBLE_BUT_DOES_NOT_PRINT);
            else if(javaText.form_visible==3)app.setVisibility(TextField.HIDDEN_BUT_PRINTABLE);
            
            if(javaText.color_white_out!=null)app.setBackgroundColor(javaText.color_white_out);
            
            if(javaText.border_size>0)
            {
                app.setBorderWidth(javaText.border_size);
                app.setBorderColor(javaText.color_border);
                     // 0- solid,1- dashed,2- beveled,3- inset,4- underline
                if(javaText.border_style==0)app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
                else if(javaText.border_style==1)app.setBorderStyle(PdfBorderDictionary.STYLE_DASHED);
                else if(javaText.border_style==2)app.setBorderStyle(PdfBorderDictionary.STYLE_BEVELED);
                else if(javaText.border_style==3)app.setBorderStyle(PdfBorderDictionary.STYLE_INSET);
                else if(javaText.border_style==4)app.setBorderStyle(PdfBorderDictionary.STYLE_UNDERLINE);
                else app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
            }
           
            // object
            PdfFormField field = null;
            if(javaText.textType==103)field = app.getComboField();
            else field = app.getListField();
            
            // For a list, form_combo_edit of 1 adds the multi-select flag to the finished field.
            if(javaText.textType==104 && 
               javaText.form_combo_edit==1)field.setFieldFlags(PdfFormField.FF_MULTISELECT);
            
            // all selections: a list keeps every index and export, a combo the first export
            if(valueList.size()>0)
            {
                if(javaText.textType==104)
                {
                    field.put(PdfName.I,indexList);
                    field.put(PdfName.V,valueList);
                }
                else field.put(PdfName.V, valueList.getPdfObject(0));
            }
            
            // tooltip
            if(javaText.form_tooltip.length()>0)
                field.put(PdfName.TU,new PdfString(javaText.form_tooltip));
            
            // The default value is the raw form_default_value string, independent of the parsed
            // selections.
            field.setDefaultValueAsString(javaText.form_default_value);

            // Runs after the V entry above, so for an editable combo the raw textString becomes
            // the final value.
            if(javaText.textType==103 && 
               javaText.form_combo_edit==1)field.setValueAsString(javaText.textString);
            
            parentFillPage.token.SetPdfFieldAction(field,javaText.action_string,stamp.getWriter());
            
            // store the field reference for matching CO entries
            if(parentFillPage.cntCO>0)
            {
                for(int i=0;i<parentFillPage.cntCO;i++)
                {
                    if(parentFillPage.m_CO_Names[i].compareTo(javaText.form_name)==0) 
                        parentFillPage.m_CO_Refs[i]=field.getIndirectReference();
                    
                }   
            }
            
            stamp.addAnnotation(field,javaText.pageIndexNumber+1);
            // Marked used only after the annotation is added, so an element whose build throws
            // stays unmarked.
            javaText.form_used_flag=1;
            
            return "1";
            
        }catch(Exception e)
        {
            return "Error Message:" + e.getMessage();
        }
    }

}
