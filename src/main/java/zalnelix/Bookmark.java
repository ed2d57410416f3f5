package zalnelix;

/**
 * Plain field holder for one outline item of tool 1002. The line it is built from is the one
 * Tool_Token.GetBookmarkItem writes, handed back by the caller:
 * action_type,openflag,style,r,g,b,title,data (text fields in hex).
 */
public class Bookmark {
	public String title="";
	public int openflag=1;			// 0 - close, 1 - open
	public int rbk=-1;				// -1 means no colour
	public int gbk=-1;
	public int bbk=-1;
	public int style_bookmark=0;	// 0-Normal, 1-bold, 2-Italic, 3-bold italic
	public int action_type=0;		// 0 - No Action; 1 - GoTo; 2 - GoToR; 3 - URI; 4 - Launch
	public int page_number=1;
	public int page_type=0;		// 0 Fit, 1 FitH, 2 FitV, 3 XYZ, 4 FitR
	public float page_width=0;
	public float page_height=0;
	public float page_left=0;
	public float page_top=0;
	public float page_zoom=0;
	public float page_right=0;
	public float page_bottom=0;
	public String PDF_Path="";
	public int NewWindow=1;
	public String URL="";
	public String LaunchFile="";

	public Bookmark(String line)
	{
		Tool_Token token=new Tool_Token();
		// Fields are read in the order the line was written. Each Token_Comma moves posComma past
		// the next comma.
		token.posComma=0;
		// A field that is not a number throws NumberFormatException out of the constructor.
		action_type=Integer.parseInt(token.Token_Comma(line));
		openflag=Integer.parseInt(token.Token_Comma(line));
		style_bookmark=Integer.parseInt(token.Token_Comma(line));
		rbk=Integer.parseInt(token.Token_Comma(line));
		gbk=Integer.parseInt(token.Token_Comma(line));
		bbk=Integer.parseInt(token.Token_Comma(line));
		title=token.Process_Int_to_Unicode(token.Token_Comma(line));

		if(action_type==1 || action_type==2)
		{
			// A destination is its type, then the page, then only the numbers its type needs. Fit
			// (0) reads none, FitH a width, FitV a height, and XYZ left, top and zoom.
			page_type=Integer.parseInt(token.Token_Comma(line));
			page_number=Integer.parseInt(token.Token_Comma(line));
			if(page_type==1)
				page_width=Float.parseFloat(token.Token_Comma(line));
			else if(page_type==2)
				page_height=Float.parseFloat(token.Token_Comma(line));
			else if(page_type==3)
			{
				page_left=Float.parseFloat(token.Token_Comma(line));
				page_top=Float.parseFloat(token.Token_Comma(line));
				page_zoom=Float.parseFloat(token.Token_Comma(line));
			}
			else if(page_type==4)
			{
				// same order as the outline's "n FitR l b r t"
				page_left=Float.parseFloat(token.Token_Comma(line));
				page_bottom=Float.parseFloat(token.Token_Comma(line));
				page_right=Float.parseFloat(token.Token_Comma(line));
				page_top=Float.parseFloat(token.Token_Comma(line));
			}
			// The file path and window flag follow the destination, so a GoToR line must carry a
			// destination first.
			if(action_type==2)
			{
				PDF_Path=token.Process_Int_to_Unicode(token.Token_Comma(line));
				NewWindow=Integer.parseInt(token.Token_Comma(line));
			}
		}
		else if(action_type==3)
			URL=token.Process_Int_to_Unicode(token.Token_Comma(line));
		else if(action_type==4)
			LaunchFile=token.Process_Int_to_Unicode(token.Token_Comma(line));
	}
}
