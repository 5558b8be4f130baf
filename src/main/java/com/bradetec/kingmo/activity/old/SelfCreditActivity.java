/*
 * Lets the user pick a shop in a separate activity, enter a receipt number and a POS number, and
 * submit them as one self-credit request. The chosen shop comes back through onActivityResult and
 * is kept in mShop. submit checks the shop, the receipt number and the POS number in that order
 * and stops with a toast at the first one missing. Only a zero error code closes the screen, so a
 * failed submit leaves the form filled in for another try.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.SelfChargeCreditRequest;
import com.bradetec.kingmo.bean.SelfCreditShop;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.UnitUtil;

/**
 * 自助积分:选择商户,填写小票编号和POS机编号后提交
 */
public class SelfCreditActivity extends BaseActivity {

    /**
     * SelfCreditGetShopActivity选中商户后的返回码
     */
    public static final int RESULT_CODE = 0x101;

    /**
     * Request code for the shop picker; onActivityResult also requires RESULT_CODE, so a cancelled
     * pick changes nothing.
     */
    private static final int REQUEST_CODE_SHOP = 0x100;

    /**
     * Null until a shop comes back; submit refuses to send a request without one.
     */
    private SelfCreditShop mShop;

    private Button mShopButton;
    private EditText mReceiptNoEdit;
    private EditText mPosNoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        int padding = UnitUtil.dip2px(this, 20);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding * 3, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        mShopButton = new Button(this);
        mShopButton.setText("选择商户");
        // Uses this activity's onClick, which reacts only when the clicked view is this button.
        mShopButton.setOnClickListener(this);
        root.addView(mShopButton, newParams(0));

        mReceiptNoEdit = new EditText(this);
        mReceiptNoEdit.setSingleLine(true);
        mReceiptNoEdit.setHint("小票编号");
        root.addView(mReceiptNoEdit, newParams(padding));

        mPosNoEdit = new EditText(this);
        mPosNoEdit.setSingleLine(true);
        // The number input type limits the POS field's keyboard to digits; the receipt field
        // accepts any text.
        mPosNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPosNoEdit.setHint("POS机编号");
        root.addView(mPosNoEdit, newParams(padding));

        Button submitButton = new Button(this);
        submitButton.setText("提交");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submitButton, newParams(padding));

        setContentView(root);
    }

    /**
     * Every row gets full width and wrap-content height; only the top margin differs, 0 for the
     * first row and padding for the rest.
     */
    private LinearLayout.LayoutParams newParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v == mShopButton) {
            startActivityForResult(new Intent(this, SelfCreditGetShopActivity.class), REQUEST_CODE_SHOP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHOP && resultCode == RESULT_CODE && data != null) {
            // mShop is replaced even when the extra is absent, but the button label changes only
            // for a non-null shop.
            mShop = (SelfCreditShop) data.getSerializableExtra("shop");
            if (mShop != null) {
                mShopButton.setText(mShop.getMshopName());
            }
        }
    }

    private void submit() {
        if (mShop == null) {
            ToastHelper.showToastShort(this, "请选择商户");
            return;
        }
        // Both fields are trimmed, so input made only of whitespace counts as missing.
        String receiptNo = mReceiptNoEdit.getText().toString().trim();
        if (receiptNo.length() == 0) {
            ToastHelper.showToastShort(this, "请输入小票编号");
            return;
        }
        String posNo = mPosNoEdit.getText().toString().trim();
        if (posNo.length() == 0) {
            ToastHelper.showToastShort(this, "请输入POS机编号");
            return;
        }
        SelfChargeCreditRequest request = new SelfChargeCreditRequest();
        // The shop id is sent as the market number, converted to a string.
        request.setMarketNo(String.valueOf(mShop.getMshopId()));
        request.setReceiptNo(receiptNo);
        request.setPosNo(posNo);
        new ApiPostOrPutHelper(this).selfChargeCredit(request, new ApiPostOrPutResultCallback() {
            @Override
            public void onResult(int errorCode) {
                // Nonzero codes leave the activity open, and this callback shows no message for
                // them.
                if (errorCode == 0) {
                    ToastHelper.showToastShort(SelfCreditActivity.this, R.string.string_post_success);
                    finish();
                }
            }
        });
    }
}
