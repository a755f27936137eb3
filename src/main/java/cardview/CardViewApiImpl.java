/*
 * Adapts a card host to a CardBackground drawable. Color is read and set on the host's background,
 * radius and max radius are read from it, and elevation goes to the host's view. Setting a radius
 * passes the radius and the host's two padding flags to the background's setShadowSize, then
 * recomputes the host's shadow padding. initialize and refreshPadding both reapply the current
 * radius to rerun that chain.
 */
package cardview;

import android.content.res.ColorStateList;

class CardViewApiImpl implements CardViewApi {
  @Override
  public void initialize(CardViewHost cardView) {
    setRadius(cardView, getRadius(cardView));
  }

  @Override
  public void setMaxElevation(CardViewHost cardView, float maxElevation) {
    getCardBackground(cardView).setMaxElevation(maxElevation);
  }

  @Override
  public void setRadius(CardViewHost cardView, float radius) {
    CardBackground background = getCardBackground(cardView);
    background.setShadowSize(radius, cardView.getUseCompatPadding(),
            cardView.getPreventCornerOverlap());
    updatePadding(cardView);
  }

  /**
   * With compat padding off, the shadow padding is zeroed; otherwise the insets are rounded up.
   * Example: radius 4, max radius 10, corner overlap prevented gives ceil(6.93)=7 horizontally and
   * ceil(8.93)=9 vertically.
   */
  public void updatePadding(CardViewHost cardView) {
    if (!cardView.getUseCompatPadding()) {
      cardView.setShadowPadding(0, 0, 0, 0);
      return;
    }
    float radius = getRadius(cardView);
    float maxRadius = getMaxRadius(cardView);
    int hPadding = (int) Math.ceil(ShadowMath.horizontalInset(
            radius, maxRadius, cardView.getPreventCornerOverlap()));
    int vPadding = (int) Math.ceil(ShadowMath.verticalInset(radius, maxRadius,
            cardView.getPreventCornerOverlap()));
    cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
  }

  private CardBackground getCardBackground(CardViewHost cardView) {
    // Throws ClassCastException if the host's background is not a CardBackground.
    return (CardBackground) cardView.getCardBackground();
  }

  @Override
  public ColorStateList getBackgroundColor(CardViewHost cardView) {
    return getCardBackground(cardView).getColor();
  }

  @Override
  public void setBackgroundColor(CardViewHost cardView, ColorStateList color) {
    getCardBackground(cardView).setColor(color);
  }

  @Override
  public float getRadius(CardViewHost cardView) {
    return getCardBackground(cardView).getRadius();
  }

  @Override
  public void setElevation(CardViewHost cardView, float elevation) {
    cardView.getCardView().setElevation(elevation);
  }

  @Override
  public float getElevation(CardViewHost cardView) {
    return cardView.getCardView().getElevation();
  }

  @Override
  public void refreshPadding(CardViewHost cardView) {
    setRadius(cardView, getRadius(cardView));
  }

  @Override
  public float getMinWidth(CardViewHost cardView) {
    // Wide enough for two corners at the maximum radius.
    return getMaxRadius(cardView) * 2;
  }

  @Override
  public float getMinHeight(CardViewHost cardView) {
    return getMaxRadius(cardView) * 2;
  }

  @Override
  public float getMaxRadius(CardViewHost cardView) {
    return getCardBackground(cardView).getMaxRadius();
  }

  @Override
  public void releaseResources() {
    // no ops
  }
}
