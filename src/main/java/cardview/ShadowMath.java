/*
 * Holds static shadow inset math for the card code, while the Drawable itself paints nothing,
 * ignores alpha and color filters, and reports itself translucent.
 */
package cardview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class ShadowMath extends Drawable {
  /**
   * About 0.7071, so 1 - cos45 adds roughly 0.29 of the corner radius.
   */
  private static final double cos45 = Math.cos(Math.toRadians(45));

  // with corner padding, the part of the rounded corner that sticks out is added to the inset
  static float horizontalInset(float verticalOffset, float cornerRadius,
                               boolean addPaddingForCorners) {
    if (addPaddingForCorners) {
      return (float) (verticalOffset + (1.0F - cos45) * cornerRadius);
    }
    return verticalOffset;
  }

  /**
   * Vertical insets scale the offset by 1.5: offset 4 and radius 10 give 6, or about 8.93 with
   * corner padding.
   */
  static float verticalInset(float verticalOffset, float cornerRadius,
                             boolean addPaddingForCorners) {
    if (addPaddingForCorners) {
      return (float) (verticalOffset * 1.5F + (1.0F - cos45) * cornerRadius);
    } else {
      return verticalOffset * 1.5F;
    }
  }

  @Override
  public void draw(Canvas canvas) {
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
