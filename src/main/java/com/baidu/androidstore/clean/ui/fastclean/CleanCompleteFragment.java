/*
 * Shows how much space a cleaning run freed, as a number view plus a unit view, with a finish
 * button that closes the hosting activity. The size must be passed through setCleanedSize before
 * the view is created, because onCreateView renders it once through onShow and nothing refreshes
 * it later.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.Locale;

public class CleanCompleteFragment extends BaseFragment {

    private long cleanedSize;

    private TextView numberText;
    private TextView unitText;

    public void setCleanedSize(long cleanedSize) {
        this.cleanedSize = cleanedSize;
    }

    private void onShow() {
        // Sizes under 1 MiB (1 << 20 = 1048576 bytes) are shown as "1 MB", and sizes from 1 TiB
        // (1L << 40) up are capped at "999.9 GB". Only sizes in between take the formatted path.
        if (cleanedSize < (1 << 20)) {
            numberText.setText("1");
            unitText.setText(" MB");
        } else if (cleanedSize >= (1L << 40)) {
            numberText.setText("999.9");
            unitText.setText(" GB");
        } else {
            // The US locale keeps the decimal separator a dot, so Float.parseFloat can read the
            // number part. The split expects the formatted text to be the number, a space, then
            // the unit.
            String cleanSizeString = SizeFormatter.format(cleanedSize, " ", Locale.US);
            String[] values = cleanSizeString.split(" ");
            try {
                float number = Float.parseFloat(values[0]);
                // Reparsing normalizes the number, so "12.50" would show as "12.5". If parsing
                // fails, the number view keeps whatever text the layout gave it.
                numberText.setText("" + number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A unit other than MB or GB leaves the unit view unchanged.
            if ("MB".equals(values[1])) {
                unitText.setText(" MB");
            } else if ("GB".equals(values[1])) {
                unitText.setText(" GB");
            }
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_clean_complete_by_download,
                container,
                false
        );
        numberText = (TextView) layout.findViewById(R.id.clean_size_number);
        unitText = (TextView) layout.findViewById(R.id.clean_size_unit);
        layout.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        onShow();
        return layout;
    }
}
