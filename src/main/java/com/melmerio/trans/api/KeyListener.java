/*
 * Connects an on-screen keyboard's callbacks to KeyApi's polled key code: confirming posts 125 and
 * cancelling posts 123, which KeyApi's wait loops return on.
 */
package com.melmerio.trans.api;

import android.view.View;

import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;

public class KeyListener implements OnKeyBoardClickListener{
public volatile String KEYVALUE="";
	public void KeyListener(){

		KEYVALUE="";
}
	public	String getKeyValue()
	{
		return KEYVALUE;
	}
	@Override
	public void onKeyBoardClick(View view, String string) {
		
	}

	@Override
	public void onEnter(String input) {
		
		// The text is stored before the key is posted, so a thread woken by 125 can already read
		// it through getKeyValue.
		KEYVALUE=input;
		KeyApi.SetKey_Api(125);
	}

	@Override
	public void onCancel() {
		KeyApi.SetKey_Api(123);
		
	}

	@Override
	public void onKeyClick(int keyCode) {
		
		
	}
	
	

}
