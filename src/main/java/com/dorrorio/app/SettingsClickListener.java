/*
 * Lets one View.OnClickListener type serve every plain button on the settings screen, from cache
 * and data clearing through export, import, EPG and recordings actions to the support links, each
 * instance bound to one SettingsActivity handler by its case index. Unlike most listeners here,
 * these handlers take the view before the activity.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the SettingsActivity handler chosen by caseIndex.
public final class SettingsClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 15 map one-to-one to the handlers below; changing a number moves every
        // button built with it to a different action.
        switch (caseIndex) {
            case 0:
                SettingsActivity.onCacheClearClicked(view, activity);
                break;
            case 1:
                SettingsActivity.onClearAllDataClicked(view, activity);
                break;
            case 2:
                SettingsActivity.onResetSettingsClicked(view, activity);
                break;
            case 3:
                SettingsActivity.onSettingsExportClicked(view, activity);
                break;
            case 4:
                SettingsActivity.onSettingsImportClicked(view, activity);
                break;
            case 5:
                SettingsActivity.onEpgCacheClearClicked(view, activity);
                break;
            case 6:
                SettingsActivity.onEpgRefreshClicked(view, activity);
                break;
            case 7:
                SettingsActivity.onTestXmltvClicked(view, activity);
                break;
            case 8:
                SettingsActivity.onExitClicked(view, activity);
                break;
            case 9:
                SettingsActivity.onOpenRecordingsClicked(view, activity);
                break;
            case 10:
                SettingsActivity.onRecordingsCleared(view, activity);
                break;
            case 11:
                SettingsActivity.onFreePlanClicked(view, activity);
                break;
            case 12:
                SettingsActivity.onPurchaseHintClicked(view, activity);
                break;
            case 13:
                SettingsActivity.onSupportThanksClicked(view, activity);
                break;
            case 14:
                SettingsActivity.onWhatsAppClicked(view, activity);
                break;
            case 15:
                SettingsActivity.onCashAppClicked(view, activity);
                break;
            // Index 16 and any other unmatched value, negatives included, run onBitcoinClicked.
            default:
                SettingsActivity.onBitcoinClicked(view, activity);
                break;
        }
    }
}
