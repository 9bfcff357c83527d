/*
 * Turns a Style value into a new instance of the Sprite class for that style, one class per case.
 * Each call builds a fresh object, so two callers never share one animation's state. The factory
 * only constructs; sizing, colouring and starting the sprite are left to the caller.
 */
package com.gartetor.widget.spinkit;

import com.gartetor.widget.spinkit.sprite.Sprite;
import com.gartetor.widget.spinkit.style.ChasingDotsSprite;
import com.gartetor.widget.spinkit.style.CircleSprite;
import com.gartetor.widget.spinkit.style.CubeGridSprite;
import com.gartetor.widget.spinkit.style.DoubleBounceSprite;
import com.gartetor.widget.spinkit.style.FadingCircleSprite;
import com.gartetor.widget.spinkit.style.FoldingCubeSprite;
import com.gartetor.widget.spinkit.style.MultiplePulseSprite;
import com.gartetor.widget.spinkit.style.MultiplePulseRingSprite;
import com.gartetor.widget.spinkit.style.PulseSprite;
import com.gartetor.widget.spinkit.style.PulseRingSprite;
import com.gartetor.widget.spinkit.style.RotatingCircleSprite;
import com.gartetor.widget.spinkit.style.RotatingPlaneSprite;
import com.gartetor.widget.spinkit.style.ThreeBounceSprite;
import com.gartetor.widget.spinkit.style.WanderingCubesSprite;
import com.gartetor.widget.spinkit.style.WaveSprite;

public class SpinKitFactory {

    /**
     * A null style throws NullPointerException at the switch, as any switch on an enum does, and a
     * Style constant with no case below returns null.
     */
    public static Sprite create(Style style) {

        // Starts as null and stays null when no case matches, which is what callers receive for a
        // style with no case.
        Sprite drawable = null;

        // Every case builds its sprite with the no-argument constructor, so all setup those
        // classes do happens there and no arguments pass through from here.
        switch (style) {
            case ROTATING_PLANE: {
                drawable = new RotatingPlaneSprite();
                break;
            }
            case DOUBLE_BOUNCE: {
                drawable = new DoubleBounceSprite();
                break;
            }
            case WAVE: {
                drawable = new WaveSprite();
                break;
            }
            case WANDERING_CUBES: {
                drawable = new WanderingCubesSprite();
                break;
            }
            case PULSE: {
                drawable = new PulseSprite();
                break;
            }
            case CHASING_DOTS: {
                drawable = new ChasingDotsSprite();
                break;
            }
            case THREE_BOUNCE: {
                drawable = new ThreeBounceSprite();
                break;
            }
            case CIRCLE: {
                drawable = new CircleSprite();
                break;
            }
            case CUBE_GRID: {
                drawable = new CubeGridSprite();
                break;
            }
            case FADING_CIRCLE: {
                drawable = new FadingCircleSprite();
                break;
            }
            case FOLDING_CUBE: {
                drawable = new FoldingCubeSprite();
                break;
            }
            case ROTATING_CIRCLE: {
                drawable = new RotatingCircleSprite();
                break;
            }
            case MULTIPLE_PULSE: {
                drawable = new MultiplePulseSprite();
                break;
            }
            case PULSE_RING: {
                drawable = new PulseRingSprite();
                break;
            }
            case MULTIPLE_PULSE_RING: {
                drawable = new MultiplePulseRingSprite();
                break;
            }
        }
        // Callers should check for null here before using the sprite for a style they are not sure
        // has a case.
        return drawable;
    }

}
