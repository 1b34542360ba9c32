package com.melmerio.trans.api.struct;

/**
 * A touch point on the screen (canvas point), the result type of SystemApi.GetTouchPoint. No
 * caller reads its coordinates, so it carries none.
 */
public class TCpoint {
}
