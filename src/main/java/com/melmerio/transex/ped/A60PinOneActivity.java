package com.melmerio.transex.ped;

/**
 * PIN screen that PinTools.startPin opens on model "A11" and on 320x480 screens, whatever board
 * style is set. Nothing in the tree sets it apart from A60PinActivity, so it is that screen.
 */
public class A60PinOneActivity extends A60PinActivity {
}
