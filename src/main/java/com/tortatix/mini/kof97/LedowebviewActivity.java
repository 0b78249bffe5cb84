/*
 * Hosts a full-screen WebView page whose URL and load mode are handed in through static setters
 * before launch. onCreate reads loadType: "get" sends a background HTTP GET to preLoadUrl, while
 * "bxzw" loads preLoadUrl into the WebView. That WebView's client keeps link clicks inside the
 * view, asks the user about certificate errors and refreshes the back and forward buttons after
 * each page. Closing by the exit button or the back key goes through a confirmation dialog.
 */
package com.tortatix.mini.kof97;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;

import java.net.HttpURLConnection;
import java.net.URL;

public class LedowebviewActivity extends Activity {
	private static final String TAG = "LedowebviewActivity:";
	private static final String LOADTYPE_GET = "get";
	private static final String LOADTYPE_BXZW = "bxzw";

	private static WebView ledoWebView = null;
	private static Button ledoWebViewExtBtn = null;
	private static Button ledoWebViewGoBackBtn = null;
	private static Button ledoWebViewGoForwardBtn = null;
	/**
	 * Lock flag read and written through getLockState and setLockState; this class itself only
	 * clears it, in onDestroy.
	 */
	private static boolean singgleLock = false;
	/**
	 * Current instance, set in onCreate and cleared when the user confirms exit; CloseFunction
	 * builds its dialog on it and finishes it.
	 */
	private static Activity thisActivity = null;
	private static String postData = null;
	private static String loadType = null;
	private static String preLoadUrl = null;
	/**
	 * Non-null while the exit dialog is showing, which stops repeated close requests from stacking
	 * dialogs.
	 */
	private LedoDialog ledoDialog = null;
	
	public static String getPreLoadUrl() {
		return preLoadUrl;
	}

	public static void setPreLoadUrl(String url) {
		preLoadUrl = url;
	}
	
	public static void setLockState(boolean state) {
		singgleLock = state;
	}

	public static boolean getLockState() {
		return singgleLock;
	}
	
	public static String getPostData() {
		return postData;
	}

	public static void setPostData(String data) {
		postData = data;
	}

	public static String getLoadType() {
		return loadType;
	}

	public static void setLoadType(String type) {
		loadType = type;
	}

	public static void setThisActivity(Activity activity) {
		thisActivity = activity;
	}

	public static Activity getThisActivity() {
		return thisActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(GameApp.getApp().getUpdateResourceId("ledo_webview", "layout"));
		thisActivity = this;
		ledoWebView = (WebView) this.findViewById(GameApp.getApp().getUpdateResourceId("ledowebView", "id"));
		ledoWebView.setSystemUiVisibility(WebView.SYSTEM_UI_FLAG_FULLSCREEN);
		ledoWebView.getSettings().setJavaScriptEnabled(true);
		// loadType must be set before launch, or this throws. "get" only sends a GET to preLoadUrl,
		// off the main thread, and ignores the result, so the WebView stays empty.
		if (loadType.equals(LOADTYPE_GET)) {
			// Snapshots the URL so a later setPreLoadUrl does not change what the background
			// thread requests.
			final String getUrl = preLoadUrl;
			new Thread(new Runnable() {
				public void run() {
					try {
						sendGETRequest(getUrl);
					} catch (Exception e) {
						// Bad URLs and network failures are only printed; the activity carries on.
						e.printStackTrace();
					}
				}
			}).start();
		}
		// A loadType matching neither constant leaves the page blank but still wires the buttons
		// below.
		if (loadType.equals(LOADTYPE_BXZW)) {
			loadUrlWebview(preLoadUrl);
		}
		ledoWebViewExtBtn = (Button) this.findViewById(GameApp.getApp().getUpdateResourceId("ledowebviewfinish", "id"));
		ledoWebViewExtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloseFunction();
			}
		});
		ledoWebViewGoBackBtn = (Button) this.findViewById(GameApp.getApp().getUpdateResourceId("ledowebviewgoback", "id"));
		ledoWebViewGoBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		ledoWebViewGoForwardBtn = (Button) this.findViewById(GameApp.getApp().getUpdateResourceId("ledowebviewgofoward", "id")) ;
		ledoWebViewGoForwardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goForward();
			}
		});
	}
	
	/**
	 * Does nothing if a dialog is already open. Yes dismisses it, finishes the activity and clears
	 * the static reference; No dismisses it and resets ledoDialog so the next close request shows
	 * a fresh dialog. The dialog is not cancelable, so one of the two buttons must be chosen.
	 */
	private void CloseFunction() {
		if (ledoDialog == null) {
			ledoDialog = new LedoDialog(thisActivity);
			ledoDialog.setMessage(GameApp.getApp().getResourceString("exitwebview", "string"));
			ledoDialog.setYesOnclickListener(GameApp.getApp().getResourceString("exitwebviewyes", "string"),
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    ledoDialog.dismiss();
				    thisActivity.finish();
					thisActivity = null;
					ledoDialog = null;
				}
			});
			ledoDialog.setNoOnclickListener(GameApp.getApp().getResourceString("exitwebviewno", "string"),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ledoDialog.dismiss();
							ledoDialog = null;
						}
					});
			ledoDialog.setCancelable(false);
			ledoDialog.show();
		}
	}
	
	/**
	 * Loads the URL, then installs the client that handles SSL errors, link navigation and button
	 * state for this and later pages.
	 */
	protected void loadUrlWebview(String url) {
		ledoWebView.loadUrl(url);
		ledoWebView.setWebViewClient(new LedoWebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// A new dialog per error, local to this callback and separate from the exit dialog
				// field. The handler is left pending until a button is chosen: proceed continues
				// with the certificate, cancel stops the load.
				final LedoDialog ledoDialog = new LedoDialog(LedowebviewActivity.this);
				ledoDialog.setMessage(GameApp.getApp().getResourceString("sslinvalid", "string"));
				ledoDialog.setYesOnclickListener(GameApp.getApp().getResourceString("sslinvalidyes", "string"),
						new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    ledoDialog.dismiss();
					    handler.proceed();
					}
				});
				ledoDialog.setNoOnclickListener(GameApp.getApp().getResourceString("sslinvalidno", "string"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    ledoDialog.dismiss();
							    handler.cancel();
							}
						});
				ledoDialog.setSingle(false);
				ledoDialog.setCancelable(false);
				ledoDialog.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Button state mirrors the WebView's history after each finished page, so Back is
				// disabled on the first page and Forward stays disabled until the user has gone
				// back.
				if (ledoWebView.canGoBack()) {
					ledoWebViewGoBackBtn.setEnabled(true);
				} else {
					ledoWebViewGoBackBtn.setEnabled(false);
				}
				if (ledoWebView.canGoForward()) {
					ledoWebViewGoForwardBtn.setEnabled(true);
				} else {
					ledoWebViewGoForwardBtn.setEnabled(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps every link navigation
				// inside the WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * Does nothing when there is no history, so the button cannot go back past the first page.
	 */
	protected void goBack() {
		if (ledoWebView.canGoBack()) {
			ledoWebView.goBack();
		}
	}

	protected void goForward() {
		if (ledoWebView.canGoForward()) {
			ledoWebView.goForward();
		}
	}

	protected void reload() {
		ledoWebView.reload();
	}

	/**
	 * Uses a 5,000 ms connect timeout and returns true only for HTTP 200; other statuses return
	 * false and network failures throw to the caller. disconnect runs in finally, so the
	 * connection is released even when getResponseCode throws.
	 */
	private static boolean sendGETRequest(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		try {
			return conn.getResponseCode() == 200;
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public void onBackPressed() {
		CloseFunction();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the lock whenever the activity is destroyed, whether or not the exit dialog was
		// used.
		setLockState(false);
	};
}
