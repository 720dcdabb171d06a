/*
 * Edits a search keyword and returns it to the screen that opened this one. initData fills the box
 * from the "hint" and "content" extras. initViewOper wires both the search button and the
 * keyboard's search key to search(), which returns the text as "content" with RESULT_OK and
 * closes. The cancel view is handed to finishAct.
 */
package com.example.tjhd.fragment.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

/**
 * The search box of a list. It opens with the list's current keyword and hint; searching hands
 * the typed text back as "content" (an empty text clears the list's keyword).
 */
public class ProjectSearchActivity extends BaseActivity implements BaseInterface {
    private EditText mEditText;
    private TextView mTvSearch;
    private TextView mTvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mEditText = findViewById(R.id.activity_project_search_edit);
        mTvSearch = findViewById(R.id.activity_project_search_button);
        mTvCancel = findViewById(R.id.activity_project_search_cancel);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String hint = intent.getStringExtra("hint");
        String content = intent.getStringExtra("content");
        // Each extra is optional. A missing one leaves the layout's own hint or an empty box.
        if (hint != null) {
            mEditText.setHint(hint);
        }
        if (content != null) {
            mEditText.setText(content);
            // Puts the cursor after the existing keyword, so typing adds to it instead of writing
            // in front of it.
            mEditText.setSelection(content.length());
        }
    }

    @Override
    public void initViewOper() {
        mTvSearch.setOnClickListener(v -> search());
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled, and returning true consumes it. Other
            // actions return false, so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        finishAct(mTvCancel);
    }

    private void search() {
        Intent intent = new Intent();
        intent.putExtra("content", getTvText(mEditText));
        // The result is set before finish so the caller receives "content" when this screen
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }
}
