/*
 * Lists the broadcast receiver classes known to the package manager that answer given action
 * suffixes, each prefixed with this app's package name. The context is kept in a static field, so
 * each new instance replaces it for all instances.
 */
package upns.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiverFinder {

	static Context appContext = null;

	public ReceiverFinder(Context context) {
		appContext = context;
	}

	@SuppressWarnings("unused")
	public List<String> findReceiverNames(String[] actions) {

		PackageManager pm = appContext.getPackageManager();

		List<String> receiverNameList = new ArrayList<String>();
		// Each class name is kept once, in first-found order: for suffixes .A and .B both served
		// by receiver R, the result is just R. An empty actions array gives an empty list.
		for (String action : actions) {
			Intent searchIntent = new Intent(appContext.getPackageName() + action);
			List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(searchIntent, 0);
			for (ResolveInfo resolveInfo : receiverList) {
				ActivityInfo ai = resolveInfo.activityInfo;
				if (ai != null) {
					if (receiverNameList.contains(ai.name) == false)
						receiverNameList.add(ai.name);
				}
			}
		}
		
		return receiverNameList;
	}
}
