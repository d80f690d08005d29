/*
 * Shows a popup of five rows. Each row has a fixed name from kor strings 5 to 9 above a value text
 * picked by one bit test on a ColorTable mask. The constructor loads the row background, sizes the
 * layer and fills the values for ColorTable's current index. refreshLabels rebuilds only the value
 * column for another index. The paint message draws the rows stacked from the top.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//==============================================================================
// Tackle filter popup
//==============================================================================
public final class FilterBox extends Layer {

    //==========================================================================
    // data
    //==========================================================================
    private Image background;
    /**
     * Row i keeps its name in column 0, set once in the constructor, and its value text in column
     * 1, which each refreshLabels call replaces.
     */
    private String[][] labels = new String[5][2];
    
    public BitmapFont defaultFont;
    public BitmapFont blackFont;


    //==========================================================================
    // methods
    //==========================================================================

    //--------------------------------------------------------------------------
    // constructor
    //--------------------------------------------------------------------------
    public FilterBox(int x, int y) {
        labels[0][0] = kor.getString(5);
        labels[1][0] = kor.getString(6);
        labels[2][0] = kor.getString(7);
        labels[3][0] = kor.getString(8);
        labels[4][0] = kor.getString(9);
        try {
            background = Image.createImage("/pop2.png");
        }
        catch (IOException e) {
            System.out.println("missing pop2.png in widgetTackleFilter");
        }
        setPosition(x, y);
        // Each of the five rows takes the background height plus an 8 pixel gap, the same stride
        // paintLabels uses; a 20 pixel image gives 5 * 20 + 40 = 140.
        setSize(background.getWidth(), background.getHeight() * 5 + 40);

        defaultFont = BitmapFont.getFont("defaultfont"); 
        blackFont = BitmapFont.getFont("blackfont"); 

        // Fills the value column now so that the first paint already has text in both columns.
        refreshLabels(ColorTable.getInstance().currentIndex);
    }

    /**
     * Paints the labels on the paint message.
     */
    public final boolean handleMessage(int cmd, int code, Object msg) {
        switch (cmd) {
        case 8196: {
            paintLabels((Graphics)msg);
            return true;
            }
        }
        return false;
    }
    
    
    public final void refreshLabels(int index) {
        ColorTable ct = ColorTable.getInstance();
        // Each row tests a different flag of this one mask, and the row order is not the bit
        // order: row 3 tests 128 and row 4 tests 64.
        int value = ct.masks[index];

        labels[0][1] = ct.hasBits(value, 1)
              ? kor.getString(10)
                : kor.getString(11);
        labels[1][1] = ct.hasBits(value, 4)
              ? kor.getString(12)
                : kor.getString(13);
        labels[2][1] = ct.hasBits(value, 16)
              ? kor.getString(14)
                : kor.getString(15);
        labels[3][1] = ct.hasBits(value, 128)
              ? kor.getString(16)
                : kor.getString(17);
        labels[4][1] = ct.hasBits(value, 64)
              ? kor.getString(18)
                : kor.getString(19);
    }
    private void paintLabels( Graphics g) {
        int pos = 0;
        for(int i = 0; i < labels.length; i++) {
            // Anchor 20 is TOP | LEFT; the name sits one pixel below the row top and the value
            // twelve pixels lower, indented from 13 to 24.
            g.drawImage(background, 0, pos, 20);
            blackFont.drawString(g, 13, pos + 1, labels[i][0]);
            defaultFont.drawString(g, 24, (pos + 13), labels[i][1]);
            pos += background.getHeight() + 8;
        }
    }

}
