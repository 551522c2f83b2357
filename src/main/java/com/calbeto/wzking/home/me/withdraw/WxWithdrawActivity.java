/*
 * Collects and sends a WeChat withdrawal. startWithDrawActivity packs every argument into the
 * intent, and onCreate reads them back into fields and builds the form. The submit button leads
 * through onClick to submit, which checks the amount, each field input and the clause box in that
 * order, then stores the field values and hands the request to
 * WithdrawRequestUtils.withdrawToWeixin. Field values outlive the screen in SpUtils under
 * FIELD_FILE, so addFieldInputs can refill them, and lock some of them, the next time the form
 * opens.
 */
package com.calbeto.wzking.home.me.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ClickThrottle;
import app.dialog.SpUtils;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;
import app.dialog.WithdrawRequestUtils;

import com.calbeto.wzking.R;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The WeChat withdrawal form: the amount, the server's tips and last rejection, one input per
 * field the server needs and the clause to agree to. A fixed amount (a task's cash) cannot be
 * changed; otherwise any amount up to the given balance can be taken out.
 */
public class WxWithdrawActivity extends AppBoxBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; startWithDrawActivity writes each one and onCreate reads it back, so both
     * sides must use these same constants.
     */
    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TIPS = "tips";
    private static final String EXTRA_MUTABLE_FIELDS = "mutable_fields";
    private static final String EXTRA_NEED_FIELDS = "need_fields";
    private static final String EXTRA_REJECT_DESC = "reject_desc";
    private static final String EXTRA_CLAUSE = "clause";
    private static final String EXTRA_CLAUSE_URL = "clause_url";
    private static final String EXTRA_FIXED_AMOUNT = "fixed_amount";
    /** Submitted field values are kept here, so fields the server does not let change stay locked. */
    private static final String FIELD_FILE = "file_user_data";
    /**
     * Prefixed to the field name to form the stored key, e.g. field phone is kept under
     * withdraw_field_phone; addFieldInputs reads and submit writes with the same key.
     */
    private static final String FIELD_KEY_PREFIX = "withdraw_field_";

    /**
     * Upper bound for a typed amount in submit, and the value sent as is when fixedAmount is set;
     * it is read from the intent with a default of 0.
     */
    private double amount;
    private String source;
    private String type;
    private String clause;
    private String clauseUrl;
    /**
     * Read with a default of true, so an intent without the extra locks the amount field.
     */
    private boolean fixedAmount;
    private EditText amountEdit;
    /**
     * Stays null unless clause text was given, and submit checks the box only when it is set.
     */
    private CheckBox clauseCheck;
    /**
     * Maps each field name to its input. LinkedHashMap keeps the needed-field order, so submit
     * reports the first empty field as it appears on screen, and the key check in addFieldInputs
     * drops duplicate names.
     */
    private final Map<String, EditText> fieldInputs = new LinkedHashMap<>();

    public static void startWithDrawActivity(Context context, double amount, String source, String type, String tips,
                                             List<String> mutableFields, List<String> needFields, String rejectDesc,
                                             String clause, String clauseUrl, boolean fixedAmount) {
        // With no caller context the application context starts the screen; it is not an activity,
        // so the FLAG_ACTIVITY_NEW_TASK branch below applies.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        Intent intent = new Intent(context, WxWithdrawActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TIPS, tips);
        // Null lists become empty ones, so onCreate gets a list back for both keys.
        intent.putStringArrayListExtra(EXTRA_MUTABLE_FIELDS, mutableFields == null ? new ArrayList<String>() : new ArrayList<>(mutableFields));
        intent.putStringArrayListExtra(EXTRA_NEED_FIELDS, needFields == null ? new ArrayList<String>() : new ArrayList<>(needFields));
        intent.putExtra(EXTRA_REJECT_DESC, rejectDesc);
        intent.putExtra(EXTRA_CLAUSE, clause);
        intent.putExtra(EXTRA_CLAUSE_URL, clauseUrl);
        intent.putExtra(EXTRA_FIXED_AMOUNT, fixedAmount);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_wx_activity);
        Intent intent = getIntent();
        amount = intent.getDoubleExtra(EXTRA_AMOUNT, 0);
        source = intent.getStringExtra(EXTRA_SOURCE);
        type = intent.getStringExtra(EXTRA_TYPE);
        clause = intent.getStringExtra(EXTRA_CLAUSE);
        clauseUrl = intent.getStringExtra(EXTRA_CLAUSE_URL);
        fixedAmount = intent.getBooleanExtra(EXTRA_FIXED_AMOUNT, true);

        amountEdit = findViewById(R.id.withdraw_amount);
        // Shows the amount with two decimals, e.g. 12.5 as 12.50; the field is editable only when
        // the amount is not fixed.
        amountEdit.setText(String.format("%.2f", amount));
        amountEdit.setEnabled(!fixedAmount);

        showText(findViewById(R.id.withdraw_tips), intent.getStringExtra(EXTRA_TIPS));
        String rejectDesc = intent.getStringExtra(EXTRA_REJECT_DESC);
        // The last rejection is shown wrapped in the withdraw_reject_prefix string; an empty or
        // missing one shows nothing.
        showText(findViewById(R.id.withdraw_reject),
                TextUtils.isEmpty(rejectDesc) ? null : getString(R.string.withdraw_reject_prefix, rejectDesc));

        ArrayList<String> mutableFields = intent.getStringArrayListExtra(EXTRA_MUTABLE_FIELDS);
        ArrayList<String> needFields = intent.getStringArrayListExtra(EXTRA_NEED_FIELDS);
        addFieldInputs(needFields, mutableFields);

        // Without clause text the clause row keeps its layout visibility and clauseCheck stays
        // null, so submit needs no agreement.
        if (!TextUtils.isEmpty(clause)) {
            findViewById(R.id.withdraw_clause_layout).setVisibility(View.VISIBLE);
            clauseCheck = findViewById(R.id.withdraw_clause_check);
            TextView clauseText = findViewById(R.id.withdraw_clause);
            clauseText.setText(clause);
            clauseText.setOnClickListener(this);
        }
        findViewById(R.id.withdraw_back).setOnClickListener(this);
        findViewById(R.id.withdraw_submit).setOnClickListener(this);
    }

    /**
     * Empty or null text leaves the view as the layout sets it; this only ever shows a view, it
     * never hides one.
     */
    private static void showText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One input per needed field, filled with what was submitted last. A field with a stored
     * value that is not among the mutable ones cannot be edited.
     */
    private void addFieldInputs(List<String> needFields, List<String> mutableFields) {
        // No needed fields means no inputs, so submit sends only the source in its field map.
        if (needFields == null) {
            return;
        }
        LinearLayout container = findViewById(R.id.withdraw_fields);
        for (String field : needFields) {
            if (TextUtils.isEmpty(field) || fieldInputs.containsKey(field)) {
                continue;
            }
            EditText input = new EditText(this);
            input.setHint(fieldLabel(field));
            input.setSingleLine(true);
            // Substring match, so names such as user_phone or mobile_no also get the phone
            // keyboard.
            if (field.contains("phone") || field.contains("mobile")) {
                input.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // An empty string comes back when nothing was stored for this field.
            String saved = SpUtils.getString(FIELD_FILE, FIELD_KEY_PREFIX + field, "");
            input.setText(saved);
            boolean mutable = mutableFields != null && mutableFields.contains(field);
            // Editable if nothing was stored yet or the server lists the field as mutable; e.g. a
            // stored id_card that is not in mutableFields shows its old value disabled.
            input.setEnabled(TextUtils.isEmpty(saved) || mutable);
            container.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            fieldInputs.put(field, input);
        }
    }

    /**
     * Label for known field names, used as the input hint and in the empty-field toast; unknown
     * names are shown unchanged.
     */
    private static String fieldLabel(String field) {
        switch (field) {
            case "real_name":
            case "name":
                return "真实姓名";
            case "phone":
            case "mobile":
                return "手机号";
            case "id_card":
            case "idcard":
                return "身份证号";
            case "wechat":
            case "wechat_account":
                return "微信号";
            default:
                return field;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.withdraw_back) {
            finish();
        } else if (id == R.id.withdraw_clause) {
            if (!TextUtils.isEmpty(clauseUrl)) {
                X5WebViewActivity.startWebViewActivity(this, clauseUrl);
            }
        } else if (id == R.id.withdraw_submit) {
            // A repeated tap caught by ClickThrottle is dropped, so quick double taps do not send
            // two withdrawals.
            if (ClickThrottle.checkDuplicate(id)) {
                return;
            }
            submit();
        }
    }

    private void submit() {
        // A fixed amount is sent as given; only a free amount is parsed and range-checked.
        double value = amount;
        if (!fixedAmount) {
            try {
                value = Double.parseDouble(amountEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Text that is not a number becomes -1 so the range check below rejects it.
                value = -1;
            }
            // Accepts 0 < value <= amount; e.g. with a balance of 10, the values 10 and 0.5 pass,
            // while 10.01 and 0 show the invalid-amount toast.
            if (value <= 0 || value > amount) {
                ToastUtils.showToast(this, getString(R.string.withdraw_amount_invalid));
                return;
            }
        }
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, EditText> entry : fieldInputs.entrySet()) {
            String text = entry.getValue().getText().toString().trim();
            // Every input must be filled, disabled ones included; the first empty one in screen
            // order stops the submit.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(this, getString(R.string.withdraw_field_empty, fieldLabel(entry.getKey())));
                return;
            }
            fields.put(entry.getKey(), text);
        }
        // The clause is checked after the fields, so a missing field is reported before a missing
        // agreement.
        if (clauseCheck != null && !clauseCheck.isChecked()) {
            ToastUtils.showToast(this, getString(R.string.withdraw_need_clause, clause));
            return;
        }
        // Values are stored only after every check passes and before the request goes out, so they
        // are kept whatever the request's outcome.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            SpUtils.putString(FIELD_FILE, FIELD_KEY_PREFIX + field.getKey(), field.getValue());
        }
        // source is added after the values are stored, so it is never kept as a field; a null
        // source is sent as an empty string, while the tracking event gets it as is.
        fields.put("source", source == null ? "" : source);
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        TrackerReporter.reportEvent("b_click_wx_withdraw_submit", params);
        // value is either the fixed amount or the checked typed amount; type comes straight from
        // the intent.
        WithdrawRequestUtils.withdrawToWeixin(this, value, type, "", fields);
    }

    @Override
    public String getPageName() {
        return "p_wx_withdraw";
    }
}
