package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    public static String controlsHelp = "\u64cd\u4f5c\u8bf4\u660e\uff1a\n\u6570\u5b57\u952e2\u30018\u6216\u65b9\u5411\u952e\u4e0a\u3001\u4e0b\uff0c\u9009\u62e9\u6e38\u620f\u83dc\u5355\u4e2d\u7684\u9009\u9879\u3002" + "\n\u6570\u5b57\u952e5\u6216\u786e\u8ba4\u952e\uff0c\u63a7\u5236\u718a\u732b\u8df3\u8dc3\uff0c" + "\n\u5de6\u8f6f\u952e\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u6216\u5f39\u51fa\u6e38\u620f\u83dc\u5355";
    public static String creditsText = "\u8fd0\u884c\u5546\uff1a\u793a\u4f8b\u8fd0\u8425\u516c\u53f8" + "\n\u5ba2\u6237\u7535\u8bdd\uff1a00000000\n\u90ae\u7bb1\u5730\u5740\uff1acs@studio.example" + "\n\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4";
    private static Random random = new Random();
    
    /**
     * Clearing the sign bit keeps the value non-negative, so the result is in 0..n-1; n must be
     * positive or the modulo throws ArithmeticException.
     */
    public static int randomInt(final int n) {
        return (random.nextInt() & Integer.MAX_VALUE) % n;
    }
    
    /**
     * The array holds the source region as x, y, width, height in its first four entries.
     */
    static void drawShortFrame(final Graphics graphics, final short[] array, final int n, final int n2, final int n3, final Image image) {
        drawTransformedRegion(graphics, array[0], array[1], array[2], array[3], n, n2, n3, image);
    }
    
    static void drawFrameRotated(final Graphics graphics, final short[] array, final int n, final int n2, final int n3, final Image image) {
        // swaps each transform mode with its counterpart (0<->1, 2<->3)
        drawTransformedRegion(graphics, array[0], array[1], array[2], array[3], n, n2, new byte[] { 1, 0, 3, 2 }[n3], image);
    }
    
    /**
     * The clip is set to the destination rectangle so only the width-by-height region shows. Mode
     * 0 draws the whole image shifted so that source point (n, n2) lands on (n5, n6); modes 1 to 3
     * use drawRegion with Sprite transforms 2, 1 and 4. Any other mode draws nothing but still
     * leaves the clip changed. Anchor 20 is TOP|LEFT.
     */
    public static void drawTransformedRegion(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final Image image) {
        try {
            graphics.setClip(n5, n6, n3, n4);
            switch (n7) {
                case 0: {
                    graphics.drawImage(image, n5 - n, n6 - n2, 20);
                    break;
                }
                case 1: {
                    graphics.clipRect(n5, n6, n3, n4);
                    graphics.drawRegion(image, n, n2, n3, n4, 2, n5, n6, 20);
                    break;
                }
                case 2: {
                    graphics.clipRect(n5, n6, n3, n4);
                    graphics.drawRegion(image, n, n2, n3, n4, 1, n5, n6, 20);
                    break;
                }
                case 3: {
                    graphics.clipRect(n5, n6, n3, n4);
                    graphics.drawRegion(image, n, n2, n3, n4, 4, n5, n6, 20);
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Drawing errors are printed and swallowed so one bad frame does not stop the caller.
            System.out.println("drawclip error  = " + ex);
        }
    }
    
    /**
     * Every character of s must be a decimal digit, or parseInt throws, and that is not caught
     * here. The image is a strip of glyphs, each n wide and n2 tall, with digit d at x = d*n.
     */
    static final void drawNumber(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final Image image, final boolean b) {
        final byte[] array = new byte[s.length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte)Integer.parseInt(s.substring(i, i + 1));
        }
        for (int j = 0; j <= array.length - 1; ++j) {
            if (b) {
                // centred around n3, one pixel gap between digits
                drawTransformedRegion(graphics, array[j] * n, 0, n, n2, n3 + j * (n + 1) - (array.length * (n + 1) >> 1), n4, 0, image);
            }
            else {
                drawTransformedRegion(graphics, array[j] * n, 0, n, n2, n3 + j * n, n4, 0, image);
            }
        }
    }
    
    /**
     * The clip is reset to the full screen first. Text is drawn in yellow (0xFFFF00) at four
     * one-pixel offsets, then in red (0xFF0000) on top, which gives a glow. The y position is
     * fixed at 20.
     */
    static void drawGlowText(final String s, final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        graphics.setColor(16776960);
        graphics.drawString(s, n + 1, 20, 20);
        graphics.drawString(s, n, 21, 20);
        graphics.drawString(s, n - 1, 20, 20);
        graphics.drawString(s, n, 19, 20);
        graphics.setColor(16711680);
        graphics.drawString(s, n, 20, 20);
    }
    
    /**
     * The text is drawn in black at all eight one-pixel neighbours to form an outline, then in
     * colour n2 on top.
     */
    public static void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        graphics.setColor(0);
        graphics.drawString(s, n3 - 1, n4 - 1, 20);
        graphics.drawString(s, n3 - 1, n4 + 1, 20);
        graphics.drawString(s, n3 + 1, n4 - 1, 20);
        graphics.drawString(s, n3 + 1, n4 + 1, 20);
        graphics.drawString(s, n3 - 1, n4, 20);
        graphics.drawString(s, n3 + 1, n4, 20);
        graphics.drawString(s, n3, n4 - 1, 20);
        graphics.drawString(s, n3, n4 + 1, 20);
        graphics.setColor(n2);
        graphics.drawString(s, n3, n4, 20);
    }
    
    /**
     * Returns null when loading fails, so callers must check the result before drawing.
     */
    public static Image loadImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage(s);
        }
        catch (Exception ex) {
            image = null;
            System.out.println("createImage error = " + ex + s);
        }
        return image;
    }
    
    /**
     * Scales the image to n by n2 with nearest-neighbour sampling and returns a new RGB image with
     * alpha.
     */
    public static Image resizeImage(final Image image, final int n, final int n2) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] array = new int[width * height];
        image.getRGB(array, 0, width, 0, 0, width, height);
        for (int i = 0; i < array.length; ++i) {
            // Opaque white (0xFFFFFFFF) becomes 0x00FFFFFF, which is fully transparent because the
            // image is created with alpha processing on.
            if (array[i] == -1) {
                array[i] = 16777215;
            }
        }
        // nearest-neighbour source row / column lookup tables
        final int[] array2 = new int[n2];
        final int[] array3 = new int[n];
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        // The accumulators step through source and target rows together, as in a line-drawing
        // algorithm, recording the source row for each target row.
        int max = (height > n2) ? height : n2;
        for (int j = 0; j <= max; ++j) {
            array2[n4] = n3;
            n5 += height;
            n6 += n2;
            if (n5 > max) {
                n5 -= max;
                ++n3;
            }
            if (n6 > max) {
                n6 -= max;
                ++n4;
            }
        }
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        int n10 = 0;
        int max2 = (width > n) ? width : n;
        for (int k = 0; k <= max2; ++k) {
            array3[n8] = (short)n7;
            n9 += width;
            n10 += n;
            if (n9 > max2) {
                n9 -= max2;
                ++n7;
            }
            if (n10 > max2) {
                n10 -= max2;
                ++n8;
            }
        }
        final int[] array4 = new int[n * n2];
        int n11 = 0;
        int n12 = -width;
        int n13 = -1;
        for (int l = 0; l < n2; ++l) {
            if (n13 == array2[l]) {
                // same source row as before: copy the previous output row
                System.arraycopy(array4, n11 - n, array4, n11, n);
            }
            else {
                // n12 moves forward by as many source rows as the lookup advanced.
                n12 += (array2[l] - n13) * width;
                int n14 = 0;
                for (int n15 = 0; n15 < n; ++n15) {
                    // array3 gives the source column for each output column; n12 is the start
                    // offset of the current source row.
                    array4[n11 + n14] = array[n12 + array3[n15]];
                    ++n14;
                }
            }
            n13 = array2[l];
            n11 += n;
        }
        return Image.createRGBImage(array4, n, n2, true);
    }
}
