package com.example.tjhd.fragment.backlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.application.MyApplication;
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceSubmissionActivity;
import com.example.tjhd.project_details.completion_acceptance_new.AddExamineActivity;
import com.example.tjhd.project_details.completion_acceptance_new.AddRectificationTwoActivity;
import com.example.tjhd.project_details.completion_acceptance_new.UploadRectificationItemAcceptanceFormActivity;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutListItemActivity;
import com.example.tjhd.project_details.project_fund_management.security_deposit.NewSecurityDepositActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyActivity;
import com.example.tjhd.project_details.repair.NewRepairActivity;
import com.example.utils.Utils_Json;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * What a screen opened from the to-do list does after its operation succeeded
 * (MyApplication.isEnterpriseBacklog 1 or 2): the success is recorded so the to-do list reloads
 * when it shows again, and in mode 1 the screen goes back to the to-do list.
 */
public class BacklogJump {
    /** Set by a successful operation started from the to-do list; the list reloads on its return. */
    private static boolean operationSuccess;

    private final Activity act;

    public BacklogJump(Activity act) {
        this.act = act;
    }

    /** Mode 1: records the success, leaves the to-do mode and closes the screen, back to the list. */
    public void startOperationSuccess() {
        setOperationSuccess();
        MyApplication.isEnterpriseBacklog = 0;
        act.setResult(Activity.RESULT_OK);
        act.finish();
    }

    /** Mode 2: records the success; the screen itself goes on as usual. */
    public static void setOperationSuccess() {
        operationSuccess = true;
    }

    /**
     * The screen that handles a to-do item or a message of the type, with the item's params as its
     * extras; null for a type that no screen handles.
     */
    public static Intent intentOf(Context context, String type, JSONObject params) {
        Class<?> screen;
        switch (type) {
            case "变更洽商":
                screen = ChangeDetailsActivity.class;
                break;
            case "请款": // leads to RequestPayoutActivity
                screen = RequestPayoutListItemActivity.class;
                break;
            case "维保事项": // leads to maintenanceAcceptanceActivity
                screen = maintenanceMattersDetailActivity.class;
                break;
            case "竣工验收":
                screen = AcceptanceSubmissionActivity.class;
                break;
            case "整改":
                screen = AddRectificationTwoActivity.class;
                break;
            case "整改验收":
                screen = AddExamineActivity.class;
                break;
            case "整改验收单":
                screen = UploadRectificationItemAcceptanceFormActivity.class;
                break;
            case "过程验收":
                screen = processAcceptanceDetailsActivity.class;
                break;
            case "保证金":
                screen = NewSecurityDepositActivity.class;
                break;
            case "维修":
                screen = NewRepairActivity.class;
                break;
            case "踏勘管理":
                screen = SurveyActivity.class;
                break;
            case "投标管理": // leads to TendersParticiActivity
                screen = TendersDetailsActivity.class;
                break;
            default:
                return null;
        }
        Intent intent = new Intent(context, screen);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            intent.putExtra(key, Utils_Json.getStrVal(params, key));
        }
        return intent;
    }

    /** Whether an operation succeeded since the to-do list last asked; asking clears it. */
    public static boolean takeOperationSuccess() {
        boolean success = operationSuccess;
        operationSuccess = false;
        return success;
    }
}
