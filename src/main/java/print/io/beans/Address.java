/*
 * Builds an Address from a place-details JSON response: each entry under result.address_components
 * is bound by Gson to AddressComponent, then sorted into country, state, city or postal code by
 * its type list. ContactInfo.toAddress also fills this bean field by field, and toString gives a
 * colon-joined form of its location part.
 */
package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Address {
	public String firstName;
	public String lastName;
	
	public String street;
	public String street2;
	public String city;
	public String state;
	public String country;
	public String postalCode;
	public String emailAddress;
	public String phoneNumber;
	public String formattedAddress;
	
	public static Address fromJson(String json) {
		Address address = new Address();
		Gson gson = new Gson();
		JsonObject jo = (JsonObject) new JsonParser().parse(json);
		JsonObject result = jo.getAsJsonObject("result");
		JsonArray ja = result.getAsJsonArray("address_components");

		List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
		for (JsonElement e : ja) {
			addressComponents.add(gson.fromJson(e, AddressComponent.class));
		}

		// Each component is checked against the types in this order and fills at most one field,
		// so a later component of the same type overwrites an earlier one. State takes the short
		// name while the others take the long name; names, street and contact fields stay null
		// here.
		for (AddressComponent addressComponent : addressComponents) {
			if (addressComponent.types.contains("country")) {
				address.country = addressComponent.long_name;
			}
			else if (addressComponent.types.contains("administrative_area_level_1")) {
				address.state = addressComponent.short_name;
			}
			else if (addressComponent.types.contains("locality")) {
				address.city = addressComponent.long_name;
			}
			else if (addressComponent.types.contains("postal_code")) {
				address.postalCode = addressComponent.long_name;
			}
		}
		
		return address;
	}
	
	@Override
	public String toString() {
		return country + ":" + state + ":" + city + ":" + postalCode;
	}
	
	public static class AddressComponent {
		public String long_name;
		public String short_name;
		public ArrayList<String> types;
	}
}
