/*
 * Counts app launches in private "apprater" preferences and, on every fifth launch, shows a rating
 * dialog that offers to open the store page, remind later, or stop asking. trackLaunchAndPrompt
 * owns the counter and hands its open editor to showRateDialog, whose buttons write the opt-out
 * flag through that same editor.
 */
package com.dralatro.mp3converter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class AppRater {

    /**
     * Call once per launch. Once dontshowagain is true, nothing is read or written. Each call adds
     * one to the count, and at 5 the count is reset to 0 before the dialog shows, so "remind
     * later" waits another five launches: launches 1 to 4 only store the count, and launch 5
     * prompts and stores 0.
     */
    public static void trackLaunchAndPrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        //Check if I should show the dialog
        if (!preferences.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = preferences.edit();

            //Track how many times the app was launched
            long launch_count = preferences.getLong("launch_count", 0L) + 1;
            editor.putLong("launch_count", launch_count);

            //Track when was the app first launched
            Long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
            // The first-launch time is recorded only while the stored value is still 0.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            //If apprater reach the conditions
            if (launch_count >= 5 && System.currentTimeMillis() >= date_firstLaunch + 0) {
                editor.putLong("launch_count", 0L);
                showRateDialog(context, editor);
            }

            // Commits the count reset; the dialog's buttons may commit the same editor again
            // later.
            editor.commit();
        }
    }

    /**
     * A null editor makes both buttons leave preferences alone. "Rate now" opens the market URI
     * for this package and sets dontshowagain only if startActivity succeeds; when it throws, the
     * error is printed and the prompt can return.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        new LovelyStandardDialog(context, R.style.EditTextTintTheme)
                .setTopColorRes(R.color.greenDark)
                .setTitle(context.getString(R.string.APPRATER_textRate) + " MP3 Converter" + context.getString(R.string.APPRATER_textRateb))
                .setMessage(context.getString(R.string.APPRATER_textRatec))
                .setIcon(R.drawable.ratemeheader)
                .setPositiveButton(context.getString(R.string.APPRATER_ratenow), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                })
                .setButtonsColorRes(R.color.picturebackground)
                .setCancelable(false)

                .setNegativeButton(context.getString(R.string.APPRATER_remindLater), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setNeutralButton(context.getString(R.string.APPRATER_noThanks), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                    }
                })

                .show();

    }
}
