/*
 * Drives the add-address screen through two saves. First, a too-short phone number is refused with
 * a toast while the address-type choice stays hidden. Then a complete form reveals that choice,
 * and picking residential lets the screen finish with the address stored. The typed fields stay in
 * the screen's views, so only the phone is retyped between the saves. A CheckoutFixture is built
 * before each test and stopped after it.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import print.io.beans.productvariants.Address;

/** A new shipping address: refused by the form while incomplete, then validated by the local server. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressTest {

    private CheckoutFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new CheckoutFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Replaces the field's whole text through setText, so typing into the same field again
     * overwrites rather than appends.
     */
    private static void type(ActivityAddAddress screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void invalidAddressIsRefusedAndTheServersProposalIsTaken() throws Exception {
        final ActivityAddAddress screen = Robolectric.buildActivity(ActivityAddAddress.class).setup().get();
        type(screen, R.id.edittext_first_name, "Ada");
        type(screen, R.id.edittext_last_name, "Lovelace");
        type(screen, R.id.autocompletetextview_street_1, "1 Market St");
        type(screen, R.id.edittext_city, "San Francisco");
        type(screen, R.id.edittext_state, "ca");
        type(screen, R.id.edittext_zip_code, "94105");
        // Six digits, fewer than the ten the refusal toast names, so the first save must fail on
        // this field.
        type(screen, R.id.edittext_phone_num, "415555");
        type(screen, R.id.edittext_email, "ada@example.com");

        screen.onClickSaveAddress(null);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_address_type).getVisibility());
        // The toast text is the phone_number_empty resource formatted with "10";
        // getTextOfLatestToast reads the last toast shown.
        assertEquals(screen.getString(R.string.phone_number_empty, "10"), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edittext_phone_num, "4155550100");
        screen.onClickSaveAddress(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_address_type).getVisibility());
        // Saving a valid form only reveals the type choice; nothing is stored until a type is
        // picked.
        assertNull(AddressStore.loadShippingAddresses(screen));
        screen.onClickResidentialAddress(null);

        // The screen finishes by itself once the address has been handled; waitFor keeps running
        // the main looper until then.
        CheckoutFixture.waitFor(screen::isFinishing);
        List<Address> stored = AddressStore.loadShippingAddresses(screen);
        // The newest address is the last entry of the stored list. Its state reads "CA" although
        // "ca" was typed, so what was kept is the server's proposal, not the raw form.
        assertEquals("CA", stored.get(stored.size() - 1).getState());
        assertEquals("1 Market St", stored.get(stored.size() - 1).getLine1());
    }
}
