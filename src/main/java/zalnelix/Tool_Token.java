/*
 * Provides string and PDF helpers built on the iText (com.lowagie) library: cursor-based
 * tokenizers, escape coding for commas and newlines, a four-hex-digits-per-character text coding,
 * conversion of compact action strings into PdfAction objects, font selection, a watermark stamp
 * and flattening of a bookmark tree into text records. Each Token_* method keeps its own public
 * cursor field, so a caller sets that cursor to 0 before splitting a new string and then calls
 * repeatedly until an empty string comes back. GetPdfAction leaves the trigger it parsed in
 * trigType, which SetPdfFieldAction reads right after each call. GetBookmarks walks a bookmark
 * list through GetIndexBookmark and GetBookmarkItem, collecting output in the m_cs* fields and the
 * shared m_Tokens buffer.
 */
package zalnelix;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All calls share the instance state, so two parses of the same kind interleaved on one instance
 * move the same cursor.
 */
public class Tool_Token{
  /**
   * Each pos* field is the index where the matching Token_* method resumes. The method moves it
   * past the delimiter it consumed, and once it reaches the string length that method returns an
   * empty string.
   */
  public int posComma = 0;
  public int posColon = 0;
  public int posNewline = 0;
  public int posAmper = 0;
  public int posSpace = 0;
  public int posDash = 0;

  /**
   * Set by GetPdfAction to the name after ":TRIG_", or to null when the action string has no
   * trigger. SetPdfFieldAction uses it to choose between the field's main action and an additional
   * action.
   */
  PdfName trigType = null;

  /**
   * m_indexBookmarks numbers bookmark items in visit order and m_cntBookmarks copies it after
   * GetBookmarks. m_csIndexBookmarks holds the nested brace outline and m_csAllBookmarks holds the
   * newline-separated item records.
   */
  int m_cntBookmarks = 0;
  int m_indexBookmarks = 0;
  String m_csIndexBookmarks = "";
  String m_csAllBookmarks = "";

  /**
   * Shared output of GetTokens: up to ten space-separated fields. Unused slots hold empty strings,
   * so readers can index any slot below 10 without going out of bounds.
   */
  String[] m_Tokens = new String[10];

// -------------------------------------------------------------------------------
public String RemoveNewLineChar(String cs)  {
	String cs2;
	// Removes every LF and then every CR, so both Unix and Windows line breaks vanish while all
	// other characters stay as they are.
	cs2 = StringReplace(cs,"\n","");
	cs2 = StringReplace(cs2,"\r","");
	return cs2;

}
// -------------------------------------------------------------------------------
public String StringReplace(String all,String oldStr,String newStr) {
	// Replaces every occurrence from left to right by rebuilding the string around each match.
	String cs1,cs2;
	int ip,istart;
	istart = 0;
	while(true){
		ip = all.indexOf(oldStr,istart);
		if(ip<0){
			return all;
		}
// replace
		cs1 = all.substring(0,ip);
		cs2 = all.substring(ip+oldStr.length());
		all = cs1+newStr+cs2;
		// The search resumes after the inserted text, so a replacement that contains the searched
		// text is not rescanned. Replacing "\" with "\\" in a\b yields a\\b and stops instead of
		// looping.
		istart = cs1.length()+newStr.length();
	}
}
// -------------------------------------------------------------------------------
public String Process_Code_Comma(String textLine) {
/* Unicode's procedure
   '\' -> '\\'
   ',' -> '\c'
*/
	textLine = StringReplace(textLine,"\\","\\\\");
	// Backslashes are doubled before commas become "\c", so the backslash of each inserted "\c" is
	// never doubled. For example a,b\x becomes a\cb\\x, which has no raw comma and can sit inside
	// a comma-separated record.
	textLine = StringReplace(textLine,",","\\c");
	return textLine;
}

/**
 * Reverses Process_Code_Comma in place on a char array. Decoded positions are overwritten with 0
 * as a deletion marker and compacted at the end, so a NUL character already in the input is also
 * dropped.
 */
public String Process_Decode_Comma(String textLine) {
/* String Parser's procedure
   '\c' -> ',' when preceded by an odd number of '\'
   '\\' -> '\'
   remove the emptied characters
*/
	char[] Chars = textLine.toCharArray();
	int cntSlash,i,j,cnt,len;
	float left;
	len = Chars.length;
	for(i = 0; i < (len-1);i++){
		if(Chars[i]=='\\' && Chars[i+1]=='c'){
			cntSlash = 0;
			// The run count starts at the backslash at i itself and walks left. An odd run means
			// this backslash is not itself escaped: for a\cb the run is 1 and "\c" becomes a
			// comma, while for a\\c the run is 2 and the text stays a backslash pair followed by
			// c.
			for(j = i; j >= 0 && Chars[j]=='\\';j--) cntSlash++;
			// The fractional part of cntSlash/2 is 0.5 for an odd run and 0 for an even one, and
			// the 0.10 threshold separates the two.
			left = (float)(cntSlash/2.0) - (int)(cntSlash/2.0);
			if(left > 0.10){
				Chars[i] = ',';
				Chars[i+1] = 0;
			}
		}
	}
	// The second pass collapses each remaining backslash pair to one. It runs after the comma pass
	// so that the backslashes counted there are still present; a\\c ends as a\c.
	for(i = 0; i < (len-1);i++){
		if(Chars[i]=='\\' && Chars[i+1]=='\\'){
			Chars[i+1] = 0;
		}
	}
	cnt = 0;
	for(i=0; i < len;i++)
		if(Chars[i]!=0){
			Chars[cnt] = Chars[i];
			cnt++;
		}
	return new String(Chars,0,cnt);
}
// -------------------------------------------------------------------------------
public String Process_Code_NewLine(String textLine) {
// the text is passed through unchanged
	return textLine;
}

/**
 * Uses the same scheme as Process_Decode_Comma, turning a backslash followed by n into a line
 * feed. A backslash followed by any other letter is left as it is.
 */
public String Process_Decode_NewLine(String textLine) {
/* String Parser's procedure
   '\n' -> newline when preceded by an odd number of '\'
   '\\' -> '\'
   remove the emptied characters
*/
	char[] Chars = textLine.toCharArray();
	int cntSlash,i,j,len;
	float left;
	len = Chars.length;
	for(i = 0; i < (len-1);i++){
		if(Chars[i]=='\\' && Chars[i+1]=='n'){
			cntSlash = 0;
			for(j = i; j >= 0 && Chars[j]=='\\';j--) cntSlash++;
			left = (float)(cntSlash/2.0) - (int)(cntSlash/2.0);
			if(left > 0.10){
				Chars[i] = '\n';
				Chars[i+1] = 0;
			}
		}
	}
	for(i = 0; i < (len-1);i++){
		if(Chars[i]=='\\' && Chars[i+1]=='\\'){
			Chars[i+1] = 0;
		}
	}
	// j is reused here as the write index of the compaction.
	j = 0;
	for(i=0; i < len;i++)
		if(Chars[i]!=0){
			Chars[j] = Chars[i];
			j++;
		}
	String cs = new String(Chars,0,j);
	return cs;
}
// -------------------------------------------------------------------------------
public String Token_Comma(String mainString) {// return the next token from the original String
	// Returns the text between the cursor and the next comma, or the rest of the string for the
	// last field, and moves posComma past it. For "a,b" successive calls give "a", "b", then "".
	// An empty field between two adjacent commas also comes back as "", the same value returned at
	// the end.
	String tmp = "";
	int posSave = posComma;
	if(posComma >= (mainString.length()))return tmp;

	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)==','){
			tmp = mainString.substring(posSave,i);
			posComma = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posComma = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Colon(String mainString) {// return the next token from the original String
	// Colon-delimited twin of Token_Comma, driven by posColon. GetPdfAction resets posColon to 0
	// before each new string it splits.
	String tmp = "";
	int posSave = posColon;
	if(posColon >= (mainString.length()))return tmp;

	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)==':'){
			tmp = mainString.substring(posSave,i);
			posColon = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posColon = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Dash(String mainString) {// return the next token from the original String
	// Dash-delimited twin of Token_Comma, driven by posDash.
	String tmp = "";
	int posSave = posDash;
	if(posDash >= (mainString.length()))return tmp;

	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)=='-'){
			tmp = mainString.substring(posSave,i);
			posDash = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posDash = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Newline(String mainString) {// return the next token from the original String
	// Splits on LF only, so a CR before the LF stays at the end of the token.
	String tmp = "";
	int posSave = posNewline;
	if((mainString.length()) <= posSave)return tmp;
	// A line feed right at the cursor is a blank line: it is consumed and returned as "", the same
	// value returned at the end. Comparing posNewline with the length tells the two apart.
	if(mainString.charAt(posSave)=='\n'){
	    posNewline++;
	    return tmp;
	}
	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)=='\n'){
			tmp = mainString.substring(posSave,i);
			posNewline = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posNewline = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Newline(byte[] Buffers) {
// return the next token from the original buffer
	String tmp = "";
	// Byte-buffer variant of the same line splitter, sharing posNewline. Each line is decoded with
	// new String(byte[],int,int), which uses the platform default charset.
	int posSave = posNewline;
	if((Buffers.length) <= posSave)return tmp;

	if(Buffers[posSave]=='\n'){
	    posNewline++;
	    return tmp;
	}

	for(int i=posSave;i < Buffers.length; i++){
		if(Buffers[i]=='\n'){
			tmp = new String(Buffers,posSave,i-posSave);
			posNewline = i + 1;
			break;
		}
		else if(i == (Buffers.length-1)){
			tmp = new String(Buffers,posSave,i-posSave+1);
			posNewline = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Amper(String mainString) {// return the next token from the original String
	// Ampersand-delimited twin of Token_Comma, driven by posAmper; SetPdfFieldAction uses it to
	// separate the actions in one field string.
	String tmp = "";
	int posSave = posAmper;
	if(posAmper >= (mainString.length()))return tmp;

	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)=='&'){
			tmp = mainString.substring(posSave,i);
			posAmper = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posAmper = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Token_Space(String mainString) {// return the next token from the original String
	// Space-delimited twin driven by posSpace, and GetTokens calls it. Each single space ends a
	// field, so two spaces in a row yield an empty field.
	String tmp = "";
	int posSave = posSpace;
	if(posSpace >= (mainString.length()))return tmp;

	for(int i=posSave;i < mainString.length(); i++){
		if(mainString.charAt(i)==' '){
			tmp = mainString.substring(posSave,i);
			posSpace = i + 1;
			break;
		}
		else if(i == (mainString.length()-1)){
			tmp = mainString.substring(posSave,i+1);
			posSpace = i + 1;
		}
	}
	return tmp;
}
// -------------------------------------------------------------------------------
public String Process_Unicode_to_Int(String unicode_string) {
	// Encodes each UTF-16 code unit as four uppercase hex digits, left-padded with zeros, so "A,"
	// becomes "0041002C". The output holds only hex digits and therefore no comma, colon, space or
	// ampersand for the tokenizers to split on.
	int i,icode,j;
	String HexStr,outUnicode,outInt;
	// An empty input gives "0000", which Process_Int_to_Unicode maps back to an empty string.
	if(unicode_string.length()==0) return "0000";
	outUnicode = "";
	for(i=0; i<unicode_string.length(); i++){
		icode = unicode_string.charAt(i);
		HexStr = Integer.toHexString(icode);
		outInt = "";
		if(HexStr.length()<4){
			for(j=0; j<4-HexStr.length();j++)outInt = outInt+ "0";
			outInt = outInt + HexStr;
		}
		else
			outInt = HexStr.substring(HexStr.length()-4);
		outUnicode = outUnicode + outInt;
	}
	return outUnicode.toUpperCase();
}
// -------------------------------------------------------------------------------
public String Process_Int_to_Unicode(String csInt4) {
	char ch;
	int c0i,c1i,c2i,c3i;
	int i, size;
	String out;
	// Only whole groups of four digits are read; a trailing partial group is ignored.
	size = csInt4.length()/4;
	out = "";
	// A lone "0000" is the empty-string marker, so it decodes to "" rather than to a NUL
	// character.
	if(size==1 && csInt4.compareTo("0000")==0) return out;
	for(i=0; i <size;i++){
		c3i = char_to_int((int)csInt4.charAt(i*4));
		c2i = char_to_int((int)csInt4.charAt(i*4+1));
		c1i = char_to_int((int)csInt4.charAt(i*4+2));
		c0i = char_to_int((int)csInt4.charAt(i*4+3));
		// Digits are read most significant first: "0041" gives 0*4096+0*256+4*16+1 = 65, the
		// letter A.
		ch = (char)(c0i+c1i*16+c2i*256+c3i*4096);
		out = out + ch;
	}
	return out;
}
// -------------------------------------------------------------------------------
int char_to_int(int ch) {
	// Maps '0' to '9' onto 0 to 9 and uppercase 'A' to 'F' onto 10 to 15, which matches the
	// uppercase output of Process_Unicode_to_Int. Anything below 'A' is treated as a digit.
	if(ch<'A')
		return ch-'0';
	else
		return ch-'A'+10;
}
// -------------------------------------------------------------------------------
public PdfAction GetPdfAction(String action_string, PdfWriter writer) {
	// Parses TYPE:payload, with an optional :TRIG_name suffix, into a PdfAction. Text payloads are
	// hex-coded with Process_Unicode_to_Int. An unrecognized type or NAMED index returns null.
	String strAction;
    PdfAction ac = null;
    // trigType is cleared first so that a trigger from an earlier call never carries over.
    trigType = null;
    posColon = 0;
    String typeAction = Token_Colon(action_string);
    // After Token_Colon, posColon points just past the first colon, so strAction is everything
    // after the type.
    strAction = action_string.substring(posColon);
    String strTrig = "";
    // indexTrig > 0 requires some payload before the suffix. ":TRIG_" is six characters, so
    // substring(6) is the trigger name, and the length check skips an empty name. For
    // JS:0061:TRIG_K the payload is 0061 and trigType is /K.
    int indexTrig = strAction.indexOf(":TRIG_");
    if(indexTrig>0){
    	strTrig = strAction.substring(indexTrig);
    	strAction = strAction.substring(0,indexTrig);
    	if(strTrig.length()>=7){
    		String csType = strTrig.substring(6);
    		trigType = new PdfName(csType);
    	}
    }
    if (typeAction.equalsIgnoreCase("URL")) {
        strAction = Process_Int_to_Unicode(strAction);
        ac = new PdfAction(strAction);
    }
    else if (typeAction.equalsIgnoreCase("RESET")){
        ac = PdfAction.createResetForm(null, 4);
    }
    else if (typeAction.equalsIgnoreCase("SUBMIT")){
        strAction = Process_Int_to_Unicode(strAction);
        ac = PdfAction.createSubmitForm(strAction, null, PdfAction.SUBMIT_HTML_FORMAT);
    }
    else if (typeAction.equalsIgnoreCase("SUBMIT_FDF")){
        strAction = Process_Int_to_Unicode(strAction);
        // Flags 0 selects neither HTML nor XFDF, so the form is submitted as FDF.
        ac = PdfAction.createSubmitForm(strAction, null, 0);
    }
    else if (typeAction.equalsIgnoreCase("SUBMIT_XFDF")){
        strAction = Process_Int_to_Unicode(strAction);
        ac = PdfAction.createSubmitForm(strAction, null, PdfAction.SUBMIT_XFDF);
    }
    else if (typeAction.equalsIgnoreCase("SUBMIT_EMAIL")){
        String URL = Process_Int_to_Unicode(strAction);
        // The decoded URL is placed between double quotes in generated JavaScript that calls
        // submitForm on the document.
        String csJS = "var url = \""+URL+"\";\n"+
                        "this.submitForm(url,true);";
        ac = PdfAction.javaScript(csJS,writer);
    }
    else if (typeAction.equalsIgnoreCase("JS")){
        strAction = Process_Int_to_Unicode(strAction);
    	ac = PdfAction.javaScript(strAction,writer);
    }
    else if (typeAction.equalsIgnoreCase("NAMED")){
        // The payload is a plain decimal index: 0 is first page, 1 next, 2 previous, 3 last and 4
        // the print dialog, and any other value leaves ac null. A non-numeric payload throws
        // NumberFormatException to the caller.
        int iSel = Integer.parseInt(strAction);
        if(iSel == 0){
            ac = new PdfAction(PdfAction.FIRSTPAGE);
        }
        else if(iSel == 1){
            ac = new PdfAction(PdfAction.NEXTPAGE);
        }
        else if(iSel == 2){
            ac = new PdfAction(PdfAction.PREVPAGE);
        }
        else if(iSel == 3){
            ac = new PdfAction(PdfAction.LASTPAGE);
        }
        else if(iSel == 4){
            ac = new PdfAction(PdfAction.PRINTDIALOG);
        }
    }
    else if (typeAction.equalsIgnoreCase("LOCALPAGE")){
    	float left,top,zoom;
        // posColon is reset because strAction is a new string. After the skipped field, page,
        // left, top and zoom follow, so x:3:0:792:1 goes to page 3 at (0, 792) with zoom 1.
        posColon = 0;
        // skip the first field
        Token_Colon(strAction);
        int page = Integer.parseInt(Token_Colon(strAction));
        left = Float.valueOf(Token_Colon(strAction)).floatValue();
        top = Float.valueOf(Token_Colon(strAction)).floatValue();
        zoom = Float.valueOf(Token_Colon(strAction)).floatValue();
        ac = PdfAction.gotoLocalPage(page,new PdfDestination(PdfDestination.XYZ,left,top,zoom), writer);
    }
    else if (typeAction.equalsIgnoreCase("ANOTHERPDF")){
        posColon = 0;
        // The payload is page:hexFileName, so 2:00610062 opens page 2 of a file named ab.
        int page = Integer.parseInt(Token_Colon(strAction));
        String filename = Process_Int_to_Unicode(Token_Colon(strAction));
        ac = new PdfAction(filename, page);
    }
    else if (typeAction.equalsIgnoreCase("LAUNCH")){
        posColon = 0;
        // Reads four hex-coded fields in order: application, parameters, operation and default
        // directory. A missing field comes back as "" from Token_Colon and decodes to "".
        String application = Process_Int_to_Unicode(Token_Colon(strAction));
        String parameters = Process_Int_to_Unicode(Token_Colon(strAction));
        String operation = Process_Int_to_Unicode(Token_Colon(strAction));
        String defaultDir = Process_Int_to_Unicode(Token_Colon(strAction));
        ac = new PdfAction(application, parameters, operation, defaultDir);
    }

    return ac;
}
// -------------------------------------------------------------------------------
public void SetPdfFieldAction(PdfFormField field, String action_string_all, PdfWriter writer) {
	// posAmper drives this loop while GetPdfAction resets only posColon, so the two cursors do not
	// interfere.
	PdfAction ac, first = null;
    String cs_action;
	// merge all Actions: actions without a trigger follow the first one through /Next
    posAmper = 0;
   	cs_action = Token_Amper(action_string_all);
   	// The loop ends at the first empty part, which is either the end of the string or an empty
   	// segment between two '&'.
   	while(cs_action.length()>0){
   		ac = GetPdfAction(cs_action,writer);
   	    // Null actions are skipped. A triggered action goes into the field's additional actions
   	    // under its trigger name, so in A&B&C:...:TRIG_K the field runs A then B, and C is stored
   	    // under /K.
   	    if(ac!=null){
   	    	if(trigType==null && first!=null)
   	    		first.next(ac);
   	    	else if(trigType==null)
   	    		field.setAction(first = ac);
    		else
    	    	field.setAdditionalActions(trigType,ac);
   	    }
    	cs_action = Token_Amper(action_string_all);
   	}
}
// -------------------------------------------------------------------------------
public String Add_PDFill_Watermark(PdfReader reader,PdfContentByte cb,int ip,float ax,float ay){
	// Stamps diagonal text across the middle of page ip and adds a link annotation over the same
	// box. Returns "1" on success or an error text from any exception.
	float xp,yp;
	float ax1,ay1,ax2,ay2;
	float textlength_12;
	float wPage=0.0f,hPage=0.0f;
	Rectangle rectCrop;
	BaseFont bf;
	Phrase phrase5;
	float deg, ascent, m_fontSize;
	String m_text_string;
	float adj = 0.35f;
	try{
		rectCrop = reader.getCropBox(ip);
		// Page size is taken in the page's displayed orientation, so a 90 or 270 degree rotation
		// swaps the crop box width and height. Any other rotation leaves both at 0.
		if(reader.getPageRotation(ip)==0 || reader.getPageRotation(ip)==180){
			wPage = rectCrop.width();
			hPage = rectCrop.height();
		}
		else if(reader.getPageRotation(ip)==90 || reader.getPageRotation(ip)==270){
			hPage = rectCrop.width();
			wPage = rectCrop.height();
		}
		// adj insets each side by 35% of the page size, leaving a central box 30% wide and high,
		// offset by ax, ay. For a 612 x 792 page with ax = ay = 0 the box spans x 214.2 to 397.8
		// and y 277.2 to 514.8.
		ax1 = ax+wPage*adj;
		ax2 = ax+wPage-wPage*adj;
	    ay1 = ay+hPage*adj;
	    ay2 = ay+hPage-hPage*adj;

        PdfAction action = new PdfAction("http://www.pdf-editor.example", false);
        cb.setAction(action, ax1, ay1, ax2, ay2);
	    // init font
	    bf = BaseFont.createFont(BaseFont.TIMES_ROMAN,BaseFont.CP1252,false);
	    m_fontSize = 12.0f;
	    deg = 0;

	    m_text_string = "DocuMark PDF Editor with Free Writer and Tools";
	    textlength_12 = bf.getWidthPoint(m_text_string, m_fontSize);
	    // Text width scales linearly with font size, so this size makes the string exactly as long
	    // as the box diagonal, which is about 300.3 points for the box above.
	    m_fontSize = (float)(m_fontSize*Math.sqrt((double)((ax2-ax1)*(ax2-ax1) + (ay2-ay1)*(ay2-ay1)))/textlength_12);

	    // The rotation is the angle of the box diagonal, asin(dy/diagonal). For dy = 237.6 over
	    // 300.3 it is about 52.3 degrees.
	    deg = (float)(180.0/Math.PI*Math.asin((ay2-ay1)/Math.sqrt((double)((ax2-ax1)*(ax2-ax1) + (ay2-ay1)*(ay2-ay1)))));

	    ascent = bf.getFontDescriptor(BaseFont.ASCENT, m_fontSize);
		Color fontcolor = Color.blue;
		Color strokecolor = Color.blue;
	    Font font = new Font(bf, m_fontSize, Font.NORMAL, fontcolor);
	    Chunk chunk = new Chunk(m_text_string,font);
	    // Glyphs are both filled and outlined, with a stroke width of 2% of the font size.
	    chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE,m_fontSize*0.02f,strokecolor);

	    phrase5 = new Phrase(0,chunk);
	   	// The anchor is the box centre moved half the ascent along the downward normal of the
	   	// rotated baseline, so the glyphs straddle the centre rather than sitting above it.
	   	xp = (float)((ax1+ax2)/2.0 + (ascent/2.0)*Math.sin(deg/180.0f*Math.PI));
	   	yp = (float)((ay1+ay2)/2.0 - (ascent/2.0)*Math.cos(deg/180.0f*Math.PI));
	    ColumnText.showTextAligned(cb,Element.ALIGN_CENTER,phrase5,xp,yp,deg);

	} catch(Exception e) {
	 	// Any failure, such as font creation, is reported in the returned string instead of being
	 	// thrown.
	 	return "Error Message:" + e.getMessage();
	}
	return "1";
}
// -------------------------------------------------------------------------------
BaseFont GetAdobeFormFont(JavaText javaText, FillPage parentFillPage){

	// Chooses a BaseFont for a text item from its fontEncode value and returns null if creation
	// throws.
	BaseFont bf = null;

	try{
	   	// For fontEncode 0, a font file is loaded in CP1252 when m_str_adobe_font is "NO". Any
	   	// other value of m_str_adobe_font uses the unembedded name from GetAdobeFontName.
	   	if(javaText.fontEncode == 0){
	        if(parentFillPage.m_str_adobe_font.compareTo("NO") == 0){
	        	String filePathname = javaText.fontFileName;
	        	// A file name without ":\" is taken as relative and prefixed with m_FontsDir, so
	        	// m_FontsDir has to end with a path separator.
	        	if(javaText.fontFileName.indexOf(":\\")<0)
	        		filePathname = parentFillPage.m_FontsDir + javaText.fontFileName;

 	            // The font is embedded only when fontEmbed is 2.
 	            if( javaText.fontEmbed != 2 )
	                 bf = BaseFont.createFont(filePathname, BaseFont.CP1252, false);
	            else
	                 bf = BaseFont.createFont(filePathname, BaseFont.CP1252, true);
	        }
	        else {
	        	bf = BaseFont.createFont(parentFillPage.GetAdobeFontName(javaText),BaseFont.CP1252,false);
	        }
	   	}
	   	else if (javaText.fontEncode == 134){
	        // Each of the listed encode values selects a CJK font with its horizontal UCS-2 CMap,
	        // and none of these is embedded.
	        bf = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
	   	}
	   	else if (javaText.fontEncode == 136){
	        bf = BaseFont.createFont("MSungStd-Light", "UniCNS-UCS2-H", false);
	   	}
	   	else if(javaText.fontEncode == 130 || javaText.fontEncode == 129){
	        bf = BaseFont.createFont("HYSMyeongJo-Medium", "UniKS-UCS2-H", false);
	   	}
	   	else if(javaText.fontEncode == 128){
	        bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H", false);
	   	}
	   	else{
        	// Every other encode value loads the font file with Identity-H and embeds it, so any
        	// character the font contains can be shown.
        	String filePathname = javaText.fontFileName;
        	if(javaText.fontFileName.indexOf(":\\")<0)
        		filePathname = parentFillPage.m_FontsDir + javaText.fontFileName;
        	bf = BaseFont.createFont(filePathname,BaseFont.IDENTITY_H,true);
	   	}
	 	return bf;
    }catch( Exception e ){
    	return null;
    }
}
// -------------------------------------------------------------------------------
public String AddNewLineOnOutput(String cs){

    // A line feed is appended only to strings longer than one character that do not already end
    // with one. An empty accumulator stays empty, so the first bookmark record gets no leading
    // blank line.
    if(cs.length() > 1 && cs.charAt(cs.length()-1)!='\n'){

        cs = cs + '\n';
    }

    return cs;
}
// -------------------------------------------------------------------------------
public String GetBookmarkItem(HashMap map,int m_bookmark_page_offset){

    // Flattens one bookmark map into one comma-separated record: action type, open flag, style,
    // red, green, blue, hex title, then action data. The map keys read are Title, Open, Style,
    // Color, Action, Page, File, URI and NewWindow.
    String m_Title = "";
    int m_OpenFlag = 1;   // 0 - close, 1 - open (default)
    int m_style_bookmark = 0;  // 0-Normal, 1-bold, 2-Italic, 3-bold italic
    int m_rbk,m_gbk,m_bbk;
    int m_action_type = 0;  //0 - No Action; 1 - GoTo; 2 - GoToR; 3 - URI; 4 - Launch   (default)
    int m_page_type = 0, m_page_number= 1;  // (default)
    String m_URL = "";
    String m_LaunchFile = "";
    float m_page_left =0,m_page_right=0;  // FitR
    float m_page_top = 0, m_page_bottom = 0;
    float m_page_zoom = 0; // zoom
    float m_page_width = 0; // FitH
    float m_page_height = 0;
    String m_PDF_Path = "";
    int m_NewWindow = 1;

    String csData = "",cs="";

	m_rbk = -1;m_gbk = -1;m_bbk =-1;

    m_Title = GetMapString(map,"Title");
    // Line breaks in the title become spaces and the title is hex-coded, so the record stays on
    // one line and holds no stray comma.
    m_Title = m_Title.replace('\r',' ');
    m_Title = m_Title.replace('\n',' ');
    m_Title = Process_Unicode_to_Int(m_Title);
    String csOpen = GetMapString(map,"Open");
    // Only "false" closes the item; a missing Open key gives "" and leaves it open.
    if(csOpen.compareToIgnoreCase("false")==0)
        m_OpenFlag = 0;
    else
        m_OpenFlag = 1;

    String csStyle = GetMapString(map,"Style");
    // Only these exact strings, ignoring case, set a style; any other value, including "bold
    // italic", gives 0.
    if(csStyle.compareToIgnoreCase("bold")==0)
        m_style_bookmark = 1;
    else if(csStyle.compareToIgnoreCase("italic")==0)
        m_style_bookmark = 2;
    else if(csStyle.compareToIgnoreCase("italic bold")==0)
        m_style_bookmark = 3;

    String csColor = GetMapString(map,"Color");
    // Color is three space-separated fractions scaled to 0 to 255 and truncated, so "1 0.5 0"
    // gives 255,127,0. With no Color key the components stay -1.
    if(csColor.length()>0){
        GetTokens(csColor);
        m_rbk = (int)(255.0f*Float.parseFloat(m_Tokens[0]));
        m_gbk = (int)(255.0f*Float.parseFloat(m_Tokens[1]));
        m_bbk = (int)(255.0f*Float.parseFloat(m_Tokens[2]));
    }

    String actionType = GetMapString(map,"Action");
    if(actionType.compareToIgnoreCase("GoTo")==0){
        m_action_type = 1;
        String csPage = GetMapString(map,"Page");
        // Page holds a number, a fit name and its arguments, such as "3 XYZ 36 700 null".
        // GetTokens leaves missing slots empty, and both empty and "null" arguments keep the 0
        // defaults.
        GetTokens(csPage);
        if(m_Tokens[0].compareToIgnoreCase("null")!=0 && m_Tokens[0].length()>0)
            m_page_number = Integer.parseInt(m_Tokens[0]);
        // The page is raised to at least 1 before m_bookmark_page_offset is added, so a page of 0
        // with an offset of 5 gives 6.
        if(m_page_number<1)m_page_number = 1;
        m_page_number += m_bookmark_page_offset;

        if(m_Tokens[1].compareToIgnoreCase("FitH")==0){
            m_page_type = 1;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_width = Float.parseFloat(m_Tokens[2]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_width;
        }
        else if(m_Tokens[1].compareToIgnoreCase("FitV")==0){
            m_page_type = 2;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_height = Float.parseFloat(m_Tokens[2]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_height;
        }
        else if(m_Tokens[1].compareToIgnoreCase("XYZ")==0){
            m_page_type = 3;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_left = Float.parseFloat(m_Tokens[2]);
            if(m_Tokens[3].compareToIgnoreCase("null")!=0 && m_Tokens[3].length()>0)
                m_page_top = Float.parseFloat(m_Tokens[3]);
            if(m_Tokens[4].compareToIgnoreCase("null")!=0 && m_Tokens[4].length()>0)
                m_page_zoom = Float.parseFloat(m_Tokens[4]);
            // "3 XYZ 36 700 null" gives 3,3,36.0,700.0,0.0, because the floats print with a
            // decimal point.
            csData = ""+m_page_type+","+m_page_number+","+m_page_left+","+m_page_top+","+m_page_zoom;
        }
        else if(m_Tokens[1].compareToIgnoreCase("FitR")==0){
            m_page_type = 4;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_left = Float.parseFloat(m_Tokens[2]);
            if(m_Tokens[3].compareToIgnoreCase("null")!=0 && m_Tokens[3].length()>0)
                m_page_top = Float.parseFloat(m_Tokens[3]);
            if(m_Tokens[4].compareToIgnoreCase("null")!=0 && m_Tokens[4].length()>0)
                m_page_right = Float.parseFloat(m_Tokens[4]);
            if(m_Tokens[5].compareToIgnoreCase("null")!=0 && m_Tokens[5].length()>0)
                m_page_bottom = Float.parseFloat(m_Tokens[5]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_left+","+m_page_top+","+m_page_right+","+m_page_bottom;
        }
        else{
            // Any other fit name, including an empty one, keeps only type 0 and the page.
            m_page_type = 0;
            csData = ""+m_page_type+","+m_page_number;
        }
    }
    else if(actionType.compareToIgnoreCase("GoToR")==0){
        m_action_type = 2;
        String csWindows = GetMapString(map,"NewWindow");
        if(csWindows.compareToIgnoreCase("true")==0)
            m_NewWindow = 1;
        else
            m_NewWindow = 0;
        m_PDF_Path = GetMapString(map,"File");
        m_PDF_Path = Process_Unicode_to_Int(m_PDF_Path);
        String csPage = GetMapString(map,"Page");
        GetTokens(csPage);
        // The GoToR page is guarded as in GoTo and then raised by 1, and its fit names carry a
        // leading '/'. A named destination has no page and gives page 1.
        if(m_Tokens[0].compareToIgnoreCase("null")!=0 && m_Tokens[0].length()>0)
            m_page_number = Integer.parseInt(m_Tokens[0])+1;
        if(m_page_number<1)m_page_number = 1;
        if(m_Tokens[1].compareToIgnoreCase("/FitH")==0){
            m_page_type = 1;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_width = Float.parseFloat(m_Tokens[2]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_width;
        }
        else if(m_Tokens[1].compareToIgnoreCase("/FitV")==0){
            m_page_type = 2;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_height = Float.parseFloat(m_Tokens[2]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_height;
        }
        else if(m_Tokens[1].compareToIgnoreCase("/XYZ")==0){
            m_page_type = 3;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_left = Float.parseFloat(m_Tokens[2]);
            if(m_Tokens[3].compareToIgnoreCase("null")!=0 && m_Tokens[3].length()>0)
                m_page_top = Float.parseFloat(m_Tokens[3]);
            if(m_Tokens[4].compareToIgnoreCase("null")!=0 && m_Tokens[4].length()>0)
                m_page_zoom = Float.parseFloat(m_Tokens[4]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_left+","+m_page_top+","+m_page_zoom;
        }
        else if(m_Tokens[1].compareToIgnoreCase("/FitR")==0){
            m_page_type = 4;
            if(m_Tokens[2].compareToIgnoreCase("null")!=0 && m_Tokens[2].length()>0)
                m_page_left = Float.parseFloat(m_Tokens[2]);
            if(m_Tokens[3].compareToIgnoreCase("null")!=0 && m_Tokens[3].length()>0)
                m_page_top = Float.parseFloat(m_Tokens[3]);
            if(m_Tokens[4].compareToIgnoreCase("null")!=0 && m_Tokens[4].length()>0)
                m_page_right = Float.parseFloat(m_Tokens[4]);
            if(m_Tokens[5].compareToIgnoreCase("null")!=0 && m_Tokens[5].length()>0)
                m_page_bottom = Float.parseFloat(m_Tokens[5]);
            csData = ""+m_page_type+","+m_page_number+","+m_page_left+","+m_page_top+","+m_page_right+","+m_page_bottom;
        }
        else{
            m_page_type = 0;
            csData = ""+m_page_type+","+m_page_number;
        }
        // GoToR data ends with the hex path and the new-window flag, which is 1 only when
        // NewWindow is "true".
        csData = csData +","+m_PDF_Path+","+m_NewWindow;
    }
    else if(actionType.compareToIgnoreCase("URI")==0){
        m_action_type = 3;
        m_URL = GetMapString(map,"URI");
        csData = Process_Unicode_to_Int(m_URL);
    }
    else if(actionType.compareToIgnoreCase("Launch")==0){
        m_action_type = 4;
        m_LaunchFile = GetMapString(map,"File");
        csData = Process_Unicode_to_Int(m_LaunchFile);
    }
    else{
        m_action_type = 0;
        // csData is still empty here, so it encodes to "0000", the marker that
        // Process_Int_to_Unicode reads back as an empty string.
        csData =Process_Unicode_to_Int(csData);
    }

    // A GoTo item with the XYZ page above, open, with no style and no color, gives
    // 1,1,0,-1,-1,-1,<hex title>,3,3,36.0,700.0,0.0.
    cs = ""+m_action_type+","+m_OpenFlag+","+m_style_bookmark+","+m_rbk+","+m_gbk+","+m_bbk+","+m_Title+","+csData;
    return cs;
}
// -------------------------------------------------------------------------------
public String GetMapString(HashMap map, String csLookup) {
    // A missing key yields "", so callers can compare and parse without null checks. A value that
    // is not a String makes the cast throw ClassCastException.
    String cs = (String)map.get(csLookup);
    if( cs == null) cs = "";
    return cs;
}
// -------------------------------------------------------------------------------
public void SetProducer(PdfReader reader, String producer) {
    // The stamper (and PdfEncryptor through it) copies the trailer /Info into the output.
    PdfDictionary info = (PdfDictionary)PdfReader.getPdfObject(reader.getTrailer().get(PdfName.INFO));
    // When the trailer has no /Info, a new dictionary is added as an indirect object and linked
    // from the trailer, so the producer set below reaches the output.
    if(info == null){
        info = new PdfDictionary();
        reader.getTrailer().put(PdfName.INFO, reader.addPdfObject(info));
    }
    // Stored as a Unicode text string so that any characters in producer are kept.
    info.put(PdfName.PRODUCER, new PdfString(producer, PdfString.TEXT_UNICODE));
}
// -------------------------------------------------------------------------------
public void GetTokens( String cs ){
	int index;
    // All ten slots are cleared first so that tokens from the previous call never leak into this
    // one.
    for (int i=0; i<10; i++) m_Tokens[i] = "";
    if(cs.length()<1)return;
    posSpace = 0;
    // Stops at the end of the string or after ten fields; any further text is dropped.
    for( index=0; posSpace < cs.length() && index<10; index++){
        String csTmp = Token_Space(cs);
        if(csTmp != null) m_Tokens[index] = csTmp;
    }
}
// -------------------------------------------------------------------------------
public void GetIndexBookmark(List list,int m_bookmark_items_offset,int m_bookmark_page_offset){
    // Walks the list depth-first, appending each item's record to m_csAllBookmarks and its number
    // to m_csIndexBookmarks. A leaf writes {n}, while a parent writes {n, then its children, then
    // }, so [A, B with child C] at offset 0 gives {0}{1{2}}.
    String cs;
    if(list==null)return;
    for(Iterator it = list.listIterator(); it.hasNext(); ){
        HashMap map = (HashMap)(it.next());
        List kids = (List)map.get("Kids");
        if(kids==null){
            cs = GetBookmarkItem(map,m_bookmark_page_offset);
            m_csAllBookmarks = AddNewLineOnOutput(m_csAllBookmarks);
            m_csAllBookmarks += cs;
            // Item numbers are visit order plus m_bookmark_items_offset.
            m_csIndexBookmarks += ("{"+(m_indexBookmarks+m_bookmark_items_offset)+"}");
            m_indexBookmarks++;
        }
        else{
            cs = GetBookmarkItem(map,m_bookmark_page_offset);
            m_csAllBookmarks = AddNewLineOnOutput(m_csAllBookmarks);
            m_csAllBookmarks += cs;
            m_csIndexBookmarks += ("{"+(m_indexBookmarks+m_bookmark_items_offset));
            m_indexBookmarks++;
            // The recursion shares m_indexBookmarks, so children continue the same numbering.
            GetIndexBookmark(kids,m_bookmark_items_offset,m_bookmark_page_offset);
            m_csIndexBookmarks += "}";
        }
    }
}
// -------------------------------------------------------------------------------
public void GetBookmarks(List bookmarks,int m_bookmark_items_offset,int m_bookmark_page_offset){
	GetIndexBookmark(bookmarks,m_bookmark_items_offset,m_bookmark_page_offset);
    // Neither method resets the counters or accumulators, so a second call on the same instance
    // continues numbering and appends to the earlier output. m_cntBookmarks then counts the items
    // from all calls.
    m_cntBookmarks = m_indexBookmarks;
}
// -------------------------------------------------------------------------------

}
