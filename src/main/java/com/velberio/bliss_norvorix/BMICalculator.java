/*
 * Screen that takes age, height and weight, works out a BMI and a weight range, and shows them in
 * a result card. Typing feet and inches fills the centimetre and height fields through one shared
 * text watcher. Pressing the calculate button runs calculateBMI, which checks the fields, asks
 * DBAdapter for a minimum and maximum weight and passes everything to
 * BmiCalc.calculateBmiAndRanges. Views are looked up once in initializeViews and must be assigned
 * before any listener fires, because the watcher and the click handler read the fields directly.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import util.DBAdapter;

public class BMICalculator extends Activity {

    private TextWatcher converterTextWatcher;
    private EditText etFeet, etInches, etCentimeter, txtAge, etHeight, txtWeight;
    private TextView bmiRangeTxt, weightRange, tvWeight, tvOverWeight, tvUnderWeight, tvHeight, tvAbd, tvExp, tvIns;
    private Spinner spGender;
    private Button btnCalculate;
    private CardView result;
    private DBAdapter myAdapter;

    {
        // Built in an instance initializer so the watcher exists before onCreate attaches it. The
        // same instance serves both the feet and inches fields, so a change in either one
        // recomputes the height.
        converterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                convertToCentimeters();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up its attributes.
        // Both the theme choice and the status bar colour come from the mutable flags in
        // Constants.
        setTheme(Constants.APP_IS_DIGI_MITRA ? R.style.DigiAppTheme : R.style.AppTheme);
        // The status bar colour set on the next line only takes effect while the window draws the
        // system bar backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(Constants.STATUS_BAR_COLOR));
        setContentView(R.layout.activity_bmi);
        // The database folder is built from the package name under the app's data directory.
        myAdapter = DBAdapter.getAdapter(this, "/data/data/" + getPackageName() + "/databases/");
        initializeViews();
        // Listeners are attached only after initializeViews, because the watcher and the click
        // handler dereference the view fields.
        etFeet.addTextChangedListener(converterTextWatcher);
        etInches.addTextChangedListener(converterTextWatcher);
        btnCalculate.setOnClickListener(v -> calculateBMI());
    }

    private void initializeViews() {
        etFeet = findViewById(R.id.feet);
        etInches = findViewById(R.id.inches);
        etCentimeter = findViewById(R.id.centimeter);
        etHeight = findViewById(R.id.etHeight);
        txtAge = findViewById(R.id.txtAge);
        txtWeight = findViewById(R.id.txtWeight);
        bmiRangeTxt = findViewById(R.id.bmiRange);
        weightRange = findViewById(R.id.weightRange);
        spGender = findViewById(R.id.spGender);
        btnCalculate = findViewById(R.id.calcButton);
        result = findViewById(R.id.result);
        tvWeight = findViewById(R.id.tvWeight);
        tvAbd = findViewById(R.id.tvAbd);
        tvExp = findViewById(R.id.tvExp);
        tvIns = findViewById(R.id.tvIns);
        tvHeight = findViewById(R.id.tvHeight);
        tvOverWeight = findViewById(R.id.tvOverWeight);
        tvUnderWeight = findViewById(R.id.tvUnderWeight);
    }

    /**
     * Converts feet plus inches to whole centimetres. For example, 5 ft 7 in gives (5*12+7)*2.54 =
     * 170.18, which rounds to 170. Fractional input such as 5.5 ft is accepted because both parts
     * are parsed as doubles.
     */
    private void convertToCentimeters() {
        String feetStr = etFeet.getText().toString(), inchesStr = etInches.getText().toString();
        if (!feetStr.isEmpty() && !inchesStr.isEmpty()) {
            try {
                double feet = Double.parseDouble(feetStr), inches = Double.parseDouble(inchesStr);
                int centimeters = (int) Math.round((feet * 12 + inches) * 2.54);
                etCentimeter.setText(String.valueOf(centimeters));
                // The height field is written as well, since calculateBMI reads height from
                // etHeight and not from etCentimeter.
                etHeight.setText(String.valueOf(centimeters));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid Input", Toast.LENGTH_SHORT).show();
            }
        } else {
            // When either part is empty, only the centimetre field is cleared, so etHeight keeps
            // its last converted or typed value.
            etCentimeter.setText("");
        }
    }

    /**
     * Returns false at the first failed range check and shows that check's message. The accepted
     * ranges are age 5 to 80 and height 94 to 190, both inclusive. Text that is not a whole
     * number, such as "170.5", makes Integer.parseInt throw, and the exception reaches the catch
     * in calculateBMI.
     */
    private boolean validateInput(String ageStr, String heightStr) {
        int age = Integer.parseInt(ageStr), height = Integer.parseInt(heightStr);
        Object[][] validations = {
                {age < 5, "Age Is Less Than 5. Weight Chart Is Not Needed."},
                {age > 80, "Age Is Greater Than 80. Age Beyond Range."},
                {height < 94, "Height Is Less Than 94. Height Below Range."},
                {height > 190, "Height Is Greater Than 190. Height Beyond Range."}
        };
        for (Object[] validation : validations) {
            if ((boolean) validation[0]) {
                showToast((String) validation[1]);
                return false;
            }
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void calculateBMI() {
        try {
            String ageStr = txtAge.getText().toString(), weightStr = txtWeight.getText().toString(), heightStr = etHeight.getText().toString();
            // Empty fields are checked in the order age, height, weight, and only the first empty
            // one is focused and marked.
            if (ageStr.isEmpty()) {
                txtAge.requestFocus();
                Toast.makeText(this, "Enter Age", Toast.LENGTH_SHORT).show();
                txtAge.setError("Enter Age");
            } else if (heightStr.isEmpty()) {
                etHeight.requestFocus();
                Toast.makeText(this, "Enter Height", Toast.LENGTH_SHORT).show();
                etHeight.setError("Enter Height");
            } else if (weightStr.isEmpty()) {
                txtWeight.requestFocus();
                Toast.makeText(this, "Enter Weight", Toast.LENGTH_SHORT).show();
                txtWeight.setError("Enter Weight");
            } else if (validateInput(ageStr, heightStr)) {
                txtAge.setError(null);
                txtWeight.setError(null);
                etHeight.setError(null);
                // Spinner position 0 is taken as male and any other position as female. Both the
                // letter code and the raw position are passed to the adapter.
                int genderPosition = spGender.getSelectedItemPosition();
                String gender = genderPosition == 0 ? "M" : "F";
                Integer[] minMaxWeight = myAdapter.getMinMaxAgeRange(gender, ageStr, heightStr, genderPosition);
                // Index 0 of the returned array is read as the minimum weight and index 1 as the
                // maximum, and the same two values feed BmiCalc.
                weightRange.setText("Min : " + minMaxWeight[0] + " Max : " + minMaxWeight[1]);
                BmiCalc.BmiResult bmiResult = BmiCalc.calculateBmiAndRanges(Integer.parseInt(heightStr), Double.parseDouble(weightStr), Integer.parseInt(ageStr), genderPosition, minMaxWeight[0], minMaxWeight[1]);
                bmiRangeTxt.setText("BMI : " + bmiResult.bmi + " (Min : " + bmiResult.minBmi + " Max : " + bmiResult.maxBmi + ")");
                result.setVisibility(View.VISIBLE);
                tvWeight.setText(String.valueOf(bmiResult.centerWeight));
                tvHeight.setText(heightStr);
                tvAbd.setText(String.valueOf(bmiResult.abdomen));
                tvExp.setText(String.valueOf(bmiResult.expected));
                tvIns.setText(String.valueOf(bmiResult.insurance));
                // Each flag shows Yes in red or No in black.
                tvOverWeight.setText(bmiResult.isOverweight ? "Yes" : "No");
                tvOverWeight.setTextColor(bmiResult.isOverweight ? Color.RED : Color.BLACK);
                tvUnderWeight.setText(bmiResult.isUnderWeight ? "Yes" : "No");
                tvUnderWeight.setTextColor(bmiResult.isUnderWeight ? Color.RED : Color.BLACK);
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, is logged and shown as a toast, and the
            // result card is hidden so no stale figures remain visible.
            Log.d("BMI", "CALCULATE_BMI: " + e.getMessage());
            result.setVisibility(View.GONE);
            showToast("Invalid Input");
        }
    }
}
