/*
 * Reads daily_id, ancestor_id and the answered comment's id from the intent, treating any missing
 * extra as empty. The screen is titled 回复 when an id is given, else 评论. Tapping the button sends
 * non-empty text through the daily comment API under a progress dialog. The response's code
 * decides what follows: 200 posts the event and closes the screen, 10101 returns to login, and any
 * other code shows the server's message.
 */
package com.example.tjhd.questions_submitted;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.questions_submitted.eventbus.comments_Event;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a comment on a construction log (extras: xm_id, type, daily_id), or a reply when
 * ancestor_id and id name the comment answered. Once saved it posts a comments_Event so the log
 * reloads its comments, and closes.
 */
public class Add_comments_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTitle;
    private EditText mEdit;
    private Button mButton;
    /**
     * Ids that were not given are sent as empty strings, not null.
     */
    private String daily_id = "";
    private String ancestor_id = "";
    private String parent_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comments);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_add_comments_finish);
        mTitle = findViewById(R.id.activity_add_comments_title);
        mEdit = findViewById(R.id.activity_add_comments_edit);
        mButton = findViewById(R.id.activity_add_comments_button);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        daily_id = value(intent.getStringExtra("daily_id"));
        ancestor_id = value(intent.getStringExtra("ancestor_id"));
        parent_id = value(intent.getStringExtra("id"));
        mTitle.setText(parent_id.isEmpty() ? "评论" : "回复");
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
        mButton.setOnClickListener(v -> {
            String content = getTvText(mEdit);
            if (content.isEmpty()) {
                ToastUtils.show("请输入评论内容");
                return;
            }
            addComment(content);
        });
    }

    private void addComment(String content) {
        // The progress dialog shown here is dismissed in both callbacks, before any branch runs.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_DailyComment_AddComment("V3En.DailyComment.AddComment", daily_id, content, ancestor_id, parent_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            ToastUtils.show("评论成功");
                            // The event carries daily_id, the log that was commented on.
                            EventBus.getDefault().post(new comments_Event(daily_id));
                            finish();
                        } else if (code.equals("10101")) {
                            // Code 10101 clears the stored preferences and closes activities
                            // through ActivityCollectorTJ.finishAll before the login screen opens.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only hides the dialog. No message is shown, and the
                        // typed text stays for another try.
                        Util.dialog_dismiss();
                    }
                });
    }
}
