package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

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
     * The rect holds the source region as x, y, width, height in its first four entries.
     */
    static void drawShortFrame(final Graphics graphics, final short[] rect, final int x, final int y, final int transform, final Image image) {
        drawTransformedRegion(graphics, rect[0], rect[1], rect[2], rect[3], x, y, transform, image);
    }
    
    static void drawFrameRotated(final Graphics graphics, final short[] rect, final int x, final int y, final int transform, final Image image) {
        // swaps each transform mode with its counterpart (0<->1, 2<->3)
        drawTransformedRegion(graphics, rect[0], rect[1], rect[2], rect[3], x, y, new byte[] { 1, 0, 3, 2 }[transform], image);
    }
    
    /**
     * The clip is set to the destination rectangle so only the width-by-height region shows. Mode
     * 0 draws the whole image shifted so that source point (srcX, srcY) lands on (x, y); modes 1
     * to 3 use drawRegion with a mirroring Sprite transform. Any other mode draws nothing but still
     * leaves the clip changed.
     */
    public static void drawTransformedRegion(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int transform, final Image image) {
        try {
            graphics.setClip(x, y, width, height);
            switch (transform) {
                case 0: {
                    graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 1: {
                    graphics.clipRect(x, y, width, height);
                    graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    graphics.clipRect(x, y, width, height);
                    graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    graphics.clipRect(x, y, width, height);
                    graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT270, x, y, Graphics.TOP | Graphics.LEFT);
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
     * Every character of digits must be a decimal digit, or parseInt throws, and that is not caught
     * here. The image is a strip of glyphs, each digitWidth wide and digitHeight tall, with digit d
     * at x = d*digitWidth.
     */
    static final void drawNumber(final Graphics graphics, final String digits, final int digitWidth, final int digitHeight, final int x, final int y, final Image image, final boolean centred) {
        final byte[] values = new byte[digits.length()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = (byte)Integer.parseInt(digits.substring(i, i + 1));
        }
        for (int j = 0; j <= values.length - 1; ++j) {
            if (centred) {
                // centred around x, one pixel gap between digits
                drawTransformedRegion(graphics, values[j] * digitWidth, 0, digitWidth, digitHeight, x + j * (digitWidth + 1) - (values.length * (digitWidth + 1) >> 1), y, 0, image);
            }
            else {
                drawTransformedRegion(graphics, values[j] * digitWidth, 0, digitWidth, digitHeight, x + j * digitWidth, y, 0, image);
            }
        }
    }
    
    /**
     * The clip is reset to the full screen first. Text is drawn in yellow (0xFFFF00) at four
     * one-pixel offsets, then in red (0xFF0000) on top, which gives a glow. The y position is
     * fixed at 20.
     */
    static void drawGlowText(final String text, final int x, final int y, final int color, final int glowColor, final Graphics graphics) {
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        graphics.setColor(16776960);
        graphics.drawString(text, x + 1, 20, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, 21, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, 20, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, 19, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        graphics.drawString(text, x, 20, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * The text is drawn in black at all eight one-pixel neighbours to form an outline, then in
     * the given color on top.
     */
    public static void drawOutlinedText(final Graphics graphics, final String text, final int outlineColor, final int color, final int x, final int y, final int anchor) {
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Returns null when loading fails, so callers must check the result before drawing.
     */
    public static Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (Exception ex) {
            image = null;
            System.out.println("createImage error = " + ex + path);
        }
        return image;
    }
    
    /**
     * Scales the image to newWidth by newHeight with nearest-neighbour sampling and returns a new
     * RGB image with alpha.
     */
    public static Image resizeImage(final Image image, final int newWidth, final int newHeight) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            // Opaque white (0xFFFFFFFF) becomes 0x00FFFFFF, which is fully transparent because the
            // image is created with alpha processing on.
            if (pixels[i] == -1) {
                pixels[i] = 16777215;
            }
        }
        // nearest-neighbour source row / column lookup tables
        final int[] rowMap = new int[newHeight];
        final int[] columnMap = new int[newWidth];
        int sourceRow = 0;
        int targetRow = 0;
        int sourceSum = 0;
        int targetSum = 0;
        // The accumulators step through source and target rows together, as in a line-drawing
        // algorithm, recording the source row for each target row.
        int max = (height > newHeight) ? height : newHeight;
        for (int j = 0; j <= max; ++j) {
            rowMap[targetRow] = sourceRow;
            sourceSum += height;
            targetSum += newHeight;
            if (sourceSum > max) {
                sourceSum -= max;
                ++sourceRow;
            }
            if (targetSum > max) {
                targetSum -= max;
                ++targetRow;
            }
        }
        int sourceColumn = 0;
        int targetColumn = 0;
        int sourceSumX = 0;
        int targetSumX = 0;
        int maxX = (width > newWidth) ? width : newWidth;
        for (int k = 0; k <= maxX; ++k) {
            columnMap[targetColumn] = sourceColumn;
            sourceSumX += width;
            targetSumX += newWidth;
            if (sourceSumX > maxX) {
                sourceSumX -= maxX;
                ++sourceColumn;
            }
            if (targetSumX > maxX) {
                targetSumX -= maxX;
                ++targetColumn;
            }
        }
        final int[] scaled = new int[newWidth * newHeight];
        int targetOffset = 0;
        int sourceOffset = -width;
        int lastSourceRow = -1;
        for (int row = 0; row < newHeight; ++row) {
            if (lastSourceRow == rowMap[row]) {
                // same source row as before: copy the previous output row
                System.arraycopy(scaled, targetOffset - newWidth, scaled, targetOffset, newWidth);
            }
            else {
                // sourceOffset moves forward by as many source rows as the lookup advanced.
                sourceOffset += (rowMap[row] - lastSourceRow) * width;
                int column = 0;
                for (int x = 0; x < newWidth; ++x) {
                    // columnMap gives the source column for each output column; sourceOffset is
                    // the start offset of the current source row.
                    scaled[targetOffset + column] = pixels[sourceOffset + columnMap[x]];
                    ++column;
                }
            }
            lastSourceRow = rowMap[row];
            targetOffset += newWidth;
        }
        return Image.createRGBImage(scaled, newWidth, newHeight, true);
    }
}
