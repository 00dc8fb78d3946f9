/*
 * Base type for scene elements that draw and also handle touches.
 */
package com.brisaro.slots.graphics;

public abstract class TouchNode extends GraphicsNode implements Touchable {

}
