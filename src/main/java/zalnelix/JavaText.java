package zalnelix;

import com.lowagie.text.Image;

import java.awt.Color;

/**
 * Plain field holder for one drawable item; the fields used depend on textType, and the rest keep
 * their defaults.
 */
public class JavaText {
	public int textType=0;					// 0: text 1:image 2:shape 3: interactive fields 
	public int pageIndexNumber=0;
	public int buttonType=0;  //for button text, record the button type, 0: both default color, 1: button down, 2:button over 3: no effect
	public float y0=0;			//baseline of text, draw if with clip path
	public float x1=0;				//start of line		
	public float y1=0;
	public float x2=0;
	public float y2=0;
	public String fontFileName="";
	public int fontEncode=0;
	public int fontEmbed=0;
	public float fontSize=0;
	public int styleFlag=0;	
	public int boldFlag=0;  //sign whether to bolden itself
	public int underLine=0;
	public int strikeThrough=0;
	public Color color=null;
	public float lineSpacing=0;
	public float firstLineIndent=0;

	public int textAlign=0;   //0=LT1, 1=CT1, 2=RT1, 3=LB1, 4=CB1, 5=RB1	,   6:Justify, 15:LT2, 11:CT2, 17:RT2,  18:LM2  12:CM2  14:RM2  21:LB2  20: CB2 23: RB2
	
	public int check_draw_shape=0;
	public int stroke_type=0;		// 0 = line,  1= not draw but clip, 2= draw and clip, 3 = draw itself, 4 = not draw,
	public Color color_stroke=null;
	public float stroke_percent_font= 1f;
	
	public int underContent;
	
	public int rightToLeft; //whether to allow right to left
	public int textAlignVertical=0;
	
	public float x_Margin1=0f;
	public float x_Margin2=0f;
	public float y_Margin1=0f;
	public float y_Margin2=0f;

	public String border_style_str="";
	public Color color_white_out=null;
	public Color color_highlight=null;
	public float color_highlight_trans=0.0f;
	public float color_trans=0.0f;
	public Color color_border=null;
	public int border_style=0;
	public float border_size=0f;
	public int arrow_style_begin=0;
	public int arrow_style_end=0;
	public int arrow_size_begin=0;
	public int arrow_size_end=0;
	public String points_string="";
	public String action_string="";	
	public String url_string="";
	public String image_pathname="";
	public String textString="";
	public int form_fields_count=0;
	public int form_text_multi=0;
	public int form_maxlen=0;

	public int form_visible=0;
	public int form_op_readonly=0;
	public int form_op_scrolllongtext=0;
	public int form_op_password=0;
	public int form_op_required=0;
	public int form_button_allow_unchecked=0;
	
	public int form_op_nospellcheck=0;
	public int form_op_fileselect=0;
	
	public float rotate_deg=0;
	public String form_name="";
	public String form_default_value="";
	public String form_tooltip="";
	public String form_CheckAllValue="";

	public int form_combo_edit=0;
	public String form_combo_items="";
	public String form_combo_exports="";

	public int form_used_flag=0;  //0: not all used, 1 all used but no hierarchy in form, 2 : has kids
	
	
	public Image image=null;
	
	public int curve_points_count=0;
	public int curve_close_flag=0;
	public int curve_type=0;
	public float[] curve_points_X=null;
	public float[] curve_points_Y=null;
	public int[] curve_flags=null;
	public int cloud_Inside=0;
	
	public JavaText(String textString)
	{
		super();
		this.textString=textString;
	}
	public JavaText()
	{
		super();
	}
	
	/**
	 * Splits form_combo_items on '\n'; n newlines give n+1 items, so an empty string gives one
	 * item and a trailing newline gives an extra last item.
	 */
	public String[] GetComboItems()
	{
		int nn=0;   //count the newlines
		for(int i=0;i<this.form_combo_items.length();i++)
		{
			if(this.form_combo_items.charAt(i)=='\n') nn++;
		}
		
		// Sized by newline count, so each Token_Newline call below fills exactly one slot.
		String[] items=new String[nn+1];
		Tool_Token token=new Tool_Token();
		// The shared position must start at 0, because Token_Newline continues from where the last
		// call stopped.
		token.posNewline=0;
		for(int i=0;i<nn+1;i++)
		{
			items[i]=token.Token_Newline(this.form_combo_items);
			
		}
		return items;
	}
	
	/**
	 * Same split as GetComboItems, applied to form_combo_exports; the two arrays line up by index
	 * only when both strings hold the same number of lines.
	 */
	public String[] GetComboExports()
	{
		int nn=0;   //count the newlines
		for(int i=0;i<this.form_combo_exports.length();i++)
		{
			if(this.form_combo_exports.charAt(i)=='\n') nn++;
		}
		
		String[] exports=new String[nn+1];
		Tool_Token token=new Tool_Token();
		token.posNewline=0;
		for(int i=0;i<nn+1;i++)
		{
			exports[i]=token.Token_Newline(this.form_combo_exports);
			
		}
		return exports;
	}

	
	
}
