/*
 * Sends user feedback. On start the category list is fetched and the first category is preselected
 * in a grid. The text box may start prefilled from the intent's "feedback_content". submit posts
 * the category id, the trimmed text and a contact, keeping the button disabled until the server
 * answers. Only a reply with "st" equal to 1 closes the screen; anything else re-enables the
 * button and shows the server's "em" or a generic error.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.free.hot.novel.newversion.adapter.FeedbackTypeAdapter;
import com.free.hot.novel.newversion.adapter.model.FeedbackType;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.ikan.novel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * User feedback: pick a category (GetFeedbackType), write the text and a contact, and send it
 * (SummitUserSuggest).
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Shared with the grid adapter: loadTypes fills it and calls notifyDataSetChanged, and clicks
     * select by index into it.
     */
    private final List<FeedbackType> types = new ArrayList<>();
    private FeedbackTypeAdapter typeAdapter;
    private EditText contentEditText;
    private EditText contactEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_feedback);
        initTitle(R.id.nva_fb_title, getString(R.string.user_message_feedback));
        GridView typeGrid = (GridView) findViewById(R.id.feedback_type_gv);
        contentEditText = (EditText) findViewById(R.id.feedback_content_et);
        contactEditText = (EditText) findViewById(R.id.feedback_contact_et);
        submitButton = (Button) findViewById(R.id.feedback_submit_btn);
        // the reader's feedback action starts the text with the book and the chapter being read
        contentEditText.setText(getIntent().getStringExtra("feedback_content"));
        typeAdapter = new FeedbackTypeAdapter(this, types);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection goes through the adapter, which submit later asks for the chosen
                // category.
                typeAdapter.setSelectedItem(types.get(position));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadTypes();
    }

    private void loadTypes() {
        ApiClient.request(ApiUrls.getFeedbackType(), new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A reply that failed to parse or has no "dt" array leaves the current categories
                // as they are.
                JSONArray list = json == null ? null : json.optJSONArray("dt");
                if (list == null) {
                    return;
                }
                // The old categories are cleared only once a new list has arrived.
                types.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        types.add(new FeedbackType(item.optInt("Id"), item.optString("Name")));
                    }
                }
                if (!types.isEmpty()) {
                    // The first category starts selected, so a category is chosen even if the user
                    // taps none.
                    types.get(0).setSelected(true);
                }
                typeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void submit() {
        // The text is trimmed first, so text made only of spaces counts as empty and is not sent.
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackType type = typeAdapter.getSelectedItem();
        RequestParams params = new RequestParams();
        // With no category selected, "tp" is sent as an empty string rather than left out.
        params.put("tp", type == null ? "" : String.valueOf(type.getId()));
        params.put("ct", content);
        // The contact is optional and is sent trimmed, possibly empty.
        params.put("qq", contactEditText.getText().toString().trim());
        // Disabled while the request runs; every path except success turns it back on.
        submitButton.setEnabled(false);
        ApiClient.request(ApiUrls.summitUserSuggest(), params, new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.optInt("st") == 1) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    // The server's "em" message is shown when present; otherwise the generic
                    // network-error text.
                    String em = json == null ? "" : json.optString("em");
                    Toast.makeText(FeedbackActivity.this,
                            TextUtils.isEmpty(em) ? getString(R.string.not_network_excption) : em,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                submitButton.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, R.string.not_network_excption, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
