/*
 * Runs one form operation on a PDF, chosen by the first input line: 0 removes all fields, 1
 * flattens them, 2 lists the fields, 3 sets one field's value. Before any mode runs, the producer
 * is set and named destinations are consolidated on the reader. Mode 2 returns "11" and then three
 * lines per field (name, value, type) without writing a file. Every other mode value, including
 * ones not listed, writes a copy to saveFilePathName and returns "1". Failures inside the try
 * return "Error Message:" with the exception text.
 */
package zalnelix;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

// PDF Form Actions
public class Tool_PDF_Form {
	// Resource Data
	String inputData;		// 输入数据, 按换行分隔
	String FilePathName;	// 文件名, utf-16binstr
	String FilePassWord;	// 口令, utf-16binstr
	String saveFilePathName;	// 保存文件名, utf-16binstr
	String name;		// Edit模式下的表单控件名
	String value;		// Edit模式下的表单控件内容
	int registerFlag;	// 注册标志
	// Save Data
	String outputData;
	/**
	 * Operation selector: 0 delete, 1 flatten, 2 list, 3 edit.
	 */
	int m_sel_flag;
	Tool_Token token;
	
	// 构造函数
	public Tool_PDF_Form(String inputData)
	{
		token = new Tool_Token();
		
		this.inputData = inputData;
	}
	
	// 入口函数
	public String Action()
	{
		outputData = "";
		// 创建工具对象
		Tool_Token token = new Tool_Token();
		// 分割输入参数
		token.posNewline = 0;
		// Seven lines are read in fixed order, and each mode reads all of them, including name and
		// value that only mode 3 uses.
		m_sel_flag = Integer.parseInt(token.Token_Newline(inputData));
		FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		name = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		value = token.Process_Int_to_Unicode(token.Token_Newline(inputData));

		registerFlag = Integer.parseInt(token.Token_Newline(inputData));
		try
		{
		PdfReader reader = null;
		PdfStamper stamp = null;
		if (FilePassWord.length() < 1)
		{
			reader = new PdfReader(FilePathName);
		}
		else
		{
			reader = new PdfReader(FilePathName, FilePassWord.getBytes());
		}

		// This runs before branching, so it affects every copy written below.
		token.SetProducer(reader, "PDFill: Free PDF Writer and Tools");
		reader.consolidateNamedDestinations();

		// Delete
		if(m_sel_flag==0)
		{
			// Fields are removed on the reader, so the copy written below has none.
			reader.removeFields();
		}
		//PDFEntry
		if(m_sel_flag==2)
		{
			// names, value, type
			String cs = "";
			
			AcroFields form = reader.getAcroFields();
			HashMap fd = form.getFields();
			for (Iterator it = fd.keySet().iterator(); it.hasNext();)
			{
				String name = (String) it.next();
				// Fields with empty names are left out of the listing.
				if (name.length()<1) continue;
				
				String value = form.getField(name);
				AcroFields.Item field = (AcroFields.Item)fd.get(name);
				// The type is the /FT entry of the field's first merged dictionary. Its text
				// starts with a slash, so "/Tx" becomes "TX" and "/Btn" becomes "BTN".
				String type = ((PdfName)PdfReader.getPdfObject(((PdfDictionary) field.merged.get(0)).get(PdfName.FT))).toString();
				type = type.substring(1).toUpperCase();
				
				cs += name + "\n" + value + "\n" + type + "\n";
			}
			
			// This returns before a stamper exists, so no output file is written, and "11" marks a
			// listing as opposed to "1".
			return "11\n" + cs;
		}
	
		// Creates or overwrites the output file; reached for modes 0, 1, 3 and any other value.
		stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));
		
		// Flat
		if(m_sel_flag==1)
		{
			// Flattening is applied when the stamper closes.
			stamp.setFormFlattening(true);
		}
		//PDFEdit
		if(m_sel_flag==3)
		{
			AcroFields form = stamp.getAcroFields();
			// Uses the name and value fields read from the input, not the loop variables of mode
			// 2.
			form.setField(name, value);
		}
		
		// All changes are written to the output file on close.
		stamp.close();
		return "1";
		}
		catch(Exception e){
			return "Error Message:" + e.getMessage(); }
	}
}
