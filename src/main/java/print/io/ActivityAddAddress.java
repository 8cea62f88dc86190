/*
 * Collects a shipping address in a form, checks it locally and through a remote validation call,
 * then stores it in the saved address list and closes. Fields can be typed, filled from a picked
 * contact, or filled by choosing a street suggestion, which then fetches city, state and postal
 * code. Tapping save runs the local checks in form order and, if all pass, shows the
 * residential/business choice. That choice builds the Address and sends it for validation; the
 * response is merged and saved in the background before the screen finishes with RESULT_OK. The
 * selected country, loaded on each resume, sets the zip input type, the state suggestions and the
 * phone and zip rules.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.AutocompletePlace;
import print.io.beans.ContactInfo;
import print.io.beans.CountryCode;
import print.io.beans.EmailAddress;
import print.io.beans.PhoneNumber;
import print.io.beans.PostalAddress;
import print.io.beans.State;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ProposedAddress;
import print.io.beans.response.ValidateAddressResponse;
import print.io.piopublic.ScreenVersion;
import print.io.view.AutoCompleteTextViewFont;
import print.io.view.OverlayView;

/**
 * Form screen for adding a new shipping address or, when started with an ADDRESS_TO_EDIT index,
 * replacing the stored address at that index.
 */
public class ActivityAddAddress extends ActivitySideMenu {

    public static final Logger LOG = new Logger(new Class[]{ActivityAddAddress.class});

    /**
     * Request code for the system contact picker; onActivityResult only reads a contact when the
     * result carries this code.
     */
    private static final int CONTACT_PICKER_RQ = 49158;

    public EditText firstNameField;

    public EditText lastNameField;

    public AutoCompleteTextView street1Field;

    public EditText street2Field;

    public AutoCompleteTextView zipField;

    public EditText cityField;

    public AutoCompleteTextViewFont stateField;

    public EditText countryField;

    public EditText phoneField;

    public EditText emailField;

    public View addressTypeLayout;

    /**
     * Raw field texts captured by onClickSaveAddress as it checks each field. validateAddress
     * reads them later, when the address type is chosen, so they hold the form as it was at the
     * last save click.
     */
    public String firstName, lastName, street1, street2, state, phone, email, city, zip;

    /**
     * Built by validateAddress. saveValidatedAddress may overwrite its city, state, postal code
     * and first street line with the proposed correction before storing it.
     */
    public Address address;

    /**
     * Position in the stored address list to replace, or -1 for a new address. A value at or
     * beyond the list size makes saveValidatedAddress append instead.
     */
    public int editIndex;

    public Address editingAddress;

    public ProgressBar progressBar;

    public PlaceAutocompleteAdapter placeAdapter;

    /**
     * Loaded only when the country is the US or Canada. onClickSaveAddress looks typed state names
     * up in it to store their codes.
     */
    public List<State> states;

    /**
     * The order here is the form order. focusFirstEmptyField, the keyboard next action and the
     * color resets all walk the fields in this order.
     */
    public EditText[] inputFields;

    public OverlayView overlayView;

    public ScrollView scrollView;

    /**
     * The contact detail dialog that was last shown, kept so onPause can dismiss it.
     */
    public SelectionDialog<?> selectionDialog;

    /**
     * Picked contact whose details are still waiting to be applied. It survives recreation through
     * the saved instance state and is cleared once its details fill the form.
     */
    public ContactInfo contactInfo;

    @Override
    public String getScreenName() {
        return "Add Address";
    }

    /**
     * Colors the view as invalid and moves focus to it, so the user lands on the field that
     * failed.
     */
    private void markInvalid (View view) {
        ViewUtils.setBackgroundResource(view, R.drawable.edit_text_invalid);
        view.requestFocus();
    }

    /**
     * showToast takes a string resource; showMessage below takes an already formatted string.
     */
    private void showToast (int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    private void showMessage (String messageString) {
        Toast.makeText(this, messageString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies a stored address into the form, then moves focus to the first field that is still
     * empty; null leaves the form untouched.
     */
    private void fillFromAddress(Address address) {
        if(address == null) {
            return;
        }

        firstNameField.setText(address.getFirstName());
        lastNameField.setText(address.getLastName());
        street1Field.setText(address.getLine1());
        street2Field.setText(address.getLine2());
        cityField.setText(address.getCity());
        stateField.setText(address.getState());
        zipField.setText(address.getPostalCode());
        phoneField.setText(address.getPhone());
        emailField.setText(address.getEmail());
        focusFirstEmptyField();
    }

    /**
     * Same as above for the bean form of an address, as produced from a contact or a places
     * lookup.
     */
    private void fillFromAddress(print.io.beans.Address address) {
        if(address == null) {
            return;
        }

        firstNameField.setText(address.firstName);
        lastNameField.setText(address.lastName);
        street1Field.setText(address.street);
        street2Field.setText(address.street2);
        cityField.setText(address.city);
        stateField.setText(address.state);
        zipField.setText(address.postalCode);
        phoneField.setText(address.phoneNumber);
        emailField.setText(address.emailAddress);
        focusFirstEmptyField();
    }

    /**
     * Focuses the first empty field in form order. When every field is filled, focus is dropped
     * from whichever field holds it and the field colors are reset; if no field holds focus, the
     * colors stay as they are.
     */
    private void focusFirstEmptyField() {
        for (EditText field : inputFields) {
            if (StringUtils.isEmpty(field.getText().toString())){
                field.requestFocus();
                return;
            }
        }

        EditText focused = findFocusedField();
        if(focused != null) {
            focused.clearFocus();
            resetFieldColors();
        }
    }

    /**
     * Builds the address from the captured field texts and sends it for validation. Names, street
     * lines, city and state are trimmed; zip, phone and email are passed as captured, and the
     * country code comes from the selected country. The type chooser is hidden before the request
     * goes out.
     */
    private void validateAddress(boolean isBusiness) {
        addressTypeLayout.setVisibility(View.GONE);
        address = new Address(
                StringUtils.trim(firstName),
                StringUtils.trim(lastName),
                StringUtils.trim(street1),
                StringUtils.trim(street2),
                StringUtils.trim(city),
                StringUtils.trim(state),
                getSelectedCountry().getCode(),
                zip,
                isBusiness,
                phone,
                email
        );

        PrintApi.validateAddress(address, this, new ResponseCallback<ValidateAddressResponse>() {

            @Override
            public void onResponse(final ValidateAddressResponse response) {
                showProgress();
                finishRequest();
                // Saving reads and writes the stored address list, so it runs off the UI thread.
                // The screen closes with RESULT_OK only from the callback passed to
                // runProgressAction.
                ViewUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        onAddressValidated(ActivityAddAddress.this, response);

                        ActivityAddAddress.this.runProgressAction(new AddressValidationListener.Callback() {
                            @Override
                            public void onResult(boolean corrected) {
                                setResult(RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        });
                    }
                });
            }
        });
    }

    private void resetFieldColors() {
        ViewUtils.resetFieldColors(this, inputFields);
    }

    /**
     * Handler for the residential choice shown after a successful save click; the business handler
     * below differs only in passing true.
     */
    public void onClickResidentialAddress(View view) {
        validateAddress(false);
    }

    public void onClickBusinessAddress(View view) {
        validateAddress(true);
    }

    /**
     * Merges the validation response into the address and stores it. A score of 88 or more with a
     * proposal replaces city, state, postal code and, when the proposal has street lines, the
     * first street line; the second street line, names, phone and email are kept. Example:
     * editIndex 1 with three stored addresses replaces the second one, while editIndex 3 with the
     * same list, or -1, appends a fourth.
     */
    private void saveValidatedAddress(ValidateAddressResponse response) {
        ProposedAddress proposedAddress = response.getProposedAddress();
        // Take over the proposed correction only when the verification is confident enough
        if (response.getScore() >= 88 && proposedAddress != null) {
            address.setCity(proposedAddress.getCity());
            address.setState(proposedAddress.getStateOrProvinceCode());
            address.setPostalCode(proposedAddress.getPostalCode());
            if (proposedAddress.getStreetLines().length > 0) {
                address.setLine1(proposedAddress.getStreetLines()[0]);
            }
        }
        List<Address> addressList = AddressStore.loadShippingAddresses(this);
        // A missing stored list starts an empty one, so the first address can still be saved.
        if(addressList == null) {
            addressList = new ArrayList<Address>();
        }

        if (editIndex > -1 && addressList.size() > editIndex) {
            addressList.set(editIndex, address);
            LOG.info("Existing address edited. Verification score: " + response.getScore());
        } else {
            addressList.add(address);
            LOG.info("Added new address. Verification score: " + response.getScore());
        }

        // The whole list is written back, including entries this screen did not touch.
        AddressStore.saveShippingAddresses(this, addressList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        if (getPioConfig().isHideStatusBar()) {
            StatusBarUtils.hide(this);
        }

        if (getPioConfig().isShownCheckoutProgress()) {
            ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 2, 5);
        }

        // Views must be bound before the address to edit is filled in below, since fillFromAddress
        // writes to them and walks inputFields.
        initFormViews();

        // Any failure while loading the address to edit, such as no stored list or an index out of
        // range, is caught and printed, leaving the form blank as for a new address.
        try {
            editIndex = getIntent().getIntExtra("ADDRESS_TO_EDIT", -1);

            if (editIndex != -1) {
                List<Address> addresses = AddressStore.loadShippingAddresses(this);
                editingAddress = addresses.get(editIndex);
                fillFromAddress(editingAddress);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Restores a contact picked before the activity was recreated, so onPostResume can go on
        // asking for its details.
        if(savedInstanceState != null) {
            Object infoObj = savedInstanceState.get("INSTANCE_STATE_CONTACT_INFO");
            contactInfo = infoObj != null ? (ContactInfo)infoObj : null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open contact detail dialog when leaving the screen; the pending contact itself
        // stays in contactInfo.
        if(selectionDialog != null && selectionDialog.isVisible()) {
            selectionDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // While the address type chooser is showing, back only hides it and keeps the user on the
        // form.
        if (addressTypeLayout.isShown()) {
            addressTypeLayout.setVisibility(View.GONE);
        } else {
            // With at least one stored address, the shopping cart screen is brought forward,
            // clearing the activities above an existing instance, before this screen finishes.
            if (ViewUtils.isNotEmpty(AddressStore.loadShippingAddresses(this))) {
                Intent i = new Intent(this, ActivityShoppingCart.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            resetFieldColors();
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A picked contact is handled here rather than in onActivityResult, which Android calls
        // before the activity resumes, so the selection dialog is shown once the activity is fully
        // resumed.
        if(contactInfo != null) {
            selectContactDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading the country and currency runs off the UI thread. Success applies the country on
        // the UI thread; failure shows an error dialog only if the activity is still active.
        Runnable loadAndRefresh = new Runnable() {

            @Override
            public void run() {
                if (!loadCountryAndCurrency()) {
                    if (isActive()) {
                        DialogUtils.showErrorDialog(ActivityAddAddress.this);
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySelectedCountryTo(ActivityAddAddress.this);
                        }
                    });
                }
            }

        };

        ViewUtils.runInBackground(loadAndRefresh);
    }

    /**
     * Static entry used by the UI-thread runnable in onResume.
     */
    public static void applySelectedCountryTo(ActivityAddAddress activityAddAddress) {
        activityAddAddress.applySelectedCountry();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // ContactInfo is stored as a Parcelable under the same key that onCreate reads back.
        bundle.putParcelable("INSTANCE_STATE_CONTACT_INFO", contactInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the contact picker request is handled. A contact without
        // any postal address still becomes the pending contact, after a toast says no address is
        // saved for it.
        if (requestCode == CONTACT_PICKER_RQ && resultCode == RESULT_OK) {
            contactInfo = ViewUtils.getContactFromIntent(this, data);
            if(contactInfo != null && !contactInfo.hasAddress()) {
                showToast(R.string.no_address_saved_for_contact);
            }
        }
    }

    // Lets the user narrow a picked contact down to one postal address, phone number and e-mail
    private void selectContactDetails() {
        // Asks about one category at a time, in a fixed order: postal addresses, then phone
        // numbers, then email addresses, each only when the contact has more than one. Choosing an
        // item narrows that list to it and cancelling empties it; either way the method runs again
        // through onContactSelected and moves on to the next category. Once hasMultipleInfo
        // reports false, the contact is copied into the form and cleared.
        SelectionDialog<?> dialog = null;

        if(contactInfo.hasMultipleInfo()) {
            if(contactInfo.postalAddresses != null && contactInfo.postalAddresses.size() > 1) {

                final SelectionDialog<PostalAddress> addressDialog = new SelectionDialog<PostalAddress>();
                addressDialog.setTitle(getString(R.string.screen_title_select_address));
                addressDialog.setItems(contactInfo.postalAddresses);
                addressDialog.setViewFactory(new SelectionDialog.ViewFactory<PostalAddress>() {
                    @Override
                    public View createView(LayoutInflater inflater, ViewGroup parent, PostalAddress param) {
                        return createItemView(inflater, parent, param);
                    }

                    @Override
                    public View createSeparatorView(LayoutInflater inflater, ViewGroup parent) {
                        return inflater.inflate(R.layout.item_dialog_separator, parent, false);
                    }

                    // Each row shows the item's toString text in a single-choice layout; the phone
                    // and email dialogs build their rows the same way.
                    public View createItemView(LayoutInflater inflater, ViewGroup parent, PostalAddress address) {
                        View view = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
                        ((TextView)view.findViewById(R.id.item_text)).setText(address.toString());
                        return view;
                    }
                });
                addressDialog.setListener(new SelectionDialog.SelectionListener<PostalAddress>() {
                    @Override
                    public void onItemSelected(int itemId, PostalAddress data) {
                        selectItem(itemId, data);
                    }

                    @Override
                    public void onSelectionCanceled() {
                        // Cancelling empties the list, so this category is not offered again on
                        // the next pass.
                        contactInfo.postalAddresses.clear();
                        onContactSelected(ActivityAddAddress.this);
                    }

                    // Keeps only the chosen address, leaving a single entry so this category is
                    // not offered again.
                    public void selectItem(int itemId, PostalAddress postalAddress) {
                        contactInfo.postalAddresses.clear();
                        contactInfo.postalAddresses.add(postalAddress);
                        addressDialog.dismiss();
                        onContactSelected(ActivityAddAddress.this);
                    }

                });

                dialog = addressDialog;

                // The dialog is shown with the SelectionDialog class name as its fragment tag.
                addressDialog.show(getSupportFragmentManager(), SelectionDialog.class.getName());
            }else if(contactInfo.phoneNumbers != null && contactInfo.phoneNumbers.size() > 1) {

                final SelectionDialog<PhoneNumber> phoneDialog = new SelectionDialog<PhoneNumber>();
                phoneDialog.setTitle(getString(R.string.select_phone_number));
                phoneDialog.setItems(contactInfo.phoneNumbers);
                phoneDialog.setViewFactory(new SelectionDialog.ViewFactory<PhoneNumber>() {
                    @Override
                    public View createView(LayoutInflater inflater, ViewGroup parent, PhoneNumber param) {
                        return createItemView(inflater, parent, param);
                    }

                    @Override
                    public View createSeparatorView(LayoutInflater inflater, ViewGroup parent) {
                        return inflater.inflate(R.layout.item_dialog_separator, parent, false);
                    }

                    public View createItemView(LayoutInflater inflater, ViewGroup parent, PhoneNumber number) {
                        View view = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
                        ((TextView)view.findViewById(R.id.item_text)).setText(number.toString());
                        return view;
                    }
                });
                phoneDialog.setListener(new SelectionDialog.SelectionListener<PhoneNumber>() {
                    @Override
                    public void onItemSelected(int itemId, PhoneNumber data) {
                        selectItem(itemId, data);
                    }

                    @Override
                    public void onSelectionCanceled() {
                        contactInfo.phoneNumbers.clear();
                        onContactSelected(ActivityAddAddress.this);
                    }

                    public void selectItem(int itemId, PhoneNumber number) {
                        contactInfo.phoneNumbers.clear();
                        contactInfo.phoneNumbers.add(number);
                        phoneDialog.dismiss();
                        onContactSelected(ActivityAddAddress.this);
                    }
                });

                dialog = phoneDialog;
                phoneDialog.show(getSupportFragmentManager(), SelectionDialog.class.getName());
            }else if(contactInfo.emailAddresses != null && contactInfo.emailAddresses.size() > 1) {

                final SelectionDialog<EmailAddress> emailDialog = new SelectionDialog<EmailAddress>();
                emailDialog.setTitle(getString(R.string.select_email));
                emailDialog.setItems(contactInfo.emailAddresses);
                emailDialog.setViewFactory(new SelectionDialog.ViewFactory<EmailAddress>() {
                    @Override
                    public View createView(LayoutInflater inflater, ViewGroup parent, EmailAddress param) {
                        return createItemView(inflater, parent, param);
                    }

                    @Override
                    public View createSeparatorView(LayoutInflater inflater, ViewGroup parent) {
                        return inflater.inflate(R.layout.item_dialog_separator, parent, false);
                    }

                    public View createItemView(LayoutInflater inflater, ViewGroup parent, EmailAddress email) {
                        View view = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
                        ((TextView)view.findViewById(R.id.item_text)).setText(email.toString());
                        return view;
                    }
                });
                emailDialog.setListener(new SelectionDialog.SelectionListener<EmailAddress>() {
                    @Override
                    public void onItemSelected(int itemId, EmailAddress data) {
                        selectItem(itemId, data);
                    }

                    public void selectItem(int itemId, EmailAddress mail) {
                        contactInfo.emailAddresses.clear();
                        contactInfo.emailAddresses.add(mail);
                        emailDialog.dismiss();
                        onContactSelected(ActivityAddAddress.this);
                    }

                    @Override
                    public void onSelectionCanceled() {
                        contactInfo.emailAddresses.clear();
                        onContactSelected(ActivityAddAddress.this);
                    }
                });
                dialog = emailDialog;
                emailDialog.show(getSupportFragmentManager(), SelectionDialog.class.getName());
            }else {
                // hasMultipleInfo reported true but no list holds more than one entry: nothing is
                // filled, contactInfo stays set and selectionDialog keeps its previous value.
                return;
            }
        }else {
            // Clearing contactInfo stops onPostResume from starting the details dialogs again.
            fillFromAddress(contactInfo.toAddress());
            contactInfo = null;
        }
        selectionDialog = dialog;
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickPickFromContacts(View view) {
        // Opens the system contact picker; the result comes back to onActivityResult under
        // CONTACT_PICKER_RQ.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, CONTACT_PICKER_RQ);

        trackEvent("Pick Address From Contacts");
    }

    public void onClickSaveAddress(View view) {
        // Checks the fields in form order and stops at the first failure, showing a message and
        // marking that field. All fields are first set to the valid color so that a field marked
        // by an earlier attempt does not stay marked. Passing every check shows the address type
        // chooser rather than saving.
        ViewUtils.setFieldsColor(getResources().getColor(R.color.edit_text_valid_data), inputFields);
        firstName = firstNameField.getText().toString();

        if (StringUtils.isEmpty(firstName)) {
            showToast(R.string.first_name_empty);
            markInvalid(firstNameField);
            return;
        }

        lastName = lastNameField.getText().toString();

        if (StringUtils.isEmpty(lastName)) {
            showToast(R.string.last_name_empty);
            markInvalid(lastNameField);
            return;
        }

        street1 = street1Field.getText().toString();

        if (StringUtils.isEmpty(street1)) {
            showToast(R.string.street_empty);
            markInvalid(street1Field);
            return;
        }

        street2 = street2Field.getText().toString();

        zip = zipField.getText().toString();

        // Zip is required only for the US; other countries may leave it empty.
        if (StringUtils.isEmpty(zip) && CountryCode.US.equalsCode(getSelectedCountry().getCode())) {
            showToast(R.string.zip_code_empty);
            markInvalid(zipField);
            return;
        }

        city = cityField.getText().toString();

        if (StringUtils.isEmpty(city)) {
            showToast(R.string.city_empty);
            markInvalid(cityField);
            return;
        }

        // Reset so that a state from an earlier save click cannot carry over into the lookup
        // below.
        state = null;

        // For US and Canada a typed state name is stored as its code
        if (CountryCode.US.equalsCode(getSelectedCountry().getCode())
                || CountryCode.CA.equalsCode(getSelectedCountry().getCode())) {
            if (states != null) {
                // The name must match exactly, including case: a typed text equal to an entry's
                // name becomes that entry's code, while any other text, a code included, is kept
                // as typed.
                for (State entry : states) {
                    if (stateField.getText().toString().equals(entry.getName())) {
                        state = entry.getCode();
                        break;
                    }
                }
            }

            if (state == null) {
                state = stateField.getText().toString();
            }
        } else {
            state = stateField.getText().toString();
        }

        // Emptiness is judged on the field text, and only the US requires a state, so it stays
        // optional for Canada and every other country.
        if (StringUtils.isEmpty(stateField.getText().toString()) && CountryCode.US.equalsCode(getSelectedCountry().getCode())) {
            showToast(R.string.state_empty);
            markInvalid(stateField);
            return;
        }

        phone = phoneField.getText().toString();

        // Example: "12345" passes outside the US but fails for the US, which needs at least 10
        // digits.
        int minimumPhoneNumberLength = CountryCode.US.equalsCode(getSelectedCountry().getCode()) ? 10 : 5;

        // Only ASCII digits are accepted, so text such as "555-1234" or "+1 555" is rejected. An
        // empty field also fails this pattern, so it gets this message rather than the length
        // message below.
        if (phone.matches("[0-9]+") == false) {
            showToast(R.string.phone_number_digits_only);
            markInvalid(phoneField);
            return;
        }

        if (StringUtils.isEmpty(phone) || phone.length() < minimumPhoneNumberLength) {
            // The minimum length is passed into the message text.
            showMessage(getString(R.string.phone_number_empty, Integer.toString(minimumPhoneNumberLength)));
            markInvalid(phoneField);
            return;
        }

        email = emailField.getText().toString();

        if (StringUtils.isEmpty(email)) {
            showToast(R.string.email_empty);
            markInvalid(emailField);
            return;
        }

        if (!ViewUtils.isValidEmail(email)) {
            showToast(R.string.not_valid_mail);
            markInvalid(emailField);
            return;
        }

        resetFieldColors();
        // Saving continues only from the residential or business button shown here.
        addressTypeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first field in form order that holds focus, or null.
     */
    private EditText findFocusedField() {
        for (EditText field : inputFields) {
            if (field.isFocused()) {
                return field;
            }
        }
        return null;
    }

    private void initFormViews() {
        overlayView = (OverlayView) findViewById(R.id.overlay_view);

        scrollView = (ScrollView) findViewById(R.id.scrollview_content);

        addressTypeLayout = findViewById(R.id.layout_address_type);

        firstNameField = (EditText) findViewById(R.id.edittext_first_name);

        lastNameField = (EditText) findViewById(R.id.edittext_last_name);

        street1Field = (AutoCompleteTextView) findViewById(R.id.autocompletetextview_street_1);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_street_1);

        street2Field = (EditText) findViewById(R.id.edittext_street_2);

        cityField = (EditText) findViewById(R.id.edittext_city);

        stateField = (AutoCompleteTextViewFont) findViewById(R.id.edittext_state);

        countryField = (EditText) findViewById(R.id.edittext_country);

        zipField = (AutoCompleteTextViewFont) findViewById(R.id.edittext_zip_code);

        phoneField = (EditText) findViewById(R.id.edittext_phone_num);

        emailField = (EditText) findViewById(R.id.edittext_email);

        inputFields = new EditText[]{
                firstNameField,
                lastNameField,
                street1Field,
                street2Field,
                zipField,
                cityField,
                stateField,
                phoneField,
                emailField
        };

        // For the second product details screen version, the cart total after discounts is shown
        // in the selected currency.
        if (getPioConfig().getProductDetailsScreenVersion() == ScreenVersion.V_2) {
            TextView subTotalTextView = (TextView) findViewById(R.id.textview_subtotal);
            subTotalTextView.setVisibility(View.VISIBLE);
            subTotalTextView.setText(FormatUtils.formatCurrency(getSelectedCurrency(), getShoppingCart().getTotalWithDiscount()));
        }

        // One listener is shared by all input fields. The keyboard's next action jumps to the next
        // empty field in form order, not to the next field in the layout.
        final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

            // Next empty input after the given one, wrapping around the end of the list
            private TextView nextEmptyField(TextView textView) {
                // Example with the nine fields: from zip (index 4), with city filled and state
                // empty, the loop checks 5 and then 6 and returns state. After nine steps the
                // search is back at the starting field, so it returns that field when it is the
                // only empty one. It returns null when the field is not in the list or when all
                // nine are filled.
                int index = ViewUtils.indexOf(getInputFields(ActivityAddAddress.this), textView);
                if (index != -1) {
                    for (int i = 0; i < getInputFields(ActivityAddAddress.this).length; ++i) {
                        index++;
                        index %= getInputFields(ActivityAddAddress.this).length;
                        if (StringUtils.isEmpty(getInputFields(ActivityAddAddress.this)[index].getText().toString())) {
                            return getInputFields(ActivityAddAddress.this)[index];
                        }
                    }
                }
                return null;
            }


            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The action id is masked so that only the action part is compared, without the
                // option flags.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    TextView nextField = nextEmptyField(textView);
                    if (nextField != null) {
                        // If the field found after nextField is nextField itself, it is the last
                        // empty one, so its keyboard shows done instead of next.
                        nextField.setImeOptions(nextField == nextEmptyField(nextField) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
                        nextField.requestFocus();
                    }

                    // The next action is consumed even when no field is left empty, so focus stays
                    // where it is.
                    return true;
                }

                return false;
            }

        };

        for (EditText field : inputFields) {
            field.setOnEditorActionListener(onEditorActionListener);
        }

        street1Field.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The spinner stays visible until the place details arrive.
                ProgressBar progressBar = ActivityAddAddress.getProgressBar(ActivityAddAddress.this);
                progressBar.setVisibility(View.VISIBLE);

                PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter) parent.getAdapter();
                // The position indexes the adapter's place list, the same list the dropdown shows.
                AutocompletePlace autocompletePlace = adapter.getPlaces().get(position);

                // Leading numeric terms (house numbers) are joined with the first word term
                StringBuilder streetBuffer = new StringBuilder();
                // Example: terms "12", "7", "Elm Row", "Town" give "12 7 Elm Row". The loop
                // appends each term and stops after the first one that is not all digits.
                for (AutocompletePlace.Term term : autocompletePlace.terms) {
                    streetBuffer.append(term.value);

                    if (term.value.matches("[0-9]+") == false) {
                        break;
                    }

                    streetBuffer.append(' ');
                }

                getStreet1Field(ActivityAddAddress.this).setText(streetBuffer.toString());
                getStreet2Field(ActivityAddAddress.this).requestFocus();

                // The chosen suggestion's reference fetches its full details, which fill city,
                // state and zip once they arrive.
                PrintApi.getGooglePlacesDetails(autocompletePlace.reference, ActivityAddAddress.this, new ResponseCallback<print.io.beans.Address>() {

                    @Override
                    public void onResponse(print.io.beans.Address address) {
                        getProgressBar(ActivityAddAddress.this).setVisibility(View.INVISIBLE);

                        // The zip keyboard switches to numbers only when the place's country name
                        // is "United States", in any case.
                        if("United States".equalsIgnoreCase(address.country)) {
                            getZipField(ActivityAddAddress.this).setInputType(InputType.TYPE_CLASS_NUMBER);
                        }else {
                            getZipField(ActivityAddAddress.this).setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        getCityField(ActivityAddAddress.this).setText(address.city);
                        getStateField(ActivityAddAddress.this).setText(address.state);
                        getZipField(ActivityAddAddress.this).setText(address.postalCode);
                    }

                });

            }

        });

        // The country can be changed only when the config allows it. Tapping the field asks for
        // confirmation before opening the country screen, and the choice made there is applied on
        // the next onResume.
        if (getPioConfig().isChangeableCountry()) {
            countryField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.showMessageDialog(ActivityAddAddress.this,
                            getString(R.string.country_edit_text_warning_message),
                            new ConfirmDialogFragment.Listener() {
                                @Override
                                public void onResult(StyledDialogFragment dialog, boolean isPositiveAnswer) {
                                    if (isPositiveAnswer) {
                                        Intent activityCountry = new Intent(ActivityAddAddress.this, ActivityCountry.class);
                                        startActivity(activityCountry);
                                    }
                                }

                    });
                }

            });
        }

        overlayView.setOnSizeChangeListener(new OverlayView.OnSizeChangeListener() {

            // Buffer reused across calls to receive the focused field's on-screen position.
            public int[] location = new int[2];

            // Scrolls the focused field back into view when the visible area shrinks
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The overlay's height is used as the bottom of the visible area. Example: a
                // height of 800 and a focused field whose top is at 760 on screen and which is 80
                // tall give a bottom of 840, so the view scrolls down 40 pixels; a field ending
                // above 800 causes no scroll.
                EditText editText = getFocusedField(ActivityAddAddress.this);
                if (editText != null) {
                    editText.getLocationOnScreen(location);
                    int keyboardTop = getOverlayView(ActivityAddAddress.this).getHeight();
                    int buttonTop = location[1] + editText.getHeight();
                    if ((keyboardTop) < (buttonTop)) {
                        getScrollView(ActivityAddAddress.this).scrollBy(0, buttonTop - keyboardTop);
                    }
                }
            }

        });

        View pickFromContacts = findViewById(R.id.button_pick_from_contacts);
        // The pick button is optional in the layout; without it, no click listener is set here.
        if(pickFromContacts != null) {
            pickFromContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityAddAddress.this.onClickPickFromContacts(v);
                }
            });
        }
    }

    /**
     * Shows the selected country's name in a non-focusable field and points the street suggestions
     * at its code. The adapter is created once, and later calls only update the code. Focus and
     * screen tracking run even when no country is selected.
     */
    private void applySelectedCountry() {
        if (getSelectedCountry() != null) {
            countryField.setText(getSelectedCountry().getName());
            countryField.setFocusable(false);

            if (placeAdapter == null) {
                placeAdapter = new PlaceAutocompleteAdapter(this, R.layout.list_item_place_autocomplete);
                placeAdapter.setCountryCode(getSelectedCountry().getCode());
                street1Field.setAdapter(placeAdapter);
            }
            placeAdapter.setCountryCode(getSelectedCountry().getCode());

            // The US gets a numeric zip keyboard; every other country gets a text keyboard.
            if (CountryCode.US.equalsCode(getSelectedCountry().getCode())) {
                zipField.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                zipField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            loadStateSuggestions();
        }

        focusFirstEmptyField();

        trackScreen();
    }

    /**
     * Only the US and Canada get state suggestions, filtered to the selected country. Any other
     * country gets an empty adapter, which replaces earlier suggestions, while states keeps its
     * previous value.
     */
    private void loadStateSuggestions() {
        ArrayList<GeneralItemAdapter.Item> stateItems = new ArrayList<GeneralItemAdapter.Item>();
        if (CountryCode.US.equalsCode(getSelectedCountry().getCode()) ||
                CountryCode.CA.equalsCode(getSelectedCountry().getCode())) {
            states = State.loadStates(this);

            for (State state : State.filterStates(states, getSelectedCountry().getCode())) {
                stateItems.add(new StateItem(state));
            }
        }

        GeneralItemAdapter stateAdapter = new GeneralItemAdapter(this,
                R.layout.autocomplete_textview,
                stateItems
        );
        stateField.setAdapter(stateAdapter);
    }

    /**
     * Suggestion item that exposes the state's name as its title and its code as its toString.
     */
    public class StateItem implements GeneralItemAdapter.Item {

        public State state;

        public StateItem(State state) {
            this.state = state;
        }

        @Override
        public String getTitle() {
            return state.getName();
        }

        @Override
        public String toString() {
            return state.getCode();
        }

    }

    /**
     * Static accessors let the anonymous listeners reach the activity's fields through an explicit
     * instance; each returns the field's value at call time.
     */
    public static EditText[] getInputFields(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.inputFields;
    }

    public static EditText getFocusedField(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.findFocusedField();
    }

    public static ProgressBar getProgressBar(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.progressBar;
    }

    public static AutoCompleteTextView getStreet1Field(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.street1Field;
    }

    public static EditText getStreet2Field(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.street2Field;
    }

    public static AutoCompleteTextView getZipField(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.zipField;
    }

    public static EditText getCityField(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.cityField;
    }

    public static AutoCompleteTextViewFont getStateField(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.stateField;
    }

    public static ScrollView getScrollView(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.scrollView;
    }

    public static OverlayView getOverlayView(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.overlayView;
    }

    /**
     * Entry used by the background runnable in validateAddress to store the validated address.
     */
    public static void onAddressValidated(ActivityAddAddress activityAddAddress, ValidateAddressResponse response) {
        activityAddAddress.saveValidatedAddress(response);
    }

    public static ContactInfo getContactInfo(ActivityAddAddress activityAddAddress) {
        return activityAddAddress.contactInfo;
    }

    /**
     * Runs the contact detail selection again after a dialog choice or cancel, so the next
     * category with more than one entry is offered.
     */
    public static void onContactSelected(ActivityAddAddress activityAddAddress) {
        activityAddAddress.selectContactDetails();
    }

}
