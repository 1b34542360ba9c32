package com.melmerio.transex.ped;

/**
 * PIN screen that PinTools.startPin opens on model "A11" and on 320x480 screens, whatever board
 * style is set, for every PIN call: the board of PinActivity, which ends the PIN session.
 */
public class A60PinOneActivity extends PinActivity {
}
