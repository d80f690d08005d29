/*
 * Builds a vertical gradient image of width by steps pixels, one solid row per step, interpolating
 * each ARGB channel separately from fromColor toward toColor.
 */
import javax.microedition.lcdui.Image;

public final class GradientImages
{
    // Vertical gradient; each channel is stepped as a fixed-point value in bits 20..27.
    public static final Image createGradientImage(final int width, final int steps, final int fromColor, final int toColor, final boolean processAlpha) {
        // Each channel is moved into bits 20..27 before dividing, so the low 20 bits keep the
        // fraction and rows add up without rounding drift; a falling channel gives a negative
        // step.
        final int alphaStep = (((toColor & 0xFF000000) >>> 4) - ((fromColor & 0xFF000000) >>> 4)) / steps;
        final int redStep = ((toColor & 0xFF0000) - (fromColor & 0xFF0000) << 4) / steps;
        final int greenStep = ((toColor & 0xFF00) - (fromColor & 0xFF00) << 12) / steps;
        final int blueStep = ((toColor & 0xFF) - (fromColor & 0xFF) << 20) / steps;
        int alpha = (fromColor & 0xFF000000) >>> 4;
        int red = (fromColor & 0xFF0000) << 4;
        int green = (fromColor & 0xFF00) << 12;
        int blue = (fromColor & 0xFF) << 20;
        int index = 0;
        final int[] rgb = new int[width * steps];
        int color = fromColor;
        // Row 1 uses fromColor as given and row n uses n - 1 steps, so the last row stops one step
        // short of toColor. Example: blue 0 to 255 over 4 steps moves 63.75 per row, giving 0, 63,
        // 127, 191.
        for (int row = 1; row <= steps; ++row) {
            for (int column = 0; column < width; ++column) {
                rgb[index++] = (0xFFFFFFFF & color);
            }
            alpha += alphaStep;
            red += redStep;
            green += greenStep;
            blue += blueStep;
            color = ((alpha & 0xFF00000) << 4 | ((red & 0xFF00000) >> 4 | (green & 0xFF00000) >> 12 | (blue & 0xFF00000) >> 20));
        }
        return Image.createRGBImage(rgb, width, steps, processAlpha);
    }
}
