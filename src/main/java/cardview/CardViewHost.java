package cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

/** The card view as its CardViewApi sees it. */
interface CardViewHost {
  boolean getUseCompatPadding();

  boolean getPreventCornerOverlap();

  /**
   * Padding that makes room for the shadow drawn around the card's content.
   */
  void setShadowPadding(int left, int top, int right, int bottom);

  /** The card's background drawable, a CardBackground. */
  Drawable getCardBackground();

  View getCardView();
}
