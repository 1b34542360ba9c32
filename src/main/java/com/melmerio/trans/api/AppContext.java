package com.melmerio.trans.api;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.trans.api.body.BodyTextProperty;

import java.util.Vector;

/**
 * State shared by the facades: the application's Context and page callback (set by
 * SystemApi.SystemInit_Api and LcdApi.LcdInit) and the elements of the current LcdApi page.
 */
public class AppContext {
    public static android.content.Context Context;
    public static EventCallback EventCall;
    public static String TEMPSTR = "";
    /** Null until LcdApi.ScrCls_Api creates it. */
    public static Vector<BodyTextProperty> BODYTEXTLIST;
}
