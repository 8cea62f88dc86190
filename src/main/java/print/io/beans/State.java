package print.io.beans;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.StreamUtils;

/**
 * @brief Contains state information.
 * A state has an abbreviation like "CA" and a full name like "California".
 *
 */
public class State {

    // State JSON fields
    public static final String JSON_COUNT = "count";
    public static final String JSON_CODE = "abbr";
    public static final String JSON_NAME = "name";

    public String code;
    public String name;
    public int count;

    /**
     * Ctor with specific values.
     *
     * @param name state name
     * @param code state code (like CA)
     */
    public State(String name, String code, int count) {
        this.name = name;
        this.code = code;
        this.count = count;
    }

    public State(JSONObject json) {
        // count is the value that decides the country in isAmerica, so a missing count of 0 files
        // the entry under the US.
        count = json.optInt(JSON_COUNT);
        name = json.optString(JSON_NAME);
        code = json.optString(JSON_CODE);
    }

    /**
     * US gets the entries isAmerica accepts, CA gets all the others, and any other country code
     * gets an empty list. A null input also gives an empty list, never null.
     */
    public static List<State> filterStates(List<State> states, String countryCode) {
        List<State> filteredStates = new ArrayList<>();

        if (states != null) {
            boolean isUS = CountryCode.US.equalsCode(countryCode);
            boolean isCA = CountryCode.CA.equalsCode(countryCode);
            for (State state : states) {
                if ((isUS && state.isAmerica())
                        || (isCA && !state.isAmerica())) {
                    filteredStates.add(state);
                }
            }
        }

        return filteredStates;
    }

    /**
     * Returns null if the resource has no "States" array or its JSON fails to parse. Array entries
     * that are not objects are skipped.
     */
    public static List<State> loadStates(Context context) {
        List<State> states = null;
        try {
            JSONObject statesJson = new JSONObject(StreamUtils.readString(context.getResources().openRawResource(R.raw.pio_states), "UTF-8"));
            JSONArray statesArray = statesJson.optJSONArray("States");
            if (statesArray != null) {
                int count = statesArray.length();
                states = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    JSONObject stateJson = statesArray.optJSONObject(i);
                    if (stateJson != null) {
                        states.add(new State(stateJson));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return states;
    }

    /**
     * @return the state name (like California)
     */
    public String getName() {
        return name;
    }

    /**
     * @return the state code (like CA)
     */
    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    // Entries with a count below 51 belong to the US, the rest to Canada
    public boolean isAmerica() {
        return count < 51;
    }
}
