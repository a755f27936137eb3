package cardview;

import android.content.res.ColorStateList;

/** The card's rounded background drawable: its colour, corner radius and shadow. */
interface CardBackground {
  /**
   * The colour is a state list, so it can follow the view's pressed or enabled state.
   */
  void setColor(ColorStateList color);

  ColorStateList getColor();

  float getRadius();

  float getMaxRadius();

  void setMaxElevation(float maxElevation);

  void setShadowSize(float radius, boolean useCompatPadding, boolean preventCornerOverlap);
}
