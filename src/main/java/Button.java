/*
 * Lays out and paints the two soft-key labels along the bottom of the screen, over an optional
 * header image. The setters store padding, margins, images and the font. layout() turns these into
 * a bar height and x/y positions and registers this object as the one current() returns, so it
 * must run after the setters and before paint. paint() reads the current scene's soft-key strings,
 * swapping them when kor.swapSoftKeys is set, and draws each side's image and text at the
 * positions layout computed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button {
    /**
     * Set only by layout(), so current() returns null until some Button has been laid out.
     */
    private static Button instance = null;

    private int padding, verticalPadding;

    public Image headerImage;
    private int headerY;
    public int barHeight;

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_EDGE = 1;
    public static final int ALIGN_GROUPED = 2;
    public int alignment;
    private int contentWidth, contentHeight;
    private int leftX, rightX, textY;
    /**
     * While false, layout lets the content height raise barHeight above the header image's height.
     */
    private boolean fixedHeight;

    private Image leftImage, rightImage;

    public static final int JUST_CENTER = 0;
    public static final int JUST_LEFT = 1;
    public static final int JUST_RIGHT = 2;
    public int textAlign;
    private int marginX, marginY;
    private BitmapFont text;
    private int leftTextX, rightTextX;
    /**
     * textAnchor is passed straight to drawStringAnchored: 1 when there are no images, with the
     * text marginY below textY, or 4 when there is an image, with textBaseY at the image's
     * vertical middle.
     */
    private int textBaseY, textAnchor;

    public static final Button current() {
        return instance;
    }

    public final void setPadding(int padding, int verticalPadding) {
        this.padding = padding;
        this.verticalPadding = verticalPadding;
    }

    public final void setImages(Image leftImage, Image rightImage) {
        this.leftImage = leftImage;
        this.rightImage = rightImage;
    }

    public final void setMargins(int marginX, int marginY) {
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public final void setText(String fontName) {
        text = BitmapFont.getFont(fontName);
    }

    public final void layout() {
        int i;

        int screenWidth = kor.getScreenWidth();
        int screenHeight = kor.getScreenHeight();
        int halfWidth = screenWidth / 2;
        barHeight = 0;

        //calculate height and width
        if (headerImage != null) {
            barHeight = headerImage.getHeight();
            headerY = screenHeight - barHeight;
        }
        // With no images, each button is half the screen wide minus both margins and one glyph row
        // plus both margins tall. Otherwise the left image, or the right one if it is the only
        // image, sets the size.
        if (leftImage == null && rightImage == null) {
            contentWidth = halfWidth - marginX * 2;
            contentHeight = text.glyphHeight + marginY * 2;
        } else {
            Image image = (leftImage != null) ? leftImage : rightImage;
            contentWidth = image.getWidth();
            contentHeight = image.getHeight();
        }
        // textY is the top of the button row. For example, content 20 tall with verticalPadding 4
        // on a 320-high screen gives textY 296 and a barHeight of 24 unless the header is taller.
        int totalHeight = contentHeight + verticalPadding;
        textY = screenHeight - totalHeight;
        if (!fixedHeight && totalHeight > barHeight) {
            barHeight = totalHeight;
        }

        //calculate image positions
        switch (alignment) {
            case Button.ALIGN_CENTER:
                i = (halfWidth - contentWidth) / 2;
                leftX = i;
                rightX = halfWidth + i;
                break;
            case Button.ALIGN_EDGE:
                leftX = padding;
                rightX = screenWidth - (contentWidth + padding);
                break;
            case Button.ALIGN_GROUPED:
                leftX = halfWidth - (contentWidth + padding / 2);
                rightX = halfWidth + padding / 2;
                break;
        }

        //calculate text positions
        if (leftImage == null && rightImage == null) {
            textBaseY = textY + marginY;
            textAnchor = 1;
        } else {
            textBaseY = textY + contentHeight / 2;
            textAnchor = 4;
        }
        // JUST_LEFT starts the left label marginX inside its button but ends the right label
        // marginX inside its button's right side, so the two labels mirror toward the screen
        // edges; JUST_RIGHT mirrors them the other way.
        switch (textAlign) {
            case Button.JUST_CENTER:
                i = contentWidth / 2;
                leftTextX = leftX + i;
                rightTextX = rightX + i;
                break;
            case Button.JUST_LEFT:
                leftTextX = leftX + marginX;
                rightTextX = rightX + contentWidth - marginX;
                break;
            case Button.JUST_RIGHT:
                leftTextX = leftX + contentWidth - marginX;
                rightTextX = rightX + marginX;
                break;
        }

        instance = this;
    }

    public final void paint(Graphics g) {
        ContainerScreen scene = kor.currentScene();
        if (!scene.hasContent()) {
            return;
        }

        // Removes any horizontal translation so the bar is drawn in screen coordinates; the
        // translation is restored at the end.
        int translateX = g.getTranslateX();
        if(translateX != 0)
            g.translate(-translateX, 0);
        
        // Clips to the bar so nothing is drawn above it.
        g.setClip(0, kor.getScreenHeight() - barHeight, kor.getScreenWidth() ,  barHeight);
        
        if (headerImage != null) {
            g.drawImage(headerImage, 0, headerY, Graphics.LEFT | Graphics.TOP);
        }

        //Paint Left Softkey
        String leftText = (kor.swapSoftKeys) ? scene.rightSoftkey : scene.leftSoftkey;
        if (leftText != null && leftText.trim().length() > 0) {
            if (leftImage != null) {
                g.drawImage(leftImage, leftX, textY, Graphics.LEFT | Graphics.TOP);
            }
            // The left label passes 0 for JUST_LEFT and 2 for JUST_RIGHT, otherwise 1, matching
            // leftTextX from layout.
            int loc = 1;
            switch (textAlign) {
                case Button.JUST_LEFT:
                    loc = 0;
                    break;
                case Button.JUST_RIGHT:
                    loc = 2;
                    break;
            }
            text.drawStringAnchored(g, leftTextX, textBaseY, leftText, loc, textAnchor);
        } else if (rightImage != null) {
            g.drawImage(rightImage, leftX, textY, Graphics.LEFT | Graphics.TOP);
        }

        //Paint Right Softkey
        String rightText = (kor.swapSoftKeys) ? scene.leftSoftkey : scene.rightSoftkey;
        if (rightText != null && rightText.trim().length() > 0) {
            if (leftImage != null) {
                g.drawImage(leftImage, rightX, textY, Graphics.LEFT | Graphics.TOP);
            }
            // 0 and 2 are swapped relative to the left key because rightTextX was mirrored in
            // layout.
            int loc2 = 1;
            switch (textAlign) {
                case Button.JUST_LEFT:
                    loc2 = 2;
                    break;
                case Button.JUST_RIGHT:
                    loc2 = 0;
                    break;
            }
            text.drawStringAnchored(g, rightTextX, textBaseY, rightText, loc2, textAnchor);
        } else if (rightImage != null) {
            g.drawImage(rightImage, rightX, textY, Graphics.LEFT | Graphics.TOP);
        }
        
        if(translateX != 0)
            g.translate(translateX, 0);
    }
}
