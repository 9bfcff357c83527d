/*
 * Marker interface with no methods; ImageManager tests an effect's concrete class to choose how a
 * loaded bitmap is shown.
 */
package com.gartetor.image.loader;

public interface DisplayEffect {
}
