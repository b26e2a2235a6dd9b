/*
 * Edits an agent profile made of text fields, a plan icon chosen from a dropdown, and a picked and
 * cropped image. onCreate binds the views, builds the dropdown, wires the buttons, plays an entry
 * animation, registers the pick and crop launchers, and then fills the form from the record
 * returned by Info_Text. Saving validates the form, joins the fields into one tab-separated line
 * for Info_Text.generateAgentInfoText, shows a notice and closes the screen two seconds later. The
 * cropped image is written to one fixed JPEG in the app's external files directory, and
 * SecondIconPath tracks its current path.
 */
package com.velberio.bliss_norvorix;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.aviran.cookiebar2.CookieBar;

import register.Info_Text;

public class AgentProfileActivity extends AppCompatActivity {
    // Constants
    private final String[]
            PlanNos = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private final String[]
            PlanNames = new String[]{"None", "Branch Manager", "Chaiman's Club", "Distinguish Club", "Division Manager", "Group", "Member MDRT", "Zonal Manager", "Insurance"};
    private final int[]
            PlanImages = new int[]{R.drawable.none, R.drawable.pres_icon_1, R.drawable.pres_icon_2, R.drawable.pres_icon_3, R.drawable.pres_icon_4, R.drawable.pres_icon_5, R.drawable.pres_icon_6, R.drawable.pres_icon_7, R.drawable.lic_new};
    private TextInputLayout
            NameInputLayout, MobileInputLayout, Address1InputLayout,
            Address2InputLayout, CityInputLayout, EmailInputLayout,
            Icon1InputLayout;
    private TextInputEditText
            NameEditText, MobileEditText, Address1EditText,
            Address2EditText, CityEditText, EmailEditText;
    private AutoCompleteTextView Icon1Spinner;
    private ShapeableImageView Icon2ImageView;
    private MaterialButton
            CameraButton, ResetButton, SaveButton;
    private ActivityResultLauncher<Intent> TakePictureLauncher;
    private ActivityResultLauncher<CropImageContractOptions> CropImage;
    /**
     * Holds the content URI string right after a successful crop, or the absolute file path after
     * loading, or null. It is written as the last field of the saved line.
     */
    private String SecondIconPath;
    /**
     * This is created in LoadExistingData, so ResetForm and SaveForm rely on onCreate having run
     * that method before any button is clicked.
     */
    private Info_Text Setagent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_user_signature);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // InitViews must run first because every later step reads the fields it assigns.
        // SetupImageCapture registers its launchers during onCreate, which is when
        // registerForActivityResult has to be called. LoadExistingData runs last so it can write
        // into views that already exist.
        InitViews();
        SetupSpinner();
        SetupListeners();
        AnimateViews();
        SetupImageCapture();
        LoadExistingData();

    }

    private void InitViews() {
        // Find TextInputLayouts
        NameInputLayout = findViewById(R.id.nameInputLayout);
        MobileInputLayout = findViewById(R.id.mobileInputLayout);
        Address1InputLayout = findViewById(R.id.address1InputLayout);
        Address2InputLayout = findViewById(R.id.address2InputLayout);
        CityInputLayout = findViewById(R.id.cityInputLayout);
        EmailInputLayout = findViewById(R.id.emailInputLayout);
        Icon1InputLayout = findViewById(R.id.icon1InputLayout);

        // Find EditTexts
        NameEditText = findViewById(R.id.agent_name_et);
        MobileEditText = findViewById(R.id.agent_no_eTxt);
        Address1EditText = findViewById(R.id.address1_et);
        Address2EditText = findViewById(R.id.address2_et);
        CityEditText = findViewById(R.id.city_et);
        EmailEditText = findViewById(R.id.mail_et);

        // Find Spinner and ImageViews
        Icon1Spinner = findViewById(R.id.icon1_spinner);
        Icon2ImageView = findViewById(R.id.icon2_imageview);

        // Find Buttons
        CameraButton = findViewById(R.id.camera_button);
        ResetButton = findViewById(R.id.reset_button);
        SaveButton = findViewById(R.id.save_button);
    }

    private void SetupSpinner() {
        // The adapter receives the plan numbers as its items. Each row then looks up the matching
        // name and icon through that number.
        IconAdapter adapter = new IconAdapter(this, R.layout.item_icon, PlanNos);
        Icon1Spinner.setAdapter(adapter);
    }

    private void SetupListeners() {
        // Camera Button Listener
        CameraButton.setOnClickListener(v -> DispatchTakePictureIntent());
        // Reset Button Listener
        ResetButton.setOnClickListener(v -> ResetForm());
        // Save Button Listener
        SaveButton.setOnClickListener(v -> SaveForm());
    }

    private void AnimateViews() {
        // Views animate in this array's order, and each view's place sets how long it waits before
        // starting.
        View[] views = {
                NameInputLayout, MobileInputLayout, Address1InputLayout,
                Address2InputLayout, CityInputLayout, EmailInputLayout,
                Icon1InputLayout, Icon2ImageView, CameraButton,
                ResetButton, SaveButton
        };
        // Set initial alpha to 0 and slight translate
        AnimatorSet set = new AnimatorSet();
        // Each view starts transparent and 50 px low, then fades in and slides up over 500 ms
        // after an i*100 ms delay. The last view (i = 10) starts at 1000 ms and finishes at 1500
        // ms. set.play adds each pair without chaining, so only the start delays stagger them.
        ObjectAnimator[] animators = new ObjectAnimator[views.length];
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setAlpha(0f);
            view.setTranslationY(50f);
            animators[i] = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                    .setDuration(500);
            animators[i].setStartDelay(i * 100);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(view,
                    "translationY", 50f, 0f).setDuration(500);
            translateY.setStartDelay(i * 100);
            translateY.setInterpolator(new android.view
                    .animation.AccelerateDecelerateInterpolator());
            AnimatorSet itemSet = new AnimatorSet();
            itemSet.playTogether(animators[i], translateY);
            set.play(itemSet);
        }
        set.start();
    }

    private void SetupImageCapture() {
        // Pick Photo
        TakePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Uri uri = result.getData().getData();
                        CropImageContractOptions options = new CropImageContractOptions(uri, new CropImageOptions());
                        CropImage.launch(options);
                    }
                });
        // Crop Photo
        CropImage = registerForActivityResult(new CropImageContract(), (CropImageView.CropResult result) -> {
            if (result.isSuccessful()) {
                Uri resultUri = result.getUriContent();
                // The path is set before decoding and cleared to null if decoding throws, so a
                // failed load never leaves a path to be saved. After success it stays the content
                // URI string, not the JPEG's file path.
                SetSecondIconPath(resultUri.toString());
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), resultUri);
                    // The decoded bitmap is re-encoded into signature_icon.jpeg. That file is what
                    // RenderSecondImage shows on the next visit.
                    SaveSecondImage(bitmap);
                    Icon2ImageView.setImageBitmap(bitmap);
                    AnimateImageCapture();
                } catch (IOException e) {
                    SetSecondIconPath(null);
                    Log.d("SetupImageCapture", e.getMessage());
                }
            } else {
                SetSecondIconPath(null);
            }
        });
    }

    private void DispatchTakePictureIntent() {
        // Opens a picker over the shared image collection instead of the camera. The chosen item's
        // URI comes back in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        TakePictureLauncher.launch(intent);
    }

    private void AnimateImageCapture() {
        // Add bounce animation to Icon2ImageView
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(Icon2ImageView, "scaleX", 0.5f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(Icon2ImageView, "scaleY", 0.5f, 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500);
        set.setInterpolator(new android.view
                .animation.AccelerateDecelerateInterpolator());
        set.start();
    }

    private void ResetForm() {
        // Nothing is cleared, and no message is shown, unless deleteSignature returns true.
        if (Setagent.deleteSignature()) {
            // Clear all fields
            NameEditText.setText("");
            MobileEditText.setText("");
            Address1EditText.setText("");
            Address2EditText.setText("");
            CityEditText.setText("");
            EmailEditText.setText("");
            // An empty dropdown text later maps to position 0 in GetSelectedIconPosition.
            Icon1Spinner.setText("");
            Icon2ImageView.setImageResource(R.drawable.none);
            SetSecondIconPath(null);
            DeleteSecondImage();
            AnimateReset();
        }
    }

    private void AnimateReset() {
        // Shake animation for reset
        View[] views = {NameInputLayout, MobileInputLayout, Address1InputLayout,
                Address2InputLayout, CityInputLayout, EmailInputLayout,
                Icon1InputLayout, Icon2ImageView};
        for (View view : views) {
            // The shake's amplitude shrinks from 25 through 15 and 6 to 0 px over one second. It
            // ends at 0, so the views come to rest where they started.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                    0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
            animator.setDuration(1000);
            animator.start();
        }
    }

    private void SaveForm() {
        if (ValidateForm()) {
            // The order of fields is name, address 1, address 2, city, email, mobile, icon
            // position, a constant "0", and the image path. LoadExistingData reads indexes 0 to 6
            // and 8 in this same order. A null path is concatenated as the text "null". For
            // example, a save with plan "3" and no image ends in "\t2\t0\tnull".
            Setagent.generateAgentInfoText(
                    NameEditText.getText().toString() + "\t"
                            + Address1EditText.getText().toString() + "\t"
                            + Address2EditText.getText().toString() + "\t"
                            + CityEditText.getText().toString() + "\t"
                            + EmailEditText.getText().toString() + "\t"
                            + MobileEditText.getText().toString() + "\t"
                            + GetSelectedIconPosition() + "\t"
                            + "0" + "\t"
                            + GetSecondIconPath()
            );
            AnimateSave();
            CookieBar.build(AgentProfileActivity.this)
                    .setTitle("Saved")
                    .setBackgroundColor(R.color.login_top)
                    .setTitleColor(R.color.white)
                    .setIcon(R.drawable.ic_add_alert)
                    .setCookiePosition(Gravity.BOTTOM)
                    .setMessage("Profile Has Been Saved.")
                    .setDuration(2000)
                    .show();
            // The delay equals the notice's 2000 ms duration. The screen closes as the notice
            // ends.
            new Handler().postDelayed(this::finish, 2000);
        }
    }
    /**
     * Maps the dropdown text back to its array index, so "3" gives 2. Empty or unknown text gives
     * 0, which cannot be told apart from choosing "1".
     */
    private int GetSelectedIconPosition() {
        String selectedPlan = Icon1Spinner.getText().toString();
        for (int i = 0; i < PlanNos.length; i++) {
            if (PlanNos[i].equals(selectedPlan)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A missing name marks the form invalid but checking carries on. A mobile number shorter than
     * 10 characters returns false at once. Both errors can therefore show together, and any error
     * on a field that passes is cleared.
     */
    private boolean ValidateForm() {
        boolean isValid = true;

        // Name validation
        String name = NameEditText.getText().toString();
        if (name.isEmpty()) {
            NameInputLayout.setError("Name is Required");
            isValid = false;
        } else {
            NameInputLayout.setError(null);
        }

        // Mobile validation
        String mobile = MobileEditText.getText().toString();
        // Only the length is checked, so any text of 10 or more characters passes.
        if (mobile.length() < 10) {
            MobileInputLayout.setError("Enter A Valid Mobile Number");
            return false;
        } else {
            MobileInputLayout.setError(null);
        }

        return isValid;
    }

    private void AnimateSave() {
        // Add scale animation for save
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(SaveButton, "scaleX", 1f, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(SaveButton, "scaleY", 1f, 0.8f, 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500);
        set.setInterpolator(new android.view
                .animation.AccelerateDecelerateInterpolator());
        set.start();
    }

    private void LoadExistingData() {
        Setagent = new Info_Text();
        String[] agentInfo = Setagent.getAgentInfoFromText();

        // A record needs at least seven fields to fill the form. The image path is only looked at
        // when there are nine or more fields.
        if (agentInfo != null && agentInfo.length >= 7) {
            NameEditText.setText(agentInfo[0]);
            Address1EditText.setText(agentInfo[1]);
            Address2EditText.setText(agentInfo[2]);
            CityEditText.setText(agentInfo[3]);
            EmailEditText.setText(agentInfo[4]);
            MobileEditText.setText(agentInfo[5]);

            try {
                int avSelectorPosition = Integer.parseInt(agentInfo[6]);
                // Set the selected position in spinner
                if (avSelectorPosition < PlanNos.length && avSelectorPosition != -1) {
                    String planNo = PlanNos[avSelectorPosition];
                    // Passing false sets the text without filtering the list or opening the
                    // dropdown.
                    Icon1Spinner.setText(planNo, false);
                }
            } catch (Exception e) {
                Log.d("LoadExistingData", e.getMessage());
            }

            // Load saved image if exists
            if (agentInfo.length > 8) {
                // The stored path is replaced at once by RenderSecondImage: it becomes the file's
                // absolute path if signature_icon.jpeg exists, or null if it does not.
                SetSecondIconPath(agentInfo[8]);
                RenderSecondImage();
            }
        }
    }
    private void RenderSecondImage() {
        Bitmap bitmap;
        // RenderSecondImage, DeleteSecondImage and SaveSecondImage all build the same fixed file
        // under getExternalFilesDir(null).
        File picture=new File(getExternalFilesDir(null),"signature_icon.jpeg");
        if (picture.exists()) {
            String SavFile=picture.getAbsolutePath();
            SetSecondIconPath(SavFile);
            // decodeFile returns null for a file it cannot decode, which leaves the image view
            // empty.
            bitmap = BitmapFactory.decodeFile(SavFile);
            Icon2ImageView.setImageBitmap(bitmap);
        } else {
            SetSecondIconPath(null);
        }
    }
    private void DeleteSecondImage() {
        File picture=new File(getExternalFilesDir(null),"signature_icon.jpeg");
        if (picture.exists()) {
            picture.delete();
        }
    }
    private void SaveSecondImage(Bitmap bitmap) {
        File picture=new File(getExternalFilesDir(null),"signature_icon.jpeg");
        // Delete existing file if it exists
        if (picture.exists()) {
            picture.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(picture);
            // The JPEG is written at quality 90, and the stream is flushed and closed only when no
            // exception occurs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.d("SaveSecondImage",e.getMessage());
        }
    }
    private String GetSecondIconPath() {
        return SecondIconPath;
    }
    private void SetSecondIconPath(String SecondIconPath) {
        this.SecondIconPath = SecondIconPath;
    }

    // Custom adapter for spinner items
    private class IconAdapter extends ArrayAdapter<String> {
        private final Context IContext;

        /**
         * The context is kept so each row can get a LayoutInflater for item_icon.
         */
        public IconAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.IContext = context;
        }

        /**
         * The open list uses the same row builder as getView.
         */
        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            return GetCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            return GetCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call instead of reusing convertView. The closed field and
         * the dropdown both show number, name and icon of the entry at the position.
         */
        public View GetCustomView(int position, View convertView, ViewGroup parent) {
            // The field filters the list by its text (a selection restored on recreation leaves one
            // row), so the entry's index in the full arrays is found from its plan number.
            position = Arrays.asList(PlanNos).indexOf(getItem(position));
            // Rows are inflated with the parent passed but not attached, so layout parameters come
            // from the parent without adding the view twice.
            LayoutInflater inflater = (LayoutInflater) IContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.item_icon, parent, false);

            TextView planNo = row.findViewById(R.id.plan_txt);
            TextView planName = row.findViewById(R.id.planname);
            ImageView planImage = row.findViewById(R.id.image);

            planNo.setText(PlanNos[position]);
            planName.setText(PlanNames[position]);
            planImage.setImageResource(PlanImages[position]);

            return row;
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
