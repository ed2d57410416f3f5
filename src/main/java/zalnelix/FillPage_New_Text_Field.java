/*
 * Adds text form fields to a PDF being stamped, built from JavaText entries held in the parent
 * FillPage. Add_Form_Field_TextField picks one of two paths: when form_fields_count is 1 it hands
 * off to Add_Single_Text_Field, which builds one field that is also its own widget. Otherwise it
 * builds a parent field that carries the name, value and flags. It then scans parentFillPage.Texts
 * for unused entries with the same name and turns each into a nameless widget kid through
 * Get_Kid_Text_Field. Both paths shift coordinates by the per-page offsets in the parent, attach
 * any action, record the field reference for matching names in m_CO_Names, and return "1" or an
 * error string instead of throwing.
 */
package zalnelix;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

public class FillPage_New_Text_Field {
	
	/**
	 * Supplies the shared state read here: Texts and textCount, the per-page offset and rotation
	 * arrays, the token helper, and m_CO_Names/m_CO_Refs. It stays null after the no-argument
	 * constructor, so each add method would then end in its catch block and return an error
	 * string.
	 */
	FillPage parentFillPage;
	
	public FillPage_New_Text_Field() 
	{
		//do nothing 
	}
	
	public FillPage_New_Text_Field(FillPage parentFillPage) 
	{
		this.parentFillPage = parentFillPage;
	}

	/**
	 * Returns "1" on success or "Error Message:" followed by the exception message, so nothing
	 * propagates to the caller. In the multi-widget path the parent holds the value, default, max
	 * length, tooltip and flags, while each kid holds only its position and appearance.
	 */
	public String Add_Form_Field_TextField(PdfStamper stamp, JavaText javaText)
	{
		if (javaText.form_fields_count == 1)
			return Add_Single_Text_Field(stamp, javaText);
		
		try 
		{
			PdfWriter writer = stamp.getWriter();
		
			boolean multi = false;
			if (javaText.form_text_multi == 1) multi = true;
			boolean password = false;
			if (javaText.form_op_password == 1) password = true;
			
			// Multiline, password and max length are fixed when the parent is created, so the kids
			// built later need none of them.
			PdfFormField field = PdfFormField.createTextField(writer, multi, password, javaText.form_maxlen);
			field.setFieldName(javaText.form_name);
			field.setValueAsString(javaText.textString);
			field.setDefaultValueAsString(javaText.form_default_value);
			
			// The tooltip is stored as /TU only when it is non-empty, so an empty tooltip leaves
			// no key.
			if (javaText.form_tooltip.length() > 0)
				field.put(PdfName.TU, new PdfString(javaText.form_tooltip));
			
			
			// The flags form a bit mask, and each option equal to 1 ORs in one flag; for example,
			// readonly and required give FF_READ_ONLY | FF_REQUIRED. Multiline and password are
			// absent here because createTextField already received them.
			int options = 0;
			if (javaText.form_op_readonly == 1) options = options | PdfFormField.FF_READ_ONLY; 
			if (javaText.form_op_required == 1) options = options | PdfFormField.FF_REQUIRED; 
			if (javaText.form_op_scrolllongtext == 1) options = options | PdfFormField.FF_DONOTSCROLL; 
			if (javaText.form_op_nospellcheck == 1) options = options | PdfFormField.FF_DONOTSPELLCHECK; 
			if (javaText.form_op_fileselect == 1) options = options | PdfFormField.FF_FILESELECT; 		
			field.setFieldFlags(options);
			
			// Each entry that passes all three checks becomes a kid. Get_Kid_Text_Field sets
			// form_used_flag to 1 when it succeeds, so a later call for the same name skips that
			// entry. An entry whose kid build fails stays unused and is silently left out.
			for (int i=0; i<parentFillPage.textCount; i++)   //Add kids if exist
			{
				JavaText jt = parentFillPage.Texts[i];
				if (jt.textType != 100) continue;
				if (jt.form_used_flag != 0) continue;
				if (jt.form_name.compareTo(javaText.form_name) != 0) continue;

				PdfFormField fieldKid = Get_Kid_Text_Field(writer, jt);

				if (fieldKid != null) 
				{
					// pageIndexNumber counts from 0 while PDF pages count from 1, so index 0
					// places the kid on page 1.
					fieldKid.setPlaceInPage(jt.pageIndexNumber + 1);
					field.addKid(fieldKid);
				}
			}

			parentFillPage.token.SetPdfFieldAction(field, javaText.action_string, writer);

			// Every matching name in m_CO_Names gets this reference, so duplicate names all point
			// to the same parent field.
			if (parentFillPage.cntCO > 0)
			{
				for (int i=0; i<parentFillPage.cntCO; i++)
					if (parentFillPage.m_CO_Names[i].compareTo(javaText.form_name) == 0)
						parentFillPage.m_CO_Refs[i] = field.getIndirectReference();
			}
			
			stamp.addAnnotation(field, javaText.pageIndexNumber + 1);
			
			return "1";
		} 
		catch (Exception e) 
		{
			return "Error Message:" + e.getMessage();
		}
	}
	
	/**
	 * Builds the widget appearance for one kid and returns it. Any exception yields null, and the
	 * caller then leaves that entry out.
	 */
	public PdfFormField Get_Kid_Text_Field(PdfWriter writer, JavaText javaText)
	{
		try
		{
			//the page of this text may differ from the current fill page
			int index = javaText.pageIndexNumber;
			
			// The per-page arrays are indexed by the text's own page, and ax/ay shift its box; for
			// example, x1 of 10 on a page with ax of 20 becomes 30.
			float ax = parentFillPage.m_page_ax[index];
			float ay = parentFillPage.m_page_ay[index];
			int page_rotate = parentFillPage.m_page_rotate[index];
			
			float x1 = javaText.x1 + ax;
			float y1 = javaText.y1 + ay;
			float x2 = javaText.x2 + ax;
			float y2 = javaText.y2 + ay;

			// Rectangle takes lower-left then upper-right, so y2 serves as the bottom and y1 as
			// the top. The null name keeps the widget nameless so that it takes the parent's name.
			TextField app = new TextField(writer, new Rectangle(x1, y2, x2, y1), null);
			
			// In password mode the appearance shows one '*' per character, so "abc" displays as
			// "***". The real text is set on the parent field instead.
			if (javaText.form_op_password != 0)
			{
				String Stars = "";
				for (int i=0; i< javaText.textString.length(); i++)
					Stars += '*';
				app.setText(Stars);
			}
			else
				app.setText(javaText.textString);
	
			// When GetAdobeFormFont returns null, setFont is skipped and TextField keeps its own
			// default font.
			BaseFont bf = parentFillPage.token.GetAdobeFormFont(javaText, parentFillPage);
			
			if (bf != null) app.setFont(bf);
			app.setFontSize(javaText.fontSize);
			app.setTextColor(javaText.color);
			if (javaText.textAlign == 1) app.setAlignment(Element.ALIGN_CENTER);
			else if (javaText.textAlign == 2) app.setAlignment(Element.ALIGN_RIGHT);
			else app.setAlignment(Element.ALIGN_LEFT);
		
			// The text rotation and the page rotation are added; for example, 270 on a page
			// rotated 180 gives 450, which becomes 90.
			int rot = (int) (javaText.rotate_deg + page_rotate);	
			if (rot >= 360) rot -= 360;
			app.setRotation(rot);

	
			// A form_visible value outside 0–3 sets nothing, leaving TextField's default
			// visibility.
			if (javaText.form_visible == 0) app.setVisibility(TextField.VISIBLE);
			else if (javaText.form_visible == 1) app.setVisibility(TextField.HIDDEN);
			else if (javaText.form_visible == 2) app.setVisibility(TextField.VISIBLE_BUT_DOES_NOT_PRINT);
			else if (javaText.form_visible == 3) app.setVisibility(TextField.HIDDEN_BUT_PRINTABLE);
			
			if (javaText.color_white_out != null) app.setBackgroundColor(javaText.color_white_out);
			// Border width, color and style are applied only when border_size is positive, and a
			// style outside 0–4 falls back to solid.
			if (javaText.border_size > 0.0f)
			{
				app.setBorderWidth(javaText.border_size);
				app.setBorderColor(javaText.color_border);
				
				if (javaText.border_style == 0) app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
				else if (javaText.border_style == 1) app.setBorderStyle(PdfBorderDictionary.STYLE_DASHED);
				else if (javaText.border_style == 2) app.setBorderStyle(PdfBorderDictionary.STYLE_BEVELED);
				else if (javaText.border_style == 3) app.setBorderStyle(PdfBorderDictionary.STYLE_INSET);
				else if (javaText.border_style == 4) app.setBorderStyle(PdfBorderDictionary.STYLE_UNDERLINE);
				else app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
			}
		
			// The entry is marked used only after its appearance is built, so an entry that throws
			// earlier stays available.
			javaText.form_used_flag = 1;
			return app.getTextField();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds a field that is its own widget: the name, default, flags and max length all go on the
	 * TextField, whose getTextField produces both in one object. Returns "1" or an error string.
	 */
	public String Add_Single_Text_Field(PdfStamper stamp, JavaText javaText)
	{
		try 
		{
			//the page of this text may differ from the current fill page
			int index = javaText.pageIndexNumber;
			
			float ax = parentFillPage.m_page_ax[index];
			float ay = parentFillPage.m_page_ay[index];
			int page_rotate = parentFillPage.m_page_rotate[index];
			
			float x1 = javaText.x1 + ax;
			float y1 = javaText.y1 + ay;
			float x2 = javaText.x2 + ax;
			float y2 = javaText.y2 + ay;
			PdfWriter writer = stamp.getWriter();

			TextField app = new TextField(writer, new Rectangle(x1, y2, x2, y1), javaText.form_name);
			app.setDefaultText(javaText.form_default_value);
			if (javaText.form_op_password != 0)
			{
				String Stars = "";
				for (int i=0; i< javaText.textString.length(); i++)
					Stars += '*';
				app.setText(Stars);
			}
			else
				app.setText(javaText.textString);
			
			BaseFont bf = parentFillPage.token.GetAdobeFormFont(javaText, parentFillPage);
			
			if (bf != null) app.setFont(bf);
			app.setFontSize(javaText.fontSize);
			app.setTextColor(javaText.color);
			if (javaText.textAlign == 1) app.setAlignment(Element.ALIGN_CENTER);
			else if (javaText.textAlign == 2) app.setAlignment(Element.ALIGN_RIGHT);
			else app.setAlignment(Element.ALIGN_LEFT);
		
			int rot = (int) (javaText.rotate_deg + page_rotate);	
			if (rot >= 360) rot -= 360;
			app.setRotation(rot);

			// A max length is set only when it is positive, so 0 means no limit is written.
			if (javaText.form_maxlen > 0) app.setMaxCharacterLength(javaText.form_maxlen);
			
			if (javaText.form_visible == 0) app.setVisibility(TextField.VISIBLE);
			else if (javaText.form_visible == 1) app.setVisibility(TextField.HIDDEN);
			else if (javaText.form_visible == 2) app.setVisibility(TextField.VISIBLE_BUT_DOES_NOT_PRINT);
			else if (javaText.form_visible == 3) app.setVisibility(TextField.HIDDEN_BUT_PRINTABLE);
			
			// Unlike the multi-widget path, multiline and password are set through this mask; for
			// example, multiline plus password gives FF_MULTILINE | FF_PASSWORD.
			int options = 0;
			if (javaText.form_text_multi == 1)
				options = options | PdfFormField.FF_MULTILINE; 
			if (javaText.form_op_readonly == 1)
				options = options | PdfFormField.FF_READ_ONLY; 
			if (javaText.form_op_required == 1)
				options = options | PdfFormField.FF_REQUIRED; 
			if (javaText.form_op_scrolllongtext == 1)
				options = options | PdfFormField.FF_DONOTSCROLL; 
			if (javaText.form_op_nospellcheck == 1)
				options = options | PdfFormField.FF_DONOTSPELLCHECK; 
			if (javaText.form_op_password == 1)
				options = options | PdfFormField.FF_PASSWORD; 
			if (javaText.form_op_fileselect == 1)
				options = options | PdfFormField.FF_FILESELECT; 
			
			
			app.setOptions(options);
			
			
			if (javaText.color_white_out != null) app.setBackgroundColor(javaText.color_white_out);
			if (javaText.border_size > 0.0f)
			{
				app.setBorderWidth(javaText.border_size);
				app.setBorderColor(javaText.color_border);
				
				if (javaText.border_style == 0) app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
				else if (javaText.border_style == 1) app.setBorderStyle(PdfBorderDictionary.STYLE_DASHED);
				else if (javaText.border_style == 2) app.setBorderStyle(PdfBorderDictionary.STYLE_BEVELED);
				else if (javaText.border_style == 3) app.setBorderStyle(PdfBorderDictionary.STYLE_INSET);
				else if (javaText.border_style == 4) app.setBorderStyle(PdfBorderDictionary.STYLE_UNDERLINE);
				else app.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
			}
			
			// getTextField builds the field from every setting made above, so any new setting must
			// come before this call.
			PdfFormField field = app.getTextField();

			if (javaText.form_tooltip.length() > 0)
				field.put(PdfName.TU, new PdfString(javaText.form_tooltip));
			
			// The appearance already shows stars, and this stores the unmasked text as the field's
			// value.
			if (javaText.form_op_password != 0)
				field.setValueAsString(javaText.textString);

			parentFillPage.token.SetPdfFieldAction(field, javaText.action_string, writer);

			if (parentFillPage.cntCO > 0)
			{
				for (int i=0; i<parentFillPage.cntCO; i++)
					if (parentFillPage.m_CO_Names[i].compareTo(javaText.form_name) == 0)
						parentFillPage.m_CO_Refs[i] = field.getIndirectReference();
			}

			// The annotation goes to the text's own page, which is its zero-based index plus one.
			stamp.addAnnotation(field, javaText.pageIndexNumber + 1);
			
			return "1";
		} 
		catch (Exception e) 
		{
			return "Error Message:" + e.getMessage();
		}
	}
}
