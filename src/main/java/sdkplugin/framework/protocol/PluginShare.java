/*
 * Share plugin for the same channel. share reads title, subTitle, content, link and picUrl from
 * the map and, in debug mode, logs each value or "null"; shareType is not read.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.flamingo.sdk.access.GPApiFactory;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.protocol.FendeBexShare;

public final class PluginShare extends FendeBexShare {

    public PluginShare() {
        _channelName = "xxgp";
    }
    
    @Override
    public String getPluginVersion() {
        // The version is read through GPApiFactory.getGPApi().
        return GPApiFactory.getGPApi().getVersion();
    }
    
    @Override
    public void releaseData() {
        super.releaseData();
    }

    /**
     * @param extraInfo share content
     */
    @Override
    public void share(ShareType shareType, HashMap<String, String> extraInfo) {
		// The call is logged before the null check, so a null map still leaves a "call share"
		// line.
		if (_isDebugMode) {
			Log.d(_channelName,"call share");
		}
		if (extraInfo == null) {
			return;
		}
		// A key missing from the map yields null, and the debug block logs it as "null".
		String titleString = extraInfo.get("title");
		String subTitleString = extraInfo.get("subTitle");
		String contentString = extraInfo.get("content");
		String linkString = extraInfo.get("link");
		String picUrlString = extraInfo.get("picUrl");
		
		if (_isDebugMode) {
			if (titleString == null) {
				Log.d(_channelName,"title: null");
			}else {
				Log.d(_channelName,"title: " + titleString);
			}
			if (subTitleString == null) {
				Log.d(_channelName,"subTitle: null");
			}else {
				Log.d(_channelName,"subTitle: " + subTitleString);
			}
			if (contentString == null) {
				Log.d(_channelName,"content: null");
			}else {
				Log.d(_channelName,"content: " + contentString);
			}
			if (linkString == null) {
				Log.d(_channelName,"link: null");
			}else {
				Log.d(_channelName,"link: " + linkString);
			}
			if (picUrlString == null) {
				Log.d(_channelName,"picUrl: null");
			}else {
				Log.d(_channelName,"picUrl: " + picUrlString);
			}
		}


    }
}
