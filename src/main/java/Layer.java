/*
 * Base for a drawable element owned by a ContainerScreen: init binds the container, name and
 * depth, and changes to visibility, position, size or content notify the container so it can
 * redraw. Subclasses react through handleMessage, which receives 8194 on show, 8195 on hide and
 * 8196 on render with the Graphics origin moved to the layer's position. drawContent paints a fill
 * colour or an image chosen by type, and two static helpers store a clip rectangle in a long and
 * restore it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Layer implements MessageHandler
{
    /**
     * Set only by init; hide, sendMessage and the setters while shown call it directly, so init
     * must run before them.
     */
    private ContainerScreen container;
    public int depth;
    public String name;
    public boolean shown;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int type;
    public Object content;
    public int tag;
    
    public final void refreshLayer() {
        // Only this one marks the layer's depth dirty and tolerates a missing container; geometry
        // and visibility changes call invalidate instead.
        if (this.container != null) {
            this.container.markDirty(this.depth);
        }
    }
    
    public final void show() {
        // Repeat calls do nothing, so the message and refresh happen only on a real change.
        if (!this.shown) {
            this.shown = true;
            this.handleMessage(8194, 0, null);
            this.refreshLayer();
        }
    }
    
    public final void hide() {
        if (this.shown) {
            this.shown = false;
            this.handleMessage(8195, 0, null);
            this.container.invalidate();
        }
    }
    
    public final void init(final ContainerScreen container, final String name, final int depth) {
        this.container = container;
        this.depth = depth;
        this.name = name;
    }
    
    public final void render(final Graphics graphics) {
        // Translating lets the handler draw in local coordinates; the reverse translate restores
        // the caller's origin.
        graphics.translate(this.posX, this.posY);
        this.handleMessage(8196, 0, graphics);
        graphics.translate(-this.posX, -this.posY);
    }
    
    public final void drawContent(final Graphics graphics) {
        // Type 2 fills the bounds with an Integer colour and type 3 draws an Image anchored
        // top-left (20 is TOP | LEFT); any other type draws nothing. posX and posY are used as
        // given, with no translate of its own.
        switch (this.type) {
            case 2: {
                graphics.setColor((Integer)this.content);
                graphics.fillRect(this.posX, this.posY, this.width, this.height);
                break;
            }
            case 3: {
                graphics.drawImage((Image)this.content, this.posX, this.posY, 20);
                break;
            }
        }
    }
    
    public final void clipToBounds(final Graphics graphics) {
        graphics.setClip(this.posX, this.posY, this.width, this.height);
    }
    
    // Packs the clip rectangle into 16 bits each: x, y, width, height.
    public static final long packClip(final Graphics graphics) {
        // Each field keeps only its low 16 bits, so a value round-trips through applyClip only if
        // it fits in a signed 16-bit range.
        return ((long)graphics.getClipX() << 48 & 0xFFFF000000000000L)
                | ((long)graphics.getClipY() << 32 & 0xFFFF00000000L)
                | ((long)graphics.getClipWidth() << 16 & 0xFFFF0000L)
                | (graphics.getClipHeight() & 0xFFFFL);
    }
    
    public static final void applyClip(final Graphics graphics, final long clip) {
        // Shifting each field to the top and back with >> sign-extends it, so a negative x or y
        // survives: x = -5 is stored as 0xFFFB and read back as -5.
        graphics.setClip((int)(clip >> 48), (int)(clip << 16 >> 48), (int)(clip << 32 >> 48), (int)(clip << 48 >> 48));
    }
    
    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
        if (this.shown) {
            this.container.invalidate();
        }
    }
    
    // The anchor's high nibble selects the horizontal alignment, the low nibble the vertical one.
    public final void setAnchoredPosition(final int posX, final int posY, final int anchor) {
        // width and height must already be set, since they offset the point. Example: anchor 0x12
        // centres horizontally at posX - width / 2 and aligns the bottom at posY - height; a
        // nibble above 2 leaves that coordinate unchanged.
        switch (anchor >>> 4) {
            case 0: {
                this.posX = posX;
                break;
            }
            case 1: {
                this.posX = posX - this.width / 2;
                break;
            }
            case 2: {
                this.posX = posX - this.width;
                break;
            }
        }
        switch (anchor & 0xF) {
            case 0: {
                this.posY = posY;
                break;
            }
            case 1: {
                this.posY = posY - this.height / 2;
                break;
            }
            case 2: {
                this.posY = posY - this.height;
                break;
            }
        }
        if (this.shown) {
            this.container.invalidate();
        }
    }
    
    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
        if (this.shown) {
            this.container.invalidate();
        }
    }
    
    public final void setContent(final int type, Object content) {
        this.type = type;
        // A type 3 layer with no image gets a blank mutable image of the current size, so setSize
        // must come first; Image.createImage rejects a zero or negative size.
        if (this.type == 3 && content == null) {
            content = Image.createImage(this.width, this.height);
        }
        this.content = content;
        this.refreshLayer();
    }
    
    public final void sendMessage(final int message, final int param, final Object data) {
        // Goes to the container rather than to this layer's own handleMessage.
        this.container.handleMessage(message, param, data);
    }
    
    public abstract boolean handleMessage(final int message, final int param, final Object data);
}
