/*
 * Builds PDF markup annotations from JavaText items and adds them to a document being changed
 * through a PdfStamper, using the com.lowagie PDF library. Add_Comment picks one builder by
 * textType, and by curve_type for drawn shapes. The builders shift the item's x1, y1, x2, y2 by
 * the page origin held in parentFillPage, then set entries such as title, subject, colour, opacity
 * and print flag. They then add their annotation to page pageIndexNumber + 1. They return "1" on
 * success and "Error Message:" plus the exception text on failure. SetBorderStyle and GetDashArray
 * build the shared border dictionary, parsing dash strings with the parent's token helper after
 * resetting its position field.
 */
package zalnelix;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDashPattern;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

public class FillPage_New_Comment {
    /**
     * Owner that supplies the per-page arrays m_page_ax, m_page_ay and m_page_rotate and the token
     * helper. Every Add_ builder and GetDashArray dereference it, so after the no-argument
     * constructor it is null and those calls throw NullPointerException, which the builders return
     * as an error string.
     */
    FillPage parentFillPage;

    /**
     * Standard stamp icon names written as the /Name of a Stamp annotation. Add_Comment_Stamp
     * indexes this array with border_style when that value is below 17, so border_style 2 gives
     * SHSignHere.
     */
    public String STAMPS[] = {"SHWitness", "SHInitialHere", "SHSignHere", "SHAccepted",
            "SBRejected", "SBApproved", "SBNotApproved", "SBDraft", "SBFinal", "SBCompleted",

            "SBConfidential", "SBForPublicRelease", "SBNotForPublicRelease", "SBForComment",
            "SBVoid", "SBPreliminaryResults", "SBInformationOnly", "#DRevised", "#DReviewed",
            "#DReceived", "#DApproved", "#DConfidential"};


    public FillPage_New_Comment() {
    }

    /**
     * This constructor gives the builders the page geometry and token helper they all read; use it
     * before calling any Add_ method.
     */
    public FillPage_New_Comment(FillPage fillPage) {
        parentFillPage = fillPage;
    }

    /**
     * Chooses the builder from textType: 7 text box, 8 note, 9 popup, 10 file attachment, 11
     * screen, 12 line, 13 square or circle, and 3 or 15 stamp. For type 14, curve_type also
     * decides: 8 ink, 9 polyline or polygon, 10 cloud. Any other combination, including type 14
     * with another curve_type, adds nothing and returns "1".
     */
    public String Add_Comment(PdfStamper stamp, JavaText javaText) {
        if (javaText.textType == 7) // comment textbox
            return Add_Comment_TextBox(stamp, javaText);
        if (javaText.textType == 8) // stick note
            return Add_Comment_StickyNote(stamp, javaText);
        if (javaText.textType == 9)
            return Add_Comment_PopUp(stamp, javaText);
        if (javaText.textType == 10)
            return Add_Comment_FileAttach(stamp, javaText);
        if (javaText.textType == 11)
            return Add_Comment_PlayVideo(stamp, javaText);
        if (javaText.textType == 12)
            return Add_Comment_LineArrow(stamp, javaText);
        if (javaText.textType == 13)
            return Add_Comment_RectCirc(stamp, javaText);
        if (javaText.textType == 14) {
            if (javaText.curve_type == 8)
                return Add_Comment_Pencil(stamp, javaText);
            else if (javaText.curve_type == 9)
                return Add_Comment_Polyline_Polygon(stamp, javaText);
            else if (javaText.curve_type == 10)
                return Add_Comment_Cloud(stamp, javaText);
        } else if (javaText.textType == 15)
            return Add_Comment_Stamp(stamp, javaText);
        else if (javaText.textType == 3) {
            return Add_Comment_Stamp(stamp, javaText);
        }
        return "1";
    }

    /**
     * Builds a FreeText annotation that shows textString in the box. The box's lower-left corner
     * is (x1, y2) and its upper-right corner is (x2, y1), so y1 is expected to be the upper edge.
     */
    public String Add_Comment_TextBox(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            // pageIndexNumber is zero-based: it indexes the parent's page arrays here and becomes
            // pageIndexNumber + 1 for addAnnotation, whose pages start at 1. An index past the
            // arrays throws and is returned as an error string.
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            int pageRotate = parentFillPage.m_page_rotate[index];
            // Item coordinates are relative to the page origin; adding ax and ay moves them into
            // PDF user space, so x1 = 10 on a page with ax = 36 gives 46.
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            // The default appearance: the item's colour and, as the line carries no font, Helvetica 12.
            PdfContentByte cb = PdfAppearance.createAppearance(writer, 0, 0);
            if (javaText.color_border != null)
                cb.setColorFill(javaText.color_border);
            cb.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 12);

            PdfAnnotation af = PdfAnnotation.createFreeText(writer, new Rectangle(ax1, ay2, ax2, ay1),
                    javaText.textString, cb);
            // color_white_out, when present, becomes the annotation's /C colour; color_border went
            // into the default appearance above as the text fill colour.
            if (javaText.color_white_out != null) {
                af.setColor(javaText.color_white_out);
            }
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));

            // arrow_style_begin serves here as a quarter-turn code: 1, 2 and 3 give 90, 180 and
            // 270 degrees, and any other value gives 0. The result is written back into
            // javaText.rotate_deg, so this call changes the item itself.
            javaText.rotate_deg = 0;
            if (javaText.arrow_style_begin == 1)
                javaText.rotate_deg = 90;
            else if (javaText.arrow_style_begin == 2)
                javaText.rotate_deg = 180;
            else if (javaText.arrow_style_begin == 3)
                javaText.rotate_deg = 270;

            // The text rotation is added to the page's own rotation and reduced once by 360: code
            // 3 (270) on a page rotated 180 gives 450, stored as 90. A sum of 0 leaves /Rotate
            // unset.
            int rot = (int) (javaText.rotate_deg + pageRotate);
            if (rot >= 360)
                rot -= 360;
            if (rot > 0)
                af.setRotate(rot);

            // A read-only item gets its flags set to Print only; for other values no flags are set
            // here.
            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);

            // CA is the constant opacity, 1 minus the transparency: 0.25 gives 0.75, and 0 gives a
            // fully opaque annotation.
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));
            SetBorderStyle(javaText, af);
            // A margin of at least 0.1 adds a border effect /BE with style C (cloudy) and that
            // value as intensity. Smaller values keep the plain border written by SetBorderStyle.
            if (javaText.x_Margin1 >= 0.1f) {
                PdfDictionary BE = new PdfDictionary();
                BE.put(PdfName.S, new PdfName("C"));
                BE.put(PdfName.I, new PdfNumber(javaText.x_Margin1));
                af.put(new PdfName("BE"), BE);
            }
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);

            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Text (note) annotation; its icon and its initial open state come from border_style
     * and form_op_readonly.
     */
    public String Add_Comment_StickyNote(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            // The note is created open only when form_op_readonly is nonzero; 0 creates it closed.
            boolean openFlag = true;
            if (javaText.form_op_readonly == 0)
                openFlag = false;
            // border_style picks one of nine icon names for values 0 to 8; any other value keeps
            // "Note".
            String csIcon = "Note";
            if (javaText.border_style == 0)
                csIcon = "Note";
            else if (javaText.border_style == 1)
                csIcon = "Comment";
            else if (javaText.border_style == 2)
                csIcon = "Key";
            else if (javaText.border_style == 3)
                csIcon = "Help";
            else if (javaText.border_style == 4)
                csIcon = "NewParagraph";
            else if (javaText.border_style == 5)
                csIcon = "Paragraph";
            else if (javaText.border_style == 6)
                csIcon = "Insert";
            else if (javaText.border_style == 7)
                csIcon = "Cross";
            else if (javaText.border_style == 8)
                csIcon = "Circle";

            // createText takes title, contents, open state and icon name in that order, so
            // form_name becomes the note's title and textString its text.
            PdfAnnotation af = PdfAnnotation.createText(writer, new Rectangle(ax1, ay2, ax2, ay1),
                    javaText.form_name, javaText.textString, openFlag, csIcon);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.color_border != null) {
                af.setColor(javaText.color_border);
            }
            // Opacity is 1 minus color_highlight_trans, as for the text box; a note has no border
            // dictionary.
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Popup annotation holding textString. It is always created open, and no parent
     * annotation is linked to it here.
     */
    public String Add_Comment_PopUp(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            PdfAnnotation af = PdfAnnotation.createPopup(writer, new Rectangle(ax1, ay2, ax2, ay1),
                    javaText.textString, true);
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0) {
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            }
            if (javaText.color_border != null) {
                af.setColor(javaText.color_border);
            }
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a FileAttachment annotation whose file path, display name and contents all come from
     * a single colon-separated textString.
     */
    public String Add_Comment_FileAttach(PdfStamper stamp, JavaText javaText) {
        try {

            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            // Token_Colon reads javaText.textString from the helper's posColon, so resetting it to
            // 0 starts at the beginning of the string. The three calls are taken in the order
            // path, display name, contents.
            parentFillPage.token.posColon = 0;
            String csFilePathName = parentFillPage.token.Token_Colon(javaText.textString);
            String csDisplayName = parentFillPage.token.Token_Colon(javaText.textString);
            String csContents = parentFillPage.token.Token_Colon(javaText.textString);

            csFilePathName = parentFillPage.token.Process_Int_to_Unicode(csFilePathName);
            csDisplayName = parentFillPage.token.Process_Int_to_Unicode(csDisplayName);
            csContents = parentFillPage.token.Process_Int_to_Unicode(csContents);
            PdfWriter writer = stamp.getWriter();
            // With null file bytes, the library reads and embeds the file named by csFilePathName
            // and lists it under csDisplayName. A missing file raises an exception that is
            // returned as an error string.
            PdfAnnotation af = PdfAnnotation.createFileAttachment(writer, new Rectangle(ax1, ay2, ax2, ay1), csContents,
                    null, csFilePathName, csDisplayName);
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0) {
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            }
            if (javaText.color_border != null) {
                af.setColor(javaText.color_border);
            }

            // border_style chooses the icon: 1 Graph, 2 PushPin, 3 Tag, and any other value
            // Paperclip.
            String csIcon = "Paperclip";
            if (javaText.border_style == 1)
                csIcon = "Graph";
            else if (javaText.border_style == 2)
                csIcon = "PushPin";
            else if (javaText.border_style == 3)
                csIcon = "Tag";
            af.put(new PdfName("Name"), new PdfName(csIcon));
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));
            // setPage records the target page in the annotation's /P entry, in addition to placing
            // the annotation on that page.
            af.setPage(javaText.pageIndexNumber + 1);
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);

            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Screen annotation that plays a clip from a URL, an external file or an embedded
     * file. It can also draw a frame around the box directly into the page content.
     */
    public String Add_Comment_PlayVideo(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;

            PdfWriter writer = stamp.getWriter();
            // The page's over-content receives the optional frame, so that frame becomes page
            // content and not part of the screen annotation.
            PdfContentByte cb = stamp.getOverContent(javaText.pageIndexNumber + 1);

            boolean openFlag = true;
            if (javaText.form_op_readonly == 0)
                openFlag = false;

            // textString holds a five-character source code, one separator character, then the
            // path or address: "FILE0:clip.avi" gives type FILE0 and content clip.avi. Strings
            // shorter than six characters throw and are returned as an error string.
            String csType = javaText.textString.substring(0, 5);
            String csContent = javaText.textString.substring(6);

            // Codes are compared ignoring case. URL00 refers to a URL, FILE0 to an external file,
            // and FILE1 embeds the file read from the path under form_name. An unknown code leaves
            // fs null, so no screen annotation is added, but the frame below is still drawn.
            PdfFileSpecification fs = null;
            if (csType.compareToIgnoreCase("URL00") == 0) {
                fs = PdfFileSpecification.url(writer, csContent);
            } else if (csType.compareToIgnoreCase("FILE0") == 0) {
                fs = PdfFileSpecification.fileExtern(writer, csContent);
            } else if (csType.compareToIgnoreCase("FILE1") == 0) {
                fs = PdfFileSpecification.fileEmbedded(writer, csContent, javaText.form_name, null);
            }

            if (fs != null) {
                // createScreen takes a clip title, a file specification, a MIME type and a
                // play-on-display flag, filled here from form_name, fs, form_tooltip and openFlag.
                PdfAnnotation af = PdfAnnotation.createScreen(writer, new Rectangle(ax1, ay2, ax2, ay1),
                        javaText.form_name, fs, javaText.form_tooltip, openFlag);
                af.setPage(javaText.pageIndexNumber + 1);
                stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            }

            // A positive border_size draws the frame. border_style 0 gives a solid line; any other
            // value gives a dash of x_Margin1 on and x_Margin2 off, starting at phase 0. Both
            // cases use butt caps.
            if (javaText.border_size > 0) // draw the border box
            {
                cb.setLineWidth(javaText.border_size);// set the line width
                if (javaText.border_style == 0) // solid line
                {
                    cb.setLineDash(0.0f);
                    cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
                } else {
                    cb.setLineDash(javaText.x_Margin1, javaText.x_Margin2, 0.0f);// set
                    // dash
                    cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
                }

                if (javaText.color_border != null)
                    cb.setColorStroke(javaText.color_border);// set the line
                // color
                cb.rectangle(ax1, ay2, ax2 - ax1, ay1 - ay2);

                // The stroke uses the width, dash and colour set above. The rectangle starts at
                // (ax1, ay2) with width ax2 - ax1 and height ay1 - ay2, so x from 10 to 110 with
                // y1 = 200 and y2 = 150 frames a 100 by 50 box at (10, 150).
                cb.stroke();
            }

            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Line annotation from (x1, y1) to (x2, y2), with optional caption, leader line, end
     * styles and interior colour.
     */
    public String Add_Comment_LineArrow(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            // The same two shifted points serve as the line's end points and as the corners of its
            // rectangle, with y2 as the lower edge.
            PdfAnnotation af = PdfAnnotation.createLine(writer, new Rectangle(ax1, ay2, ax2, ay1), javaText.textString,
                    ax1, ay1, ax2, ay2);

            if (javaText.color_border != null)
                af.setColor(javaText.color_border);
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);
            // Opacity is 1 minus color_highlight_trans; a transparency of 0.2 gives 0.8.
            float opacity = 1 - javaText.color_highlight_trans;
            af.put(new PdfName("CA"), new PdfNumber(opacity));
            SetBorderStyle(javaText, af);
            // form_visible serves as the caption switch: 1 sets /Cap true so the contents are
            // shown with the line, and any other value leaves /Cap unset.
            if (javaText.form_visible == 1) {
                PdfBoolean bl = new PdfBoolean(true);
                af.put(new PdfName("Cap"), bl);
            }

            // add the Leader Line
            if (javaText.y_Margin1 != 0) {
                // y_Margin1 is written as the leader line length /LL whenever it is nonzero, so
                // negative lengths are kept. The leader line extension /LLE below is written only
                // when y_Margin2 is positive.
                PdfNumber num = new PdfNumber(javaText.y_Margin1);
                af.put(new PdfName("LL"), num);
            }
            if (javaText.y_Margin2 > 0) {
                PdfNumber num = new PdfNumber(javaText.y_Margin2);
                af.put(new PdfName("LLE"), num);
            }

            // When either end has a style, both ends are written as names picked from csEnds by
            // index: begin 0 and end 2 give [/None /ClosedArrow]. An index outside 0 to 9 throws
            // and is returned as an error string.
            if (javaText.arrow_style_begin > 0 || javaText.arrow_style_end > 0) {
                String csEnds[] = {"None", "OpenArrow", "ClosedArrow", "Square", "Circle", "Diamond", "Butt",
                        "ROpenArrow", "RClosedArrow", "Slash"};
                PdfArray lineEndingStyles = new PdfArray();
                lineEndingStyles.add(new PdfName(csEnds[javaText.arrow_style_begin]));
                lineEndingStyles.add(new PdfName(csEnds[javaText.arrow_style_end]));
                af.put(new PdfName("LE"), lineEndingStyles);
            }

            if (javaText.color_white_out != null) {
                // getColorComponents fills the three colour components, each 0 to 1 and without
                // alpha; they become the interior colour /IC used to fill closed line endings.
                float rgb[] = {0, 0, 0};
                javaText.color_white_out.getColorComponents(rgb);
                af.put(new PdfName("IC"), new PdfArray(rgb));// set inner color
            }
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);

            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Square or Circle annotation with border colour, interior fill from color_white_out,
     * and the shared title, subject, flag, opacity and border entries.
     */
    public String Add_Comment_RectCirc(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            boolean rectFlag = true;
            // form_visible serves as the shape switch: 1 gives a circle, and any other value gives
            // a square.
            if (javaText.form_visible == 1)
                rectFlag = false;
            PdfAnnotation af = PdfAnnotation.createSquareCircle(writer, new Rectangle(ax1, ay2, ax2, ay1),
                    javaText.textString, rectFlag);
            if (javaText.color_border != null) {
                af.setColor(javaText.color_border);
            }
            if (javaText.color_white_out != null) {
                float rgb[] = {0, 0, 0};
                javaText.color_white_out.getColorComponents(rgb);
                af.put(new PdfName("IC"), new PdfArray(rgb));// set inner color
            }
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));

            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);

            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));

            SetBorderStyle(javaText, af);
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds an Ink annotation from the item's point list, which holds several strokes stored one
     * after another.
     */
    public String Add_Comment_Pencil(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            // First pass: curve_flags marks the last point of each stroke with -1, and counting
            // those marks sizes the outer array.
            int cnt = javaText.curve_points_count;
            int cntCurves = 0;
            for (int i = 0; i < cnt; i++) {
                if (javaText.curve_flags[i] == -1)
                    cntCurves++;
            }

            float InkLists[][] = new float[cntCurves][];
            int cntIndex = -1, begin = 0, end = 0;
            // Second pass: each run from begin to end is copied into its own array of x, y pairs
            // shifted by the page origin. Flags [0, 0, -1, 0, -1] give two strokes of 3 and 2
            // points (6 and 4 floats). Points after the last -1 belong to no stroke and are
            // dropped.
            for (int i = 0; i < cnt; i++) {
                if (javaText.curve_flags[i] == -1) {
                    end = i;
                    cntIndex++;
                    InkLists[cntIndex] = new float[(end - begin + 1) * 2];
                    for (int j = 0; j < end - begin + 1; j++) {
                        InkLists[cntIndex][j * 2] = javaText.curve_points_X[begin + j] + ax;
                        InkLists[cntIndex][j * 2 + 1] = javaText.curve_points_Y[begin + j] + ay;
                    }
                    begin = i + 1;
                    end = i + 1;
                }
            }

            // The annotation's rectangle comes from x1, x2, y1 and y2, not from the stroke points.
            PdfAnnotation af = PdfAnnotation.createInk(writer, new Rectangle(ax1, ay2, ax2, ay1), javaText.textString,
                    InkLists);
            if (javaText.color_border != null)
                af.setColor(javaText.color_border);
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);
            // The ink, polyline/polygon and cloud builders take their opacity from color_trans,
            // not from color_highlight_trans like the other builders.
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_trans));
            SetBorderStyle(javaText, af);

            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);

            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds an open PolyLine or a closed Polygon annotation from the item's points, with optional
     * line endings and interior colour.
     */
    public String Add_Comment_Polyline_Polygon(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            int cnt = javaText.curve_points_count;

            float curveList[] = null;
            // An open path copies the cnt points as x, y pairs. A closed path appends the first
            // point again, so three points become eight floats that end where they started.
            if (javaText.curve_close_flag == 0) {
                curveList = new float[2 * cnt];
                for (int i = 0; i < cnt; i++) {
                    curveList[i * 2] = javaText.curve_points_X[i] + ax;
                    curveList[i * 2 + 1] = javaText.curve_points_Y[i] + ay;
                }
            } else {
                curveList = new float[2 * cnt + 2];
                for (int i = 0; i < cnt; i++) {
                    curveList[i * 2] = javaText.curve_points_X[i] + ax;
                    curveList[i * 2 + 1] = javaText.curve_points_Y[i] + ay;
                }
                curveList[2 * cnt] = javaText.curve_points_X[0] + ax;
                curveList[2 * cnt + 1] = javaText.curve_points_Y[0] + ay;
            }

            // The subtype is set by hand because the annotation comes from the bare constructor:
            // PolyLine when curve_close_flag is 0, and Polygon otherwise.
            PdfAnnotation af = new PdfAnnotation(writer, new Rectangle(ax1, ay2, ax2, ay1));
            if (javaText.curve_close_flag == 0)
                af.put(PdfName.SUBTYPE, new PdfName("PolyLine"));
            else
                af.put(PdfName.SUBTYPE, new PdfName("Polygon"));

            if (javaText.color_border != null)
                af.setColor(javaText.color_border);

            // Contents is written only for non-empty text, since the bare constructor sets none.
            if (javaText.textString.length() > 0)
                af.put(PdfName.CONTENTS, new PdfString(javaText.textString, "UnicodeBig"));
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_trans));
            SetBorderStyle(javaText, af);
            // PdfArray.add with a float array adds each value as a separate number, giving the
            // flat /Vertices list x0 y0 x1 y1 and so on.
            PdfArray vert_arr = new PdfArray();
            vert_arr.add(curveList);
            af.put(new PdfName("Vertices"), vert_arr);
            // Line endings are written only for an open path, with the same index table and the
            // same rules as the line annotation.
            if (javaText.curve_close_flag == 0)    // polyline,not polygon
            {
                if (javaText.arrow_style_begin > 0 || javaText.arrow_style_end > 0) {
                    String csEnds[] = {"None", "OpenArrow", "ClosedArrow", "Square", "Circle", "Diamond", "Butt",
                            "ROpenArrow", "RClosedArrow", "Slash"};
                    PdfArray lineEndingStyles = new PdfArray();
                    lineEndingStyles.add(new PdfName(csEnds[javaText.arrow_style_begin]));
                    lineEndingStyles.add(new PdfName(csEnds[javaText.arrow_style_end]));
                    af.put(new PdfName("LE"), lineEndingStyles);
                }
            }
            if (javaText.color_white_out != null) {
                float rgb[] = {0, 0, 0};
                javaText.color_white_out.getColorComponents(rgb);
                af.put(new PdfName("IC"), new PdfArray(rgb));// set inner color
            }
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Polygon annotation with the intent /IT PolygonCloud. The path is always closed, and
     * the border always gets a cloudy effect.
     */
    public String Add_Comment_Cloud(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;
            PdfWriter writer = stamp.getWriter();
            int cnt = javaText.curve_points_count;

            float curveList[] = null;
            // The path is always closed by repeating the first point, so cnt points give 2 * cnt +
            // 2 floats.
            curveList = new float[2 * cnt + 2];
            for (int i = 0; i < cnt; i++) {
                curveList[i * 2] = javaText.curve_points_X[i] + ax;
                curveList[i * 2 + 1] = javaText.curve_points_Y[i] + ay;
            }
            curveList[2 * cnt] = javaText.curve_points_X[0] + ax;
            curveList[2 * cnt + 1] = javaText.curve_points_Y[0] + ay;

            PdfAnnotation af = new PdfAnnotation(writer, new Rectangle(ax1, ay2, ax2, ay1));
            af.put(PdfName.SUBTYPE, new PdfName("Polygon"));
            af.put(new PdfName("IT"), new PdfName("PolygonCloud"));

            if (javaText.color_border != null)
                af.setColor(javaText.color_border);

            if (javaText.textString.length() > 0)
                af.put(PdfName.CONTENTS, new PdfString(javaText.textString, "UnicodeBig"));
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_trans));

            // Unlike the other shapes, the border here comes from border_style and not from
            // border_style_str. 0 gives solid; any other value gives dashed, with x_Margin1 on and
            // x_Margin2 off.
            PdfBorderDictionary bd = null;
            if (javaText.border_style == 0) // "solid"
            {
                bd = new PdfBorderDictionary(javaText.border_size, PdfBorderDictionary.STYLE_SOLID);
                af.setBorderStyle(bd);
            } else {
                bd = new PdfBorderDictionary(javaText.border_size, PdfBorderDictionary.STYLE_DASHED,
                        new PdfDashPattern(javaText.x_Margin1, javaText.x_Margin2));
                af.setBorderStyle(bd);
            }

            PdfArray vert_arr = new PdfArray();
            vert_arr.add(curveList);
            af.put(new PdfName("Vertices"), vert_arr);
            // x_Margin1 is also written as the cloud intensity, with no lower limit, so for a
            // dashed cloud the dash length and the intensity are the same number.
            PdfDictionary BE = new PdfDictionary();
            BE.put(PdfName.S, new PdfName("C"));
            BE.put(PdfName.I, new PdfNumber(javaText.x_Margin1));
            af.put(new PdfName("BE"), BE);

            if (javaText.color_white_out != null) {
                float rgb[] = {0, 0, 0};
                javaText.color_white_out.getColorComponents(rgb);
                af.put(new PdfName("IC"), new PdfArray(rgb));// set inner color
            }
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Builds a Stamp annotation, either a standard icon name or, for border_style 17 and up, an
     * appearance drawn from an image file that can be rotated and made transparent. It then adds
     * text, colour, opacity, flags, rotation and dates.
     */
    public String Add_Comment_Stamp(PdfStamper stamp, JavaText javaText) {
        try {
            // use pageIndexNumber to find the page ax,ay;so like get the first
            // page,
            // then get ax,ay same code
            int index = javaText.pageIndexNumber;
            float ax = parentFillPage.m_page_ax[index];
            float ay = parentFillPage.m_page_ay[index];
            float ax1 = javaText.x1 + ax;
            float ay1 = javaText.y1 + ay;
            float ax2 = javaText.x2 + ax;
            float ay2 = javaText.y2 + ay;

            // With a rotation, the box is replaced by the axis-aligned bounds of the box turned
            // about its centre. Each corner lies at radius from the centre, at angles ang, pi -
            // ang, pi + ang and -ang plus the rotation. A 100 by 50 box turned 90 degrees gives
            // bounds 50 wide and 100 high with the same centre.
            if (javaText.rotate_deg > 0) {
                double xc = (ax1 + ax2) / 2;
                double yc = (ay1 + ay2) / 2;
                double w = ax2 - ax1;
                double h = ay1 - ay2;
                double radius = Math.sqrt(w * w + h * h) / 2;
                // ang is the corner angle seen from the centre; for w = 100 and h = 50 it is about
                // 0.4636 rad, and radius is about 55.9.
                double ang = Math.atan(h / w);
                double rot = (javaText.rotate_deg) / 180.0 * Math.PI;

                float nx1 = (float) (radius * Math.cos(ang + rot) + xc);
                float ny1 = (float) (radius * Math.sin(ang + rot) + yc);

                float nx2 = (float) (radius * Math.cos(Math.PI - ang + rot) + xc);
                float ny2 = (float) (radius * Math.sin(Math.PI - ang + rot) + yc);

                float nx3 = (float) (radius * Math.cos(Math.PI + ang + rot) + xc);
                float ny3 = (float) (radius * Math.sin(Math.PI + ang + rot) + yc);

                float nx4 = (float) (radius * Math.cos(-ang + rot) + xc);
                float ny4 = (float) (radius * Math.sin(-ang + rot) + yc);

                ax1 = Math.min(nx1, nx2);
                ax1 = Math.min(ax1, nx3);
                ax1 = Math.min(ax1, nx4);

                ax2 = Math.max(nx1, nx2);
                ax2 = Math.max(ax2, nx3);
                ax2 = Math.max(ax2, nx4);

                ay2 = Math.min(ny1, ny2);
                ay2 = Math.min(ay2, ny3);
                ay2 = Math.min(ay2, ny4);

                ay1 = Math.max(ny1, ny2);
                ay1 = Math.max(ay1, ny3);
                ay1 = Math.max(ay1, ny4);

            }
            PdfWriter writer = stamp.getWriter();
            PdfAnnotation af = new PdfAnnotation(writer, new Rectangle(ax1, ay2, ax2, ay1));
            af.put(PdfName.SUBTYPE, new PdfName("Stamp"));
            // Values 0 to 16 choose a standard icon name; a negative border_style throws and is
            // returned as an error string.
            if (javaText.border_style < 17)
                af.put(new PdfName("Name"), new PdfName(STAMPS[javaText.border_style]));
            else    // draw original stamp such as image
            {
                // Each stamp loads its own image from the path: an Image shared with other items
                // is written only once and would be turned for them too.
                Image im2 = Image.getInstance(javaText.image_pathname);

                // The plain width and height are the image's unscaled size. They size the form's
                // BBox and the cm matrix that stretches the image's unit square to that size.
                int imageWidth = (int) im2.getPlainWidth();
                int imageHeight = (int) im2.getPlainHeight();
                double rad_rot = Math.PI / 180d * javaText.rotate_deg;
                float sinA = (float) Math.sin(rad_rot);
                float cosA = (float) Math.cos(rad_rot);
                im2.setRotation((float) rad_rot);
                // The image is written once under refIm2, and the form below lists it in its
                // resources under the name Icon.
                PdfIndirectReference refIm2 = writer.getPdfIndirectReference();
                writer.addDirectImageSimple(im2, refIm2);

                // The form content scales the unit square to imageWidth by imageHeight and then
                // draws Icon; a 200 by 80 image gives "200 0 0 80 0 0 cm".
                String st = imageWidth + " 0 0 " + imageHeight + " 0 0 cm\n" + "/Icon Do\n";
                byte b[] = st.getBytes();
                PdfStream myStream = new PdfStream(b);
                myStream.put(PdfName.TYPE, PdfName.XOBJECT);
                myStream.put(PdfName.SUBTYPE, PdfName.FORM);
                myStream.put(PdfName.FORMTYPE, new PdfNumber(1));
                PdfArray basic_arr = new PdfArray();
                // basic_values is the identity matrix. rotate_values rotates by rotate_deg about
                // the form origin, so 90 degrees gives about [0 1 -1 0 0 0].
                float basic_values[] = {1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
                basic_arr.add(basic_values);

                PdfArray rotate_arr = new PdfArray();
                // 6 values passed to array
                float rotate_values[] = {cosA, sinA, -sinA, cosA, 0f, 0f};
                rotate_arr.add(rotate_values);// 6 floats

                // if no mask,directly can set rot;but if transp,the image is
                // rot to X axix firstly,then add the mask

                if (javaText.color_highlight_trans > 0)
                    myStream.put(PdfName.MATRIX, basic_arr);
                else
                    myStream.put(PdfName.MATRIX, rotate_arr);

                // The BBox is the image rectangle in form space, 0 0 width height, and every form
                // in the transparent chain below reuses it.
                PdfArray image_arr = new PdfArray();
                float image_values[] = {0, 0, imageWidth, imageHeight}; // four
                // floats
                image_arr.add(image_values);
                myStream.put(PdfName.BBOX, image_arr);// define bounding for
                // stream
                // add a resources dictionary to the stream
                PdfDictionary resources = new PdfDictionary();
                PdfArray procset = new PdfArray();
                procset.add(PdfName.PDF);
                resources.put(PdfName.PROCSET, procset);
                PdfDictionary icon = new PdfDictionary();
                icon.put(new PdfName("Icon"), refIm2);
                resources.put(PdfName.XOBJECT, icon);
                // The image form is written next; its reference myRef is the appearance unless the
                // transparent branch replaces it.
                myStream.put(PdfName.RESOURCES, resources);
                // adds the stream to the writer
                PdfIndirectReference myRef = writer.addToBody(myStream).getIndirectReference();

                // if transp is used,then add a form
                if (javaText.color_highlight_trans > 0)    // use transp
                {
                    // With transparency, the image form is wrapped in a chain of forms. The
                    // outermost form applies the rotation and an ExtGState with the reduced
                    // opacity; the inner forms carry the identity matrix and nest down to the
                    // image form.
                    String st2 = "/Form Do\n"; // draw the nested form
                    byte b2[] = st2.getBytes();
                    PdfStream myStream2 = new PdfStream(b2);
                    myStream2.put(PdfName.TYPE, PdfName.XOBJECT);
                    myStream2.put(PdfName.SUBTYPE, PdfName.FORM);
                    myStream2.put(PdfName.FORMTYPE, new PdfNumber(1));

                    myStream2.put(PdfName.MATRIX, basic_arr);
                    myStream2.put(PdfName.BBOX, image_arr);// define bounding
                    // for stream
                    // transparency group
                    PdfDictionary group = new PdfDictionary();
                    group.put(PdfName.S, PdfName.TRANSPARENCY);
                    // The /Group with /S /Transparency makes this form's content composite as one
                    // group, so the outer opacity applies to the group's result.
                    myStream2.put(PdfName.GROUP, group);

                    // add a resources dictionary to the stream
                    PdfDictionary resources2 = new PdfDictionary();
                    resources2.put(PdfName.PROCSET, procset);
                    PdfDictionary form2 = new PdfDictionary();
                    form2.put(new PdfName("Form"), myRef);
                    resources2.put(PdfName.XOBJECT, form2);
                    myStream2.put(PdfName.RESOURCES, resources2);
                    // adds the stream to the writer
                    PdfIndirectReference myRef2 = writer.addToBody(myStream2).getIndirectReference();

                    // myStream3 draws the first wrapper through myRef2. It has no group of its own
                    // and shares the content bytes, matrix, BBox and procset array.
                    PdfStream myStream3 = new PdfStream(b2);
                    myStream3.put(PdfName.TYPE, PdfName.XOBJECT);
                    myStream3.put(PdfName.SUBTYPE, PdfName.FORM);
                    myStream3.put(PdfName.FORMTYPE, new PdfNumber(1));
                    myStream3.put(PdfName.MATRIX, basic_arr);
                    myStream3.put(PdfName.BBOX, image_arr);// define bounding
                    // for stream
                    // add a resources dictionary to the stream
                    PdfDictionary resources3 = new PdfDictionary();
                    resources3.put(PdfName.PROCSET, procset);
                    PdfDictionary form3 = new PdfDictionary();
                    form3.put(new PdfName("Form"), myRef2);
                    resources3.put(PdfName.XOBJECT, form3);
                    myStream3.put(PdfName.RESOURCES, resources3);
                    // adds the stream to the writer
                    PdfIndirectReference myRef3 = writer.addToBody(myStream3).getIndirectReference();

                    // addToBody writes a stream when it is called, so myRef2 keeps drawing the
                    // image form. Changing form2 now and writing myStream2 again yields a second
                    // object, myRef4, that draws myStream3. The chain is myRef4 to myRef3 to
                    // myRef2 to myRef.
                    form2.put(new PdfName("Form"), myRef3);
                    resources2.put(PdfName.XOBJECT, form2);
                    myStream2.put(PdfName.RESOURCES, resources2);
                    // adds the stream to the writer
                    PdfIndirectReference myRef4 = writer.addToBody(myStream2).getIndirectReference();

                    // string to draw transparent stamp

                    String st5 = "/R0 gs\n/MWFOForm Do\n";
                    // The outer form selects graphics state R0 and then draws MWFOForm; both names
                    // must match the resource keys set below, where MWFOForm maps to myRef4.
                    byte b5[] = st5.getBytes();
                    PdfStream myStream5 = new PdfStream(b5);
                    myStream5.put(PdfName.TYPE, PdfName.XOBJECT);
                    myStream5.put(PdfName.SUBTYPE, PdfName.FORM);
                    myStream5.put(PdfName.FORMTYPE, new PdfNumber(1));
                    myStream5.put(PdfName.MATRIX, rotate_arr);
                    myStream5.put(PdfName.BBOX, image_arr);

                    PdfDictionary resources5 = new PdfDictionary();
                    resources5.put(PdfName.PROCSET, procset);
                    PdfDictionary form5 = new PdfDictionary();
                    form5.put(new PdfName("MWFOForm"), myRef4);
                    resources5.put(PdfName.XOBJECT, form5);
                    // R0 sets stroke (CA) and fill (ca) opacity to 1 - color_highlight_trans, so
                    // 0.4 gives 0.6. AIS false makes these values act as opacity, not shape.
                    PdfDictionary R0 = new PdfDictionary();
                    R0.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));
                    R0.put(new PdfName("ca"), new PdfNumber(1 - javaText.color_highlight_trans));
                    R0.put(new PdfName("AIS"), new PdfBoolean(false));
                    R0.put(PdfName.TYPE, new PdfName("ExtGState"));
                    PdfDictionary ExtGState = new PdfDictionary();
                    ExtGState.put(new PdfName("R0"), R0);
                    resources5.put(new PdfName("ExtGState"), ExtGState);
                    myStream5.put(PdfName.RESOURCES, resources5);
                    // adds the stream to the writer
                    PdfIndirectReference myRef5 = writer.addToBody(myStream5).getIndirectReference();

                    // The outer form replaces myRef, so the appearance below points at the
                    // rotated, transparent wrapper.
                    myRef = myRef5;
                }

                // The normal appearance /N is whichever form was chosen. The fixed Name and IT
                // entries mark the stamp as an image stamp rather than one of the named icons.
                PdfDictionary ap = new PdfDictionary();
                ap.put(PdfName.N, myRef);

                // add the annotation to the stamp as a property stamp
                af.put(PdfName.AP, ap);
                af.put(new PdfName("Name"), new PdfName("#clipboard"));
                af.put(new PdfName("IT"), new PdfName("StampFromClipboard"));
            }
            // These entries apply to both named and image stamps. The stamp takes its colour from
            // color_stroke, where the other builders use color_border.
            if (javaText.textString.length() > 0)
                af.put(PdfName.CONTENTS, new PdfString(javaText.textString, "UnicodeBig"));
            if (javaText.form_name.length() > 0)
                af.setTitle(javaText.form_name);
            if (javaText.form_tooltip.length() > 0)
                af.put(new PdfName("Subj"), new PdfString(javaText.form_tooltip, "UnicodeBig"));
            if (javaText.color_stroke != null) {
                af.setColor(javaText.color_stroke);
            }
            af.put(new PdfName("CA"), new PdfNumber(1 - javaText.color_highlight_trans));

            if (javaText.form_op_readonly == 1)
                af.setFlags(PdfAnnotation.FLAGS_PRINT);

            // The rotation is also stored as /Rotate on the annotation, alongside the bounds
            // already widened above and, for image stamps, the rotated form matrix.
            if (javaText.rotate_deg > 0) {
                af.put(new PdfName("Rotate"), new PdfNumber(javaText.rotate_deg));
            }
            // A single PdfDate of the current time serves as both the creation date and the
            // modification date /M.
            PdfString date = new PdfDate();
            af.put(PdfName.CREATIONDATE, date);
            af.put(new PdfName("M"), date);
            stamp.addAnnotation(af, javaText.pageIndexNumber + 1);
            return "1";
        } catch (Exception e) {
            return "Error Message:" + e.getMessage();
        }
    }

    /**
     * Parses a dash string into floats with the parent's token helper in two passes. The first
     * pass only counts tokens to size the array; the second converts each token with
     * Float.valueOf. posDash is reset before each pass because the helper keeps its position
     * there, and each loop ends once that position leaves 0 to length - 1. A token that is not a
     * number throws NumberFormatException to the calling builder, which returns it as an error
     * string.
     */
    float[] GetDashArray(String csDash) {
        int cnt = 0;
        parentFillPage.token.posDash = 0;
        while (parentFillPage.token.posDash >= 0 && parentFillPage.token.posDash < csDash.length()) {
            parentFillPage.token.Token_Dash(csDash);
            cnt++;
        }
        float vals[] = new float[cnt];
        int i = 0;
        parentFillPage.token.posDash = 0;
        while (parentFillPage.token.posDash >= 0 && parentFillPage.token.posDash < csDash.length()) {
            String cs = parentFillPage.token.Token_Dash(csDash);
            vals[i] = Float.valueOf(cs).floatValue();
            i++;
        }
        return (vals);
    }

    /**
     * Writes the border style dictionary /BS with width border_size. An empty border_style_str
     * gives the solid style; any other string gives dashed, with the /D array from GetDashArray.
     * The text box, line, square/circle, ink and polyline/polygon builders call it; the cloud
     * builds its border separately.
     */
    void SetBorderStyle(JavaText javaText, PdfAnnotation af) {
        PdfDictionary BS = new PdfDictionary();
        BS.put(PdfName.W, new PdfNumber(javaText.border_size));// line size
        if (javaText.border_style_str.length() == 0)    // solid style
            BS.put(PdfName.S, PdfName.S);    // Style Solid
        else {
            BS.put(PdfName.S, PdfName.D); // Style Dashed;need add dash
            BS.put(PdfName.D, new PdfArray(GetDashArray(javaText.border_style_str)));    // must convert
            // "3 2 1 2"
        }
        af.put(PdfName.BS, BS);
    }
}
