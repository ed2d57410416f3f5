/*
 * Walks every page of the PdfReader's document and turns each markup annotation of a recognized
 * subtype into one comma-separated record, appended to m_output after token.AddNewLineOnOutput is
 * applied to the text so far. Each record begins with a numeric kind code and the zero-based page
 * index, then the rectangle from GetBoxString, the content, subject and title from
 * GetTitleSubjectContent, and fields from a subtype-specific helper. Before any annotation on a
 * page is read, GetCommentData_for_MFC stores that page's rotation, crop box and page size in
 * fields. GetBoxString, GetLineArrow, GetInk and GetPolyLine read those fields to map PDF
 * coordinates into the displayed page's frame, measured from the crop box, so they are only
 * meaningful after that per-page setup. GetFileAttachment also writes embedded file bytes into the
 * temp folder as a side effect.
 */
package zalnelix;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ListIterator;

/**
 * Besides the reader, instances hold the current page's geometry and the results of the latest
 * helper calls in fields, so each helper's output depends on what GetCommentData_for_MFC set
 * before calling it.
 */
public class Tool_Read_Comment {
    /**
     * Supplied by the constructor, which immediately calls getNumberOfPages on it, so a null
     * reader fails at construction.
     */
    public PdfReader reader = null;
    /**
     * File names are appended to this with no separator added, so it has to end in a path
     * separator for files to land inside the folder; with "tmp/" and "a.txt" the path is
     * "tmp/a.txt".
     */
    String m_temp_folder = "";

    /**
     * Set once in the constructor; pages are visited from 1 through this value inclusive.
     */
    public int m_totalPages;
    /**
     * Incremented once per recognized annotation and never reset, so a second extraction pass
     * keeps counting from the first pass's total.
     */
    public int m_cnt_comment = 0;
    /**
     * Accumulates all records across calls; it is never cleared, so calling GetCommentData_for_MFC
     * twice returns every record twice.
     */
    public String m_output = "";

    /**
     * Used both to join records and to encode every free-text field through Process_Unicode_to_Int
     * before it enters a record.
     */
    Tool_Token token = new Tool_Token();

    /**
     * These three hold the raw decoded strings from the latest GetTitleSubjectContent call and are
     * overwritten for each annotation.
     */
    public String m_content;
    public String m_subject;
    public String m_title;
    /**
     * Holds the last rectangle string built by GetBoxString.
     */
    public String m_box_string;

    /**
     * Rotation of the page being processed. Only 0, 90, 180 and 270 are mapped; any other value
     * leaves the helpers' coordinate and offset defaults of zero in place.
     */
    int m_RotatePage = 0;
    /**
     * Both boxes stay null until the first page is processed, and the coordinate helpers
     * dereference them for every mapped rotation.
     */
    Rectangle m_CropBox = null;
    Rectangle m_PageBox = null;

    /**
     * The position of a name in this array is the stamp type that GetStamp writes, so reordering
     * or inserting entries changes the numbers in the output. Matching is case-insensitive;
     * "sbdraft", for example, gives 7.
     */
    public String[] STAMPS = { "SHWitness", "SHInitialHere", "SHSignHere", "SHAccepted", "SBRejected", "SBApproved",
            "SBNotApproved", "SBDraft", "SBFinal", "SBCompleted", "SBConfidential", "SBForPublicRelease",
            "SBNotForPublicRelease", "SBForComment", "SBVoid", "SBPreliminaryResults", "SBInformationOnly" };

    /**
     * Only stores the reader and folder and counts pages; no annotation is read until
     * GetCommentData_for_MFC runs.
     */
    public Tool_Read_Comment(PdfReader pdfReader, String temp_folder) {
        reader = pdfReader;
        m_totalPages = reader.getNumberOfPages();
        m_temp_folder = temp_folder;
    }

    /**
     * Produces the full text of all records. Kind codes are 7 FreeText, 8 Text, 9 Popup, 10
     * FileAttachment, 12 Line, 13 Square or Circle, 14 Ink, PolyLine or Polygon, and 15 Stamp; any
     * other subtype is skipped without being counted. Any exception ends the pass and returns
     * "Error Message:" plus its message instead of the output, although records added before the
     * failure remain in m_output.
     */
    public String GetCommentData_for_MFC() {
        try {
            // PdfReader pages are numbered from 1, while the records below write i - 1, so the
            // first page appears as 0.
            for (int i = 1; i <= m_totalPages; ++i) {
                PdfDictionary page = reader.getPageN(i);

                // These must be set before any helper runs for this page's annotations, because
                // the helpers read them rather than taking the page as a parameter.
                m_RotatePage = reader.getPageRotation(i);
                m_CropBox = reader.getCropBox(i);
                m_PageBox = reader.getPageSize(i);

                // Pages without an Annots array contribute nothing.
                PdfArray annotsArray = page.getAsArray(PdfName.ANNOTS);
                if (null != annotsArray) {
                    ListIterator<?> iter = annotsArray.listIterator();
                    while (iter.hasNext()) {
                        // Array entries are usually indirect references, so getPdfObject resolves
                        // them first. An entry that does not resolve to a dictionary makes the
                        // cast throw, which ends the whole pass through the catch below.
                        PdfDictionary annot = (PdfDictionary) PdfReader.getPdfObject((PdfObject) iter.next());

                        // Annotations without a Subtype name are skipped and not counted.
                        PdfName ST = annot.getAsName(PdfName.SUBTYPE);
                        if (ST != null) {
                            // PdfName text carries a leading slash, so "/FreeText" becomes
                            // "FreeText" before the case-insensitive comparisons.
                            String subtype = TrimLeftSlash(ST.toString());

                            if (subtype.compareToIgnoreCase("FreeText") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetBorderSizeStyleString(annot);
                                String cs4 = GetFreeText(annot);
                                // The layout is kind, page, four box coordinates, content,
                                // subject, title, border width, dash string, then the nine
                                // FreeText fields. For example, a FreeText on the second page
                                // gives a record that starts "7,1," followed by its box.
                                String cs = "7," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3 + "," + cs4;

                                // The separator handling between records is left to
                                // token.AddNewLineOnOutput, which receives the output so far
                                // before this record is appended.
                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Text") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetStickyNote(annot);
                                // Sticky notes carry no border fields, so the note fields follow
                                // the title directly.
                                String cs = "8," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Popup") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                // Popups contribute only a color after the common fields.
                                String cs3 = GetPopup(annot);
                                String cs = "9," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("FileAttachment") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                // Beyond building the fields, this call may write the embedded
                                // file to disk.
                                String cs3 = GetFileAttachment(annot);
                                String cs = "10," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Line") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetBorderSizeStyleString(annot);
                                String cs4 = GetLineArrow(annot);
                                // Line records put border width and dash before the line geometry,
                                // as FreeText does.
                                String cs = "12," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3 + "," + cs4;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Square") == 0
                                    || subtype.compareToIgnoreCase("Circle") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetBorderSizeStyleString(annot);
                                String cs4 = GetRectCirc(annot);
                                // Square and Circle share kind 13; this flag, placed before the
                                // border fields, is 1 only for Circle.
                                int flagCircle = 0;
                                if (subtype.compareToIgnoreCase("Circle") == 0) flagCircle = 1;

                                String cs = "13," + (i - 1) + "," + cs1 + "," + cs2 + "," + flagCircle + "," + cs3 + ","
                                        + cs4;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Ink") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetBorderSizeStyleString(annot);
                                String cs4 = GetInk(annot);
                                // Ink shares kind 14 with the poly shapes, and the field after the
                                // page index tells them apart: 8 for ink, 9 for a polyline or
                                // plain polygon, and 10 for a cloud polygon.
                                String cs = "14," + (i - 1) + ",8," + cs1 + "," + cs2 + "," + cs3 + "," + cs4;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("PolyLine") == 0
                                    || subtype.compareToIgnoreCase("Polygon") == 0) {
                                m_cnt_comment++;

                                // Defaults to the polyline value; only a Polygon whose IT name is
                                // PolygonCloud switches to 10 and sets cloudFlag.
                                int curveType = 9;
                                int cloudFlag = 0;

                                if (subtype.compareToIgnoreCase("Polygon") == 0) {
                                    // IT is read only for Polygon, so a PolyLine is never treated
                                    // as a cloud.
                                    PdfName IT = annot.getAsName(new PdfName("IT"));
                                    if (null != IT) {
                                        String csCloud = TrimLeftSlash(IT.toString());

                                        if (csCloud.compareToIgnoreCase("PolygonCloud") == 0) {
                                            cloudFlag = 1;
                                            curveType = 10;
                                        }
                                    }
                                }

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetBorderSizeStyleString(annot);
                                // The subtype decides flagClose in GetPolyLine, and cloudFlag
                                // makes it read a cloud intensity.
                                String cs4 = GetPolyLine(annot, subtype, cloudFlag);
                                String cs = "14," + (i - 1) + "," + curveType + "," + cs1 + "," + cs2 + "," + cs3 + ","
                                        + cs4;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            } else if (subtype.compareToIgnoreCase("Stamp") == 0) {
                                m_cnt_comment++;

                                String cs1 = GetBoxString(annot);
                                String cs2 = GetTitleSubjectContent(annot);
                                String cs3 = GetStamp(annot);
                                // Stamp records have no border fields.
                                String cs = "15," + (i - 1) + "," + cs1 + "," + cs2 + "," + cs3;

                                m_output = token.AddNewLineOnOutput(m_output);
                                m_output = m_output + cs;
                            }
                        }

                    } // - while (iter.hasNext()) -

                }

            } // - for (int i...

            // Includes records from any earlier call on this instance as well as this pass.
            return m_output;

        } catch (Exception e) {
            // getMessage may be null, in which case the text ends with "null".
            return "Error Message:" + e.getMessage();
        }

    }

    // ----------------------------------------------------------------------------------------------------------------

    String TrimLeftSlash(String cs) {
        // Only one leading slash is removed. An empty string makes charAt(0) throw; the callers
        // pass PdfName text, which starts with a slash.
        if (cs.charAt(0) == '/') cs = cs.substring(1);
        return cs;
    }

    /**
     * Normalizing the Rect array puts left below right and bottom below top whatever the corner
     * order in the file. The result is "x1,y1,x2,y2" in the rotated, crop-relative frame, with
     * each float printed by Java's default formatting, such as "42.0".
     */
    String GetBoxString(PdfDictionary annot) {
        PdfArray rect = annot.getAsArray(PdfName.RECT);
        Rectangle box = PdfReader.getNormalizedRectangle(rect);

        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        float dx = 0, dy = 0;

        if (m_RotatePage == 0) {
            x1 = box.left();
            x2 = box.right();
            y1 = m_PageBox.getHeight() - box.top();
            y2 = m_PageBox.getHeight() - box.bottom();

            // The offset removes the crop box origin so coordinates are relative to the visible
            // area. For example, with page height 792 and crop top 742, dy is 50,
            // so a point at PDF y 700 becomes 792 - 700 - 50 = 42.
            dx = m_CropBox.left();
            dy = m_PageBox.getHeight() - m_CropBox.top();
        } else if (m_RotatePage == 90) {
            // At 90 degrees the axes swap without mirroring. With a crop box at the origin, a box
            // with left 100, right 200, bottom 50 and top 80 yields 50,100,80,200.
            x1 = box.bottom();
            x2 = box.top();
            y1 = box.left();
            y2 = box.right();

            dx = m_CropBox.bottom();
            dy = m_CropBox.left();

        } else if (m_RotatePage == 180) {
            // At 180 degrees x is mirrored across the page width while y is left unflipped. With
            // width 612, left 100 and right 200 give x1 412 and x2 512.
            x1 = m_PageBox.getWidth() - box.right();
            x2 = m_PageBox.getWidth() - box.left();
            y1 = box.bottom();
            y2 = box.top();

            dx = m_PageBox.getWidth() - m_CropBox.right();
            dy = m_CropBox.bottom();
        } else if (m_RotatePage == 270) {
            // At 270 degrees x comes from the mirrored top and bottom, and y from the mirrored
            // right and left. With a 612 by 792 page equal to its crop box, the box above yields
            // 712,412,742,512.
            x1 = m_PageBox.getHeight() - box.top();
            x2 = m_PageBox.getHeight() - box.bottom();
            y1 = m_PageBox.getWidth() - box.right();
            y2 = m_PageBox.getWidth() - box.left();

            dx = m_PageBox.getHeight() - m_CropBox.top();
            dy = m_PageBox.getWidth() - m_CropBox.right();
        }

        // Offsets are subtracted after the rotation mapping, so dx and dy are expressed in the
        // rotated frame.
        x1 = x1 - dx;
        x2 = x2 - dx;
        y1 = y1 - dy;
        y2 = y2 - dy;

        // Stored as well as returned, so m_box_string always reflects the latest annotation
        // processed.
        m_box_string = "" + x1 + "," + y1 + "," + x2 + "," + y2;

        return m_box_string;
    }

    /**
     * Missing Contents, Subj or T entries become empty strings. Each value is encoded separately
     * before the three are joined with commas, in the order content, subject, title.
     */
    String GetTitleSubjectContent(PdfDictionary annot) {

        PdfString content = annot.getAsString(PdfName.CONTENTS);
        if (content != null) {
            m_content = content.toUnicodeString();
        } else
            m_content = "";

        PdfString subject = annot.getAsString(new PdfName("Subj"));
        if (subject != null) {
            m_subject = subject.toUnicodeString();
        } else
            m_subject = "";

        PdfString title = annot.getAsString(PdfName.T);
        if (title != null) {
            m_title = title.toUnicodeString();
        } else
            m_title = "";

        String cs = "" + token.Process_Unicode_to_Int(m_content) + "," + token.Process_Unicode_to_Int(m_subject) + ","
                + token.Process_Unicode_to_Int(m_title);
        return cs;
    }

    /**
     * Colors default to -1 for each channel when absent, rotation to 0, opacity to 1 and the print
     * flag to 0.
     */
    String GetFreeText(PdfDictionary annot) {
        // P : text color
        // P : highlight color
        // P : opacity
        // P : rotate
        // P : print flag

        int r_text = -1, g_text = -1, b_text = -1;
        int r_highlight = -1, g_highlight = -1, b_highlight = -1;
        int rotate = 0;
        float opacity = 1;
        int flagPrint = 0;

        PdfString da = annot.getAsString(PdfName.DA);

        if (da != null) {
            // splitDAelements parses the default appearance string, and element 2 holds the text
            // color when the string sets one.
            Object[] dab = AcroFields.splitDAelements(da.toUnicodeString());
            if (dab[2] != null) {
                Color fontColor = (Color) dab[2];
                r_text = fontColor.getRed();
                g_text = fontColor.getGreen();
                b_text = fontColor.getBlue();
            }
        }

        PdfArray color = annot.getAsArray(PdfName.C);
        // Only three-component arrays are read. Gray or CMYK arrays of one or four values leave
        // the channels at -1. Channels are truncated, not rounded, so 0.5 becomes 127.
        if (color != null && color.size() == 3) {
            r_highlight = (int) (255 * color.getAsNumber(0).floatValue());
            g_highlight = (int) (255 * color.getAsNumber(1).floatValue());
            b_highlight = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfNumber rot = annot.getAsNumber(PdfName.ROTATE);
        // Read as an integer here, unlike GetStamp, which keeps the float.
        if (rot != null) rotate = rot.intValue();

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber f = annot.getAsNumber(PdfName.F);
        // The print flag is set when F has the print bit, whatever its other bits.
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        // The order is text color, highlight color, rotation, opacity, print flag.
        String out = "" + r_text + "," + g_text + "," + b_text + "," + r_highlight + "," + g_highlight + ","
                + b_highlight + "," + rotate + "," + opacity + "," + flagPrint;
        return out;
    }

    String GetStickyNote(PdfDictionary annot) {
        // P : note name
        // P : open flag
        // P : note color
        // P : opacity

        String noteName = "Note";
        // The name defaults to "Note" when the annotation has no Name entry and is encoded either
        // way.
        int openFlag = 0;
        int r_highlight = -1, g_highlight = -1, b_highlight = -1;
        float opacity = 1;

        PdfName NAME = annot.getAsName(PdfName.NAME);
        if (null != NAME) noteName = TrimLeftSlash(NAME.toString());
        noteName = token.Process_Unicode_to_Int(noteName);

        PdfBoolean OPEN = annot.getAsBoolean(PdfName.OPEN);
        if (OPEN != null) {
            String open = OPEN.toString();
            // Open is read as a PdfBoolean whose text form is compared with "true", giving 1 or 0.
            if (open.compareToIgnoreCase("true") == 0) openFlag = 1;
        }

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_highlight = (int) (255 * color.getAsNumber(0).floatValue());
            g_highlight = (int) (255 * color.getAsNumber(1).floatValue());
            b_highlight = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        // The order is note name, open flag, color, opacity.
        String out = "" + noteName + "," + openFlag + "," + r_highlight + "," + g_highlight + "," + b_highlight + ","
                + opacity;

        return out;
    }

    String GetPopup(PdfDictionary annot) {
        // A popup contributes only its color, with -1 channels when C is missing or not RGB.
        int r_highlight = -1, g_highlight = -1, b_highlight = -1;

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_highlight = (int) (255 * color.getAsNumber(0).floatValue());
            g_highlight = (int) (255 * color.getAsNumber(1).floatValue());
            b_highlight = (int) (255 * color.getAsNumber(2).floatValue());
        }

        String out = "" + r_highlight + "," + g_highlight + "," + b_highlight;

        return out;
    }

    String GetFileAttachment(PdfDictionary annot) {
        // The icon defaults to "Paperclip"; the display and path names stay empty unless the file
        // specification has an F string.
        String iconName = "Paperclip";
        String displayName = "";
        String filePathName = "";

        int r_highlight = -1;
        int g_highlight = -1;
        int b_highlight = -1;

        float opacity = 1;

        PdfName NAME = annot.getAsName(PdfName.NAME);
        if (null != NAME) iconName = TrimLeftSlash(NAME.toString());
        iconName = token.Process_Unicode_to_Int(iconName);

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_highlight = (int) (255 * color.getAsNumber(0).floatValue());
            g_highlight = (int) (255 * color.getAsNumber(1).floatValue());
            b_highlight = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        // The path is chosen from the display name before EF is checked, so an attachment with no
        // embedded stream still reports a path even though nothing is written there.
        PdfDictionary filespec = annot.getAsDict(PdfName.FS);
        if (filespec != null) {
            PdfString fn = filespec.getAsString(PdfName.F);

            if (fn != null) {
                displayName = fn.toUnicodeString();

                filePathName = GetUniquePathName(displayName);

                PdfDictionary ef = filespec.getAsDict(PdfName.EF);
                if (ef != null) {
                    // The embedded file stream is taken from the F entry of EF, and its decoded
                    // bytes are written to the chosen path.
                    PRStream prs = (PRStream) PdfReader.getPdfObject(ef.get(PdfName.F));

                    if (prs != null) {
                        try {
                            byte[] b = PdfReader.getStreamBytes(prs);
                            FileOutputStream fout = new FileOutputStream(filePathName);
                            fout.write(b);
                            fout.close();
                        } catch (Exception e) {
                            // A failed read or write blanks the path so the record does not name a
                            // file that was not produced.
                            filePathName = "";
                        }
                    }
                }
            }
        }

        // Encoding happens only after the raw path has been used for writing, so the file on disk
        // carries the unencoded name.
        displayName = token.Process_Unicode_to_Int(displayName);
        filePathName = token.Process_Unicode_to_Int(filePathName);

        // The order is color, opacity, icon name, display name, path.
        String out = "" + r_highlight + "," + g_highlight + "," + b_highlight + "," + opacity + "," + iconName + ","
                + displayName + "," + filePathName;

        return out;
    }

    String GetUniquePathName(String displayName) {

        // keep only the file name part so the attachment stays inside the temp folder
        int sep = Math.max(displayName.lastIndexOf('/'), displayName.lastIndexOf('\\'));
        // Everything up to the last slash or backslash is dropped, so "docs\\a.txt" becomes
        // "a.txt"; with no separator, sep is -1 and the whole name is kept.
        String fileName = displayName.substring(sep + 1);

        String filePathName = m_temp_folder + fileName;

        File fullPath = new File(filePathName);

        if (fullPath.exists() == false) {

            return filePathName;

        } else {

            // When the plain name exists, prefixes 1_ through 999_ are tried in order; if all of
            // those exist too, the method falls through and returns an empty path.
            for (int i = 1; i < 1000; ++i) {
                filePathName = m_temp_folder + i + "_" + fileName;
                fullPath = new File(filePathName);

                if (fullPath.exists() == false) {
                    return filePathName;
                }
            }

        }

        return "";
    }

    /**
     * Defaults are opacity 1, print and cap flags 0, colors -1, leader values 0, endpoints 0 and
     * line endings 0. LL and LLE are passed through untransformed, while L is mapped into the
     * crop-relative frame.
     */
    String GetLineArrow(PdfDictionary annot) {
        // P : opacity
        // P : print flag
        // P : cap
        // P : line color
        // P : fill color
        // P : leaderline
        // P : leaderline extension
        // P : point1 point2
        // P : line endings

        float opacity = 1;
        int flagPrint = 0;
        int flagCap = 0;
        int r_linecolor = -1, g_linecolor = -1, b_linecolor = -1;
        int r_fillcolor = -1, g_fillcolor = -1, b_fillcolor = -1;
        float ll = 0, lle = 0;
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        float dx = 0, dy = 0;
        int le0 = 0, le1 = 0;

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber f = annot.getAsNumber(PdfName.F);
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        // Cap is read as a PdfBoolean and compared by its text, so only a true value sets the
        // flag.
        PdfBoolean CAP = annot.getAsBoolean(new PdfName("Cap"));
        if (CAP != null) {
            String cap = CAP.toString();
            if (cap.compareToIgnoreCase("true") == 0) flagCap = 1;
        }

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_linecolor = (int) (255 * color.getAsNumber(0).floatValue());
            g_linecolor = (int) (255 * color.getAsNumber(1).floatValue());
            b_linecolor = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfArray IC = annot.getAsArray(new PdfName("IC"));
        if (IC != null && IC.size() == 3) {
            r_fillcolor = (int) (255 * IC.getAsNumber(0).floatValue());
            g_fillcolor = (int) (255 * IC.getAsNumber(1).floatValue());
            b_fillcolor = (int) (255 * IC.getAsNumber(2).floatValue());
        }

        PdfNumber LL = annot.getAsNumber(new PdfName("LL"));
        if (LL != null) ll = LL.floatValue();

        PdfNumber LLE = annot.getAsNumber(new PdfName("LLE"));
        if (LLE != null) lle = LLE.floatValue();

        PdfArray L = annot.getAsArray(PdfName.L);
        // Without a four-number L array, the endpoints stay at zero and no offsets are applied.
        if (L != null && L.size() == 4) {
            x1 = L.getAsNumber(0).floatValue();
            y1 = L.getAsNumber(1).floatValue();
            x2 = L.getAsNumber(2).floatValue();
            y2 = L.getAsNumber(3).floatValue();

            // This uses the same rotation mapping and crop offsets as GetBoxString, so line
            // endpoints share the box's coordinate space.
            float t1 = x1, t2 = x2;
            // t1 and t2 keep the original x values because the 90 and 270 branches overwrite x
            // before assigning y.
            if (m_RotatePage == 0) {
                y1 = m_PageBox.getHeight() - y1;
                y2 = m_PageBox.getHeight() - y2;

                dx = m_CropBox.left();
                dy = m_PageBox.getHeight() - m_CropBox.top();
            } else if (m_RotatePage == 90) {
                // At 90 degrees the point's x and y simply swap, matching the axis swap in
                // GetBoxString.
                x1 = y1;
                x2 = y2;
                y1 = t1;
                y2 = t2;
                dx = m_CropBox.bottom();
                dy = m_CropBox.left();
            } else if (m_RotatePage == 180) {
                x1 = m_PageBox.getWidth() - x1;
                x2 = m_PageBox.getWidth() - x2;
                dx = m_PageBox.getWidth() - m_CropBox.right();
                dy = m_CropBox.bottom();
            } else if (m_RotatePage == 270) {
                // At 270 degrees, with a 612 by 792 page, a point at 100,700 becomes x 92 and y
                // 512 before offsets.
                x1 = m_PageBox.getHeight() - y1;
                x2 = m_PageBox.getHeight() - y2;
                y1 = m_PageBox.getWidth() - t1;
                y2 = m_PageBox.getWidth() - t2;
                dx = m_PageBox.getHeight() - m_CropBox.top();
                dy = m_PageBox.getWidth() - m_CropBox.right();
            }

            x1 = x1 - dx;
            x2 = x2 - dx;
            y1 = y1 - dy;
            y2 = y2 - dy;
        }

        PdfArray LE = annot.getAsArray(new PdfName("LE"));
        // Only a two-entry LE array is read. If an entry is not a name, getAsName returns null and
        // the resulting exception ends the whole pass through the catch in GetCommentData_for_MFC.
        if (LE != null && LE.size() == 2) {
            le0 = GetLineArrowStyle(TrimLeftSlash(LE.getAsName(0).toString()));
            le1 = GetLineArrowStyle(TrimLeftSlash(LE.getAsName(1).toString()));
        }

        String out = "";
        // The order is opacity, print flag, cap flag, line color, fill color, LL, LLE, both
        // endpoints, then both line-ending codes.
        out = "" + opacity + "," + flagPrint + "," + flagCap + "," + r_linecolor + "," + g_linecolor + "," + b_linecolor
                + "," + r_fillcolor + "," + g_fillcolor + "," + b_fillcolor + "," + ll + "," + lle + "," + x1 + "," + y1 + ","
                + x2 + "," + y2 + "," + le0 + "," + le1;

        return out;
    }

    /**
     * Returns the position in the list below, so "ClosedArrow" gives 2 and "Slash" gives 9.
     * Matching ignores case, and an unknown name returns 0, the same as "None".
     */
    int GetLineArrowStyle(String cs) {
        String[] csEnds = { "None", "OpenArrow", "ClosedArrow", "Square", "Circle", "Diamond", "Butt", "ROpenArrow",
                "RClosedArrow", "Slash" };

        for (int i = 0; i < csEnds.length; ++i)
            if (cs.compareToIgnoreCase(csEnds[i]) == 0) return i;

        return 0;
    }

    String GetRectCirc(PdfDictionary annot) {
        // P : border color
        // P : fill color
        // P : opacity
        // P : print flag

        int r_border = -1, g_border = -1, b_border = -1;
        // Border color comes from C and fill color from IC; both use -1 channels when missing or
        // not RGB.
        int r_fillcolor = -1, g_fillcolor = -1, b_fillcolor = -1;
        float opacity = 1;
        int flagPrint = 0;

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_border = (int) (255 * color.getAsNumber(0).floatValue());
            g_border = (int) (255 * color.getAsNumber(1).floatValue());
            b_border = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfArray IC = annot.getAsArray(new PdfName("IC"));
        if (IC != null && IC.size() == 3) {
            r_fillcolor = (int) (255 * IC.getAsNumber(0).floatValue());
            g_fillcolor = (int) (255 * IC.getAsNumber(1).floatValue());
            b_fillcolor = (int) (255 * IC.getAsNumber(2).floatValue());
        }

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber f = annot.getAsNumber(PdfName.F);
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        // The order is border color, fill color, opacity, print flag.
        String out = "" + r_border + "," + g_border + "," + b_border + "," + r_fillcolor + "," + g_fillcolor + "," + b_fillcolor
                + "," + opacity + "," + flagPrint;
        return out;
    }

    /**
     * The ink list is written as the stroke count, then each stroke's count of numbers (not
     * points), then every mapped value flattened. Two strokes of four and six numbers give
     * "2,4,6," followed by ten values, each with a trailing comma, so the record ends in a comma.
     */
    String GetInk(PdfDictionary annot) {
        int r_border = -1, g_border = -1, b_border = -1;
        float opacity = 1;
        int flagPrint = 0;

        String inklist = "";

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_border = (int) (255 * color.getAsNumber(0).floatValue());
            g_border = (int) (255 * color.getAsNumber(1).floatValue());
            b_border = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber f = annot.getAsNumber(PdfName.F);
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        PdfArray INKLIST = annot.getAsArray(PdfName.INKLIST);
        if (null != INKLIST) {

            // mainSize counts every entry, but entries that are not arrays add no count and no
            // points.
            int mainSize = INKLIST.size();
            String csSmallCounts = "";
            String csPoints = "";

            for (int idx = 0; idx < mainSize; ++idx) {
                PdfArray inkIdx = INKLIST.getAsArray(idx);

                if (null != inkIdx) {
                    int smallSize = inkIdx.size();
                    csSmallCounts = csSmallCounts + smallSize + ",";

                    float xp = 0, yp = 0;
                    float dx = 0, dy = 0;

                    for (int i = 0; i < smallSize; ++i) {
                        // This test holds for even i, so even positions are x values and odd
                        // positions are y values: i 0 gives 0 == 0, while i 1 gives 0 == 1.
                        if (i / 2 == (i + 1) / 2) {
                            xp = inkIdx.getAsNumber(i).floatValue();

                            // The offsets are recomputed for every value. They repeat
                            // GetBoxString's table, so a change there must be mirrored here and in
                            // GetLineArrow and GetPolyLine. At 90 and 270 degrees x comes from the
                            // point's y, the next value.
                            if (m_RotatePage == 0) dx = m_CropBox.left();
                            else if (m_RotatePage == 90) {
                                // At 90 degrees x is taken from the point's y value, the number
                                // after the current position.
                                xp = inkIdx.getAsNumber(i + 1).floatValue();
                                dx = m_CropBox.bottom();
                            } else if (m_RotatePage == 180) {
                                xp = m_PageBox.getWidth() - xp;
                                dx = m_PageBox.getWidth() - m_CropBox.right();
                            } else if (m_RotatePage == 270) {
                                // At 270 degrees, x is the page height minus the point's y value.
                                xp = m_PageBox.getHeight() - inkIdx.getAsNumber(i + 1).floatValue();
                                dx = m_PageBox.getHeight() - m_CropBox.top();
                            }

                            xp = xp - dx;
                            csPoints = csPoints + xp + ",";
                        } else {
                            yp = inkIdx.getAsNumber(i).floatValue();

                            // At 90 and 270 degrees y comes from the point's x, the value before.
                            if (m_RotatePage == 0) {
                                // At rotation 0 y is flipped from bottom-up to top-down before the
                                // crop offset is removed.
                                yp = m_PageBox.getHeight() - yp;
                                dy = m_PageBox.getHeight() - m_CropBox.top();
                            } else if (m_RotatePage == 90) {
                                // At 90 degrees y is the point's x value, the number before the
                                // current position.
                                yp = inkIdx.getAsNumber(i - 1).floatValue();
                                dy = m_CropBox.left();
                            } else if (m_RotatePage == 180) dy = m_CropBox.bottom();
                            else if (m_RotatePage == 270) {
                                // At 270 degrees, y is the page width minus the point's x value.
                                yp = m_PageBox.getWidth() - inkIdx.getAsNumber(i - 1).floatValue();
                                dy = m_PageBox.getWidth() - m_CropBox.right();
                            }

                            yp = yp - dy;
                            csPoints = csPoints + yp + ",";
                        }
                    }

                }
            }

            // Stroke sizes come before all points, so a reader needs the sizes to split the
            // flattened values back into strokes.
            inklist = "" + mainSize + "," + csSmallCounts + csPoints;
        }

        String out = "" + r_border + "," + g_border + "," + b_border + "," + opacity + "," + flagPrint + "," + inklist;
        return out;
    }

    String GetPolyLine(PdfDictionary annot, String subtype, int cloudFlag) {
        // P : border color
        // P : fill color
        // P : opacity
        // P : print flag
        // P : line endings
        // P : flagClose
        // P : cloud intensity
        // P : vertlist

        int r_border = -1, g_border = -1, b_border = -1;
        // Defaults are colors -1, opacity 1, print flag 0, line endings 0 and cloud intensity 0.
        int r_fillcolor = -1, g_fillcolor = -1, b_fillcolor = -1;

        float opacity = 1;
        int flagPrint = 0;
        int le0 = 0, le1 = 0;
        int flagClose = 0;
        float cloudIntensity = 0;

        String vertlist = "";

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_border = (int) (255 * color.getAsNumber(0).floatValue());
            g_border = (int) (255 * color.getAsNumber(1).floatValue());
            b_border = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfArray IC = annot.getAsArray(new PdfName("IC"));
        if (IC != null && IC.size() == 3) {
            r_fillcolor = (int) (255 * IC.getAsNumber(0).floatValue());
            g_fillcolor = (int) (255 * IC.getAsNumber(1).floatValue());
            b_fillcolor = (int) (255 * IC.getAsNumber(2).floatValue());
        }

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber f = annot.getAsNumber(PdfName.F);
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        PdfArray LE = annot.getAsArray(new PdfName("LE"));
        if (LE != null && LE.size() == 2) {
            le0 = GetLineArrowStyle(TrimLeftSlash(LE.getAsName(0).toString()));
            le1 = GetLineArrowStyle(TrimLeftSlash(LE.getAsName(1).toString()));
        }

        // A PolyLine is reported open (0) and anything else, meaning Polygon here, closed (1).
        if (subtype.compareToIgnoreCase("PolyLine") == 0) flagClose = 0;
        else flagClose = 1;

        if (cloudFlag == 1) {
            cloudIntensity = 2;

            PdfDictionary be = annot.getAsDict(new PdfName("BE"));
            if (be != null) {
                PdfNumber I = be.getAsNumber(PdfName.I);
                if (I != null) cloudIntensity = I.floatValue();
            }
        }

        float x1 = 0, y1 = 0;
        float dx = 0, dy = 0;

        PdfArray VERTLIST = annot.getAsArray(new PdfName("Vertices"));
        if (VERTLIST != null) {
            // Vertices holds x,y pairs, so an odd trailing value is ignored. Three vertices give
            // "3" followed by six mapped values.
            int N = VERTLIST.size() / 2;
            vertlist = vertlist + N;
            for (int i = 0; i < N; ++i) {
                x1 = VERTLIST.getAsNumber(i * 2).floatValue();
                y1 = VERTLIST.getAsNumber(i * 2 + 1).floatValue();

                // t1 keeps the original x because the 90 and 270 branches overwrite x before
                // computing y.
                float t1 = x1;
                if (m_RotatePage == 0) {
                    y1 = m_PageBox.getHeight() - y1;

                    dx = m_CropBox.left();
                    dy = m_PageBox.getHeight() - m_CropBox.top();
                } else if (m_RotatePage == 90) {
                    x1 = y1;
                    y1 = t1;
                    dx = m_CropBox.bottom();
                    dy = m_CropBox.left();
                } else if (m_RotatePage == 180) {
                    x1 = m_PageBox.getWidth() - x1;
                    dx = m_PageBox.getWidth() - m_CropBox.right();
                    dy = m_CropBox.bottom();
                } else if (m_RotatePage == 270) {
                    x1 = m_PageBox.getHeight() - y1;
                    y1 = m_PageBox.getWidth() - t1;
                    dx = m_PageBox.getHeight() - m_CropBox.top();
                    dy = m_PageBox.getWidth() - m_CropBox.right();
                }

                x1 = x1 - dx;
                y1 = y1 - dy;

                vertlist = vertlist + "," + x1 + "," + y1;
            }
        }

        // The order is border color, opacity, print flag, fill color, line endings, close flag,
        // cloud intensity, then the vertex list. With no Vertices array, the list is empty and the
        // record ends in a comma.
        String out = "" + r_border + "," + g_border + "," + b_border + "," + opacity + "," + flagPrint + ","
                + r_fillcolor + "," + g_fillcolor + "," + b_fillcolor + "," + le0 + "," + le1 + "," + flagClose + ","
                + cloudIntensity + "," + vertlist;

        return out;
    }

    String GetStamp(PdfDictionary annot) {
        // P : stamp type
        // P : stamp color
        // P : print flag
        // P : opacity
        // P : rotate

        int indexType = -1;
        // The type stays -1 when the stamp has no Name or a name not in STAMPS; colors default to
        // -1, opacity to 1 and rotation to 0.
        int r_note = -1, g_note = -1, b_note = -1;
        int flagPrint = 0;
        float opacity = 1;
        float rotate = 0;

        PdfName NAME = annot.getAsName(PdfName.NAME);
        if (NAME != null) {
            String stampName = TrimLeftSlash(NAME.toString());

            // An unmatched or missing name leaves indexType at -1.
            for (int i = 0; i < STAMPS.length; ++i)
                if (stampName.compareToIgnoreCase(STAMPS[i]) == 0) {
                    indexType = i;
                    break;
                }

        }

        PdfArray color = annot.getAsArray(PdfName.C);
        if (color != null && color.size() == 3) {
            r_note = (int) (255 * color.getAsNumber(0).floatValue());
            g_note = (int) (255 * color.getAsNumber(1).floatValue());
            b_note = (int) (255 * color.getAsNumber(2).floatValue());
        }

        PdfNumber f = annot.getAsNumber(PdfName.F);
        if (f != null && (f.intValue() & PdfAnnotation.FLAGS_PRINT) != 0) flagPrint = 1;

        PdfNumber op = annot.getAsNumber(PdfName.CA);
        if (op != null) opacity = op.floatValue();

        PdfNumber rot = annot.getAsNumber(PdfName.ROTATE);
        // Rotation is kept as a float, so it prints as "90.0" here, while GetFreeText prints "90".
        if (rot != null) rotate = rot.floatValue();

        // The order is stamp type, color, print flag, opacity, rotation.
        String out = "" + indexType + "," + r_note + "," + g_note + "," + b_note + "," + flagPrint + "," + opacity + ","
                + rotate;
        return out;
    }

    // ----------------------------------------------------------------------------------------------------------------

    String GetBorderSizeStyleString(PdfDictionary annot) {
        // Returns "width,dash". The width is taken from W in the BS dictionary and defaults to 0.
        // A dash string is built only when the style S is D and the D array has at least two
        // entries.
        float borderWidth = 0;
        String csBS = "";

        PdfDictionary bs = annot.getAsDict(PdfName.BS);
        if (bs != null) {

            PdfNumber w = bs.getAsNumber(PdfName.W);
            if (w != null) borderWidth = w.floatValue();

            PdfName s = bs.getAsName(PdfName.S);

            // PdfName.equals returns false for a null argument, so a BS dictionary without S gives
            // no dash string.
            if (PdfName.D.equals(s)) {
                PdfArray bd = bs.getAsArray(PdfName.D);
                if (bd != null) {
                    if (bd.size() >= 2) {
                        // Entries are read in pairs, so an odd trailing entry is dropped. Whole
                        // numbers print without a decimal part and the values are joined with "-",
                        // so [3 2 1.5 2] becomes "3-2-1.5-2".
                        int N = bd.size() / 2;

                        float fValue = 0;
                        int iValue = 0;
                        for (int i = 0; i < N; ++i) {
                            fValue = bd.getAsNumber(2 * i).floatValue();
                            iValue = (int) fValue;
                            if (fValue == iValue) csBS = csBS + iValue;
                            else csBS = csBS + fValue;

                            csBS = csBS + "-";

                            fValue = bd.getAsNumber(2 * i + 1).floatValue();
                            iValue = (int) fValue;
                            if (fValue == iValue) csBS = csBS + iValue;
                            else csBS = csBS + fValue;

                            if (i < N - 1) csBS = csBS + "-";
                        }

                    }
                }
            }
        }

        // Encoded like the other text fields, so the dash string is never written raw, even when
        // empty.
        csBS = token.Process_Unicode_to_Int(csBS);
        return "" + borderWidth + "," + csBS;
    }

}
