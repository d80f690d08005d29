/*
 * Draws the lake view used for casting and runs the cast, slot-selection and view-rotation state
 * that drives it. The constructor loads the sky, horizon and water textures, the sprite set for
 * FightState.spotIndex and the map file, then fills FightState.buffer with up to eight shuffled
 * fish slots. Per-tick methods (scrollBackground, scrollSky, updateSlotTimers, advanceCast,
 * animateRotation) change offsets and counters and call refreshLayer. Message 8196 then paints
 * through paintCastView. Every drawn x is shifted by viewAngle, so rotating the view is a
 * horizontal pan. startCast must run before advanceCast, and moveBy only starts a rotation that
 * animateRotation then plays out.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cursor extends Layer
{
    private Image skyImage;
    private Image horizonImage;
    private int horizonY;
    private Image waterImage;
    /**
     * Two fish shadow variants; paintCastView uses index 1 for slots no more than 20 pixels below
     * the top of the water strip and index 0 for slots further down.
     */
    private Image[] shadowImages;
    public int castFrame;
    public boolean castActive;
    public boolean castRight;
    public boolean castNear;
    /**
     * Four rod frames played in order while castStep goes from 0 to 3; startCast fills them so the
     * last entry equals the aim frame.
     */
    public int[] castFrames;
    public int castStep;
    public int castSubStep;
    public int waterOffset;
    public int skyOffset;
    public int rippleSize;
    /**
     * Screen anchor for the rod image; startCast sets it, and paintCastView uses it with the
     * anchor chosen there.
     */
    public static int bobberX = 10;
    public static int bobberY = 149;
    public static int targetIndex;
    public int rotateTarget;
    public boolean rotateLeft;
    public boolean rotating;
    public int viewAngle;
    /**
     * One bit per buffer slot, set by updateSlotTimers; paintCastView draws a shadow only for the
     * slot whose bit is set.
     */
    public byte fishMask;
    public int[] slotTimers;
    /**
     * Per-spot image keys handed to ImageArchive by loadSprites; index 0, 1 or 2 matches
     * FightState.spotIndex.
     */
    public long[] resourceKeys0;
    public long[] resourceKeys1;
    public long[] resourceKeys2;
    public Image[] sprites;
    public int[] spriteX;
    public int[] spriteY;
    public int[] spriteOffsetX;
    public int[] spriteOffsetY;
    /**
     * Packed per-sprite flags from the map: low byte selects the sprite pair, 0x100 and 0x10000
     * choose the drawing pass, and 0x1000000 mirrors the image.
     */
    public int[] spriteFlags;
    /**
     * Number of sprite triples with bit 0x100 set; paintWorld's last pass walks only this many
     * entries from the start of the arrays.
     */
    public int foregroundCount;
    public int[] slotX;
    public int[] slotY;

    public Cursor()
    {
        horizonY = 65;
        castFrames = new int[4];
        waterOffset = 0;
        skyOffset = 0;
        rippleSize = 2;
        rotateTarget = 0;
        rotateLeft = true;
        resourceKeys0 = (new long[] {
            0L, 0L, 130811818935848L, 137580687393977L, 142773302862220L, 179658481997838L, 42056319762567L, 42636140347532L, 43237435768969L, 43825846288509L, 
            0L, 0L, 50457275795157L, 0L, 57969173594471L, 62697932587312L, 0L, 0L, 0L, 0L, 
            59511066853781L, 61250528608593L, 125928441119092L, 127526168953127L, 128793184305405L, 129879811031257L, 206106890601081L, 208825604899182L, 0L, 0L, 
            0L, 0L
        });
        resourceKeys1 = (new long[] {
            580L, 2491081032100L, 4294967301312L, 27109833575832L, 206106890601081L, 208825604899182L, 0L, 0L, 0L, 0L, 
            57969173594471L, 62697932587312L, 0L, 0L, 0L, 0L, 59511066853781L, 61250528608593L, 44362717201185L, 47802986005098L
        });
        resourceKeys2 = (new long[] {
            64003602647172L, 73366631351773L, 79813377263247L, 87024627352727L, 92071213926160L, 99836514796796L, 105316893067334L, 114413633799626L, 120778775331508L, 123750892700155L, 
            125928441119092L, 127526168953127L, 128793184305405L, 129879811031257L, 206106890601081L, 208825604899182L, 0L, 0L, 0L, 0L, 
            57969173594471L, 62697932587312L, 0L, 0L, 0L, 0L, 59511066853781L, 61250528608593L
        });
        System.gc();
        viewAngle = 0;
        setPosition(0, 0);
        // The layer covers the screen width and the usable height less 18 pixels; paint code puts
        // the water strip at the bottom of this height.
        setSize(kor.getScreenWidth(), kor.getUsableHeight() - 18);
        castActive = false;
        fishMask = 0;
        try
        {
            skyImage = Image.createImage("/skybright.png");
            horizonImage = Image.createImage("/horibright.png");
            waterImage = Image.createImage("/watertexture.png");
            // The sprites must be loaded before the map is read, and the slot shuffle must come
            // after it, because shuffleSlots reads FightState.slotCount. An IOException from any
            // image load prints a message and leaves the later fields null.
            loadSprites(FightState.spotIndex);
            loadMap();
            shuffleSlots();
            targetIndex = 0;
            shadowImages = new Image[2];
            shadowImages[0] = Image.createImage("/fish_shadow01.png");
            shadowImages[1] = Image.createImage("/fish_shadow02.png");
            slotTimers = new int[8];
            setContent(0, null);
            tag = 30;
        }
        catch(IOException ioexception)
        {
            System.out.println("missing pngs for casting");
        }
        catch(Exception exception)
        {
            System.out.println("Exception in widgetCasting()");
            exception.printStackTrace();
        }
    }

    public final void loadMap()
    {
        // An unknown spotIndex falls back to the castaic map.
        String spotFile = null;
        switch(FightState.spotIndex)
        {
        case 0:
            spotFile = "toho.map";
            break;
        case 1:
            spotFile = "castaic.map";
            break;
        case 2:
            spotFile = "oneida.map";
            break;
        }
        if(spotFile == null)
        {
            System.out.println("**ERROR: currentLakeIndex: Invalid lake value; loading generic CASTAIC map");
            spotFile = "castaic.map";
        }
        int lakeId = FightState.moveIndex;
        // The map ints are laid out as [spotData, n, n packed slot positions, sprite triples...].
        // For example, 20 ints with n = 3 give slots from indices 2 to 4 and 15 sprite ints, which
        // is five sprites.
        int data[];
        AimPoint.spotData = (data = AimPoint.readIntArray(spotFile, lakeId))[0];
        int i = data[1];
        int slotData[] = new int[i];
        int spriteData[] = new int[data.length - (i + 2)];
        for(int j = 0; j < i; j++)
            slotData[j] = data[2 + j];

        for(int k = 0; k < data.length - (i + 2); k++)
            spriteData[k] = data[i + 2 + k];

        setSlotPositions(slotData);
        setSpriteData(spriteData);
    }

    public final void setSlotPositions(int packed[])
    {
        // Each int holds x in its low 16 bits and y in its high bits, shifted with sign. For
        // example, 0x00500030 gives x = 48 and y = 80.
        int i = packed.length;
        slotX = new int[i];
        slotY = new int[i];
        for(int j = 0; j < i; j++)
        {
            slotX[j] = packed[j] & 0xffff;
            slotY[j] = packed[j] >> 16;
        }

    }


    /**
     * Any index other than 1 or 2 uses resourceKeys0.
     */
    public final void loadSprites(int i)
    {
        long keys[] = resourceKeys0;
        if(i == 1)
            keys = resourceKeys1;
        if(i == 2)
            keys = resourceKeys2;
        sprites = ImageArchive.loadImages(keys, "res2");
    }

    public final void setSpriteData(int data[])
    {
        int i = data.length / 3;
        spriteX = new int[i];
        spriteY = new int[i];
        spriteOffsetX = new int[i];
        spriteOffsetY = new int[i];
        spriteFlags = new int[i];
        for(int j = 0; j < i; j++)
        {
            int k = j * 3;
            spriteFlags[j] = data[k];
            // 0x100 is nonzero only as 256, which is always greater than 1, so this counts sprites
            // with that bit set.
            if((data[k] & 0x100) > 1)
                foregroundCount++;
            // The short cast sign-extends the low 16 bits, and the high 16 bits give the offset;
            // the & ~0 leaves the value unchanged. For example, 0x0003FFF6 gives x = -10 and an
            // offset of 3. An offset of -1 is stored as 0.
            spriteX[j] = (short)data[k + 1] & ~0;
            spriteOffsetX[j] = data[k + 1] >> 16;
            spriteY[j] = (short)data[k + 2] & ~0;
            spriteOffsetY[j] = data[k + 2] >> 16;
            if(spriteOffsetX[j] == -1)
                spriteOffsetX[j] = 0;
            if(spriteOffsetY[j] == -1)
                spriteOffsetY[j] = 0;
        }

    }


    public final void shuffleSlots()
    {
        // Slots whose 0xf000 field equals 8192 are left out, at most eight are kept, and any
        // unused entries become -1 so that later loops can skip them.
        FightState.buffer = new int[8];
        int i = 0;
        for(int j = 0; j < FightState.slotCount && i < 8; j++)
            if(FightState.getSlot(j, 0xf000) != 8192)
            {
                FightState.buffer[i] = j;
                i++;
            }

        for(; i < 8; i++)
            FightState.buffer[i] = -1;

        // each slot is swapped with one picked from the next 4 bits of a single random value
        for(int k = Fishing.randomInt(0x7fffffff), i1 = 7; i1 >= 0; i1--)
        {
            int j1 = k & 7;
            k >>= 4;
            int l1 = FightState.buffer[i1];
            FightState.buffer[i1] = FightState.buffer[j1];
            FightState.buffer[j1] = l1;
        }

    }

    /**
     * Counts the buffer entries that are not -1; the result is 0 to 8.
     */
    public final int countOccupiedSlots()
    {
        int i = 0;
        for(int j = 0; j < 8; j++)
            if(FightState.buffer[j] != -1)
                i++;

        return i;
    }

    /**
     * Among buffered slots that are not excluded by the 8192 test, counts those whose 0xf0000
     * field is nonzero (i) and those where it is zero (j). When ColorTable flag 2 is set, the
     * result is true only if i is 0; otherwise it is true only if j is 0. An empty buffer
     * therefore gives true.
     */
    public final boolean checkCatchResult()
    {
        boolean flag = ColorTable.getInstance().hasFlag(2);
        int i = 0;
        int j = 0;
        for(int k = 0; k < 8; k++)
        {
            int l;
            if((l = FightState.buffer[k]) < 0 || FightState.getSlot(l, 0xf000) == 8192)
                continue;
            if(FightState.getSlot(l, 0xf0000) == 0)
                j++;
            else
                i++;
        }

        if(flag && i == 0)
            return true;
        return !flag && j == 0;
    }

    public final boolean handleMessage(int i, int j, Object obj)
    {
        switch(i)
        {
        default:
            return false;

        // Releases the shadow images; paintCastView still indexes them when fishMask selects a
        // slot.
        case 8193:
            shadowImages = null;
            return true;

        case 8196:
            paintCastView((Graphics)obj);
            return true;
        }
    }


    /**
     * Paints the same scene as paintCastView into an i by j area, with the sky anchored at the top
     * and with no shadows, rod or target marker.
     */
    public final void paintWorld(Graphics g, int i, int j)
    {
        g.setColor(0x456397);
        g.fillRect(0, 0, i, j);
        int k = -viewAngle + skyOffset;
        int l = skyImage.getWidth();
        // The sky tiling starts at skyOffset - viewAngle, pulled right by one tile width if it
        // begins more than a tile off screen. For example, with viewAngle 120, skyOffset -10 and a
        // 100-pixel sky, the start -130 becomes -30, so tiles are drawn at -30, 70 and 170.
        if(-k > l)
            k += l;
        for(; k < i; k += skyImage.getWidth())
            g.drawImage(skyImage, k, 0, 20);

        int i1 = horizonImage.getWidth();
        for(int j1 = 0; j1 < i; j1 += i1)
            g.drawImage(horizonImage, j1, horizonY, 20);

        g.setClip(0, 0, i, j);
        for(int k1 = 0; k1 < spriteFlags.length; k1++)
        {
            // This pass draws only sprites that have both 0x100 and 0x10000 set, using the odd
            // image of each pair, (id << 1) + 1.
            if((spriteFlags[k1] & 0x100) <= 0 || (spriteFlags[k1] & 0x10000) <= 0)
                continue;
            int l1 = (spriteFlags[k1] & 0xff) << 1;
            l1++;
            if(spriteOffsetY[k1] == 0 && spriteOffsetX[k1] == 0)
                if((spriteFlags[k1] & 0x1000000) > 0)
                    g.drawRegion(sprites[l1], 0, 0, sprites[l1].getWidth(), sprites[l1].getHeight(), 2, spriteX[k1] - viewAngle, spriteY[k1], 20);
                else
                    g.drawImage(sprites[l1], spriteX[k1] - viewAngle, spriteY[k1], 20);
            else
            {
                // With a nonzero offset, only a band offsetY pixels high starting at spriteY is
                // shown, and the image is raised so its bottom rows fill that band. For example,
                // with a 40-pixel image, offsetY 10 and spriteY 50, the image top is at 20 and
                // rows 30 to 39 appear. The clip set before the loop is then restored.
                long spriteClip = Layer.packClip(g);
                Image image = sprites[l1];
                g.setClip(spriteX[k1] - viewAngle, spriteY[k1], image.getWidth(), spriteOffsetY[k1]);
                int j2 = spriteY[k1] - image.getHeight() + spriteOffsetY[k1];
                if((spriteFlags[k1] & 0x1000000) > 0)
                    g.drawRegion(sprites[l1], 0, 0, sprites[l1].getWidth(), sprites[l1].getHeight(), 2, spriteX[k1] - viewAngle, j2, 20);
                else
                    g.drawImage(sprites[l1], spriteX[k1] - viewAngle, j2, 20);
                Layer.applyClip(g, spriteClip);
            }
        }

        // The do-while draws at least one water tile, with the tiles resting on the bottom edge of
        // the layer.
        int i2 = waterOffset - viewAngle;
        do
            g.drawImage(waterImage, i2, super.height - waterImage.getHeight(), 20);
        while((i2 += waterImage.getWidth()) < super.width);
        for(int k2 = 0; k2 < foregroundCount; k2++)
        {
            if((spriteFlags[k2] & 0x10000) != 0)
                continue;
            int i3 = (spriteFlags[k2] & 0xff) << 1;
            if((spriteFlags[k2] & 0x1000000) > 0)
                g.drawRegion(sprites[i3], 0, 0, sprites[i3].getWidth(), sprites[i3].getHeight(), 2, spriteX[k2] - viewAngle, spriteY[k2], 36);
            else
                g.drawImage(sprites[i3], spriteX[k2] - viewAngle, spriteY[k2], 36);
        }

    }

    public final void paintCastView(Graphics g)
    {
        g.setColor(0x456397);
        g.fillRect(0, 0, super.width, super.height);
        int i = super.width;
        // Same sky tiling start as paintWorld, but each tile's bottom-left corner (anchor 36) sits
        // on horizonY, so the sky ends where the horizon strip begins.
        int j = -viewAngle + skyOffset;
        int k = skyImage.getWidth();
        if(-j > k)
            j += k;
        for(; j < i; j += skyImage.getWidth())
            g.drawImage(skyImage, j, horizonY, 36);

        int l = horizonImage.getWidth();
        for(int i1 = 0; i1 < i; i1 += l)
            g.drawImage(horizonImage, i1, horizonY, 20);

        long clip = Layer.packClip(g);
        g.setClip(0, 0, i, super.height);
        for(int j1 = 0; j1 < spriteFlags.length; j1++)
        {
            if((spriteFlags[j1] & 0x10000) <= 0)
                continue;
            int k1 = (spriteFlags[j1] & 0xff) << 1;
            k1++;
            if(spriteOffsetY[j1] == 0 && spriteOffsetX[j1] == 0)
                if((spriteFlags[j1] & 0x1000000) > 0)
                    g.drawRegion(sprites[k1], 0, 0, sprites[k1].getWidth(), sprites[k1].getHeight(), 2, spriteX[j1] - viewAngle, spriteY[j1], 20);
                else
                    g.drawImage(sprites[k1], spriteX[j1] - viewAngle, spriteY[j1], 20);
            else
            {
                long spriteClip = Layer.packClip(g);
                Image image = sprites[k1];
                g.setClip(spriteX[j1] - viewAngle, spriteY[j1], image.getWidth(), spriteOffsetY[j1]);
                int i2 = spriteY[j1] - image.getHeight() + spriteOffsetY[j1];
                if((spriteFlags[j1] & 0x1000000) > 0)
                    g.drawRegion(sprites[k1], 0, 0, sprites[k1].getWidth(), sprites[k1].getHeight(), 2, spriteX[j1] - viewAngle, i2, 20);
                else
                    g.drawImage(sprites[k1], spriteX[j1] - viewAngle, i2, 20);
                Layer.applyClip(g, spriteClip);
            }
        }

        int j2 = super.height - waterImage.getHeight();
        for(int l1 = 0; l1 < slotX.length; l1++)
        {
            // fishMask holds a single bit from updateSlotTimers, so the shift equals 1 only when
            // l1 is that bit's index; masking with 0xff keeps bit 7 positive.
            if(fishMask == 0 || (fishMask & 0xff) >> l1 != 1 || FightState.buffer[l1] == -1)
                continue;
            int l4 = slotX[l1];
            int i3;
            int k2 = i3 = slotY[l1];
            int j4 = k2 <= j2 + 20 ? 1 : 0;
            g.drawImage(shadowImages[j4], l4 - viewAngle, i3, 20);
        }

        int k3 = waterOffset - viewAngle;
        do
            g.drawImage(waterImage, k3, j2, 20);
        while((k3 += waterImage.getWidth()) < i);

        // Sprites without 0x10000 are drawn over the water with the even image of the pair,
        // anchored bottom-left. Clipped ones show only their top offsetY rows, in a band that ends
        // at spriteY. For example, a 40-pixel image with offsetY 10 and spriteY 100 has its top at
        // 90, and rows 0 to 9 show.
        for(int i4 = 0; i4 < spriteFlags.length; i4++)
        {
            if((spriteFlags[i4] & 0x10000) != 0)
                continue;
            int l2 = (spriteFlags[i4] & 0xff) << 1;
            if(spriteOffsetY[i4] == 0 && spriteOffsetX[i4] == 0)
                if((spriteFlags[i4] & 0x1000000) > 0)
                    g.drawRegion(sprites[l2], 0, 0, sprites[l2].getWidth(), sprites[l2].getHeight(), 2, spriteX[i4] - viewAngle, spriteY[i4], 36);
                else
                    g.drawImage(sprites[l2], spriteX[i4] - viewAngle, spriteY[i4], 36);
            else
            {
                long spriteClip = Layer.packClip(g);
                Image image1 = sprites[l2];
                g.setClip(spriteX[i4] - viewAngle, spriteY[i4] - spriteOffsetY[i4], image1.getWidth(), spriteOffsetY[i4]);
                int k5 = spriteY[i4] + image1.getHeight() - spriteOffsetY[i4];
                if((spriteFlags[i4] & 0x1000000) > 0)
                    g.drawRegion(sprites[l2], 0, 0, sprites[l2].getWidth(), sprites[l2].getHeight(), 2, spriteX[i4] - viewAngle, k5, 36);
                else
                    g.drawImage(sprites[l2], spriteX[i4] - viewAngle, k5, 36);
                Layer.applyClip(g, spriteClip);
            }
        }

        if(castActive)
        {
            // Rod anchors are 40 for bottom-right and 36 for bottom-left. A far cast uses right
            // for frames below 3 and left otherwise. At castStep 3 the line image indexed by
            // castSubStep is drawn 64 pixels toward the rod side of the target, with right casts
            // using images 5 onward.
            castFrame = castFrames[castStep];
            if(castRight)
            {
                int i5;
                if(castNear)
                    i5 = 40;
                else
                    i5 = 32 | (castFrame < 3 ? 8 : 4);
                if(castStep == 3)
                    g.drawImage(Fishing.lineImages[castSubStep + 5], slotX[targetIndex] - viewAngle - 64, slotY[targetIndex] + 74, 36);
                g.drawImage(Fishing.rodImages[castFrame], bobberX, bobberY, i5);
            } else
            {
                int j5;
                if(castNear)
                    j5 = 36;
                else
                    j5 = 32 | (castFrame < 3 ? 8 : 4);
                if(castStep == 3)
                    g.drawImage(Fishing.lineImages[castSubStep], slotX[targetIndex] - viewAngle + 64, slotY[targetIndex] + 74, 40);
                g.drawImage(Fishing.rodImages[castFrame], bobberX, bobberY, j5);
            }
        }
        if(!castActive)
        {
            // The target marker is a filled 8 by 4 ellipse at the slot plus a ring of radius 4 +
            // rippleSize, shortened by 4 in height. For example, a rippleSize of 2 gives a 12 by 8
            // ring starting 6 pixels left of the slot.
            int k1 = 4 + rippleSize;
            g.setColor(0xdd2211);
            g.fillArc(slotX[targetIndex] - viewAngle - 4, (slotY[targetIndex] - 4) + 2, 8, 4, 0, 360);
            g.drawArc(slotX[targetIndex] - viewAngle - k1, (slotY[targetIndex] - k1) + 2, k1 << 1, (k1 << 1) - 4, 0, 360);
        }
        Layer.applyClip(g, clip);
    }

    public final void scrollBackground(int i)
    {
        int j = -waterImage.getWidth();
        // Water moves by i and sky by -1, each kept within minus its tile width and 0. Reaching
        // the negative width wraps the offset back to 0, so the tiled strip repeats seamlessly.
        waterOffset = LureController.clamp(waterOffset, i, j, 0);
        if(waterOffset == j)
            waterOffset = 0;
        int k = -skyImage.getWidth();
        skyOffset = LureController.clamp(skyOffset, -1, k, 0);
        if(skyOffset == k)
            skyOffset = 0;
        refreshLayer();
    }

    public final void scrollSky()
    {
        int i = -skyImage.getWidth();
        skyOffset = LureController.clamp(skyOffset, -1, i, 0);
        if(skyOffset == i)
            skyOffset = 0;
        refreshLayer();
    }


    public final void updateSlotTimers()
    {
        // Every timer is stepped by -12 with bounds 0 to 100.
        for(int i = 0; i < 8; i++)
            slotTimers[i] = LureController.clamp(slotTimers[i], -12, 0, 100);

        // Up to eight random tries look for an occupied slot; if all of them miss, the highest
        // occupied index is used. With no occupied slot, the last random pick stays.
        int l = Fishing.randomInt(8);
        int j = 8;
        for(; j > 0 && FightState.buffer[l] == -1; j--)
            l = Fishing.randomInt(8);

        if(j <= 0)
        {
            for(int k = 0; k < 8; k++)
                if(FightState.buffer[k] != -1)
                    l = k;

        }
        fishMask = (byte)(1 << l);
        int i1 = l;
        if(fishMask >= 0)
            slotTimers[i1] = 50;
        refreshLayer();
    }

    public final void startCast()
    {
        // Aim values come from the target's screen x, half the width (j1) and a quarter of the
        // width (k1). For example, with a width of 240 and a target at x 200: the cast is right
        // and not near (80 is not below 60), castFrame = 80/30 + 1 = 3, and the line x becomes
        // 136. A target at x 50 casts left, with castFrame 2.
        int i = slotY[targetIndex];
        int j = slotX[targetIndex] - viewAngle;
        i += 74;
        int j1;
        int k1 = (j1 = super.width >> 1) >> 1;
        castRight = j > j1;
        int l1 = j;
        if(castRight)
        {
            castNear = j - j1 < k1;
            l1 -= j1;
            j -= 64;
        } else
        {
            castNear = j1 - j < k1;
            j += 64;
        }
        castFrame = l1 / 30 + 1;
        castActive = true;
        int i1 = Fishing.rodImages[castFrame].getWidth();
        // The rod's width is subtracted from the anchor x for far right casts and near left casts,
        // and added otherwise.
        if(castRight && !castNear || !castRight && castNear)
            i1 = -i1;
        bobberX = j + i1;
        bobberY = i + Fishing.rodImages[castFrame].getHeight();
        int l = castFrame;
        // The frames count back from castFrame so that the animation ends on it. Right casts go
        // down, with negatives mirrored: 3, 2, 1, 0. Left casts go up, reflected at 5: castFrame 2
        // gives 5, 4, 3, 2, and 4 gives 4, 5, 6→4, 7→3 stored last-first.
        for(int i2 = castFrames.length - 1; i2 >= 0; i2--)
        {
            castFrames[i2] = l;
            if(castRight)
            {
                l--;
                if(castFrames[i2] < 0)
                    castFrames[i2] = -castFrames[i2];
            } else
            {
                l++;
                if(castFrames[i2] > 5)
                    castFrames[i2] = 5 - (castFrames[i2] - 5);
            }
        }

        castStep = 0;
        castSubStep = 0;
    }

    /**
     * Called once per tick after startCast, it moves castStep to 3 and then castSubStep to 4. It
     * first returns true on the seventh call.
     */
    public final boolean advanceCast()
    {
        if(castStep < 3)
        {
            castStep = LureController.clamp(castStep, 1, 0, 3);
            refreshLayer();
        }
        else
        if(castSubStep < 4)
        {
            castSubStep = LureController.clamp(castSubStep, 1, 0, 4);
            refreshLayer();
        }
        if(castSubStep == 4)
            return true;
        return false;
    }

    /**
     * Ignored while a rotation is running. If the new target lands in the outer quarter of the
     * screen, it starts a 60-degree pan toward that side, but only while the view can still move
     * that way.
     */
    public final void moveBy(int i)
    {
        if(rotating)
            return;
        int j = targetIndex;
        targetIndex = LureController.clamp(targetIndex, i, 0, slotX.length - 1);
        if(j == targetIndex)
            return;
        j = slotX[targetIndex] - viewAngle;
        i = super.width >> 2;
        if(j <= i && viewAngle > 0)
        {
            rotating = true;
            rotateLeft = true;
            rotateTarget = viewAngle - 60;
        }
        if(j >= super.width - i && viewAngle + super.width < 360)
        {
            rotating = true;
            rotateLeft = false;
            rotateTarget = viewAngle + 60;
        }
    }

    /**
     * Moves viewAngle 15 per call, bounded by rotateTarget, and clears rotating on the call after
     * it arrives. For example, going from 60 to 0 takes four steps and then one call to clear.
     */
    public final void animateRotation()
    {
        if(viewAngle == rotateTarget)
        {
            rotating = false;
            return;
        }
        if(rotateLeft)
            viewAngle = LureController.clamp(viewAngle, -15, rotateTarget, 360);
        else
            viewAngle = LureController.clamp(viewAngle, 15, 0, rotateTarget);
        refreshLayer();
    }
}
