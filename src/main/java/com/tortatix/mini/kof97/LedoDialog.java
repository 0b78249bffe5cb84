/*
 * A confirmation dialog whose theme, layout and views are looked up by name through
 * GameApp.getUpdateResourceId. The setters only store text, listeners and the single-button flag.
 * onCreate applies them once, when the dialog is first created, so set them before the first
 * show(); later changes do not update the views. A button press calls its listener with a null
 * dialog and which 0 and does not dismiss, so the listener must close the dialog itself.
 */
package com.tortatix.mini.kof97;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LedoDialog extends Dialog {
    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    private TextView titleTv;
    private TextView messageTv;
    private Button yes;
    private Button no;
    private View columnLineView;

    private DialogInterface.OnClickListener noOnclickListener;
    private DialogInterface.OnClickListener yesOnclickListener;

	//true为警告框，即只有一个按钮，默认false
	private boolean isSingle = false;

    public LedoDialog(Context context) {
        // The theme is resolved by the style name "LedoDialog", so GameApp.getApp() must be
        // non-null when the dialog is built.
        super(context, GameApp.getApp().getUpdateResourceId("LedoDialog", "style"));

    }

    public void setNoOnclickListener(String str, DialogInterface.OnClickListener onClickListener) {
        // A null label keeps the earlier text or the layout default. The listener is replaced even
        // when null, which makes the button do nothing.
        if (null != str) {
            noStr = str;
        }

        noOnclickListener = onClickListener;
    }

    public void setYesOnclickListener(String str, DialogInterface.OnClickListener onClickListener) {
        if (null != str) {
            yesStr = str;
        }
        yesOnclickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameApp.getApp().getUpdateResourceId("ledo_dialog", "layout"));
        // Taps outside do not close the dialog; the back key still follows the Dialog default.
        setCanceledOnTouchOutside(false);
        // initView must come first, because initData and initEvent use the view fields it fills.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != yesOnclickListener) {
                    // Listeners get null and 0, so they cannot use those arguments to dismiss the
                    // dialog.
                    yesOnclickListener.onClick(null, 0);
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != noOnclickListener) {
                    noOnclickListener.onClick(null, 0);
                }
            }
        });
    }

    private void initData() {
        if (null != titleStr) {
            titleTv.setText(titleStr);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            // Without a title, the title view is hidden and takes no space.
            titleTv.setVisibility(View.GONE);
        }
        if (null != messageStr) {
            messageTv.setText(messageStr);
        }
        if (null != yesStr) {
            yes.setText(yesStr);
        }
        if (null != noStr) {
            no.setText(noStr);
        }

		// Single mode hides the "no" button and the divider, leaving only "yes".
		if (isSingle) {
			columnLineView.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
			columnLineView.setVisibility(View.VISIBLE);
		}
    }

    private void initView() {
        yes = findViewById(GameApp.getApp().getUpdateResourceId("yes", "id"));
        no = findViewById(GameApp.getApp().getUpdateResourceId("no", "id"));
        titleTv = findViewById(GameApp.getApp().getUpdateResourceId("ledo_title", "id"));
        messageTv = findViewById(GameApp.getApp().getUpdateResourceId("message", "id"));
        columnLineView  = findViewById(GameApp.getApp().getUpdateResourceId("column_line", "id"));
    }

    public void setTitle(String mTitle) {
        // A String argument selects this overload over Dialog.setTitle(CharSequence), so the title
        // is only stored until onCreate.
        titleStr = mTitle;
    }

    public void setMessage(String mStr) {
        messageStr = mStr;
    }

	public void setSingle(boolean single) {
		isSingle = single;
	}
}
