/*
 * Lets the player edit a display name and a public flag. onCreate loads the stored "name" and
 * "is_public" into the text field and checkbox. The submit button reads them again and, only when
 * something changed, sends a URL-encoded change_settings request; otherwise it shows a toast that
 * nothing was modified.
 */
package eu.dorlafen.www.mathfever;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import eu.dorlafen.www.mathfever.activity.BaseGameActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsActivity extends BaseGameActivity {
    public Activity activity;
    public String displayName;
    public String isPublic;
    private EditText nameInput;
    private CheckBox publicCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initChartboost();

        initAds();

        Button submit = (Button) findViewById(R.id.submit);
        nameInput = (EditText) findViewById(R.id.display_name);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed, after hiding the keyboard; other actions
                // return false so the editor handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        publicCheckBox = (CheckBox) findViewById(R.id.is_public);
        activity = this;

        prefs = getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE);
        displayName = prefs.getString("name", "");
        isPublic = prefs.getString("is_public", "");
        // Only the exact string "1" checks the box; a missing key ("") or any other value leaves
        // it unchecked.
        if (isPublic.equals("1")) {
            publicCheckBox.setChecked(true);
        } else {
            publicCheckBox.setChecked(false);
        }

        if (!displayName.equals("")) {
            nameInput.setText(displayName, TextView.BufferType.EDITABLE);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read again at click time, so the comparison uses the last stored values rather
                // than those loaded in onCreate.
                prefs = getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE);
                displayName = prefs.getString("name", "");
                isPublic = prefs.getString("is_public", "");
                String public_setting = "0";
                if (publicCheckBox.isChecked()) {
                    public_setting = "1";
                }

                // Nothing is sent when the checkbox (as "1" or "0") and the exact name text both
                // match; a stored is_public of "" never equals "0" or "1", so a first submit
                // always sends.
                if (isPublic.equals(public_setting) && displayName.equals(nameInput.getText().toString())) {
                    CustomToast.makeText(getApplicationContext(), getString(R.string.settings_not_modified), 1000).display();
                } else {
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    try {
                        // This local holds the encoded text and shadows the field; "Math Fan"
                        // becomes "Math+Fan", giving "&display_name=Math+Fan&is_public=1" with the
                        // box checked.
                        String displayName = URLEncoder.encode(nameInput.getText().toString(), "UTF-8");
                        public_setting = URLEncoder.encode(public_setting, "UTF-8");
                        String urlParameters = "&display_name=" + displayName + "&is_public=" + public_setting;
                        sendApiRequest("change_settings", activity, urlParameters);
                    } catch (UnsupportedEncodingException e) {
                        CustomToast.makeText(getApplicationContext(), getString(R.string.device_not_supported), 2500).display();
                    }
                }

            }
        });

        // Hidden once the stored settings are on screen; the submit handler shows it again while a
        // request runs.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

    }

    /**
     * Closes this screen and returns to the activity that opened it.
     */
    public void onGoBack(View v)
    {
        super.finish();
        finish();
    }
}
