/*
 * Turns an autocomplete response into a list of AutocompletePlace beans, one per entry of its
 * predictions array, kept in order. Gson binds description, reference and each term's value and
 * ignores the other keys.
 */
package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class AutocompletePlace {
	public String description;
	public String reference;
	public Term[] terms;
	
	public static class Term {
		public String value;
	}
	
	/*
		predictions: [ { description: "San Francisco, CA, United States", id: "1cf71a5a81aa16547d613bec2f192b3112dfb7fb", matched_substrings: Array[1], 
		place_id: "ChIJIQBpAG2ahYAR_6128GcTUEo", reference: "CjQkAAAAtlLh5Dz9yKo1o4WiRmHRZWurx_WVZEZKjFwx6_28eNPfvWCSNa8ncM96ti1oGksQEhDeSZPNcEvtXlZ1bZKjom9nGhQXom5zR7-c9LwuYUu8WZyUUjV-ZQ",
		 terms: Array[5], types: Array[2] }  , .....
	*/
	
	@SuppressWarnings("unchecked")
	public static List<AutocompletePlace> parseJsonList(String json) {
		// A JsonParseException is printed and turned into a null result, so callers must handle
		// null as well as an empty list.
		try {
			Gson gson = new Gson();
			JsonObject jo = (JsonObject) new JsonParser().parse(json);
			JsonArray ja = jo.getAsJsonArray("predictions");
			List<AutocompletePlace> l = new ArrayList(ja.size());
			for (JsonElement e : ja) {
				l.add(gson.fromJson(e, AutocompletePlace.class));
			}
			
			return l;
		}
		catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
