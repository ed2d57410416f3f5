/*
 * Reads a list of image files and page-layout settings from newline-separated input, then writes a
 * PDF that places the images into a grid of equal cells on each page. Action works out the cell
 * edges once and stores them in X1/X2 for columns and Y1/Y2 for rows. It then sends each image to
 * Add_Image with a running 1-based count, and each page of a multi-page TIFF counts as its own
 * image. Add_Image turns that count into a page and a cell, starts a new page when the previous
 * one is full, fits and centres the image, and can draw a caption under it. Action returns "1" on
 * success, or "Error Message:" followed by the exception text.
 */
package zalnelix;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

import java.io.FileOutputStream;

// 图象转换成PDF
public class Tool_Image_to_PDF {
	// Resource Data
	String inputData;		// 输入数据, 按换行分隔
	/**
	 * Number of title/path line pairs that follow the count in the input, and the length of both
	 * name arrays.
	 */
	int m_FileCount;		// 文件总数
	String m_ImageTitles[]; // 文件名列表, utf-16binstr
	String m_ImagePathNames[]; // 文件路径名列表, utf-16binstr
	float m_page_width_pt; // 页面宽度
	float m_page_height_pt; // 页面高度
	float m_edge_left_pt; // 左边页边距
	float m_edge_right_pt; // 右边页边距
	float m_edge_top_pt; // 上边页边距
	float m_edge_bottom_pt; // 下边页边距
	/**
	 * Columns times rows gives how many images fit on one page.
	 */
	int m_col_cnt;	// 每页列数
	int m_row_cnt;	// 每页行数
	float m_horiz_space_pt; // 列间距
	float m_vert_space_pt;  // 行间距
	/**
	 * A caption is drawn only when this equals 1.
	 */
	int m_show_title;		// 显示标题
	float m_fontsize;		// 字体大小
	// Save Data
	float[] X1 = null; //画布列左边数组
	float[] X2 = null; //画布列右边数组
	/**
	 * Row edges in PDF coordinates, where y grows upward, so Y1[j] (top) is greater than Y2[j]
	 * (bottom).
	 */
	float[] Y1 = null; //画布行上边数组
	float[] Y2 = null; //画布行下边数组
	
	String saveFilePathName; // 保存文件名utf-16binstr
	int registerFlag; // 注册标志
	String outputData; // 返回数据
	
	// 构造函数
	public Tool_Image_to_PDF(String inputData)
	{
		this.inputData = inputData;
	}
	
	// 入口函数
	public String Action()
	{
		outputData = "";
		Tool_Token token = new Tool_Token();
		token.posNewline = 0;
		// Each Token_Newline call takes the next line, so fields must come in exactly this order.
		// Parsing happens before the try, so a bad number throws out of Action instead of
		// returning an error string.
		m_FileCount = Integer.parseInt(token.Token_Newline(inputData));
		//初始文件名列表
		m_ImageTitles = new String[m_FileCount];
		m_ImagePathNames = new String[m_FileCount];
		for(int i = 0; i<m_FileCount; i++)
		{
			// Each file takes two lines: its title first, then its path.
			m_ImageTitles[i] = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
			m_ImagePathNames[i] = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		}
		m_page_width_pt = Float.valueOf(token.Token_Newline(inputData));
		m_page_height_pt = Float.valueOf(token.Token_Newline(inputData));
		m_edge_left_pt = Float.valueOf(token.Token_Newline(inputData));
		m_edge_right_pt = Float.valueOf(token.Token_Newline(inputData));
		m_edge_top_pt = Float.valueOf(token.Token_Newline(inputData));
		m_edge_bottom_pt = Float.valueOf(token.Token_Newline(inputData));
		m_col_cnt = Integer.parseInt(token.Token_Newline(inputData));
		m_row_cnt = Integer.parseInt(token.Token_Newline(inputData));
		m_horiz_space_pt = Float.valueOf(token.Token_Newline(inputData));
		m_vert_space_pt = Float.valueOf(token.Token_Newline(inputData));
		m_show_title = Integer.parseInt(token.Token_Newline(inputData));
		m_fontsize = Float.valueOf(token.Token_Newline(inputData));
		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		registerFlag = Integer.parseInt(token.Token_Newline(inputData));
		try{
			Document document = null;
			PdfWriter writer = null;
			PdfContentByte cb = null;

			//页面按照要求N列*N行分隔画布
			X1= new float[m_col_cnt];
			X2= new float[m_col_cnt];
			Y1= new float[m_row_cnt];
			Y2= new float[m_row_cnt];
			//计算页面分块画布高度宽度
			float width =  (m_page_width_pt - m_edge_left_pt - m_edge_right_pt - m_horiz_space_pt*(m_col_cnt-1))/ (1.0f * m_col_cnt );
			X1[0] = m_edge_left_pt;
			X2[0] = X1[0] + width;
			for (int i = 1; i < m_col_cnt; i++)
			{
			 X1[i] = X2[i-1] + m_horiz_space_pt;
			 X2[i] = X1[i] + width;
			}
			// Rows start at the top margin and go downward. Example: page 792, margins 36 and 36,
			// 3 rows, gap 12 gives height 232, with Y1[0]=756, Y2[0]=524 and Y1[1]=512.
			float height = (m_page_height_pt - m_edge_top_pt - m_edge_bottom_pt - m_vert_space_pt*(m_row_cnt-1))/ (1.0f * m_row_cnt);
			Y1[0] = m_page_height_pt - m_edge_top_pt;
			Y2[0] = Y1[0] - height;
			for (int j = 1; j < m_row_cnt; j++)
			{
			 Y1[j] = Y2[j-1] - m_vert_space_pt;
			 Y2[j] = Y1[j] - height;
			}

			// 按页面尺寸创建文档
			document = new Document(new Rectangle(m_page_width_pt, m_page_height_pt));
			// The output file is created or overwritten here, and the document must be opened
			// before direct content is taken from the writer.
			writer = PdfWriter.getInstance(document, new FileOutputStream(saveFilePathName));
			document.open();
			cb = writer.getDirectContent();			
			Image im = null;
			RandomAccessFileOrArray ra = null;

			// cntImages counts across all files, so placement keeps going from one file to the
			// next.
			int cntPages = 0;
			int cntImages = 0;
			//loop for all images in all input files
			for(int cntFiles = 0; cntFiles < m_FileCount; cntFiles++)
			{
				String imageFileName = m_ImagePathNames[cntFiles];
				String tmpName = imageFileName.toLowerCase();
				//judge tiff
				if(tmpName.endsWith(".tif") || tmpName.endsWith(".tiff"))
				{
					ra = new RandomAccessFileOrArray(imageFileName);
					cntPages = TiffImage.getNumberOfPages(ra);
					for(int k=0; k<cntPages; k++)
					{
						// TiffImage numbers its pages from 1, hence k+1.
						im = TiffImage.getTiffImage(ra, k+1);
						cntImages++;
						Add_Image(document, cb, im, cntImages, cntFiles, k+1, cntPages);
					}
					ra.close();
				}
				else
				{
					//jpeg, gif, png etc
					im = Image.getInstance(imageFileName);
					cntImages++;
					Add_Image(document, cb, im, cntImages, cntFiles, 1, 1);
				}
			}
			document.close();
			return "1";
		}
		catch(Exception e){
		return "Error Message:"+e.getMessage(); }
	}

	// 将图片放入当前页对应的分块画布中, 需要时换页
	public void Add_Image(Document document, PdfContentByte cb, Image im, int cntImage, int cntFile, int tiffPage, int tiffPageCount) throws Exception
	{
		int i = 0;
		int j = 0;
		// Example: 2 columns by 3 rows is 6 per page. Image 7 gives page 1 and slot 0, so a new
		// page starts; image 8 gives slot 1, which is row 0, column 1.
		int cntPage = (cntImage - 1) / (m_row_cnt * m_col_cnt);
		int indexPage = (cntImage - 1) % (m_row_cnt * m_col_cnt);
		// document.open already made the first page, so a new page is needed only at slot 0 of a
		// later page.
		if ((cntPage > 0) && (indexPage == 0))
		{
		document.newPage();
		}
		// Slots fill row by row: row = slot / columns, and column is the remainder.
		j = indexPage / m_col_cnt;
		i = indexPage - j * m_col_cnt;
		//收缩图片size以适合分块画布
		float wi = im.plainWidth();
		float hi = im.plainHeight();
		// Taking the smaller ratio keeps the aspect ratio and fits both sides, and it can also
		// enlarge small images. Example: a 264x232 cell and an 800x600 image give ratios 0.33 and
		// 0.387, so the image is drawn at 264x198.
		float scale = Math.min((X2[i]-X1[i])/wi,(Y1[j]-Y2[j])/hi);
		float wi_scale = wi * scale;
		float hi_scale = hi * scale;
		im.scalePercent(scale * 100);
		// The leftover space is split evenly. In the example, 232-198 = 34 leaves 17 points above
		// and 17 below.
		float xleft = X1[i] + ((X2[i]-X1[i])-wi_scale)/2;
		float ybottom = Y2[j] + ((Y1[j]-Y2[j])-hi_scale)/2;
		im.setAbsolutePosition(xleft,ybottom);
		cb.addImage(im);
		
		if(m_show_title == 1) //show title
		{
			String title = "";
			title = m_ImageTitles[cntFile];
			// For multi-page TIFFs the page number goes before the extension, so "scan.tif" page 2
			// becomes "scan_2.tif". A dot four characters from the end is treated as a 4-character
			// extension, otherwise a 5-character one is assumed.
			if(tiffPageCount>1)
			{
				String s1 ="";
				String s2 ="";
				int n = title.length();
				if (title.charAt(n-4) == '.')
				{
					s1 = title.substring(0, n-4);
					s2 = title.substring(n-4);
				}
				else
				{
					s1 = title.substring(0, n-5);
					s2 = title.substring(n-5);
				}
				title = s1 + "_" + tiffPage + s2;
			}
			Font font5 = new Font(Font.TIMES_ROMAN, m_fontsize, Font.NORMAL);
			Phrase phrase5 = new Phrase(title, font5);

			float xp = (X1[i] + X2[i])/2;
			// The baseline sits one font size below the image's bottom edge, centred on the cell.
			float yp = ybottom - m_fontsize;
			ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, phrase5, xp, yp, 0);
		}
 	}
}
