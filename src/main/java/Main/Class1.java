/*
 * Command-line entry point that reads a parameter file, takes the decimal tool code on its first
 * line and hands the rest of the file to the matching PDF tool, printing that tool's result to
 * standard output. Nearly every case builds a tool from the text after the first newline and
 * prints what its Action() returns. Two helpers in this class answer page-count requests
 * themselves by opening the PDF with the com.lowagie reader. Results and errors both go to
 * standard output as newline-separated text, so callers must parse that text rather than rely on
 * exit codes.
 */
package Main;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.parser.PdfContentReaderTool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import zalnelix.Batch_Export;
import zalnelix.Batch_Export_Bookmark;
import zalnelix.Batch_FDF;
import zalnelix.Batch_FillForm;
import zalnelix.Batch_Import_Bookmark;
import zalnelix.Batch_Merge;
import zalnelix.Batch_Split;
import zalnelix.Bookmark_From_XML;
import zalnelix.FDF_Export;
import zalnelix.FDF_Import;
import zalnelix.FillPage;
import zalnelix.GreatPDF;
import zalnelix.SelectPage;
import zalnelix.Tool_AddBlank;
import zalnelix.Tool_Concat;
import zalnelix.Tool_Encrypt;
import zalnelix.Tool_Handout;
import zalnelix.Tool_HeadFoot;
import zalnelix.Tool_ImageSize;
import zalnelix.Tool_Image_to_PDF;
import zalnelix.Tool_Information;
import zalnelix.Tool_PDF_Form;
import zalnelix.Tool_Read_Form;
import zalnelix.Tool_Rotate;
import zalnelix.Tool_Split;
import zalnelix.Tool_Token;
import zalnelix.Tool_Watermark_Image;
import zalnelix.Tool_Watermark_Text;

public class Class1 {
 
	
public static StringBuffer m_InputString=new StringBuffer();
	
	/**
	 * The first argument is the path of the parameter file, or the literal GETVERSION, which
	 * prints a version string and returns without touching any file.
	 */
	public static void main(String[] args) {
		String inputFileName=args[0]; //Parameter filename(包括路徑名稱)
		if(inputFileName.compareTo("GETVERSION")==0){ //檢查版本
			System.out.print("PlotSoft PDFill 9.0");
			return;
		}
		
		try{
			// The whole parameter file is read into memory at once; its length is cast to int, so
			// the file is assumed to be well under 2 GB.
			RandomAccessFile readFile=new RandomAccessFile(inputFileName,"r"); //讀檔過來(檔名,型態)
			int length = (int) readFile.length();
			byte[] Buffers=new byte[length];  //預設一個buffer的空間來放參數檔
			readFile.read(Buffers);  //put readfile to buffer  (讀資料到buffer)
			readFile.close();  //把剛才讀的file關起來
			int i, iPos=0;
			// Precondition: the file starts with a decimal tool code followed by a newline, e.g.
			// "1000\nC:\\a.pdf\n" gives code 1000 and payload "C:\\a.pdf\n"; iPos stays 0 when no
			// newline exists.
			for(i=0; i<length; i++) { //找第一個換行，前面是工具代號
				if(Buffers[i]=='\n'){
					iPos=i;
					break;
				}
			}
	   		// The bytes before the newline are decoded with the platform default charset; a stray
	   		// '\r' or space would make parseInt throw, and only IOException is caught below.
	   		int toolType = Integer.parseInt(new String(Buffers, 0, iPos));
			// Codes with no case, such as 10, fall to default and print nothing, so the caller
			// receives empty output.
			switch(toolType){
	   		case 0://取得每個圖片的長,寬點數
	   			// Each payload string is the bytes after the first newline up to the end of the
	   			// file, decoded with the default charset.
	   			Tool_ImageSize tc0=new Tool_ImageSize(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc0.Action());
	   			break;
	   		case 1://合併
	   			Tool_Concat tc1=new Tool_Concat(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc1.Action());
	   			break;
	   		case 2://拆解
	   			Tool_Split tc2=new Tool_Split(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc2.Action());	
	   			break;
	   		case 3://加密
	   			Tool_Encrypt tc3=new Tool_Encrypt(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc3.Action());
	   			break;
	   		case 4://講義
	   			Tool_Handout tc4=new Tool_Handout(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc4.Action());
	   			break;
	   		case 5://頁首尾
	   			Tool_HeadFoot tc5=new Tool_HeadFoot(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc5.Action());
	   			break;
	   		case 6://文字浮水印
	   			Tool_Watermark_Text tc6=new Tool_Watermark_Text(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc6.Action());
	   			break;
	   		case 7://影像浮水印
	   			Tool_Watermark_Image tc7=new Tool_Watermark_Image(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc7.Action());
	   			break;
	   		case 8://影像轉PDF
	   			Tool_Image_to_PDF tc8=new Tool_Image_to_PDF(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc8.Action());
	   			break;
	   		case 9://旋轉
	   			Tool_Rotate tc9=new Tool_Rotate(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc9.Action());
	   			break;
	   		case 11://PDF Form
	   			Tool_PDF_Form tc11=new Tool_PDF_Form(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(tc11.Action());
	   			break;
	   		case 12://PDFINFO 讀取PDF資訊
	   			Tool_Information t12=new Tool_Information(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(t12.Action());
	   			break;
	   		case 100://GreatPDF
	   			GreatPDF gp=new GreatPDF(new String(Buffers,iPos+1,length-iPos-1));
	   			System.out.print(gp.Action());
	   			break;
	   		case 999://得到全部頁數  密碼解鎖且產生一個暫存檔
				System.out.print(GetPdfTotalPagesPassWord(new String(Buffers,iPos+1,length-iPos-1)));
				break;
	   		case 1000://得到全部頁數
	   			System.out.print(GetPdfTotalPages(new String(Buffers,iPos+1,length-iPos-1)));
				break;
			case 1001://切割
   				SelectPage sp=new SelectPage(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(sp.Action());
   				break;
			case 1002://批次填表
   				// Unlike the other cases, FillPage receives the raw byte buffer including the
   				// tool-code line, so it must skip that line itself.
   				FillPage fp=new FillPage(Buffers);
   				System.out.print(fp.Action());
   				break;
			case 1003://表單填寫
   				Batch_FillForm bf=new Batch_FillForm(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bf.Action());
   				break;
			case 1004://批次合併
   				Batch_Merge bm=new Batch_Merge(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bm.Action());
   				break;
			case 1005://批次拆解
   				Batch_Split bs=new Batch_Split(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bs.Action());
   				break;
			case 1006://FDF_Export
   				FDF_Export fe=new FDF_Export(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(fe.Action());
   				break;
			case 1007://FDF_Import
   				FDF_Import fi=new FDF_Import(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(fi.Action());
   				break;
			case 1008://Batch_FDF
   				Batch_FDF bfdf=new Batch_FDF(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bfdf.Action());
   				break;
			case 1009://Batch_Export
   				Batch_Export bexport=new Batch_Export(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bexport.Action());
   				break;
			case 1010://MFC_Read_Form
				// Here the payload is used directly as a PDF file name after
				// Process_Int_to_Unicode, with no further fields.
				String fileName=new String(Buffers,iPos+1,length-iPos-1);
				Tool_Token token=new Tool_Token();
				fileName=token.Process_Int_to_Unicode(fileName);	
				PdfReader reader = new PdfReader(fileName);
				Tool_Read_Form rf=new Tool_Read_Form(reader); //把已經拿到的 reader 放進 Tool_Read_Form
   				String m_form_data=rf.GetFormData_for_MFC();
   				int m_cnt_form=rf.m_cnt_form;
   				// Output is the form count on its own line followed by the form data, so the
   				// caller can read the count before parsing the rest.
   				System.out.println(m_cnt_form);
   				System.out.print(m_form_data);

   				break;
			case 1011://Tool_AddBlank
   				Tool_AddBlank addblank=new Tool_AddBlank(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(addblank.Action());
   				break;
			case 1012://Batch_Export_Bookmark
   				Batch_Export_Bookmark beb=new Batch_Export_Bookmark(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(beb.Action());
   				break;
			case 1013://Batch_Import_Bookmark
   				Batch_Import_Bookmark bib=new Batch_Import_Bookmark(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bib.Action());
   				break;
			case 1014://Bookmark_From_XML
   				Bookmark_From_XML bfx=new Bookmark_From_XML(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(bfx.Action());
   				break;
			case 1015://PdfContentReaderTool
   				PdfContentReaderTool brt=new PdfContentReaderTool(new String(Buffers,iPos+1,length-iPos-1));
   				System.out.print(brt.Action());
   				break;
	   		default:break;
			} 
			}catch (IOException e){
				// The error text goes to standard output like a normal result, so callers
				// distinguish failure by the "Error Message: " prefix.
				System.out.println("Error Message: "+e.getMessage());
			}
		}
	/**
	 * Expects three lines: PDF path, password (empty for none) and a temporary output path;
	 * returns "pages\ntempPath\n", with tempPath empty when the file is not encrypted, e.g.
	 * "12\n\n".
	 */
	public static String GetPdfTotalPagesPassWord(String input){
		String filePathName="";
		String password="";
		String tmpFilePathName="";
		Tool_Token token=new Tool_Token();
		try{
			// posNewline is set to zero before the three Token_Newline calls, whose results are
			// taken in order as path, password and temporary path.
			token.posNewline = 0;
			filePathName =token.Process_Int_to_Unicode(token.Token_Newline(input));
			password=token.Process_Int_to_Unicode(token.Token_Newline(input));
			tmpFilePathName=token.Process_Int_to_Unicode(token.Token_Newline(input));
			PdfReader reader=null;	
			// An empty password opens the file without one; otherwise the password bytes, encoded
			// with the default charset, are passed to the reader.
			if (password.length()<1){
				reader = new PdfReader(filePathName);
			}else{
				reader = new PdfReader(filePathName,password.getBytes()); //(file,owner password)
			}
			int cntPages=reader.getNumberOfPages();
			// Only encrypted input is stamped out to tmpFilePathName, and the caller is told that
			// path; for plain files the path is blanked.
			if (reader.isEncrypted()){ //加密的檔案另存一個暫存檔
				PdfStamper stamp = new PdfStamper( reader, new FileOutputStream(tmpFilePathName));
				stamp.close();
			}else{
				tmpFilePathName="";
			}
			String cs=""+cntPages;
			tmpFilePathName=token.Process_Unicode_to_Int(tmpFilePathName);
			cs=cs+"\n"+tmpFilePathName+"\n";
			return cs;
		}catch (Exception e){
			// Any failure, including a bad path or wrong password, returns an error string that
			// echoes the file name and password instead of throwing.
			return "Error Message:"+e.getMessage()+"\nFileName:"+filePathName+",  PassWord:"+password;
		}
	}
	/**
	 * Input is the PDF path, a newline, then the password; output is the page count, one geometry
	 * line per page, then eight metadata lines.
	 */
	public static String GetPdfTotalPages(String input){
		String password="";
		String filePathName="";
		try{
			int lenAll=input.length();
			// Everything after the first newline is the password; with no newline, indexOf returns
			// -1, substring throws and the catch returns the error string.
			int split=input.indexOf("\n");
			filePathName=input.substring(0,split);
			password=input.substring(split+1,lenAll);
			Tool_Token token=new Tool_Token();
			filePathName =token.Process_Int_to_Unicode(filePathName);
			password=token.Process_Int_to_Unicode(password);
			PdfReader reader=null;	
			if (password.length()<1){
				reader = new PdfReader(filePathName);
			}else{
				reader = new PdfReader(filePathName,password.getBytes());
			}
			int cntPages=reader.getNumberOfPages();
			String cs=""+cntPages;
			String cs1;
			
			// Pages are 1-based; each line is "width,height,rotation,left,right,bottom,top", so a
			// two-page file gives the count line followed by two such lines.
			for(int i=1;i<=cntPages;i++){
				Rectangle rectCropBox = reader.getCropBox(i);  
				cs1=""+reader.getPageSize(i).width()+","+reader.getPageSize(i).height()+","+reader.getPageRotation(i)+","+rectCropBox.left()+","+rectCropBox.right()+","+rectCropBox.bottom()+","+rectCropBox.top();
				cs=cs+"\n"+cs1;
			}
			
			HashMap hm=reader.getInfo();
			String Title=token.GetMapString(hm,"Title");
			String Author=token.GetMapString(hm,"Author");
			String Subject=token.GetMapString(hm,"Subject");
			String Keywords=token.GetMapString(hm,"Keywords");
			String CreationDate=token.GetMapString(hm,"CreationDate");
			String Creator=token.GetMapString(hm,"Creator");
			String Producer=token.GetMapString(hm,"Producer");
			
			
			// Newlines are removed from each metadata value so the block keeps exactly eight
			// lines: Title, Author, Subject, Keywords, CreationDate, Creator, Producer, Version.
			Title=token.RemoveNewLineChar(Title);
			Author=token.RemoveNewLineChar(Author);
			Subject=token.RemoveNewLineChar(Subject);
			Keywords=token.RemoveNewLineChar(Keywords);
			CreationDate=token.RemoveNewLineChar(CreationDate);
			Creator=token.RemoveNewLineChar(Creator);
			Producer=token.RemoveNewLineChar(Producer);

			String Version =""+reader.getPdfVersion();
			String csTmp=Title+'\n'+Author+'\n'+Subject+'\n'+Keywords+'\n'+CreationDate+'\n'+Creator+'\n'+Producer+'\n'+Version;
			Tool_Token tool_token=new Tool_Token();
			// Only the metadata block goes through Process_Unicode_to_Int; the numeric page lines
			// are left as plain text.
			csTmp=tool_token.Process_Unicode_to_Int(csTmp);

			cs=cs+"\n"+csTmp;
			
			
			return cs;
		}catch (Exception e){
			return "Error Message:"+e.getMessage()+"\nFileName:"+filePathName+",  PassWord:"+password;
		}
	}	
}
