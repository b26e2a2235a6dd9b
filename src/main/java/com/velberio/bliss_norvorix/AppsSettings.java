/*
 * Shows a settings screen of seven checkboxes, each bound to one boolean flag held by AppStatus.
 * onCreate finds the views, then InitSettings loads every stored value into its box and attaches a
 * listener that hands each toggle back to AppStatus at once. There is no separate save step; a
 * change reaches AppStatus as soon as the box changes state.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.material.checkbox.MaterialCheckBox;

import register.AppStatus;

public class AppsSettings extends Activity {

    /**
     * Accessor for the stored flags. It is created in onCreate before InitSettings reads from it.
     */
    private AppStatus MyAppStatus;

    private MaterialCheckBox colorHighlightSurrenderValue;
    private MaterialCheckBox  colorHighNetPremiumPaying;
    private MaterialCheckBox colorHighLightTaxPaid;
    private MaterialCheckBox colorHighLightPremiumPaying;
    private  MaterialCheckBox colorHighLightAmountRecieved;
    private MaterialCheckBox ColorHighLightSurrenderCheck;
    private MaterialCheckBox previewPortableDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.apps_settings);

        MyAppStatus = new AppStatus(this);
        ColorHighLightSurrenderCheck=findViewById(R.id.colorHighLightSurrenderCheck);
        colorHighLightAmountRecieved=findViewById(R.id.colorHighLightAmountRecieved);
        colorHighLightPremiumPaying=findViewById(R.id.colorHighLightPremiumPaying);
        colorHighLightTaxPaid=findViewById(R.id.colorHighLightTaxPaid);
        colorHighNetPremiumPaying=findViewById(R.id.colorHighNetPremiumPaying);
        previewPortableDoc=findViewById(R.id.previewPortableDoc);

        colorHighlightSurrenderValue=findViewById(R.id.colorHighlightSurrenderValue);


        // Must run after every findViewById above, because it dereferences each checkbox field.
        InitSettings();

    }

    /**
     * Each box is set from its stored value before its listener is attached, so loading the
     * initial state does not trigger a write back to AppStatus. Box and flag names do not always
     * match. For example, colorHighLightTaxPaid reads and writes the TaxSavedColor flag, and
     * colorHighNetPremiumPaying uses NetPremiumPaidColor.
     */
    private void InitSettings()
    {
        previewPortableDoc.setChecked(MyAppStatus.getPreviewPortableDoc());
        previewPortableDoc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setPreviewPortableDoc(isChecked);
        });

        ColorHighLightSurrenderCheck.setChecked(MyAppStatus.getSurrenderColorAgainstAmountRecieved());
        ColorHighLightSurrenderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setSurrenderColorAgainstAmountRecieved(isChecked);
        });

        colorHighLightAmountRecieved.setChecked(MyAppStatus.getAmountRecievedColor());
        colorHighLightAmountRecieved.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setAmountRecievedColor(isChecked);
        });

        colorHighLightPremiumPaying.setChecked(MyAppStatus.getPremiumPayingColor());
        colorHighLightPremiumPaying.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setPremiumPayingColor(isChecked);
        });

        colorHighLightTaxPaid.setChecked(MyAppStatus.getTaxSavedColor());
        colorHighLightTaxPaid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setTaxSavedColor(isChecked);
        });

        colorHighNetPremiumPaying.setChecked(MyAppStatus.getNetPremiumPaidColor());
        colorHighNetPremiumPaying.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setNetPremiumPaidColor(isChecked);
        });


        colorHighlightSurrenderValue.setChecked(MyAppStatus.getSurrenderColor());
        colorHighlightSurrenderValue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppStatus.setSurrenderColor(isChecked);
        });
    }
}
