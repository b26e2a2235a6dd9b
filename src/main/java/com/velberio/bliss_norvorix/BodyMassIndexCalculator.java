/*
 * Second BMI screen built on AppCompat, with a toolbar, a gender dropdown and a bottom sheet that
 * slides up with the results. Setup runs as a chain from onCreate to InitializeViews to
 * SetupDatabase to SetupListeners, so views are bound before the adapter and listeners that use
 * them. Feet and inches feed only the centimetre field, which is also the height that validation
 * and calculation read. A calculate press validates the input, asks DBAdapter for a weight range,
 * runs BmiCalc and fills the sheet through DisplayBmiResult.
 */
package com.velberio.bliss_norvorix;

import adapter.GenderAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import util.DBAdapter;

public class BodyMassIndexCalculator extends AppCompatActivity {

    private TextWatcher ConverterTextWatcher;
    private EditText EtFeet, EtInches, EtCentimeter, TxtAge, TxtWeight;
    private TextView BmiRangeTxt, WeightRange, TvWeight, TvOverWeight, TvUnderWeight, TvHeight, TvAbd, TvExp, TvIns;
    private AutoCompleteTextView GenderDropdown;
    private Button BtnCalculate;
    private CardView ResultCard;
    private ImageButton CloseButton;
    private BottomSheetBehavior<View> VBottomSheetBehavior;
    private DBAdapter MyAdapter;

    {
        // Created in an instance initializer so it exists before SetupListeners attaches it to
        // both the feet and inches fields.
        ConverterTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                ConvertToCentimeters();
            }
            @Override public void afterTextChanged(Editable s) {}
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_body_mass_index);
        SetSupportActionBar();
        View bottomSheetView = findViewById(R.id.bottomSheetBmiResult);
        VBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts hidden. With a peek height of zero and both hideable and skip-collapsed
        // set, it moves only between hidden and fully expanded.
        VBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetView.setBackgroundResource(R.drawable.bottom_sheet_background);
        VBottomSheetBehavior.setPeekHeight(0);
        VBottomSheetBehavior.setHideable(true);
        VBottomSheetBehavior.setSkipCollapsed(true);
        // Must run after setContentView, because it looks up views and then, through its chain,
        // installs the listeners.
        InitializeViews();
    }

    private void SetSupportActionBar() {
        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow simply closes this screen, and returning true marks the event as
        // handled.
        finish();
        return true;
    }

    private void InitializeViews() {
        EtFeet = findViewById(R.id.feet);
        EtInches = findViewById(R.id.inches);
        EtCentimeter = findViewById(R.id.centimeter);
        TxtAge = findViewById(R.id.txtAge);
        TxtWeight = findViewById(R.id.txtWeight);
        BmiRangeTxt = findViewById(R.id.bmiRange);
        WeightRange = findViewById(R.id.weightRange);
        GenderDropdown = findViewById(R.id.genderDropdown);
        BtnCalculate = findViewById(R.id.calcButton);
        ResultCard = findViewById(R.id.result);
        TvWeight = findViewById(R.id.tvWeight);
        TvAbd = findViewById(R.id.tvAbd);
        TvExp = findViewById(R.id.tvExp);
        TvIns = findViewById(R.id.tvIns);
        TvHeight = findViewById(R.id.tvHeight);
        TvOverWeight = findViewById(R.id.tvOverWeight);
        TvUnderWeight = findViewById(R.id.tvUnderWeight);
        CloseButton = findViewById(R.id.closeButton);
        SetupDatabase();
    }

    private void SetupDatabase() {
        // The database path comes from App.GetDataBasePath rather than being built here.
        MyAdapter = DBAdapter.getAdapter(this, App.GetDataBasePath(this));
        SetupListeners();
    }

    private void SetupListeners() {
        SetupGenderDropdown();
        EtFeet.addTextChangedListener(ConverterTextWatcher);
        EtInches.addTextChangedListener(ConverterTextWatcher);
        BtnCalculate.setOnClickListener(v -> {
            // The press animation starts first, then the calculation runs synchronously on the UI
            // thread.
            v.startAnimation(AnimationUtils.loadAnimation(BodyMassIndexCalculator.this, R.anim.button_press));
            CalculateBMI();
        });
    }

    private void ConvertToCentimeters() {
        String FeetStr = EtFeet.getText().toString(), InchesStr = EtInches.getText().toString();
        if (!FeetStr.isEmpty() && !InchesStr.isEmpty()) {
            try {
                double Feet = Double.parseDouble(FeetStr), Inches = Double.parseDouble(InchesStr);
                // For example, 6 ft 0 in gives 72 * 2.54 = 182.88, which rounds to 183. The result
                // goes only to the centimetre field.
                int Centimeters = (int) Math.round((Feet * 12 + Inches) * 2.54);
                EtCentimeter.setText(String.valueOf(Centimeters));
            } catch (NumberFormatException e) {
                ShowToast("Invalid Input.");
            }
        } else {
            EtCentimeter.setText("");
        }
    }

    /**
     * Emptiness is checked with a short-circuit OR, so only the first empty field among age,
     * height and weight is marked. Parse failures are caught here. The ranges are age 5 to 80 and
     * height 94 to 190 inclusive, and the first failing rule's message is shown.
     */
    private boolean ValidateInput() {
        if (IsEmpty(TxtAge, "Enter Age") || IsEmpty(EtCentimeter, "Enter Height") || IsEmpty(TxtWeight, "Enter Weight")) {
            return false;
        }
        int Age;
        int Height;
        try {
            Age = Integer.parseInt(TxtAge.getText().toString());
            // Height is read from the centimetre field, which the feet and inches watcher keeps
            // updated.
            Height = Integer.parseInt(EtCentimeter.getText().toString());
        } catch (NumberFormatException e) {
            ShowToast("Invalid Input.");
            return false;
        }
        Object[][] Validations = {
                {Age < 5, "Age Is Less Than 5. Weight Chart Is Not Needed."},
                {Age > 80, "Age Is Greater Than 80. Age Beyond Range."},
                {Height < 94, "Height Is Less Than 94. Height Below Range."},
                {Height > 190, "Height Is Greater Than 190. Height Beyond Range."}
        };
        for (Object[] Validation : Validations) {
            if ((boolean) Validation[0]) {
                ShowToast((String) Validation[1]);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the field is empty, after setting an error on it, focusing it and showing
     * the message.
     */
    private boolean IsEmpty(EditText Input, String Message) {
        if (Input.getText().toString().isEmpty()) {
            Input.setError(Message);
            Input.requestFocus();
            ShowToast(Message);
            return true;
        }
        return false;
    }

    private void ShowToast(String Message) {
        Toast.makeText(BodyMassIndexCalculator.this, Message, Toast.LENGTH_SHORT).show();
    }

    private void CalculateBMI() {
        if (!ValidateInput()) return;
        ClearErrors();

        // These parses cannot fail here, since ValidateInput has just parsed the same text
        // successfully.
        int Age = Integer.parseInt(TxtAge.getText().toString());
        int Height = Integer.parseInt(EtCentimeter.getText().toString());
        double Weight;
        try {
            // Weight is the only field parsed as a double, so decimals such as 62.5 are accepted.
            // A parse failure marks the weight field and stops the calculation.
            Weight = Double.parseDouble(TxtWeight.getText().toString());
        } catch (NumberFormatException e) {
            TxtWeight.setError("Invalid Input.");
            TxtWeight.requestFocus();
            ShowToast("Invalid Input.");
            return;
        }
        // The dropdown text decides the gender. Only the exact text "Male" gives position 0 and
        // code M; any other text gives 1 and F.
        int GenderPosition = GenderDropdown.getText().toString().equals("Male") ? 0 : 1;
        String Gender = GenderPosition == 0 ? "M" : "F";

        Integer[] MinMaxWeight = MyAdapter.getMinMaxAgeRange(Gender, String.valueOf(Age), String.valueOf(Height), GenderPosition);
        // Index 0 of the adapter's array is shown as the minimum and index 1 as the maximum.
        WeightRange.setText(String.format("Min : %d Max : %d", MinMaxWeight[0], MinMaxWeight[1]));

        BmiCalc.BmiResult BmiResult = BmiCalc.calculateBmiAndRanges(Height, Weight, Age, GenderPosition, MinMaxWeight[0], MinMaxWeight[1]);
        DisplayBmiResult(BmiResult, Height);
    }

    private void ClearErrors() {
        TxtAge.setError(null);
        TxtWeight.setError(null);
    }

    private void DisplayBmiResult(BmiCalc.BmiResult BmiResult, int Height) {
        // The BMI already carries one decimal, so %.2f adds a trailing zero; for example, 22.5 is
        // shown as 22.50.
        BmiRangeTxt.setText(String.format("BMI : %.2f (Min : %.2f Max : %.2f)",
                BmiResult.bmi, BmiResult.minBmi, BmiResult.maxBmi));

        LayoutAnimationController Controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        ResultCard.setLayoutAnimation(Controller);

        // Values and Views are paired by index, so both arrays must keep the same length and
        // order.
        String[] Values = {
                String.valueOf(BmiResult.centerWeight),
                String.valueOf(Height),
                String.valueOf(BmiResult.abdomen),
                String.valueOf(BmiResult.expected),
                String.valueOf(BmiResult.insurance)
        };
        TextView[] Views = {TvWeight, TvHeight, TvAbd, TvExp, TvIns};
        for (int i = 0; i < Views.length; i++) {
            Views[i].setText(Values[i]);
        }

        SetWeightStatus(TvOverWeight, BmiResult.isOverweight);
        SetWeightStatus(TvUnderWeight, BmiResult.isUnderWeight);

        // Registering the close handler again on each result replaces the previous handler.
        CloseButton.setOnClickListener(v -> VBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        // The fall-down animation is scheduled before the sheet expands, so the card's children
        // animate on the next layout pass.
        ResultCard.scheduleLayoutAnimation();
        VBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Used for both the overweight and the underweight row. Whichever flag is passed shows Yes in
     * red or No in black.
     */
    private void SetWeightStatus(TextView TextView, boolean IsOverweight) {
        TextView.setText(IsOverweight ? "Yes" : "No");
        TextView.setTextColor(IsOverweight ? Color.RED : Color.BLACK);
    }

    private void SetupGenderDropdown() {
        String[] Genders = {"Male", "Female"};
        int[] GenderIcons = {R.drawable.ic_male, R.drawable.ic_female};
        GenderAdapter GenderAdapter = new GenderAdapter(
                BodyMassIndexCalculator.this,
                Genders, GenderIcons);

        GenderDropdown.setAdapter(GenderAdapter);
        // Passing false sets the text without filtering the list. Because Male is preset, a
        // calculation made without choosing a gender uses position 0.
        GenderDropdown.setText(Genders[0], false);
    }
}
