/*
 * Spinner adapter over Bank entries that builds its views in code instead of inflating a layout.
 * getView draws the closed spinner's single row and records that row's bank code in tmpBankCode.
 * getDropDownView then draws each list row as white text with a divider line below. The row whose
 * code matches tmpBankCode gets a selector background. Every row except positions 0 and 15 adds
 * the R.string.bank suffix after the bank name.
 */
package com.zenrorix.usavolt_driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.Bank;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BankAdapter extends ArrayAdapter<Bank> {
    private Context context;
    private ArrayList<Bank> items;
    private Driver mDriver;
    /**
     * Bank code of the row last drawn by getView, meaning the spinner's shown selection. It is
     * null until getView first runs, and then no dropdown row is highlighted.
     */
    private String tmpBankCode;

    public BankAdapter(Context context, int textViewResourceId, ArrayList<Bank> objects, Driver driver) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        this.mDriver = driver;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on every call, and convertView is never reused.
        TextView spinText = new TextView(context);
        spinText.setTextColor(Color.parseColor("#222222"));
        spinText.setTextSize(20);

        if (items != null) {
            // Positions 0 and 15 show the bare name. Any other position, for example 3, shows its
            // name followed by the R.string.bank text.
            if (position != 0) {
                if (position != 15) {
                    spinText.setText(items.get(position).getBankName() + getContext().getString(R.string.bank));
                } else {
                    spinText.setText(items.get(position).getBankName());
                }
            } else {
                spinText.setText(items.get(position).getBankName());
            }
            // Recorded so that getDropDownView can mark the matching row.
            tmpBankCode = items.get(position).getBankCode();
        }

        return spinText;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LinearLayout bank_Layout = new LinearLayout(getContext());
        bank_Layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        bank_Layout.setOrientation(LinearLayout.VERTICAL);

        // Line
        View bank_line = new View(getContext());
        // One-pixel-high, full-width strip used as the row divider.
        bank_line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bank_line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.spi_bank_line_color));

        TextView bankTextView = new TextView(context);
        bankTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bankTextView.setBackgroundColor(Color.WHITE);
        bankTextView.setTextColor(Color.parseColor("#222222"));

        // Same naming rule as getView, so the closed and open spinner show identical labels.
        if (position != 0) {
            if (position != 15) {
                bankTextView.setText(items.get(position).getBankName() + getContext().getString(R.string.bank));
            } else {
                bankTextView.setText(items.get(position).getBankName());
            }

        } else {
            bankTextView.setText(items.get(position).getBankName());
        }

        bankTextView.setTextSize(20);
        bankTextView.setPadding(20, 15, 20, 15);
        // The highlight replaces the plain white background only for the row matching the last
        // getView code.
        if (items != null && StringUtils.isNotEmpty(tmpBankCode) && tmpBankCode.equals(items.get(position).getBankCode())) {
            bankTextView.setBackgroundResource(R.drawable.spi_deposit_selector);
        }
        // Text is added first and the line second, so the divider sits under each row.
        bank_Layout.addView(bankTextView);
        bank_Layout.addView(bank_line);
        return bank_Layout;
    }
}
