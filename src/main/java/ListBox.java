/*
 * Shows a row or grid of icon cells and tracks which one is selected. The constructor builds one
 * of two modes: mode 1 has eight icons on a single row, and mode 0 has four icons, laid out as a
 * 2×2 grid when the screen is larger than 219×146. handleKey and moveSelection change
 * selectedIndex and reset the drag counters. updateScroll advances the highlight animation each
 * tick, and message 8196 paints through paintItems and paintCell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListBox extends Layer
{
    public int itemCount;
    private int[] itemOrder;
    private int selectedIndex;
    private Image[] itemIcons;
    public boolean wideLayout;
    public int cellWidth;
    public int cellHeight;
    public int scrollX;
    public int scrollRange;
    public int dragX;
    public int dragY;

    public ListBox(int i, int j)
    {
        cellWidth = 64;
        cellHeight = 64;
        scrollX = 197;
        dragX = 0;
        dragY = 0;
        // Since + binds tighter than <<, this is (64 + 64) * 2 - 18 = 238, the length of the path
        // that the two border markers in paintCell travel around.
        scrollRange = (cellWidth + cellHeight << 1) - 10 - 8;
        if(j == 1)
        {
            itemCount = 8;
            itemOrder = new int[itemCount];
            itemIcons = new Image[3];
            for(int k = 0; k < itemCount; k++)
                itemOrder[k] = k;

            selectedIndex = ColorTable.getInstance().currentIndex;
            long iconKeys[] = (new long[] {
                19795504267758L, 
                611L, 
                12446815224492L, 
                9285719294688L, 
                15384572854738L, 
                17386027614769L, 
                5411658793862L, 
                2624225018505L
            });
            itemIcons = ImageArchive.loadImages(iconKeys, "res");
            setSize(kor.getScreenWidth(), cellHeight);
            setPosition(0, i);
        } else
        if(j == 0)
        {
            itemCount = 4;
            // Only this mode can use the grid; mode 1 always paints the three-cell carousel.
            wideLayout = 219 < kor.getScreenWidth() && 146 < kor.getScreenHeight();
            selectedIndex = Settings.defaultIndex;
            itemIcons = new Image[4];
            itemOrder = new int[itemCount];
            long keys[] = (new long[] {
                21917218111794L, 
                23231478104360L, 
                24502788424007L, 
                25907242729892L
            });
            Image images[] = ImageArchive.loadImages(keys, "res");
            for(int l = 0; l < itemCount; l++)
            {
                itemOrder[l] = l;
                itemIcons[l] = images[l];
            }

            setSize(kor.getScreenWidth(), (cellHeight + 9) << 1);
            setPosition(0, i);
        }
        setContent(1, null);
    }

    public final boolean handleMessage(int i, int j, Object obj)
    {
        switch(i)
        {
        default:
            return false;

        case 8196:
            paintItems((Graphics)obj);
            return true;
        }
    }

    /**
     * Left keys (8 and 1024) and right keys (16 and 4096) wrap around at the ends. The up and down
     * keys only move between rows in the grid, by 2. Every key restarts the sweep lines by zeroing
     * the drag counters.
     */
    public final void handleKey(int i)
    {
        switch(i)
        {
        case 8:
        case 1024:
            if(selectedIndex == 0)
                selectedIndex = itemCount - 1;
            else
                selectedIndex = LureController.clamp(selectedIndex, -1, 0, itemIcons.length - 1);
            break;

        case 16:
        case 4096:
            if(selectedIndex == itemCount - 1)
                selectedIndex = 0;
            else
                selectedIndex = LureController.clamp(selectedIndex, 1, 0, itemIcons.length - 1);
            break;

        case 2:
        case 256:
            if(wideLayout && selectedIndex >= 2)
                selectedIndex = LureController.clamp(selectedIndex, -2, 0, 1);
            break;

        case 4:
        case 16384:
            if(wideLayout && selectedIndex < 2)
                selectedIndex = LureController.clamp(selectedIndex, 2, 2, itemIcons.length - 1);
            break;
        }
        dragX = 0;
        dragY = 0;
    }

    public final void moveSelection(boolean flag)
    {
        selectedIndex = LureController.clamp(selectedIndex, flag ? 1 : -1, 0, itemIcons.length - 1);
        dragX = 0;
        dragY = 0;
    }

    /**
     * Maps the selected position to its item id; both constructors fill itemOrder as the identity.
     */
    public final int getSelectedId()
    {
        return itemOrder[selectedIndex];
    }

    private void paintItems(Graphics g)
    {
        int j = 0;
        int k = super.width - (cellWidth * 3 + 18) >> 1;
        if(wideLayout)
        {
            // Grid rows start at centered offsets, with cells 73 pixels apart. For example, with a
            // width of 240 the first row's cells are at 40 and 113, and the second row moves down
            // 73 pixels, with cells at 56 and 129.
            int i = super.width - (cellWidth * 2 + (cellWidth >> 1)) >> 1;
            for(int l = 0; l < itemIcons.length; l++)
            {
                if(l == 2)
                {
                    i = super.width - cellWidth * 2 >> 1;
                    j += cellHeight + 9;
                }
                paintCell(g, i, j, l == selectedIndex);
                if(itemIcons[l] != null)
                    g.drawImage(itemIcons[l], i + 4, j + 4, 20);
                i += cellWidth + 9;
            }

        } else
        {
            // The carousel draws the previous, selected and next items with wraparound, starting
            // at (width - 210) / 2, so the selected item is always the middle cell. For example,
            // with a width of 240 the cells are at 15, 88 and 161.
            int i1;
            if((i1 = selectedIndex - 1) < 0)
                i1 = itemCount - 1;
            for(int j1 = 0; j1 < 3; j1++)
            {
                paintCell(g, k, 0, i1 == selectedIndex);
                if(itemIcons[i1] != null)
                    g.drawImage(itemIcons[i1], k + 4, 4, 20);
                if(++i1 == itemCount)
                    i1 = 0;
                k += cellWidth + 9;
            }

        }
    }

    /**
     * A selected cell gets the full panel, two sweep lines at dragX and dragY and the border
     * markers; an unselected cell gets a panel inset by 2 on each side. The caller's clip is
     * restored at the end.
     */
    public final void paintCell(Graphics g, int i, int j, boolean flag)
    {
        long clip = Layer.packClip(g);
        if(flag)
        {
            LureController.drawPanel(g, i, j, cellWidth, cellHeight, 10, 18, true, dragX, dragY);
            g.setClip(i, j, cellWidth, cellHeight);
            if(dragX < cellWidth)
            {
                g.setColor(0x9999ff);
                int k = 0;
                // Once past 51 pixels (cellWidth - 3 - 10), the line is shortened so it stays
                // clear of the corner. For example, dragX 54 shortens the vertical line by 3.
                if(dragX > (cellWidth - 3) - 10)
                    k = dragX - ((cellWidth - 3) - 10);
                g.drawLine(i + dragX, j, i + dragX, ((j + cellHeight) - k) - 1);
            }
            if(dragY < cellHeight)
            {
                g.setColor(0x9999ff);
                int l1 = 0;
                if(dragY > (cellHeight - 3) - 10)
                    l1 = dragY - ((cellHeight - 3) - 10);
                g.drawLine(i, j + dragY, (i + cellWidth) - l1, j + dragY);
            }
            // two markers running around the cell border from opposite ends
            LureController.drawTicks(g, i, j, cellWidth, cellHeight, 10, scrollX);
            LureController.drawTicks(g, i, j, cellWidth, cellHeight, 10, scrollRange - scrollX);
        } else
        {
            LureController.drawPanel(g, i + 2, j + 2, cellWidth - 4, cellHeight - 4, 10, 18, false, dragX, dragY);
        }
        Layer.applyClip(g, clip);
    }

    /**
     * The markers move 6 pixels per tick and wrap to 0 at 238. The sweep lines grow by 9 and 7 and
     * stop at 64, which takes 8 and 10 ticks.
     */
    public final void updateScroll()
    {
        scrollX = LureController.clamp(scrollX, 6, 0, scrollRange);
        if(scrollX == scrollRange)
            scrollX = 0;
        if(dragX < cellWidth)
            dragX = LureController.clamp(dragX, 9, 0, cellWidth);
        if(dragY < cellHeight)
            dragY = LureController.clamp(dragY, 7, 0, cellHeight);
        refreshLayer();
    }
}
