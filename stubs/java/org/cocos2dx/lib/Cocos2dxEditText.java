// Stand-in for the Cocos2d-x engine's Java layer: the text input view under the GL view.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
