package com.melmerio.base.interfaces;

import com.melmerio.trans.api.body.BodyTextProperty;

import java.util.Vector;

/**
 * Implemented by the Activity that shows the facades' pages (LcdApi.LcdInit,
 * SystemApi.SetContext keep it in AppContext.EventCall).
 */
public interface EventCallback {
    /** Draws the page again from the given elements (AppContext.BODYTEXTLIST). */
    void pageRepaint(Vector<BodyTextProperty> bodyTextList);

    /** Shows a message to the user (Itwell.ErrorPrompt). */
    void sendMessage(String message);
}
