/*
 * Reads the AcroForm fields of an already opened PdfReader and turns each text, choice, checkbox
 * and radio widget into one comma-separated record, appended to m_output. GetFormData_for_MFC
 * walks the named fields and reads the type, tooltip (/TU) and default value (/DV) from the first
 * merged widget dictionary. Text and choice fields go to GetTextInformation once per widget.
 * Button fields go to GetButtonInformation, which returns one record per widget. Both helpers map
 * the widget rectangle into top-left based, crop-box-relative coordinates for the page rotation.
 * m_output and m_cnt_form are never reset, so a second call appends to the first result.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Tool_Read_Form 
{ 	 
	/**
	 * The reader must already be open; the constructor reads its form and page count once.
	 */
	public PdfReader reader = null;
	public AcroFields form = null;
	public int m_totalPages;
	/**
	 * Per-field scratch values, overwritten for every field before they are written into its
	 * records.
	 */
	public String m_ToolTips = "";
	public String m_DefaultValue = "";
	/**
	 * Counts records appended to m_output, one per emitted widget record.
	 */
	public int m_cnt_form = 0;
	public String m_output = "";
	Tool_Token token = new Tool_Token();
	
	/**
	 * Caches the reader's AcroFields and page count, so the reader must stay open while the
	 * getters run.
	 */
	public Tool_Read_Form(PdfReader pdfReader)
	{		
		reader = pdfReader;
		form = reader.getAcroFields();
		m_totalPages = reader.getNumberOfPages();
	}
	
	public String GetFormData_for_MFC() 
	{    		
		try
		{
			// Keys are field names and iteration follows HashMap order, so records do not come out
			// in page order; the tab order column carries the widget order.
			HashMap fd = form.getFields();
			String name,value,type;
			
			for (Iterator it = fd.keySet().iterator(); it.hasNext();) 
			{
				name = (String) it.next();
				if(name.length()<1) continue;
				
				// The current value of the whole field, shared by every widget record of that
				// field.
				value = form.getField(name);
				  
				AcroFields.Item field = (AcroFields.Item)fd.get(name);	
				// The field type comes only from the first merged widget dictionary; a field
				// without /FT makes toString fail, and the catch below turns the whole result into
				// an error message.
				type = ((PdfName)PdfReader.getPdfObject(((PdfDictionary) field.merged.get(0)).get(PdfName.FT))).toString();	
				// PdfName text keeps its leading slash, so "/Tx" becomes "TX" and "/Btn" becomes
				// "BTN".
				type = type.substring(1).toUpperCase();
				PdfDictionary dic = (PdfDictionary) field.merged.get(0);
				
				PdfString ToolTips = (PdfString) PdfReader.getPdfObject(dic.get(PdfName.TU));
				if(ToolTips!= null) m_ToolTips = ToolTips.toUnicodeString();
				else m_ToolTips = "";
				m_ToolTips = token.Process_Unicode_to_Int(m_ToolTips);
				
				// Only a string /DV is kept; a name or array default, as buttons and multi-select
				// lists use, becomes empty.
				PdfObject DefaultValue = PdfReader.getPdfObject(dic.get(PdfName.DV));
				if(DefaultValue!= null && DefaultValue.isString()) m_DefaultValue = ((PdfString) DefaultValue).toUnicodeString();
				else m_DefaultValue = "";			
				m_DefaultValue = token.Process_Unicode_to_Int(m_DefaultValue);
				
				  
				// Other types, such as signatures, fall through both branches and produce no
				// record.
				if(type.equals("TX") || type.equals("CH"))
				{
					int fieldSize = field.merged.size();
					
					for(int fieldIndex = 0; fieldIndex<fieldSize;fieldIndex++)
					{
						// field.page and field.tabOrder hold one entry per widget, in the same
						// order as field.merged.
						int pageNo = ((Integer) field.page.get(fieldIndex)).intValue();
						
						// Widgets that point past the last page are skipped.
						if( pageNo <= m_totalPages )
						{
							int rotatePage = reader.getPageRotation(pageNo);	
							Rectangle cropBox = reader.getCropBox(pageNo);
							Rectangle pageBox = reader.getPageSize(pageNo);
							// Zero-based page index, so page 1 is written as 0.
							int mfcPageIndex = pageNo-1;
							
							String tmpString = GetTextInformation(type,(PdfDictionary) field.merged.get(fieldIndex),name,rotatePage,cropBox,pageBox);
							 
							// An empty result means GetTextInformation failed or met a choice
							// field without /Opt; that widget is neither written nor counted.
							if(tmpString.length()>0)
							{
								m_cnt_form++;
								String nameCode = token.Process_Unicode_to_Int(name);							
								String valueCode = token.Process_Unicode_to_Int(value);
								
								m_output = token.AddNewLineOnOutput(m_output);
								// Record layout: type, tab order, page index, tooltip, default
								// value, name, the 21 fields from GetTextInformation, then the
								// field value.
								m_output = m_output + type+","+((Integer) field.tabOrder.get(fieldIndex)).intValue()+","+mfcPageIndex+","
								+m_ToolTips   +","+ m_DefaultValue +","+nameCode+","+ tmpString+","+ valueCode; 
									 
							}
						}
					}
				}
				if(type.equals("BTN"))
				{
					// Returns null for pushbuttons, and an exception inside it reaches the catch
					// below.
					String[] tmp = GetButtonInformation(field, name, value,m_ToolTips);
					if(tmp != null)
					{
						for(int j = 0; j<tmp.length; j++)
						{
							m_cnt_form++;
							m_output = token.AddNewLineOnOutput(m_output);
							m_output = m_output + tmp[j];
						}
					}
				}
			
				 
			}
			
			return m_output;
		} catch (Exception e) 
		{
			// Any exception replaces the whole result with this message, although m_output keeps
			// whatever was appended before the failure.
			return "Error Message:"+e.getMessage();
		}
	}
	

	/**
	 * Builds 21 comma-separated fields for one widget: font name, size, rotation, multiline,
	 * alignment, max length, font RGB, background RGB, the four box coordinates, read-only, list
	 * flag, edit/multiselect flag, items and export values. It returns "" on any exception or when
	 * a choice field has no /Opt.
	 */
	public String GetTextInformation(String type,PdfDictionary merged,String name,int rotatePage,Rectangle cropBox,Rectangle pageBox)
	{
		try 
		{	
			String m_fontName = "";
			float m_fontSize = 0;
			int	m_rotation = 0;
			int m_multi_flag = 0;
			int m_align_flag = 0;
			int m_max_len = 0; 
			
			int r_font = 0; 
			int g_font = 0;
			int b_font = 0;
			// A background of -1,-1,-1 means the widget has no /MK /BG colour.
			int r_bg = -1;
			int g_bg = -1;
			int b_bg = -1;
			
			int m_read_only = 0;
			int m_combo_edit = 0;
			int m_List_Flag = 0;
							
			String m_combo_items = "";
			String m_combo_exports = "";
			
			PdfString da = (PdfString)PdfReader.getPdfObject(merged.get(PdfName.DA));
	        if (da != null) 
	        {    
		        // splitDAelements yields the font name, size and colour of the default appearance
		        // string in slots 0, 1 and 2.
		        Object dab[] = AcroFields.splitDAelements(da.toUnicodeString());
		        if (dab[1] != null)  m_fontSize = (Float)dab[1]; 
 
		        if (dab[2] != null) 
		        {               
		        	Color fontColor = (Color)dab[2];		
		        	if (fontColor != null)
		        	{
		        		r_font = fontColor.getRed();
		        		g_font = fontColor.getGreen();
		        		b_font = fontColor.getBlue();
		        	}
		        }
		        // The DA font name is kept only when the widget has a /DR dictionary holding
		        // /Font; otherwise the Arial fallback below is used.
		        if (dab[0] != null) 
		        {
					PdfDictionary font = (PdfDictionary)PdfReader.getPdfObject(merged.get(PdfName.DR));
					if (font != null) 
					{
						font = (PdfDictionary)PdfReader.getPdfObject(font.get(PdfName.FONT));
						if (font != null) 
						{
			        		m_fontName = (String)dab[0];
			        	}
			        }	        	
		        }
	        }  
	     
	        
	        if(m_fontName.length() < 1) m_fontName = "Arial";
	        m_fontName = token.Process_Unicode_to_Int(m_fontName);
	        	        
	        PdfDictionary mk = (PdfDictionary)PdfReader.getPdfObject(merged.get(PdfName.MK));
	        if (mk != null) 
	        {
	        	PdfArray ar = (PdfArray)PdfReader.getPdfObject(mk.get(PdfName.BG));
	    		// Gray and CMYK results are Color subclasses, so the same getters give 0 to 255
	    		// RGB components.
	    		Color bgColor = getMKColor(ar);
	    		if (bgColor != null)
	    		{
	    			r_bg = bgColor.getRed();
	    			g_bg = bgColor.getGreen();
	    			b_bg = bgColor.getBlue();
	    		}
	    		
	    		PdfNumber rot = (PdfNumber)PdfReader.getPdfObject(mk.get(PdfName.R));
                if (rot != null) m_rotation = rot.intValue();	
	        }
	        
	        int flags = 0;
            PdfNumber nfl = ((PdfNumber)PdfReader.getPdfObject(merged.get(PdfName.FF)));     
            if (nfl != null)      flags = nfl.intValue();
            // Flags default to 0 when /Ff is absent, giving single-line, editable and not combo.
            m_multi_flag = (( flags & PdfFormField.FF_MULTILINE ) == 0) ? 0 : 1;
            
            // /Q quadding: 1 means centred and 2 right-aligned; absent or any other value stays 0,
            // meaning left.
            nfl = ((PdfNumber)PdfReader.getPdfObject(merged.get(PdfName.Q)));
            if(nfl != null)
            {
            	if(nfl.intValue() == 1)
            		m_align_flag = 1;
            	else if(nfl.intValue() == 2)
            		m_align_flag = 2;
            }

            
            PdfNumber maxLen = ((PdfNumber)PdfReader.getPdfObject(merged.get(PdfName.MAXLEN)));
            if(maxLen != null)
            {
            	m_max_len = maxLen.intValue();
            }
            
            PdfArray rect = (PdfArray) PdfReader.getPdfObject(merged.get(PdfName.RECT));
            
            // Normalizing guarantees left below right and bottom below top, whatever corner order
            // /Rect used.
            Rectangle box = PdfReader.getNormalizedRectangle(rect);
            
            // map the widget rectangle into top-left based crop box coordinates of the rotated page
            float x1=0,x2=0,y1=0,y2=0,dx=0,dy=0;
            
            // Example for rotation 0: page height 792 and box top 700, bottom 680 give y1 92 and
            // y2 112; a crop box with top 742 gives dy 50, so the result is 42 and 62. Any
            // rotation other than the four cases leaves all six values at 0.
            if(rotatePage == 0)
            {
	            x1 = box.left();		
				x2 = box.right();	           
	            y1 = pageBox.getHeight()- box.top();
	            y2 = pageBox.getHeight()- box.bottom();
	            dx = cropBox.left();
				dy = pageBox.getHeight() - cropBox.top();
            }
            
            else if(rotatePage == 90)
            {
            	// On a page turned 90 degrees, the widget's vertical extent becomes the horizontal
            	// one, measured from the crop box bottom.
            	x1 = box.bottom();		
            	x2 = box.top();
            	y1 = box.left();
            	y2 = box.right();
            	dx = cropBox.bottom();
            	dy = cropBox.left();
            }
            else if(rotatePage == 180)
            {
            	x1 = pageBox.getWidth()-box.right();			
            	x2 = pageBox.getWidth()-box.left();
            	y1 = box.bottom();
            	y2 = box.top();
            	dx = pageBox.getWidth()-cropBox.right();
            	dy = cropBox.bottom(); 
            }
            else if(rotatePage == 270)
            {
            	// On a page turned 270 degrees, both axes are measured from the far page edges,
            	// using height for x and width for y.
            	x1 = pageBox.getHeight()-box.top();
            	x2 = pageBox.getHeight()-box.bottom();
            	y1 = pageBox.getWidth()-box.right();	
            	y2 = pageBox.getWidth()-box.left();	
            	dx = pageBox.getHeight()-cropBox.top();
    			dy = pageBox.getWidth() -cropBox.right();
            }
            
            x1 = x1 - dx;
            x2 = x2 - dx;
            y1 = y1 - dy;
            y2 = y2 - dy;
            
            // Floats print through Java's default text form, for example "42.0".
            String m_box_string = x1+","+y1+","+x2+","+y2;
	        
            if ((flags & PdfFormField.FF_READ_ONLY) != 0) m_read_only = 1;
            
            int i;
            if(type.compareTo("CH")==0)
            {
            	PdfArray opt = (PdfArray)PdfReader.getPdfObject(merged.get(PdfName.OPT));
                // The caller treats this empty string as "skip this widget".
                if(opt == null) return "";
            	
            	// For combo boxes the edit flag reports FF_EDIT. For list boxes the same slot
            	// reports FF_MULTISELECT and the list flag is 1.
            	if ((flags & PdfFormField.FF_COMBO) != 0)
            	{
            		m_List_Flag = 0;
            		if ((flags & PdfFormField.FF_EDIT) != 0)
            			m_combo_edit = 1;
            	}
            	else
            	{
            		m_List_Flag = 1;
            		if ((flags & PdfFormField.FF_MULTISELECT) != 0)
            			m_combo_edit = 1;
            	}
            	
            	
      	        if(opt != null)
	            {   
	                ArrayList op = opt.getArrayList();
	                String[] choices = new String[op.size()];
	                String[] choicesExp = new String[op.size()];
	                // A plain string entry is both the display text and the export value; a
	                // two-element array holds the export value first and the display text second.
	                for (i = 0; i < op.size(); ++i) 
	                {
	                    PdfObject obj = (PdfObject)op.get(i);
	                    if (obj.isString()) 
	                    {
	                        choices[i] = choicesExp[i] = ((PdfString)obj).toUnicodeString();
	                    }
	                    else 
	                    {
	                        ArrayList opar = ((PdfArray)obj).getArrayList();
	                        choicesExp[i] = ((PdfString)opar.get(0)).toUnicodeString();
	                        choices[i] = ((PdfString)opar.get(1)).toUnicodeString();
	                    }
	                }
	                
	                // Entries are joined with "\n" without a trailing one, so options A and B
	                // become "A\nB".
	                for(i = 0; i < choices.length; i++)
	                {
	                	m_combo_items +=choices[i];
	                	m_combo_exports +=choicesExp[i];
	                	if(i<choices.length-1) 
	                	{
	                		m_combo_items += "\n";
	                		m_combo_exports += "\n"; 
	                	}
	                } 
	                 
	            }
	   
            }      

	        // For text fields both lists are empty strings.
	        String items_code = token.Process_Unicode_to_Int(m_combo_items);
	        String exports_code = token.Process_Unicode_to_Int(m_combo_exports);	      
	
	        return 
	        m_fontName +","+m_fontSize+","+ m_rotation+","+ m_multi_flag+","+ m_align_flag+","+m_max_len+","
	        +r_font+","+g_font+","+b_font+","+r_bg+","+g_bg+","+b_bg+","+ m_box_string+","+ m_read_only+","+m_List_Flag+","+
	        m_combo_edit+","+
	        items_code +","+
	        exports_code;		 
		} catch (Exception e) 
		{
			return "";
		}
	}

			
	// MK colour array: 1 number is gray, 3 are RGB, 4 are CMYK, anything else is no colour.
	private Color getMKColor(PdfArray ar)
	{
		// An empty array gives length 0 and falls through to null.
		if(ar == null) return null;
		ArrayList cc = ar.getArrayList();
		float[] f = new float[cc.size()];
		// Components are resolved through getPdfObject; a non-number entry throws, and
		// GetTextInformation's catch then returns "".
		for(int i = 0; i < f.length; i++) f[i] = ((PdfNumber)PdfReader.getPdfObject((PdfObject)cc.get(i))).floatValue();
		if(f.length == 1) return new GrayColor(f[0]);
		if(f.length == 3) return new Color(f[0], f[1], f[2]);
		if(f.length == 4) return new CMYKColor(f[0], f[1], f[2], f[3]);
		return null;
	}

	/**
	 * Returns one record per widget of a checkbox (type 1) or radio group (type 2), or null for
	 * pushbuttons and fields without widgets. The value argument is ignored and recomputed from
	 * the widgets' appearance states.
	 */
	public String []GetButtonInformation(AcroFields.Item field,String name,String value,String m_ToolTips) 
	{ 
		// Flags, and so the button type and read-only state, come from the first widget only.
		PdfNumber ff = (PdfNumber)PdfReader.getPdfObject(((PdfDictionary) field.merged.get(0)).get(PdfName.FF));
		
		int flags = 0;
		if (ff != null)   flags = ff.intValue();

		int buttonType = 0;		
		if ((flags & PdfFormField.FF_PUSHBUTTON) != 0)
		{
			buttonType = 0;
			return null;
		}
		else if ((flags & PdfFormField.FF_RADIO) == 0)
			buttonType = 1;
		else
			buttonType = 2;
		 
		int n = field.merged.size();
		if(n<1) return null;
		String[] cs0 = new String[n]; 
		String[] cs1 = new String[n];
		String[] cs2 = new String[n];	
		String[] csAS = new String[n];
	
		// Holds the first two appearance state names; a third non-empty name in /AP /N is not
		// read.
		String[] ExportValues = new String[2];

			// Unlike the text path, the page number is not checked against the page count here.
			for (int j = 0; j < n; ++j) 
			{
			   	int pageNo = ((Integer) field.page.get(j)).intValue();
			   	
				int rotatePage = reader.getPageRotation(pageNo);	
				
				Rectangle cropBox = reader.getCropBox(pageNo);
				Rectangle pageBox = reader.getPageSize(pageNo);
				int mfcPageIndex = pageNo-1;
			 
				PdfDictionary dic = (PdfDictionary) field.merged.get(j);
				
				PdfArray rect =(PdfArray) PdfReader.getPdfObject(dic.get(PdfName.RECT));
	
				Rectangle box = PdfReader.getNormalizedRectangle(rect);
				
				// map the widget rectangle into top-left based crop box coordinates of the rotated page
				float x1=0,x2=0,y1=0,y2=0,dx=0,dy=0;
	            if(rotatePage==0)
	            {			
					x1 = box.left();		
	            	x2 = box.right();	           
		            y1 = pageBox.getHeight()-box.top();				
		            y2 = pageBox.getHeight()-box.bottom();	
		            
		            dx = cropBox.left();
		            dy = pageBox.getHeight() - cropBox.top();
	            }
	            
	            else if(rotatePage == 90)
	            {
	            	x1 = box.bottom();		
	            	x2 = box.top();
	            	y1 = box.left();
	            	y2 = box.right();
	            	dx = cropBox.bottom();
	            	dy = cropBox.left();

	            }
	            else if(rotatePage == 180)
	            {
	            	x1 = pageBox.getWidth()-box.right();			
	            	x2 = pageBox.getWidth()-box.left();
	            	y1 = box.bottom();
	            	y2 = box.top();
	            	dx = pageBox.getWidth() - cropBox.right();
	            	dy = cropBox.bottom();
	            }
	            else if(rotatePage == 270)
	            {
	            	x1 = pageBox.getHeight()-box.top();
	            	x2 = pageBox.getHeight()-box.bottom();
	            	y1 = pageBox.getWidth()-box.right();	
	            	y2 = pageBox.getWidth()-box.left();				
	            	dx = pageBox.getHeight() - cropBox.top();
	            	dy = pageBox.getWidth() - cropBox.right();

	            }
	            
	            x1 = x1 - dx;
	            x2 = x2 - dx;
	            y1 = y1 - dy;
	            y2 = y2 - dy;
				 
				 
	            // Per-widget part: button type, zero-based page index, tooltip and the mapped box
	            // x1,y1,x2,y2.
	            cs1[j] = buttonType+","+mfcPageIndex+","+ m_ToolTips +","+ x1+","+y1+","+x2+","+y2;
				
	            PdfName ASValue = (PdfName)PdfReader.getPdfObject(dic.get(PdfName.AS));
				if(ASValue != null)
				{
					// decodeName drops the slash and resolves #xx escapes, so "/Yes" becomes
					// "Yes".
					csAS[j] = (PdfName.decodeName(ASValue.toString()));
				}
				else
				{
					// A missing /AS gives "", which is not "Off" and so can still become the group
					// value below.
					csAS[j] = "";
				}
		    	
				dic = (PdfDictionary) PdfReader.getPdfObject(((PdfDictionary) field.merged.get(j)).get(PdfName.AP));
				// The two-slot array is reused for every widget, so it is reset here.
				ExportValues[0] = "Off";
				ExportValues[1] = "Off";
				int cnt = 0;
				if (dic != null) 
				{   
			        PdfObject ob = PdfReader.getPdfObject(dic.get(PdfName.N));  
			        if (ob != null && ob.type() == PdfObject.DICTIONARY) 
			        {  
			        	dic = (PdfDictionary)ob;
			       
			        	String tmp;
						 for (Iterator it0 = dic.getKeys().iterator(); it0.hasNext();) 
						 {
							 // Names are taken in the dictionary's key order, and empty names are
							 // skipped.
							 tmp = PdfName.decodeName(((PdfName)it0.next()).toString());  // For Export Value
							 if(tmp.length()>0 && cnt < ExportValues.length)
							 {
								 ExportValues[cnt++] = tmp;
							 }											 
						 }
			        }	
			     }
				// Chooses the widget's on-state: no names gives "Off", one name gives that name,
				// and two names give whichever is not "Off" first. For example, keys Off and Yes
				// give "Yes"; keys A and B give "A".
				if(cnt == 0)
				 {
					cs2[j] = "Off";
				 }
				 else if(cnt == 1)
				 {
					 cs2[j] = ExportValues[0];
				 }
				 else if(ExportValues[0].equals("Off"))
				 {
					 cs2[j] = ExportValues[1];
				 }
				 else 
				 {
					 cs2[j] = ExportValues[0];
				 }
			}

			
			// The group value becomes the last non-"Off" /AS; if the last widget lacks /AS, it
			// becomes "".
			value = "Off";
			for (int j = 0; j < n; ++j) 
			{
				if(!csAS[j].equals("Off")) value = csAS[j];
			}
			
		 
			// If no widget's on-state matches that value, as with "" or an unknown state, the
			// group value falls back to "Off".
			int iFound = 0;
			for (int j = 0; j < n; ++j) 
			{
				if(cs2[j].equals(value))
				{
					iFound++;
				}
			}
		 
			if(iFound == 0) value = "Off";
			
			int m_read_only = 0;
			if ((flags & PdfFormField.FF_READ_ONLY) != 0) m_read_only = 1;
			for (int j = 0; j < n; ++j) 
			{
				 
				String codeName = token.Process_Unicode_to_Int(name);
				String codeItemValue = token.Process_Unicode_to_Int(cs2[j]);
				String codeAllValue = token.Process_Unicode_to_Int(value);
				// Record layout: BTN, tab order, read-only, the per-widget part, name, this
				// widget's on-state, then the group value.
				cs0[j] = "BTN,"+ ((Integer) field.tabOrder.get(j)).intValue()+","+ m_read_only+","+ cs1[j]+","
				+ codeName+","+ codeItemValue+","+ codeAllValue;
			}
			 
		return cs0;
	}
 
}
