/*
 * Keeps a scrolling list of up to 16 OptionSelector items with one selected row. A window of
 * visibleRows rows starts at topIndex, and each row is drawn by message codes the list sends to
 * itself. Message 8192 sizes the window, selects row 0 and reports the row count, scroll range and
 * top index to a listener screen looked up by listKey. Key messages (2048) move the selection with
 * wrap-around or shift the selected item's option, and 8196 paints the visible rows. The per-row
 * codes 8208 to 8215 fall to the default branch here, so a subclass's handleMessage has to answer
 * them.
 */
import javax.microedition.lcdui.Graphics;

public class ItemList extends Layer {
  private int topIndex;
  protected int visibleRows;
  private int scrollRange;

  private int itemCount;
  private int originX;
  private int rowHeight;
  private int selectedRowHeight;
  public int gap;
  private int[] itemIds;
  public int selected;
  private OptionSelector[] items;
  private String listKey;
  private MessageHandler listener;

  /**
   * Capacity is fixed at 16: both arrays are allocated at that size on the first add, and addItem
   * ignores any item past the 16th.
   */
  private static int DEFAULT_CAPACITY = 16;

  public final void addItem(OptionSelector item) {
    if (itemCount >= DEFAULT_CAPACITY) {
      return;
    }
    if (itemIds == null) {
      itemIds = new int[DEFAULT_CAPACITY];
    }
    if (items == null) {
      items = new OptionSelector[DEFAULT_CAPACITY];
    }
    itemIds[itemCount] = item.id;
    items[itemCount] = item;
    itemCount++;
  }

  public final void clear() {
    itemCount = 0;
    setSelected(0);
  }

  public final void setGeometry(int originX, int rowHeight, int selectedRowHeight) {
    this.originX = originX;
    this.rowHeight = rowHeight;
    this.selectedRowHeight = selectedRowHeight;
  }

  public final void ensureVisible(int maxHeight) {
    int rows = itemCount;
    int limit = maxHeight;
    // The height starts from all items, one selected row plus rowHeight+gap for each other row,
    // and rows are dropped until it fits maxHeight. With selected 20, row 14, gap 2, 5 items and a
    // limit of 60, the total goes 84, then 68, then 52, leaving 3 rows.
    int total = selectedRowHeight + (rows - 1) * (rowHeight + gap);
    for (; total > limit; total -= rowHeight + gap) {
      rows--;
    }
    visibleRows = rows;
    setSize(originX, total);
  }

  public final void setSelected(int index) {
    // An index equal to the current selection does nothing, which is why the 8192 handler sets
    // selected to -1 before selecting row 0.
    if (index == this.selected) {
      return;
    }
    this.selected = index;
    if (this.selected < this.topIndex) {
      this.topIndex = this.selected;
      if (this.listener != null) {
        this.listener.handleMessage(8226, this.topIndex, null);
      }
    }
    // The window scrolls just enough to keep the selection visible. Selecting row 7 with 3 visible
    // rows and top 0 sets the top to 5, and the new top goes to the listener as 8226.
    if (this.selected >= this.topIndex + this.visibleRows) {
      this.topIndex = this.selected - this.visibleRows + 1;
      if (this.listener != null) {
        this.listener.handleMessage(8226, this.topIndex, null);
      }
    }
    handleMessage(8208, this.itemIds[this.selected], null);
    refreshLayer();
  }

  public boolean handleMessage(int msg, int param, Object ref) {
    switch (msg) {
    case 8192:
      if (listKey != null) {
        listener = kor.getScreen(listKey);
      }
      tag = 23871;
      topIndex = 0;
      if (visibleRows == 0) {
        ensureVisible(height);
      }
      // scrollRange is the number of rows that do not fit; 5 items in 3 rows give 2.
      scrollRange = itemCount - visibleRows;
      selected = -1;
      setSelected(0);
      if (listener != null) {
        listener.handleMessage(8225, visibleRows, null);
        listener.handleMessage(8224, scrollRange, null);
        listener.handleMessage(8226, topIndex, null);
      }
      return false;
    case 2048:
      switch (param) {
      case 32:
      case 2048:
      case 1:
        // These keys shift the selected item forward only when it has a suffix, but they always
        // send 8215 with its id.
        if (this.items[this.selected].suffixLength > 0) {
          this.items[this.selected].shift(1);
        }
        handleMessage(8215, this.itemIds[this.selected], null);
          return true;
      case 16:
      case 4096:
        // Both the forward shift and its 8214 message happen only when suffixLength is above 0.
        if (this.items[this.selected].suffixLength > 0) {
          this.items[this.selected].shift(1);
          handleMessage(8214, this.itemIds[this.selected], null);
        }
        break;
      case 2:
      case 256:
        // Moving up from the first row wraps to the last one, and moving down from the last row
        // wraps to the first.
        if (this.selected > 0) {
          setSelected(this.selected - 1);
        } else {
          setSelected(this.itemCount - 1);
        }
        break;
      case 4:
      case 16384:
        if (this.selected < this.itemCount - 1) {
          setSelected(this.selected + 1);
        } else {
          setSelected(0);
        }
        break;
      case 8:
      case 1024:
        // The backward shift and its 8213 message likewise need suffixLength above 0.
        if (this.items[this.selected].suffixLength > 0) {
          this.items[this.selected].shift(-1);
          handleMessage(8213, this.itemIds[this.selected], null);
        }
        break;
      default:
        return false;
      }
      break;
    case 8196:
      int y = 0;
      Graphics g = (Graphics)ref;
      for (int row = 0;; row++) {
        if (row >= this.visibleRows) {
          break;
        }
        if (row >= this.itemCount) {
          break;
        }
        int index = this.topIndex + row;
        int id = this.itemIds[index];
        int step;
        // Each row is drawn with the graphics translated to that row's y and translated back
        // afterwards, so later rows start from the same origin. The next y grows by the selected
        // height after the selected row and by the normal height after any other row.
        g.translate(0, y);
        if (index == this.selected) {
          handleMessage(8212, id, g);
          handleMessage(8210, id, g);
          step = this.selectedRowHeight + this.gap;
        } else {
          handleMessage(8211, id, g);
          handleMessage(8209, id, g);
          step = this.rowHeight + this.gap;
        }
        g.translate(0, -y);
        y += step;
      }
      return true;
    default:
      return false;
    }
    return true;
  }

  public final int getSelectedItem() {
    return this.itemIds[this.selected];
  }
}
