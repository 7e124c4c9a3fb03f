/*
 * Stand-in for the GameFeat ad SDK, which no registry serves. It holds only the members that
 * SubActivity calls: activateGF keeps the activity, and show opens a plain dialog that stands for
 * the SDK's offer wall. Nothing is fetched and no ad is shown.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;

public class GameFeatAppController {
    private Activity activity;

    public void activateGF(Activity activity, boolean useCustomView, boolean useIcon, boolean useReward) {
        this.activity = activity;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("GameFeat")
                .setMessage("オファーウォール(スタンドイン)")
                .setPositiveButton("OK", null)
                .show();
    }
}
