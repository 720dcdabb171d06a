package com.example.tjhd.fragment.backlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.project_details.ProjectDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceSubmissionActivity;
import com.example.tjhd.project_details.completion_acceptance_new.AddExamineActivity;
import com.example.tjhd.project_details.completion_acceptance_new.AddRectificationTwoActivity;
import com.example.tjhd.project_details.completion_acceptance_new.UploadRectificationItemAcceptanceFormActivity;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutListItemActivity;
import com.example.tjhd.project_details.project_fund_management.security_deposit.NewSecurityDepositActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyActivity;
import com.example.tjhd.project_details.repair.NewRepairActivity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.utils.Utils_Json;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * What a screen opened from the to-do list does after its operation succeeded
 * (MyApplication.isEnterpriseBacklog 1 or 2): the success is recorded so the to-do list reloads
 * when it shows again, and in mode 1 the screen goes back to the to-do list: a screen the list's
 * screen opened finishes RESULT_OK, and the list's screen, still in mode 1, then goes back too
 * (TendersDetailsActivity, maintenanceMattersDetailActivity's Page1Fragment,
 * RequestPayoutListItemActivity).
 */
public class BacklogJump {
    /** Set by a successful operation started from the to-do list; the list reloads on its return. */
    private static boolean operationSuccess;

    private final Activity act;

    public BacklogJump(Activity act) {
        this.act = act;
    }

    /**
     * Mode 1: records the success and closes the screen, back to the list. The mode stays 1 for the
     * screens between; the list leaves it when it shows again.
     */
    public void startOperationSuccess() {
        setOperationSuccess();
        act.setResult(Activity.RESULT_OK);
        act.finish();
    }

    /** Mode 2: records the success; the screen itself goes on as usual. */
    public static void setOperationSuccess() {
        operationSuccess = true;
    }

    /**
     * The screen that handles a to-do item or a message of the type, with the item's params as its
     * extras; null for a type that no screen handles. Types are the message filter's categories
     * (Main_MessageDialog) where they are the same kind; 合同管理 and 进度管理 have no screen for
     * one item, so such a message is only marked read.
     */
    public static Intent intentOf(Context context, String type, JSONObject params) {
        Class<?> screen;
        String mode = null; // CollectMoneyDetailsActivity's "type"
        switch (type) {
            case "变更洽商":
                screen = ChangeDetailsActivity.class;
                break;
            case "请款管理": // leads to RequestPayoutActivity
                screen = RequestPayoutListItemActivity.class;
                break;
            case "维保事项": // leads to maintenanceAcceptanceActivity
                screen = maintenanceMattersDetailActivity.class;
                break;
            case "竣工验收":
                screen = AcceptanceSubmissionActivity.class;
                break;
            case "销项整改":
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
            case "处罚管理":
                screen = penalizeDetailsActivity.class;
                break;
            case "收款管理":
            case "发票管理":
            case "扣质保金":
                screen = CollectMoneyDetailsActivity.class;
                mode = type.equals("收款管理") ? "收款" : type.equals("发票管理") ? "发票" : "扣款";
                break;
            case "竣工结算":
            case "分包结算":
                screen = settlementDetailsActivity.class;
                break;
            case "施工日志":
                screen = Construction_of_the_log_details_Activity.class;
                break;
            case "问题提报":
                screen = Look_question_Activity.class;
                break;
            case "材料管控":
                screen = MaterialNewDetailsActivity.class;
                break;
            case "项目信息":
                screen = ProjectDetailsActivity.class;
                break;
            default:
                return null;
        }
        Intent intent = new Intent(context, screen);
        if (mode != null) {
            intent.putExtra("type", mode);
        }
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
