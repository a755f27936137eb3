/*
 * Interface for the platform-specific parts of a card view. Each method except releaseResources
 * takes the CardViewHost it acts on, so one implementation can serve several views.
 */
package cardview;

import android.content.res.ColorStateList;

/** What a card view delegates to its platform implementation: background, radius, elevation, padding. */
interface CardViewApi {
  void initialize(CardViewHost cardView);

  void setRadius(CardViewHost cardView, float radius);

  float getRadius(CardViewHost cardView);

  void setElevation(CardViewHost cardView, float elevation);

  float getElevation(CardViewHost cardView);

  void setMaxElevation(CardViewHost cardView, float maxElevation);

  /**
   * getMaxRadius, getMinWidth and getMinHeight are derived values with no setter in this
   * interface.
   */
  float getMaxRadius(CardViewHost cardView);

  float getMinWidth(CardViewHost cardView);

  float getMinHeight(CardViewHost cardView);

  void refreshPadding(CardViewHost cardView);

  void setBackgroundColor(CardViewHost cardView, ColorStateList color);

  ColorStateList getBackgroundColor(CardViewHost cardView);

  void releaseResources();
}
