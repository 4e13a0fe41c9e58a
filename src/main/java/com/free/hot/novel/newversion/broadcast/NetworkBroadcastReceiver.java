/*
 * Tracks connectivity in a static flag and calls NetworkRecoveryHandler.onNetworkRecovered only
 * when the state goes from disconnected to connected. The flag starts false, so the first
 * broadcast that finds a network counts as a recovery unless refreshConnected ran before it.
 */
package com.free.hot.novel.newversion.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.free.hot.novel.newversion.image.NetworkRecoveryHandler;
import com.zh.base.thread.NetworkUtils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private static boolean connected = false;

    public static void refreshConnected() {
    	connected = NetworkUtils.checkNetworkAndReport("NetworkBroadcastReceiver");
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i("testNw", "onReceive========");
		boolean connectedTemp = NetworkUtils.checkNetworkAndReport("NetworkBroadcastReceiver");
		if(!connected && connectedTemp){
			// 网络从无变为有了
			NetworkRecoveryHandler.onNetworkRecovered();
		}                
		connected = connectedTemp;
	}
}
