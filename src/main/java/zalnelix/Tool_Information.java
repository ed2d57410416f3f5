/*
 * Replaces the document-information entries of an existing PDF and saves the result to a new path.
 * The input lines give the source path, the password, a block of info values and the output path.
 * The block is split again by newline into Title, Author, Subject, Keywords, CreationDate,
 * Creator, Producer and a version field. A non-empty version field sets the output PDF version by
 * its first character. Returns "1" on success, or "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.util.HashMap;

// PDF文件信息
public class Tool_Information {
	// Resource Data
	String inputData;		// 输入数据, 按换行分隔
	String FilePathName;	// PDF路径文件名, utf-16binstr
	String FilePassWord;	// PDF文件口令, utf-16binstr
	String saveFilePathName;	// 保存的路径文件名, utf-16binstr
	/**
	 * Holds eight newline-separated values in the order listed, split again inside Action.
	 */
	String csInfo;			// Title,Author,Subject,Keywords,CreationDate,Creator,Producer,PDFVersion
	// Save Data
	String outputData;
	String Title;
	String Author;
	String Subject;
	String Keywords;
	String CreationDate;
	String Creator;
	String Producer;
	String pdfversion;
	Tool_Token token;
	
	// 构造函数
	public Tool_Information(String inputData)
	{
		token = new Tool_Token();		
		this.inputData = inputData;
	}
	
	// 入口函数
	public String Action()
	{
		outputData = "";
		// 分割输入参数
		Tool_Token token = new Tool_Token();
		token.posNewline = 0;
		FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		csInfo = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));

		// 分割文件信息
		token.posNewline = 0;
		Title = token.Token_Newline(csInfo);
		Author = token.Token_Newline(csInfo);
		Subject = token.Token_Newline(csInfo);
		Keywords = token.Token_Newline(csInfo);
		CreationDate = token.Token_Newline(csInfo);
		Creator = token.Token_Newline(csInfo);
		Producer = token.Token_Newline(csInfo);
		pdfversion = token.Token_Newline(csInfo);
		// pdfversion is not passed through RemoveNewLineChar; only its first character is used
		// later.
		Title = token.RemoveNewLineChar(Title);
		Author = token.RemoveNewLineChar(Author);
		Subject = token.RemoveNewLineChar(Subject);
		Keywords = token.RemoveNewLineChar(Keywords);
		CreationDate = token.RemoveNewLineChar(CreationDate);
		Creator = token.RemoveNewLineChar(Creator);
		Producer = token.RemoveNewLineChar(Producer);
		try
		{
		PdfReader reader = null;
		PdfStamper stamp = null;
		// An empty password opens the file without one. Otherwise the password bytes come from the
		// platform default charset.
		if (FilePassWord.length() < 1)
		{
			reader = new PdfReader(FilePathName);
		}
		else
		{
			reader = new PdfReader(FilePathName, FilePassWord.getBytes());
		}

		// The existing info map is edited in place, so keys other than these seven keep their
		// values, and each of the seven is replaced even when the parsed value is empty.
		HashMap hm = reader.getInfo();
		hm.put("Title", Title);
		hm.put("Author", Author);
		hm.put("Subject", Subject);
		hm.put("Keywords", Keywords);
		hm.put("CreationDate", CreationDate);
		hm.put("Creator", Creator);
		hm.put("Producer", Producer);
		
		if(pdfversion.length() > 0)
		{
			// The first character goes to the stamper as the version char; for example a field
			// starting with "5" passes '5'.
			stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName), pdfversion.charAt(0));
		}
		else
		{
			stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));
		}
		
		stamp.setMoreInfo(hm);
		// The output file is complete only after close.
		stamp.close();
				
		return "1";
		}
		catch(Exception e){
			return "Error Message:" + e.getMessage(); }

	}
	
}
