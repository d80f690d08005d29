/*
 * Builds and draws one of two result views. The constructor loads the art and composes plain and
 * highlighted 19-pixel row strips. It also formats up to five SessionClock entries, and their
 * total, into label and score strings, and picks the roster page. On message 8196, handleMessage
 * draws the roster page when Fishing.gameMode is 2 and the catch log otherwise. Each score is
 * shown as two numbers, value >> 4 and the low four bits, with a label string after each.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*** Results panel.  When Fishing.gameMode is 2 it shows one page of the
     sorted roster with the current entry highlighted; otherwise it lists
     the day's recorded entries followed by their total. ***/
public final class ResultsPanel extends Layer {

    /*** The most rows shown on a single page of the roster view. ***/
    private static final int ROWS_PER_PAGE = 10;

    // art and fonts behind every row of the panel
    public Image panelImage;
    public Image rowEdge, rowFill;
    public Image highlightEdge, highlightFill, highlightEnd;
    public Image rowEnd;
    public BitmapFont headerFont, bodyFont;

    /*** Tile index taken from the campaign mode when Fishing.gameMode is 2,
         1 otherwise. ***/
    public int seasonTile;

    /*** Sorted roster entries, shown in the paged roster view. ***/
    public DayResult[] dayResults = GameState2.sortByScore(GameState2.getInstance().entries);
    /*** Roster page shown, counted from 1. ***/
    public int pageStart;

    // formatted captions for the standard-mode catch log
    public String[] entryLabels;
    public String[] scoreColumns;
    /*** Number of standard-mode catch entries filled in. ***/
    public int filledEntries;
    /*** Pre-formatted total score line for standard mode. ***/
    public String totalScoreText;

    /*** Builds the row images, formats the day's entries and their total,
         and picks the roster page that holds the current entry. ***/
    public ResultsPanel() {
        // The panel starts 8 pixels down; its height removes those 8 pixels plus 18 more from the
        // usable height.
        setPosition(0, 8);
        setSize(kor.getScreenWidth() - 0, kor.getUsableHeight() - 18 - 8);
        setContent(1, null);

        // In roster mode, GameState2 mode 0 gives tile 4, mode 1 gives 2 and mode 2 gives 1; any
        // other mode leaves seasonTile at 0.
        if (Fishing.gameMode == 2) {
            switch (GameState2.getInstance().mode) {
            case 0:
                seasonTile = 4;
                break;
            case 1:
                seasonTile = 2;
                break;
            case 2:
                seasonTile = 1;
                break;
            default:
                break;
            }
        }
        else {
            seasonTile = 1;
        }

        headerFont = BitmapFont.getFont("defaultfont");
        bodyFont = BitmapFont.getFont("blackfont");

        // All images are built in this one block; an IOException ends it there, and any image not
        // yet assigned stays null.
        try {
            panelImage = Image.createImage("/pop4.png");
            rowEdge = Image.createImage("/pop3.png");
            rowFill = Image.createImage(107, 19);
            // The segment is a 20-pixel slice of pop3 starting at its column 30, made by drawing
            // the image shifted 30 pixels left.
            Image segment = Image.createImage(20, 19);
            Graphics g = segment.getGraphics();
            g.drawImage(rowEdge, -30, 0, Graphics.LEFT | Graphics.TOP);
            g = rowFill.getGraphics();
            g.setClip(0, 0, 30, 19);
            g.drawImage(rowEdge, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, rowFill.getWidth(), rowFill.getHeight());
            // Segments tiled at x 0, 20, ..., 100 cover the whole 107-pixel strip; the last tile
            // is cut at column 107.
            for (int x = 0; x < rowFill.getWidth(); x += 20)
                g.drawImage(segment, x, 0, Graphics.LEFT | Graphics.TOP);
            // rowEnd takes segments at x 66, 46, 26 and 6, then at 0. pop3 is then placed so that
            // its right edge would fall at x 93; any columns past 86 lie outside the image.
            rowEnd = Image.createImage(86, 19);
            g = rowEnd.getGraphics();
            for (int x = 66; x > 0; x -= 20)
                g.drawImage(segment, x, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(segment, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rowEdge, 93 - rowEdge.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
            // The highlighted strips are composed the same way from pop5.png.
            highlightEdge = Image.createImage("/pop5.png");
            highlightFill = Image.createImage(107, 19);
            segment = Image.createImage(20, 19);
            g = segment.getGraphics();
            g.drawImage(highlightEdge, -30, 0, Graphics.LEFT | Graphics.TOP);
            g = highlightFill.getGraphics();
            g.setClip(0, 0, 30, 19);
            g.drawImage(highlightEdge, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, highlightFill.getWidth(), highlightFill.getHeight());
            for (int x = 0; x < highlightFill.getWidth(); x += 20)
                g.drawImage(segment, x, 0, Graphics.LEFT | Graphics.TOP);
            highlightEnd = Image.createImage(86, 19);
            g = highlightEnd.getGraphics();
            for (int x = 66; x > 0; x -= 20)
                g.drawImage(segment, x, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(segment, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(highlightEdge, 93 - highlightEdge.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
        catch (IOException e) {}

        filledEntries = 0;
        entryLabels = new String[5];
        scoreColumns = new String[5];
        SessionClock clock = SessionClock.getInstance();
        int total = 0;

        // A slot with id 4096 takes label 62, and any other id except -1 takes label 83.
        for (int i = 0; i < 5; i++) {
            if (clock.entryIds[i] != -1) {
                if (clock.entryIds[i] == 4096)
                    entryLabels[i] = kor.getString(62);
                else
                    entryLabels[i] = kor.getString(83);
            }

            StringBuffer line = new StringBuffer("");
            // paint reads only slots 0..filledEntries-1, which depends on the filled scores coming
            // first; SessionClock.addEntry fills the slots from 0 upward.
            if (clock.entryScores[i] != -1) {
                filledEntries++;
                total += clock.entryScores[i];
                // For example, a score of 37 gives 37 >> 4 = 2 and 37 & 0xF = 5, which formats as
                // "2 <84> 5 <85>". A high part of exactly 1 uses string 188 instead of 84.
                int remainder = clock.entryScores[i] & 0xF;
                int quotient = clock.entryScores[i] >> 4;
                line.append(quotient);
                line.append(' ');
                if (quotient == 1)
                    line.append(kor.getString(188));
                else
                    line.append(kor.getString(84));
                line.append(' ');
                line.append(remainder);
                line.append(' ');
                line.append(kor.getString(85));
                scoreColumns[i] = line.toString();
            }
        }

        // Formatted even when no entries are filled; a total of 0 gives "0 <84> 0 <85>".
        StringBuffer totalLine = new StringBuffer("");
        int remainder = total & 0xF;
        int quotient = total >> 4;
        totalLine.append(quotient);
        totalLine.append(' ');
        if (quotient == 1)
            totalLine.append(kor.getString(188));
        else
            totalLine.append(kor.getString(84));
        totalLine.append(' ');
        totalLine.append(remainder);
        totalLine.append(' ');
        totalLine.append(kor.getString(85));
        totalScoreText = totalLine.toString();

        // Picks the page holding roster index activeCount - 1: an activeCount of 23 gives 22 / 10
        // + 1 = 3, covering rows 20..29, and an activeCount of 10 gives page 1.
        if (Fishing.gameMode == 2)
            pageStart = (GameState2.activeCount - 1) / ROWS_PER_PAGE + 1;
        else
            pageStart = 1;
    }

    /*** Draws the results: the paged roster when Fishing.gameMode is 2,
         otherwise the catch log with its total score. ***/
    public final boolean handleMessage(int msg, int param, Object data) {
        switch(msg) {
        case 8196:
            if (Fishing.gameMode == 2)
                drawRanked((Graphics) data);
            else
                paint((Graphics) data);
            return true;
        default:
            return false;
        }
    }

    private void drawRanked(Graphics g) {
        int yOffset = 0;
        // With 23 results on page 3, first is 20 and pageEnd is capped at 23. If first is past the
        // end of the results, pageEnd falls below first and no rows are drawn.
        int first = ROWS_PER_PAGE * (pageStart - 1);
        int pageEnd = first + ROWS_PER_PAGE;
        if (dayResults.length - first < ROWS_PER_PAGE)
            pageEnd = first + (dayResults.length - first);

        g.drawImage(panelImage, 0 + 0, yOffset, Graphics.LEFT | Graphics.TOP);
        headerFont.drawString(g, 101, yOffset + 3, kor.getString(86));
        // Only the roster view draws the second header string, 87, at (171, 31).
        headerFont.drawString(g, 171, yOffset + 31, kor.getString(87));
        yOffset = yOffset + (panelImage.getHeight() + 10);
        int rowHeight = rowFill.getHeight();
        String rankPrefix = " ";
        // The score column starts at 107 + 1 + 30 = 138, just past the label strip, which spans x
        // 30 to 136.
        int rightColumnX = 0 + (rowFill.getWidth() + 1);
        rightColumnX += 30;

        for (int i = first; i < pageEnd; i++) {
            // The current roster entry uses the pop5 strips and bodyFont; every other row uses the
            // pop3 strips and headerFont.
            if (i == GameState2.activeCount - 1) {
                g.drawImage(highlightEdge, 0 + 0, yOffset, Graphics.LEFT | Graphics.TOP);
                g.drawImage(highlightFill, 0 + 30, yOffset, Graphics.LEFT | Graphics.TOP);
                String text = rankPrefix + dayResults[i].rank + " ";
                // The entry's weight field is passed to kor.getString as a string id.
                text = text + kor.getString(dayResults[i].weight);
                bodyFont.drawString(g, 30, yOffset + 5, text);
                g.drawImage(highlightEdge, rightColumnX + (93 - highlightEdge.getWidth()), yOffset, Graphics.LEFT | Graphics.TOP);
                g.drawImage(highlightEnd, rightColumnX, yOffset, Graphics.LEFT | Graphics.TOP);
                // Here the low part is score % 16, which equals & 0xF for non-negative scores.
                // String 84 is always used, whereas the constructor picks 188 when the high part
                // is 1.
                bodyFont.drawString(g, rightColumnX + 5, yOffset + 5, (dayResults[i].score >> 4) + " " + kor.getString(84) + " " + dayResults[i].score % 16 + " " + kor.getString(85));
            }
            else {
                g.drawImage(rowEdge, 0 + 0, yOffset, Graphics.LEFT | Graphics.TOP);
                g.drawImage(rowFill, 0 + 30, yOffset, Graphics.LEFT | Graphics.TOP);
                String text = rankPrefix + dayResults[i].rank + " ";
                text = text + kor.getString(dayResults[i].weight);
                headerFont.drawString(g, 30, yOffset + 5, text);
                g.drawImage(rowEdge, rightColumnX + (93 - rowEdge.getWidth()), yOffset, Graphics.LEFT | Graphics.TOP);
                g.drawImage(rowEnd, rightColumnX, yOffset, Graphics.LEFT | Graphics.TOP);
                headerFont.drawString(g, rightColumnX + 5, yOffset + 5, (dayResults[i].score >> 4) + " " + kor.getString(84) + " " + dayResults[i].score % 16 + " " + kor.getString(85));
            }
            // Rows are spaced rowHeight plus 1 pixel apart, so 20 pixels for the 19-pixel strips.
            yOffset += rowHeight + 1;
        }
    }

    public final void paint(Graphics g) {
        int yOffset = 0;
        g.drawImage(panelImage, 0 + 0, yOffset, Graphics.LEFT | Graphics.TOP);
        headerFont.drawString(g, 101, yOffset + 3, kor.getString(86));
        yOffset = yOffset + (panelImage.getHeight() + 10);
        int rowHeight = rowFill.getHeight();
        int rightColumnX = 0 + (rowFill.getWidth() + 1);
        rightColumnX += 30;

        for (int i = 0; i < filledEntries; i++) {
            g.drawImage(rowEdge, 0 + 0, yOffset, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rowFill, 0 + 30, yOffset, Graphics.LEFT | Graphics.TOP);
            headerFont.drawString(g, 30, yOffset + 5, entryLabels[i]);
            g.drawImage(rowEdge, rightColumnX + (93 - rowEdge.getWidth()), yOffset, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rowEnd, rightColumnX, yOffset, Graphics.LEFT | Graphics.TOP);
            headerFont.drawString(g, rightColumnX + 5, yOffset + 5, scoreColumns[i]);
            yOffset += rowHeight + 1;
        }

        // The total row sits one extra row below the last entry, leaving a blank gap. With three
        // entries and a 40-pixel panel image, the entries are drawn at y 50, 70 and 90, and the
        // total at 130.
        int finalY = yOffset + (rowFill.getHeight() + 1);
        g.drawImage(rowEdge, 0 + 0, finalY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(rowFill, 0 + 30, finalY, Graphics.LEFT | Graphics.TOP);
        headerFont.drawString(g, 30, finalY + 5, kor.getString(88));
        g.drawImage(rowEdge, rightColumnX + (93 - rowEdge.getWidth()), finalY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(rowEnd, rightColumnX, finalY, Graphics.LEFT | Graphics.TOP);
        headerFont.drawString(g, rightColumnX + 5, finalY + 5, totalScoreText);
    }
}
