/*
 * Shows two non-cancelable agreement dialogs on the app context, with layouts and views looked up
 * by resource name at runtime. NeedAgreeMent shows consent text whose tappable spans open web
 * pages chosen by sdkType, and it wires the confirm and cancel buttons to listeners the caller
 * supplies. ShowAgreeMent builds a second dialog on the UI thread and lets only one exist at a
 * time, guarded by mAgreementdialog. Both dialogs are sized by getdialogWidth and getdialogHeight,
 * which scale the default display's pixel size by orientation and fall back to fixed sizes on
 * error. The dialogs live in static fields shared across calls.
 */
package com.tortatix.mini.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.Utils;

public class DialogInvokeNew {
	
	private static String TAG = "DialogInvokeNew";
	/**
	 * Overwritten by each NeedAgreeMent call; the caller's listeners can use it to dismiss the
	 * dialog.
	 */
	public static Dialog mNoticedialog;
	/**
	 * Non-null while the ShowAgreeMent dialog is open; the OK button resets it to null so a later
	 * call can build a new one.
	 */
	public static Dialog mAgreementdialog;
	/**
	 * Read when a link is tapped, not when the span is created, so a later NeedAgreeMent call
	 * changes the target of spans already on screen.
	 */
	public static int sdkType = 2;
	
	/**
	 * Nothing in this method dismisses the dialog, so closing it after confirm or cancel is left
	 * to the ok and cancel listeners, through mNoticedialog.
	 */
	public static void NeedAgreeMent( final Activity activity,final View.OnClickListener ok, final View.OnClickListener cancel, int Type ) {
		final LinearLayout loginLayout = (LinearLayout)LayoutInflater.from(GameApp.getApp()).inflate(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_new", "layout"), null);
		DialogInvokeNew.mNoticedialog = new AlertDialog.Builder(GameApp.getApp()).create();
		DialogInvokeNew.mNoticedialog.show();
		// Called after show() so this layout replaces the content AlertDialog installs when first
		// shown; the window size comes from the screen-based helpers below.
		DialogInvokeNew.mNoticedialog.getWindow().setContentView(loginLayout, new ViewGroup.LayoutParams(getdialogWidth(), getdialogHeight()));
		DialogInvokeNew.mNoticedialog.setCanceledOnTouchOutside(false);
		// With both flags off, neither an outside touch nor the back key closes the dialog, so the
		// user must use one of the two buttons.
		DialogInvokeNew.mNoticedialog.setCancelable(false);
		
		// buttons
		final Button dialog_useragree_view_confirm_cancel_btn = (Button)loginLayout.findViewById( GameApp.getApp().getUpdateResourceId("dialog_useragree_view_confirm_cancel", "id"));
		final Button dialog_useragree_view_confirm_ok_btn = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_confirm_ok", "id"));
		final TextView dialog_useragree_view_confirm_textview = (TextView)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_confirm_textview", "id"));
		
		final Button btnUseragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_useragreement_btn", "id"));
		final Button btnPrivacyragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_privacyragreement_btn", "id"));
		final Button btnChildragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_childagreement_btn", "id"));
		final Button btn3pl = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_view_third_btn", "id"));
		
		sdkType = Type;
		// Turns literal backslash-n pairs in the asset into real line breaks; this shortens the
		// text, and the span offsets below apply to the result.
		final String originalString = Utils.getAssetString("useragreementnew.txt").replace("\\n", "\n");
		final SpannableStringBuilder ssb = new SpannableStringBuilder(originalString);
		//设置单击事件
		ClickableSpan us = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				String url = "";
				// Values 1, 2 and 4 each map to their own page; any other value falls through to
				// the last, default page.
				if( sdkType == 1 )
					url = "https://accounts.vendor-one.example/static/protocal_ld.html";
				else if( sdkType == 2 )
					url = "https://accounts.vendor-one.example/static/protocal_tianjin.html";
				else if(sdkType == 4)
					url = "https://cdn.vendor-two.example/yducaccount/wap/html/android_protocol_game.html";
				else
					url = "https://accounts.vendor-one.example/static/protocal_mc.html";
				GameApp.loadUrlWebview(url);
			}
		};

		ClickableSpan ypa = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				String url = "";
				if( sdkType == 1 )
					url = "https://accounts.vendor-one.example/static/yinsi_ld.html";
				else if( sdkType == 2 )
					url = "https://accounts.vendor-one.example/static/yinsi_tianjin.html";
				else if(sdkType == 4)
					url = "https://cdn.vendor-two.example/yducaccount/wap/html/android_privacy_game.html";
				else
					url = "https://accounts.vendor-one.example/static/yinsi_mc.html";
				GameApp.loadUrlWebview(url);
			}
		};

		ClickableSpan rca = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				String url = "";
				// Here only 1 and 2 have their own page, so 4 gets the default like any other
				// value.
				if( sdkType == 1 )
					url = "https://accounts.vendor-one.example/static/ld_private.html";
				else if( sdkType == 2 )
					url = "https://accounts.vendor-one.example/static/tj_private.html";				
				else
					url = "https://accounts.vendor-one.example/static/mc_private.html";
				GameApp.loadUrlWebview(url);
			}
		};
		
		ClickableSpan sdkCollectSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				String url = "";
				if( sdkType == 1 )
					url = "https://accounts.vendor-one.example/static/sdk_ld_private.html";
				else if( sdkType == 2 )
					url = "https://accounts.vendor-one.example/static/sdk_tj_private.html";
				else if(sdkType == 4)
					url = "https://cdn.vendor-two.example/yducaccount/wap/html/thirdpart.html?t=1767778005364";
				else
					url = "https://accounts.vendor-one.example/static/sdk_mc_private.html";
				GameApp.loadUrlWebview(url);
			}
		};
		//设置文字超链接
		ssb.setSpan(us, 80, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Spans use fixed character offsets into the replaced text: with the first span on 80–85
		// (end exclusive), this one covers 87–92 and the next 94–104. Editing the asset shifts
		// these positions, and text shorter than 105 characters makes setSpan throw
		// IndexOutOfBoundsException.
		ssb.setSpan(ypa, 87, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(sdkCollectSpan, 94, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置前景色[超链接文字的颜色]
		ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#0000FF"));
		ForegroundColorSpan fcsRed2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
		ForegroundColorSpan fcsRed3 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
		ForegroundColorSpan fcsRed5 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
		// The colour spans reuse the link ranges so exactly the tappable text shows blue.
		ssb.setSpan(fcsRed, 80, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcsRed2, 87, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcsRed5, 94, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//设置文字超链接
		dialog_useragree_view_confirm_textview.setMovementMethod(LinkMovementMethod.getInstance());
		// Without the LinkMovementMethod set above, taps on the ClickableSpans would not reach
		// their onClick.
		dialog_useragree_view_confirm_textview.setHighlightColor(Color.TRANSPARENT); // 去除单击后的高亮显示
		dialog_useragree_view_confirm_textview.setText(ssb);
		
		dialog_useragree_view_confirm_ok_btn.setOnClickListener(ok);
		dialog_useragree_view_confirm_cancel_btn.setOnClickListener(cancel);
	}

	/**
	 * Posts to the UI thread because dialogs must be created and shown there; calling while a
	 * dialog is already open does nothing.
	 */
	public static void ShowAgreeMent() {
		GameApp.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The lock and null check together ensure repeated posts build at most one dialog
				// until OK clears the field.
				synchronized (DialogInvokeNew.class)
				{
					if (mAgreementdialog != null)
						return;
					LinearLayout loginLayout = (LinearLayout)LayoutInflater.from(GameApp.getApp()).inflate(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_new", "layout"), null);
					mAgreementdialog = new AlertDialog.Builder(GameApp.getApp()).create();
					mAgreementdialog.show();
					mAgreementdialog.getWindow().setContentView(loginLayout, new ViewGroup.LayoutParams(getdialogWidth(), getdialogHeight()));
					mAgreementdialog.setCanceledOnTouchOutside(false);
					mAgreementdialog.setCancelable(false);

					// buttons
					Button btnOk = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_confirm", "id"));
					final TextView dialog_useragree_show_confirm_textview = (TextView)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_confirm_textview", "id"));
					final Button btnUseragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_useragreement_btn", "id"));
					final Button btnPrivacyragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_privacyragreement_btn", "id"));
					final Button btnChildragree = (Button)loginLayout.findViewById(GameApp.getApp().getUpdateResourceId("dialog_useragree_show_childagreement_btn", "id"));
					btnUseragree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					btnPrivacyragree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					btnChildragree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					String originalString = "";
					originalString = originalString.replace("\\n", "\n");
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Nulling after dismiss is what allows the next ShowAgreeMent call to
							// build a fresh dialog.
							mAgreementdialog.dismiss();
							mAgreementdialog = null;
						}
					});
				}
			}
		});
	}

	/**
	 * Dividing before multiplying truncates: a 1080-pixel portrait width gives 1080/26 = 41, times
	 * 25 = 1025; a 2400-pixel landscape width gives 480 × 4 = 1920.
	 */
	public static int getdialogWidth()
	{	
		int iwidth = 0;
		try
		{
			if( isScreenOriatationPortrait(GameApp.getApp()) )
			{
				iwidth = getWidth() / 26 * 25;
			}
			else
			{	    		
				iwidth = getWidth() / 5  * 4;
			}		    	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// These fixed pixel widths apply only if reading the display threw; getWidth returning
			// 0 does not throw, so that case yields width 0.
			if( isScreenOriatationPortrait(GameApp.getApp()) )
			{
				iwidth = 800;
			}
			else
			{	    		
				iwidth = 1400;
			}		    	
		}		    
		return iwidth;
	}
	
	/**
	 * Both orientations use 80% of the height, with integer division first: 2400/10 = 240, times 8
	 * = 1920.
	 */
	public static int getdialogHeight()
	{	
		int iHeight = 0;
		try
		{
			if( isScreenOriatationPortrait(GameApp.getApp()) )
			{    		
				iHeight = getHeight() / 10 * 8;
			}
			else
			{	    		
				iHeight = getHeight() / 10  * 8;
			}		    	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if( isScreenOriatationPortrait(GameApp.getApp()) )
			{	    		
				iHeight = 1500;
			}
			else
			{	    		
				iHeight = 900;
			}		    	
		}		    
		return iHeight;
	}
	
	/**
	 * Compares the current resource configuration with ORIENTATION_PORTRAIT; square or undefined
	 * orientations count as not portrait.
	 */
	public static boolean isScreenOriatationPortrait(Context context) 
	{
		int orientation = 0;
		try {
			orientation = context.getResources().getConfiguration().orientation;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Failure reports landscape, so the size helpers then use their landscape values.
			return false;
		}
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Returns 0 when there is no app instance, otherwise the default display's height in pixels
	 * from DisplayMetrics.
	 */
	public static int getHeight() 
	{
		int h = 0;
		
		if( GameApp.getApp() == null  )
			return 0;
		
		Display display = GameApp.getApp().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);		
		int w;
		w = metrics.widthPixels;
		h = metrics.heightPixels;

		return h;
	}
	
	/**
	 * Like getHeight, but returns the width in pixels; 0 when there is no app instance.
	 */
	public static int getWidth()
	{
		int w = 0;
		
		if( GameApp.getApp() == null  )
			return 0;
		
		Display display = GameApp.getApp().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int h;
		w = metrics.widthPixels;
		h = metrics.heightPixels;
		
		return w;
	}
}
